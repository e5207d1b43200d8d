package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.model.status.StatusManager;

import javax.inject.Inject;

/**
 * Injection target of TemperatureControlFragmentComponent; the tree holds no screen for it, so it
 * carries only its injected fields.
 */
public class TemperatureControlFragment extends Fragment {

    @Inject
    StatusManager mStatusManager;
}
