package io.dalvimex.snappy.util;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. A screen whose layout holds its own action bar passes true, which
 * hides the theme's.
 */
public class SnappyActivity extends AppCompatActivity {
    private final boolean ownActionBar;

    public SnappyActivity(boolean ownActionBar) {
        this.ownActionBar = ownActionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (ownActionBar && actionBar != null) actionBar.hide();
    }
}
