/*
 * Shows the main menu, whose riffs button opens the riffs screen, and holds app-wide state in
 * static fields. On creation it sorts the device into ten-inch, seven-inch or phone by smallest
 * screen width and records the time of the first start once. The default constants are what
 * readers of the preferences pass as fallbacks, so an unset key behaves as these values.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.soldador.learntomaster.gsajf.R;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioProcessor;

/**
 * The main menu. It also holds the app-wide settings and their defaults, which the other screens
 * read.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so the values are shared by every screen and last as long as the process.
     */
    public static boolean isPremiumVersion = false;
    public static boolean isLockLandscape = false;
    public static boolean isTenInchTablet = false;
    public static boolean isSevenInchTablet = false;
    public static boolean isBiggerOscillations = false;

    // The microphone's pitch detection session, shared so that a new one can stop the old one
    public static AudioDispatcher adp;
    /**
     * Paired with adp for the same detection session.
     */
    public static AudioProcessor pitchProcessor;

    /**
     * Onboarding is on until OnBoardingActivity stores false.
     */
    public static final boolean defaultIsOnBoarding = true;
    public static final boolean defaultIsLockLandscape = false;
    public static final int defaultGroupIdx = 0;
    public static final String defaultVolume = "100";
    public static final String defaultSpeed = "100";
    public static final boolean defaultHighlightFirstNote = false;
    public static final boolean defaultHighlightAllNotes = true;
    public static final String defaultGuitar = "Electric";
    public static final String defaultFretboardWidth = "0.67";
    public static final String defaultFretboardHeight = "0.75";
    public static final boolean defaultLeftHanded = false;
    /**
     * Free riff unlocks a new user starts with; SoloSongListAdapter spends them.
     */
    public static final int defaultNoOfCredits = 3;
    public static final int defaultRiffTitlesIdx = 0;
    public static final boolean defaultIsSlideBetweenStrings = true;
    public static final boolean defaultIsSustain = true;
    public static final boolean defaultShowIncorrectNotesEarly = true;
    public static final String defaultHapticFeedback = "Light";
    /**
     * Matches the "Off" setting that HapticManager treats as no vibration.
     */
    public static final String offHapticFeedback = "Off";
    public static final int defaultNoteNamesIdx = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        findViewById(R.id.riffs_button).setOnClickListener(this);

        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        // 720 dp or wider is a ten-inch tablet; 600 to 719 dp is a seven-inch one, so 600 gives
        // seven-inch and 720 ten-inch.
        isTenInchTablet = smallestWidthDp >= 720;
        isSevenInchTablet = !isTenInchTablet && smallestWidthDp >= 600;

        SharedPreferences sharedPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Only written when missing, so later starts keep the first time.
        if (!sharedPrefs.contains("First_Play_Timestamp")) {
            sharedPrefs.edit().putLong("First_Play_Timestamp", System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.riffs_button) {
            startActivity(new Intent(this, RiffsActivity.class));
        }
    }

    /**
     * A light rectangle with rounded corners, the background of the result dialogs.
     */
    public static Drawable getRoundedBackgroundShape() {
        GradientDrawable shape = new GradientDrawable();
        // The radius is in pixels, so its look depends on screen density.
        shape.setCornerRadius(24f);
        shape.setColor(0xFFF5F5F5);
        return shape;
    }
}
