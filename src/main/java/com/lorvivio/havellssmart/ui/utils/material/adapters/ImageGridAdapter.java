/*
 * getView builds an ImageView only when no recycled view is passed, giving it the full cell width
 * and a fixed 56dp height. On every call it sets the drawable for the position.
 */
package com.lorvivio.havellssmart.ui.utils.material.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One grid cell per drawable resource id; the position is the index in the given array.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final int[] mImages;

    public ImageGridAdapter(Activity activity, int[] images) {
        mActivity = activity;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer.
        return mImages[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow array order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mActivity);
            // Converts 56dp to pixels; for example, density 2.0 gives 112 px.
            int size = (int) (56 * mActivity.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        imageView.setImageResource(mImages[position]);
        return imageView;
    }
}
