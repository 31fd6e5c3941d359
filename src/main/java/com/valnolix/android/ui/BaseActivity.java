package com.valnolix.android.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity, as the design library's Snackbar needs.
 */
public class BaseActivity extends AppCompatActivity {
}
