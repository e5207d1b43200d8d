/*
 * Loads every stored area on each resume and shows it as a row with a photo, name and device
 * count. Taps go to the host through AreasInterface: a row opens the area's controls, Edit opens
 * the area for editing, and Add area passes Constants.INVALID_VALUE. The device count opens
 * DevicesPickerActivity directly. onAttach sets the interface and injects mDbManager before any
 * view or list is built.
 */
package com.lorvivio.havellssmart.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.Constants;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Area;
import com.lorvivio.havellssmart.injector.components.DaggerAreasFragmentComponent;
import com.lorvivio.havellssmart.injector.modules.AreasFragmentModule;
import com.lorvivio.havellssmart.ui.activities.DevicesPickerActivity;
import com.lorvivio.havellssmart.ui.interfaces.AreasInterface;

import java.util.List;

import javax.inject.Inject;

/**
 * The areas of the home, each with its photo (or the default picture), name and number of devices.
 * An area opens its controls, its device count opens the device picker, and "Edit" and "Add area"
 * go to the host's area screen. The host activity must implement AreasInterface.
 */
public class AreasFragment extends Fragment {

    @Inject
    DBManager mDbManager;

    private AreasInterface mAreasInterface;
    private ListView mListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host activity does not implement
        // AreasInterface.
        mAreasInterface = (AreasInterface) context;
        // Injection runs here because onAttach comes before onCreateView and onResume, so
        // mDbManager is set before onResume reads it.
        DaggerAreasFragmentComponent.builder().appComponent(App.get(context).getAppComponent())
                .areasFragmentModule(new AreasFragmentModule(this)).build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_areas, container, false);
        mListView = view.findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the Area at the tapped position, so its own area id is sent,
                // not the row position.
                mAreasInterface.goToAreasControl(((Area) parent.getItemAtPosition(position)).getAreaID());
            }
        });
        view.findViewById(R.id.btn_add_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constants.INVALID_VALUE tells the host to add a new area instead of editing one.
                mAreasInterface.goToAreasActivity(Constants.INVALID_VALUE);
            }
        });
        return view;
    }

    /**
     * Reloads on every return, so areas added, edited or given devices elsewhere show at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<Area> areas = mDbManager.getAllAreaList();
        // A new adapter is set on every resume instead of updating the old one, so the rows always
        // show the list just read.
        mListView.setAdapter(new AreaAdapter(getActivity(), areas));
        // The empty view follows the reload, so deleting the last area elsewhere shows it when the
        // user returns.
        mAreasInterface.showEmptyView(areas.isEmpty());
    }

    private class AreaAdapter extends ArrayAdapter<Area> {

        AreaAdapter(Context context, List<Area> areas) {
            super(context, R.layout.item_area, areas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row gets every field reset below, including its image and click
            // listeners, so nothing from its previous area remains.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_area, parent, false);
            final Area area = getItem(position);
            ImageView image = row.findViewById(R.id.iv_area);
            byte[] photo = area.getImageInByte();
            // A null or zero-length photo uses the default picture. If the bytes cannot be
            // decoded, decodeByteArray returns null and the image is left empty.
            if (photo != null && photo.length > 0) {
                image.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
            } else {
                image.setImageResource(R.drawable.area_default_selected);
            }
            ((TextView) row.findViewById(R.id.tv_area_name)).setText(area.getName());
            TextView devices = row.findViewById(R.id.tv_area_devices);
            // Each row asks the host for its count as it is bound, which reads the database
            // through the host's DBManager.
            int count = mAreasInterface.getNumberDevicesInArea(area.getAreaID());
            // Math.max turns any negative count into 0, so a count of 3 shows as 3 and a negative
            // one as 0.
            devices.setText(getString(R.string.area_devices, Math.max(count, 0)));
            devices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DevicesPickerActivity.class);
                    // The area id goes under DevicesPickerActivity's own key constant, the same
                    // class whose screen reads it.
                    intent.putExtra(DevicesPickerActivity.KEY_AREA_ID, area.getAreaID());
                    startActivity(intent);
                }
            });
            row.findViewById(R.id.tv_area_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAreasInterface.goToAreasActivity(area.getAreaID());
                }
            });
            return row;
        }
    }
}
