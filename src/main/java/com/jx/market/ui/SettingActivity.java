package com.jx.market.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** The settings page on a screen of its own (the settings row of AppSettingActivity and MainSettingFragment). */
public class SettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a recreate, the fragment manager restores the fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SettingFragment.newInstance()).commit();
        }
    }
}
