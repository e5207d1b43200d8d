package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * Injection target of DetectedDevicesFragmentComponent, which injects no fields and has no
 * generated implementation; the tree holds no screen for it.
 */
public class DetectedDevicesFragment extends Fragment {
}
