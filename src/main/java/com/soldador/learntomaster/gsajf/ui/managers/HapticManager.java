/*
 * Vibrates briefly for played notes. setHapticEffect writes the strength into static fields shared
 * by every caller, and playHapticEffect on the single instance reads them, so the setting holds
 * until it is set again.
 */
package com.soldador.learntomaster.gsajf.ui.managers;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.soldador.learntomaster.gsajf.models.Note;

/**
 * A short vibration for each note the user plays, as strong as the haptic feedback setting.
 */
public class HapticManager {

    private static HapticManager instance;
    /**
     * Static, so one setting serves the whole app; starts at the "Light" strength.
     */
    private static long durationMs = 20;
    private static int amplitude = 80;

    private final Vibrator vibrator;

    private HapticManager(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Built from the application context, so the singleton keeps no screen alive.
     */
    public static synchronized HapticManager getInstance(Context context) {
        if (instance == null) {
            instance = new HapticManager(context);
        }
        return instance;
    }

    /**
     * "Off" gives no vibration; "Light", the default, a short weak one; "Medium" and "Strong"
     * longer and stronger ones.
     */
    public static void setHapticEffect(String setting, Note note) {
        if ("Off".equals(setting)) {
            // Only the duration changes; a zero duration is what makes playHapticEffect skip.
            durationMs = 0;
        } else if ("Strong".equals(setting)) {
            durationMs = 60;
            amplitude = 255;
        } else if ("Medium".equals(setting)) {
            durationMs = 40;
            amplitude = 160;
        } else {
            durationMs = 20;
            amplitude = 80;
        }
    }

    public void playHapticEffect() {
        // Skips when the setting is off, the service is missing or the device has no vibrator.
        if (durationMs > 0 && vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, amplitude));
        }
    }
}
