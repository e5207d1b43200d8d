/*
 * newInstance stores the area id in the arguments, and onAttach builds the component and injects
 * mDeviceManager. onCreateView then reads the id back, counts the area's devices and wires the
 * switch and the level bar to commands for that id. onAttach must come before onCreateView, as the
 * Fragment lifecycle ensures, because the count reads mDeviceManager.
 */
package com.lorvivio.havellssmart.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.calterex.csrmesh2.PowerState;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.R;
import com.lorvivio.havellssmart.api.LightModel;
import com.lorvivio.havellssmart.api.PowerModel;
import com.lorvivio.havellssmart.data.model.devices.Device;
import com.lorvivio.havellssmart.data.model.devices.DeviceManager;
import com.lorvivio.havellssmart.injector.components.DaggerLightControlFragmentComponent;
import com.lorvivio.havellssmart.injector.modules.LightControlFragmentModule;

import javax.inject.Inject;

/**
 * Switches the lights of one area on and off and sets their level. The commands go to the area's
 * id, which is the group id its devices hold, so every device of the area takes them at once.
 */
public class LightControlFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreateView; both must use the same key or getInt
     * reads the id back as 0.
     */
    private static final String ARG_AREA_ID = "areaId";

    @Inject
    DeviceManager mDeviceManager;

    private int mAreaId;

    public static LightControlFragment newInstance(int areaId) {
        LightControlFragment fragment = new LightControlFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_AREA_ID, areaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DaggerLightControlFragmentComponent.builder().appComponent(App.get(context).getAppComponent())
                .lightControlFragmentModule(new LightControlFragmentModule(this)).build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_control, container, false);
        // Requires the arguments that newInstance sets, so the fragment is meant to be created
        // through newInstance.
        mAreaId = getArguments().getInt(ARG_AREA_ID);

        int count = 0;
        // Counts the devices whose group list holds the area id. For example, group lists [5], [5,
        // 7] and [7] give 2 for area 5. The number is computed once and is not refreshed while the
        // view lives.
        for (Device device : mDeviceManager.getAllDevicesList()) {
            if (device.getGroupsList().contains(mAreaId)) {
                count++;
            }
        }
        ((TextView) view.findViewById(R.id.tv_area_lights)).setText(getString(R.string.area_devices, count));

        ((SwitchCompat) view.findViewById(R.id.light_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends one command to the whole area: ON when checked, OFF when not.
                PowerModel.setState(mAreaId, isChecked ? PowerState.ON : PowerState.OFF, true);
            }
        });
        ((SeekBar) view.findViewById(R.id.level)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The level goes out only when the finger lifts, so one drag sends one command with
            // the final progress rather than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LightModel.setLevel(mAreaId, seekBar.getProgress(), true);
            }
        });
        return view;
    }
}
