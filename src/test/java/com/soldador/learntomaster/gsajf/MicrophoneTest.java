/*
 * Drives the riffs screen's microphone listening end to end, with Robolectric's AudioRecord
 * reading from the Guitar source below instead of real hardware. setUp installs that source before
 * any screen opens, and tearDown stops MenuActivity.adp and clears the source, so no recorder
 * thread outlives its test. The tests open the screen on way 2 and poll the Guitar's read count or
 * the fretboard's added views with waitFor, because reads happen on the recorder's own thread.
 * While they wait, the tests change the tone the Guitar plays. A second shadow, enabled by a
 * single test's @Config, makes the recorder fail to start.
 */
package com.soldador.learntomaster.gsajf;

import static com.soldador.learntomaster.gsajf.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.view.View;
import android.view.ViewGroup;

import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.TextDrawableView;
import com.soldador.learntomaster.gsajf.ui.activities.ChoiceActivity;
import com.soldador.learntomaster.gsajf.ui.activities.CustomDrawableView;
import com.soldador.learntomaster.gsajf.ui.activities.MenuActivity;
import com.soldador.learntomaster.gsajf.ui.activities.OnBoardingActivity;
import com.soldador.learntomaster.gsajf.ui.activities.RiffsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Way 2, the real guitar: the riffs screen listens to the microphone, which is Robolectric's
 * AudioRecord fed by a generated guitar-like tone at the microphone's pace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class MicrophoneTest {

    /** The guitar in front of the microphone: silent until play(), 22050 samples a second. */
    static class Guitar implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Written by the test thread through play() and read by the recorder's thread on every
         * sample, so volatile keeps the new pitch visible there.
         */
        volatile double hz;
        /**
         * Counts completed reads, so tests can tell whether the recorder has started or stopped;
         * atomic because the recorder's thread increments it while the test thread reads it.
         */
        final AtomicInteger reads = new AtomicInteger();
        /**
         * Accumulated across calls rather than restarted, so the wave stays continuous from one
         * buffer to the next and across a pitch change.
         */
        private double phase;

        /**
         * Fills size samples starting at offset and then sleeps for as long as they would take to
         * arrive, e.g. 1024 samples give 1024 * 1000 / 22050 = 46 ms. A hz of 0 leaves the phase
         * still and yields zero samples, which is the silence before play().
         */
        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            for (int i = 0; i < size; i++) {
                phase += 2 * Math.PI * hz / 22050;
                // The fundamental plus half- and quarter-strength 2nd and 3rd harmonics peak below
                // 16000 * 1.75 = 28000, inside the short range of 32767, so the cast never wraps.
                data[offset + i] = (short) (16000 * (Math.sin(phase) + 0.5 * Math.sin(2 * phase) + 0.25 * Math.sin(3 * phase)));
            }
            reads.incrementAndGet();
            try {
                Thread.sleep(size * 1000L / 22050);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the recorder's thread can still see that it was
                // asked to stop.
                Thread.currentThread().interrupt();
            }
            return size;
        }

        void play(String note) {
            // Equal temperament with MIDI number 69 at 440 Hz: a number 12 higher doubles the
            // pitch to 880 Hz, and each step multiplies it by 2^(1/12).
            hz = 440 * Math.pow(2, (Note.getMidiNumber(note) - 69) / 12.0);
        }
    }

    /** A device whose microphone is opened but won't start recording (held by another app). */
    @Implements(AudioRecord.class)
    public static class ShadowMicrophoneInUse {
        /**
         * Reports a minimum buffer of a tenth of a second of 16-bit samples, e.g. 22050 / 10 * 2 *
         * 1 = 4410 bytes for one channel.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return sampleRate / 10 * 2 * channelCount;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Fails every start, as a microphone already held elsewhere would.
            return AudioRecord.ERROR_INVALID_OPERATION;
        }
    }

    private final Guitar guitar = new Guitar();

    @Before
    public void setUp() {
        freshProcess();
        // Every AudioRecord created from here on reads from this guitar, which stays silent until
        // play() is called.
        ShadowAudioRecord.setSource(guitar);
    }

    @After
    public void tearDown() {
        if (MenuActivity.adp != null) {
            // Stops the listener that this test started, so its thread does not keep reading into
            // the next test.
            MenuActivity.adp.stop();
        }
        ShadowAudioRecord.clearSource();
    }

    /** The riffs screen of a free user on way 2, riffs played fast, once its riffs are stored free. */
    private static ActivityController<RiffsActivity> openRiffs() {
        // commit() writes synchronously, so the screen reads way 2 and the fast speed when it is
        // created.
        prefs().edit().putInt("Key_Way_Idx", 2).putString("Key_Play_Along_Speed", "1000").commit();
        return AppTestSupport.openRiffs();
    }

    /** Every highlight and note counter added to the fretboard from now on, in order. */
    private static List<View> recordFretboard(RiffsActivity riffs) {
        // Copy-on-write lets the waitFor lambdas iterate the list through last() while the
        // listener appends to it, without a ConcurrentModificationException.
        List<View> added = new CopyOnWriteArrayList<>();
        ((ViewGroup) riffs.findViewById(R.id.fretboard_layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    /**
     * Returns the most recently added view of the given type, or null when none has been added.
     */
    private static View last(List<View> views, Class<?> type) {
        View found = null;
        for (View view : views) {
            found = type.isInstance(view) ? view : found;
        }
        return found;
    }

    private static String label(View view) {
        // Note counters keep their string in a field named text, and the other fretboard views
        // keep theirs in a field named label.
        return ReflectionHelpers.getField(view, view instanceof TextDrawableView ? "text" : "label");
    }

    @Test
    public void choosingTheRealGuitarAsksForTheMicrophoneAndTheRiffsScreenListens2sAfterResuming() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(R.id.guitar_choice_button).performClick();
        assertEquals(2, prefs().getInt("Key_Way_Idx", 0));
        ShadowActivity.PermissionsRequest request = shadowOf(choice).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(choice.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric records the permission request but does not answer it, so the grant and the
        // callback are made by hand.
        choice.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        OnBoardingActivity onBoarding = next(choice, OnBoardingActivity.class).get();
        onBoarding.findViewById(R.id.start_button).performClick();
        MenuActivity menu = next(onBoarding, MenuActivity.class).get();
        menu.findViewById(R.id.riffs_button).performClick();
        next(menu, RiffsActivity.class);
        // Taken as soon as the riffs screen is up, so that the next assertion can measure the
        // delay before the first read.
        long resumed = System.currentTimeMillis();

        waitFor(() -> guitar.reads.get() > 0, 10000);
        assertTrue("listening too soon", System.currentTimeMillis() - resumed >= 2000);
        // The running recorder is reached through the listener's field, to check that it is
        // recording at 22050 Hz.
        AudioRecord microphone = ReflectionHelpers.getField(MenuActivity.adp, "audioRecord");
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, microphone.getRecordingState());
        assertEquals(22050, microphone.getSampleRate());
    }

    @Test
    public void playingTheRiffOnTheGuitarHighlightsCountsAndEndsInTheCorrectDialog() {
        // Gives every media source a default MediaInfo, so the player for the chime can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the chime
        RiffsActivity riffs = openRiffs().get();
        List<View> fretboard = recordFretboard(riffs);
        riffs.findViewById(R.id.play_tune_view).performClick();
        waitFor(() -> !RiffsActivity.isPlaying, 10000);
        // A short pause so that the last views from playback are added before the first one is
        // read.
        runFor(100);
        String[] riff = {"E3", "G3", "A3", "B3", "D4", "E4", "D4", "B3"};
        // The first view added during playback is the highlight of the riff's first note, and its
        // rect is compared later with the played highlight.
        View played = fretboard.get(0);
        assertEquals(riff[0], label(played));

        guitar.play("A4"); // not the riff's first note: highlighted once listening, but not counted
        waitFor(() -> last(fretboard, CustomDrawableView.class) != null && "A4".equals(label(last(fretboard, CustomDrawableView.class))), 10000);
        runFor(500);
        // No toast shows that the wrong note was not counted as a riff note.
        assertEquals(0, ShadowToast.shownToastCount());

        String[] ordinals = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th"};
        for (int i = 0; i < riff.length; i++) {
            guitar.play(riff[i]);
            String expected = "Correct " + ordinals[i] + " note:" + riff[i];
            // Each correct note raises a toast with its ordinal, e.g. i = 2 expects "Correct 3rd
            // note:A3", and each one is waited for before the next pitch is played.
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 3000);
            if (i == 0) {
                View highlight = last(fretboard, CustomDrawableView.class);
                assertEquals("E3", label(highlight));
                // The heard E3 is highlighted at the same position as the played E3, which
                // confirms that the note was placed on the riff's fret.
                assertEquals((Object) ReflectionHelpers.getField(played, "rect"), ReflectionHelpers.getField(highlight, "rect"));
                waitFor(() -> "1".equals(label(last(fretboard, TextDrawableView.class))), 3000);
            }
        }
        // After the eighth correct note the result dialog appears on its own, without pressing
        // Check.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Correct", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void leavingTheScreenStopsAndReleasesTheMicrophone() {
        ActivityController<RiffsActivity> riffs = openRiffs();
        waitFor(() -> guitar.reads.get() > 0, 10000);
        AudioRecord microphone = ReflectionHelpers.getField(MenuActivity.adp, "audioRecord");

        // Runs the whole exit sequence, during which the listener must be dropped and the recorder
        // released.
        riffs.pause().stop().destroy();
        // STATE_UNINITIALIZED after release() shows that the recorder was freed, and not merely
        // stopped.
        waitFor(() -> MenuActivity.adp == null && microphone.getState() == AudioRecord.STATE_UNINITIALIZED, 3000);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphone.getRecordingState());
        int reads = guitar.reads.get();
        // Longer than several 46 ms reads, so a reader that was still running would have raised
        // the count.
        runFor(300);
        assertEquals("still reading", reads, guitar.reads.get());
    }

    @Test
    public void pausingBeforeListeningStartsKeepsTheMicrophoneOffUntilResumed() {
        ActivityController<RiffsActivity> riffs = openRiffs();
        // Waits until the screen has entered pitch-detection mode, when the recorder's start is
        // pending.
        waitFor(() -> (boolean) ReflectionHelpers.getStaticField(RiffsActivity.class, "isInPitchDetectionMode"), 5000);
        riffs.pause(); // during the recorder's two-second wait
        // Longer than the two-second wait, so a start that ignored the pause would have read by
        // now.
        runFor(3000);
        assertEquals(0, guitar.reads.get());
        assertNull(MenuActivity.adp);
        riffs.resume();
        waitFor(() -> guitar.reads.get() > 0, 10000);
    }

    /**
     * The issue asks for "Can't start Pitch Detection. Use app as a Simulator" and way 0; the given
     * code shows that toast only for an Error. A recorder that won't start throws an
     * IllegalStateException, caught by its inner catch: the plain toast, and way 2 kept.
     */
    @Test
    @Config(shadows = ShadowMicrophoneInUse.class)
    public void aMicrophoneThatWontStartShowsCantStartPitchDetectionAndKeepsWay2() {
        openRiffs();
        // Allows time for the delayed start attempt and its toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Can't start Pitch Detection", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs().getInt("Key_Way_Idx", 0));
        assertNull(MenuActivity.adp);
    }
}
