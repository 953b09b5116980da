/*
 * Shows the options from the settings resource. The note names choice is stored as an int under
 * its key, so the list is seeded from that int and each change is written back as one.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.soldador.learntomaster.gsajf.R;

/**
 * The riffs screen's options, written to the default preferences that the screen reads on resume.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // The riffs screen reads the note names choice as an int, so it is stored here as one
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ListPreference noteNames = (ListPreference) findPreference("Key_Note_Names_Idx");
        // A list preference holds strings, so the stored int is turned into its text to select the
        // row.
        noteNames.setValue(String.valueOf(sharedPrefs.getInt("Key_Note_Names_Idx", MenuActivity.defaultNoteNamesIdx)));
        noteNames.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The picked value is the list entry's text, parsed back to an int.
                sharedPrefs.edit().putInt("Key_Note_Names_Idx", Integer.parseInt((String) newValue)).apply();
                // Returning true accepts the change, so the list shows the new choice.
                return true;
            }
        });
    }
}
