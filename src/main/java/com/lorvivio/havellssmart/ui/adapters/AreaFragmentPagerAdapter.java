/*
 * Supplies a single tab, which holds a LightControlFragment for the area id given to the
 * constructor. Its title is read from resources through the stored Context.
 */
package com.lorvivio.havellssmart.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.ui.fragments.LightControlFragment;

/**
 * The pages of one area's control screen: its lights.
 */
public class AreaFragmentPagerAdapter extends FragmentPagerAdapter {

    private final int mAreaId;
    private final Context mContext;

    public AreaFragmentPagerAdapter(FragmentManager fm, int areaId, Context context) {
        // With this behaviour only the page on screen is resumed, and any other page is held at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mAreaId = areaId;
        mContext = context;
    }

    @Override
    public int getCount() {
        // There is exactly one page, so position is always 0.
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
        // one area's fragment is usually created once and then reused.
        return LightControlFragment.newInstance(mAreaId);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(R.string.tab_lights);
    }
}
