/*
 * Helpers for Robolectric tests that stand in for the device and for a fresh process. Tests call
 * freshProcess before building activities, then reportSamplesLoaded so that SoundManager sees
 * every queued sample finish. waitFor and runFor advance the main looper's clock in step with real
 * time, so delayed UI messages and the app's own threads progress together. The rest start
 * activities as Android would, read the preference file, collect on-screen text and save
 * screenshots.
 */
package com.soldador.learntomaster.gsajf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.soldador.learntomaster.gsajf.ui.activities.MenuActivity;
import com.soldador.learntomaster.gsajf.ui.activities.RiffsActivity;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests need of the device and of Android's process: the sample loads that SoundPool
 * reports, time passing on the main looper, and a fresh process's static state.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // The default shared preferences file name, package name plus _preferences, so tests read
        // what the app stores there.
        return context().getSharedPreferences(context().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The statics a new process starts with. */
    public static void freshProcess() {
        // Statics outlive a test within the same run, so each one is reset to its process-start
        // value, with private ones set by reflection. A null instance makes the next getInstance
        // build a new manager and load again.
        ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
        SoundManager.guitarType = "Electric";
        SoundManager.whichSoundsLoaded = "CLEAN";
        MenuActivity.isPremiumVersion = false;
        MenuActivity.adp = null;
        MenuActivity.pitchProcessor = null;
        RiffsActivity.setTuneNames(null);
        RiffsActivity.isPlaying = false;
        RiffsActivity.isStopDesired = false;
        ReflectionHelpers.setStaticField(RiffsActivity.class, "tuneNamesIdx", 0);
        ReflectionHelpers.setStaticField(RiffsActivity.class, "transposeValue", 0);
        ReflectionHelpers.setStaticField(RiffsActivity.class, "isResultDialogInView", false);
        ReflectionHelpers.setStaticField(RiffsActivity.class, "counterPlayedNotesByUser", -1);
        ReflectionHelpers.setStaticField(RiffsActivity.class, "isInPitchDetectionMode", false);
    }

    /** Reports every sample that the SoundManager has queued as loaded, as SoundPool would. */
    public static void reportSamplesLoaded() {
        // The manager may not exist yet when this runs, and without it there is no pool to notify.
        waitFor(() -> ReflectionHelpers.getStaticField(SoundManager.class, "instance") != null, 5000);
        // false keeps the existing pool. true would rebuild it and queue a fresh set of loads.
        SoundManager soundManager = SoundManager.getInstance(context(), false);
        SoundPool pool = ReflectionHelpers.getField(soundManager, "soundPool");
        // Every raw resource is tried because the test cannot tell which ones were queued. Each
        // notification reaches the manager's listener as a success and empties its pending set.
        for (int resId : rawIds()) {
            try {
                shadowOf(pool).notifyResourceLoaded(resId, true);
            } catch (IllegalArgumentException notLoaded) {
                // a sample of the set not in use
            }
        }
    }

    public static SoundPool soundPool() {
        // Read on every call because a full reload replaces the pool, and a pool held from before
        // a reload has none of the new playbacks.
        return ReflectionHelpers.getField(SoundManager.getInstance(context(), false), "soundPool");
    }

    public static int rawId(String name) {
        return context().getResources().getIdentifier(name, "raw", context().getPackageName());
    }

    private static List<Integer> rawIds() {
        List<Integer> ids = new ArrayList<>();
        // Each public field of R.raw holds one raw resource id, read as a static field with a null
        // target.
        for (Field field : R.raw.class.getFields()) {
            try {
                ids.add(field.getInt(null));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return ids;
    }

    /**
     * Runs the main looper until the condition holds, letting real time pass for the app's threads.
     * A busy machine gets three times the timeout before the wait fails.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // Tripled here, so callers pass the time they expect the wait to take.
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (true) {
            // Idled only from the main thread. Each round moves the looper's clock 20 ms and runs
            // the messages that fall due.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // The main looper's clock follows real time, for the app's delayed messages
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + 3 * timeoutMs + " ms");
            }
            try {
                // The real sleep lets the app's other threads run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the given real time pass while the main looper runs. */
    public static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition holds once the wall clock reaches the end. The extra second, tripled,
        // leaves room before the wait fails.
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** Opens the riffs screen, as the menu does, once its first start has stored every riff's state. */
    public static ActivityController<RiffsActivity> openRiffs() {
        ActivityController<RiffsActivity> riffs = Robolectric.buildActivity(RiffsActivity.class).setup();
        // Waits on the stored state of the first riff, under the key riff_ plus its title.
        waitFor(() -> prefs().contains("riff_" + RiffsActivity.getTuneNames()[0]), 5000);
        return riffs;
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different activity was. The started intent is reused
        // so its extras reach the new activity.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Every text shown on the screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped. A view's own text comes before its children's, which follow in
        // child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws the activity's window into a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are at least 1, since a bitmap cannot be created empty before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under target, relative to the working directory. PNG is lossless, so the quality
        // of 100 is ignored.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
