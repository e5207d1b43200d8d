/*
 * Declares an activity adding nothing to what AppCompatActivity provides.
 */
package com.lorvivio.havellssmart.ui.activities;

import androidx.appcompat.app.AppCompatActivity;


public class DataModelActivity extends AppCompatActivity {
}
