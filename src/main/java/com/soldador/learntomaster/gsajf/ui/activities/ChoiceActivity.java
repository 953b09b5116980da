/*
 * Records the chosen way as 1 or 2 under "Key_Way_Idx" in the package-named preferences, asking
 * for the microphone first when way 2 is chosen. Every path ends in openNext, which goes to
 * onboarding until that has been finished, else to the menu, and closes this screen.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.soldador.learntomaster.gsajf.R;

/**
 * First start: the user chooses to play on the screen (way 1) or on a real guitar through the
 * microphone (way 2).
 */
public class ChoiceActivity extends Activity implements View.OnClickListener {

    private static final int RECORD_AUDIO_REQUEST = 1;

    private SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice);
        findViewById(R.id.screen_choice_button).setOnClickListener(this);
        findViewById(R.id.guitar_choice_button).setOnClickListener(this);
        // The same preferences file that MenuActivity and OnBoardingActivity use.
        sharedPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.screen_choice_button) {
            sharedPrefs.edit().putInt("Key_Way_Idx", 1).apply();
            openNext();
        } else if (view.getId() == R.id.guitar_choice_button) {
            // Stored before the permission question, so the choice stands whatever the answer.
            sharedPrefs.edit().putInt("Key_Way_Idx", 2).apply();
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                openNext();
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_AUDIO_REQUEST) {
            // Moves on whether or not the permission was granted.
            openNext();
        }
    }

    /**
     * Onboarding first, as the splash would open it, else the menu.
     */
    private void openNext() {
        if (sharedPrefs.getBoolean("Key_Is_On_Boarding", MenuActivity.defaultIsOnBoarding)) {
            startActivity(new Intent(this, OnBoardingActivity.class));
        } else {
            startActivity(new Intent(this, MenuActivity.class));
        }
        // Finishing keeps Back from returning to this screen.
        finish();
    }
}
