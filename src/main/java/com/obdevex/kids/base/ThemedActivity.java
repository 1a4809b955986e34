package com.obdevex.kids.base;

import android.support.v7.app.AppCompatActivity;

/**
 * An activity in the app's theme with its own title bar (view.Title).
 */
public class ThemedActivity extends AppCompatActivity {
}
