package com.lorvivio.havellssmart.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Injection target of DeveloperActivityComponent, which injects no fields and has no generated
 * implementation; the tree holds no screen for it.
 */
public class DeveloperActivity extends AppCompatActivity {
}
