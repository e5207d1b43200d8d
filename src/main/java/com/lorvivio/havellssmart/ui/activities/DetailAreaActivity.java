package com.lorvivio.havellssmart.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Injection target of DetailAreaActivityComponent, which injects no fields and has no generated
 * implementation; the tree holds no screen for it.
 */
public class DetailAreaActivity extends AppCompatActivity {
}
