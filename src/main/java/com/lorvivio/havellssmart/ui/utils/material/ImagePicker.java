/*
 * Shows a dialog whose body is a grid of cells built from an int array of images, and reports the
 * tapped cell's position to a PickerInterface listener. It repeats ColorPicker's layout and click
 * flow, differing only in the adapter used and the listener setter's name.
 */
package com.lorvivio.havellssmart.ui.utils.material;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.ui.interfaces.PickerInterface;
import com.lorvivio.havellssmart.ui.utils.material.adapters.ImageGridAdapter;

public class ImagePicker {

    private DialogMaterial mDialog;
    private ImageGridAdapter mAdapter;
    private PickerInterface mInterface;

    /**
     * The images array goes to ImageGridAdapter as given; onItemSelected receives the index of the
     * tapped cell in this array, so the first image yields 0.
     */
    public ImagePicker(final Activity activity, String title, int[] images) {
        mDialog = new DialogMaterial(activity, title, null);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_grid, null);

        mAdapter = new ImageGridAdapter(activity, images);
        ExpandableHeightGridView grid = dialogView.findViewById(R.id.gridView);
        grid.setExpanded(true);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Without a listener the tap is ignored apart from closing the dialog, since
                // dismiss() runs either way.
                if (mInterface != null) {
                    mInterface.onItemSelected(position);
                }
                dismiss();
            }
        });
        mDialog.setBodyView(dialogView);
        // This path only dismisses and never calls onItemSelected, so a cancelled pick produces no
        // callback.
        mDialog.addCancelButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns off the callback while taps still close
     * the dialog.
     */
    public void setOnImageSelectedListener(PickerInterface pickerInterface) {
        mInterface = pickerInterface;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

}
