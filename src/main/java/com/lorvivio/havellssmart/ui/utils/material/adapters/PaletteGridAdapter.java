/*
 * getView reuses a recycled View when given one, otherwise makes a plain View 48dp tall at full
 * cell width. It always paints the background with the colour at that position.
 */
package com.lorvivio.havellssmart.ui.utils.material.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * One grid cell filled with each given colour (ARGB ints); the position is the index in the array.
 */
public class PaletteGridAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final int[] mColors;

    public PaletteGridAdapter(Activity activity, int[] colors) {
        mActivity = activity;
        mColors = colors;
    }

    @Override
    public int getCount() {
        return mColors.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the colour boxed as an Integer, not a View.
        return mColors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = new View(mActivity);
            // 48dp in pixels; for example, density 3.0 gives 144 px.
            int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        view.setBackgroundColor(mColors[position]);
        return view;
    }
}
