/*
 * Shows each GroupingModel in the given list as a row with its group name, using the model's own
 * id as the row id. Row views are reused when Android passes one back, and data is read from the
 * list on every call.
 */
package com.lorvivio.havellssmart.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.model.GroupingModel;

import java.util.List;

/**
 * One row per stored group, showing its name. Clicks and long presses are left to the list.
 */
public class MyGroupsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The list is kept by reference, not copied, so the caller's changes appear after
     * notifyDataSetChanged.
     */
    private List<GroupingModel> mList;

    public MyGroupsAdapter(Context context, List<GroupingModel> list) {
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the group's stored id, so the list's click callbacks receive that id
        // instead of the position.
        return mList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is, with only its name text reset below, so a row is
        // inflated only when none is passed in.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_my_groups, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.txt_group_name)).setText(mList.get(i).getGroupName());
        return view;
    }
}
