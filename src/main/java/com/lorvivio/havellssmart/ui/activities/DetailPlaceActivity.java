package com.lorvivio.havellssmart.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Injection target of DetailPlaceActivityComponent, which injects no fields and has no generated
 * implementation; the tree holds no screen for it.
 */
public class DetailPlaceActivity extends AppCompatActivity {
}
