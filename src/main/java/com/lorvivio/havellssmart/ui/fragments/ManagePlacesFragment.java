package com.lorvivio.havellssmart.ui.fragments;

import androidx.fragment.app.Fragment;

import com.lorvivio.havellssmart.data.database.DBManager;

import javax.inject.Inject;

/**
 * Injection target of ManagePlacesFragmentComponent; the tree holds no screen for it, so it carries
 * only its injected fields.
 */
public class ManagePlacesFragment extends Fragment {

    @Inject
    DBManager mDbManager;
}
