package com.soldador.learntomaster.gsajf.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.soldador.learntomaster.gsajf.R;

/**
 * The riffs screen's options, written to the default preferences that the screen reads on resume.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
