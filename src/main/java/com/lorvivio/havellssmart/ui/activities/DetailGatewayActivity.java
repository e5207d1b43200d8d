package com.lorvivio.havellssmart.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Injection target of DetailGatewayActivityComponent, which injects no fields and has no generated
 * implementation; the tree holds no screen for it.
 */
public class DetailGatewayActivity extends AppCompatActivity {
}
