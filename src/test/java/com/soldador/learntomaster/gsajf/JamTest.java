/*
 * Drives the jam screen through Robolectric: fingers on the fretboard, recording and playback,
 * saving and opening riffs, scale highlighting, the free-scale limit, scrolling, and the options
 * and help screens. Each test starts from freshProcess with JamActivity's statics reset, builds
 * the activity and reports all samples loaded. Results are checked through the SoundPool playbacks
 * recorded per raw resource, the highlight views on the fretboard, and dialogs and toasts. The app
 * runs threads against the real clock, so checks wait within bounds instead of expecting exact
 * times.
 */
package com.soldador.learntomaster.gsajf;

import static com.soldador.learntomaster.gsajf.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.ui.activities.CustomDrawableView;
import com.soldador.learntomaster.gsajf.ui.activities.HelpActivity;
import com.soldador.learntomaster.gsajf.ui.activities.JamActivity;
import com.soldador.learntomaster.gsajf.ui.activities.MenuActivity;
import com.soldador.learntomaster.gsajf.ui.activities.OptionsJamActivity;
import com.soldador.learntomaster.gsajf.ui.activities.OptionsScalesActivity;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The older jam screen, started directly as an explicit intent would (nothing routes to it), with
 * its options screens and help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class JamTest {

    /**
     * Open-string MIDI numbers, string 1 first, matching those in SoundManager.
     */
    private static final int[] OPEN = {64, 59, 55, 50, 45, 40};
    /**
     * Parts of the names of JamActivity's static string-edge fields, string 1 first.
     */
    private static final String[] STRINGS = {"HIGH_E_1", "B_2", "G_3", "D_4", "A_5", "LOW_E_6"};
    /**
     * Spellings by pitch class, with index 0 as C. Flat keys use the FLATS row instead.
     */
    private static final String[] SHARPS = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private static final String[] FLATS = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
    /**
     * Scale steps in semitones above the tonic, keyed by the mode part of a scale title.
     */
    private static final Map<String, List<Integer>> MODES = Map.of("Major Pentatonic", List.of(0, 2, 4, 7, 9),
            "Minor Pentatonic", List.of(0, 3, 5, 7, 10), "Minor Blues", List.of(0, 3, 5, 6, 7, 10),
            "Major", List.of(0, 2, 4, 5, 7, 9, 11), "Minor", List.of(0, 2, 3, 5, 7, 8, 10));

    private JamActivity jam;
    /**
     * Wall-clock time of the last touch, so tearDown can wait out the highlight removal that the
     * touch starts.
     */
    private long lastTouch;

    @Before
    public void setUp() {
        freshProcess();
        // freshProcess leaves these JamActivity statics alone, so they are set to one fixed choice
        // of options for every test. whichSoundsLoaded is CLEAN after freshProcess, so the clean
        // samples are the ones played even though isDistortionOn starts true.
        JamActivity.isPlaying = JamActivity.isStopDesired = JamActivity.isRecording = false;
        JamActivity.isHighlightFirstNoteOn = JamActivity.isPressureOn = false;
        JamActivity.isDistortionOn = JamActivity.isHighlightAllNotesOn = JamActivity.isMultitouchOn = JamActivity.isSlideOn = true;
        JamActivity.playAlongVolume = JamActivity.playAlongSpeed = 100;
        JamActivity.scaleTitle = "C Major Pentatonic";
        ReflectionHelpers.setStaticField(JamActivity.class, "scaleNamesIdx", 0);
        ReflectionHelpers.setStaticField(JamActivity.class, "fileNamesIdx", 0);
        // setup takes the activity through create, start and resume before the samples are
        // reported loaded.
        jam = Robolectric.buildActivity(JamActivity.class).setup().get();
        reportSamplesLoaded();
    }

    /** The app's playing and unhighlighting threads end within the test. */
    @After
    public void tearDown() {
        // Playback threads must end before the next test resets the statics they read.
        waitFor(() -> !JamActivity.isPlaying, 10000);
        // Highlights clear about 3 s after a touch, as the first test shows, so this waits until
        // 3.3 s after the last one. Math.max avoids a negative wait when that moment has already
        // passed.
        runFor(Math.max(0, lastTouch + 3300 - System.currentTimeMillis()));
    }

    private static float edge(String name) {
        return ReflectionHelpers.getStaticField(JamActivity.class, name);
    }

    /** View pixels in the middle of a fret (1-22) of a string (1 = high E). */
    private static float[] at(int string, int fret) {
        // Sum of a fret's start edge and the next fret's start edge, or END_FRET_22_PX after the
        // last fret.
        float x = edge("START_FRET_" + fret + "_PX") + edge(fret == 22 ? "END_FRET_22_PX" : "START_FRET_" + (fret + 1) + "_PX");
        // Likewise, a string's band runs from its start edge to the next string's start, or to
        // END_LOW_E_STRING_PX for string 6.
        float y = edge("START_" + STRINGS[string - 1] + "_STRING_PX")
                + edge(string == 6 ? "END_LOW_E_STRING_PX" : "START_" + STRINGS[string] + "_STRING_PX");
        // Both sums are halved for the middle and divided by JamActivity.DENSITY. String 1, fret 5
        // lands on A4 (64 + 5).
        return new float[]{x / 2 / JamActivity.DENSITY, y / 2 / JamActivity.DENSITY};
    }

    /** One touch event on the fretboard, a finger at each point given. */
    private void touch(int action, float pressure, float[]... fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the fingers, so index 1 is the second finger.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
            coords[i].pressure = pressure;
        }
        long now = SystemClock.uptimeMillis();
        // A single event carries all fingers at the same pressure, from the touchscreen, with no
        // meta state or flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatched to the guitar_fretboard view, as a real touch on it would be.
        jam.findViewById(R.id.guitar_fretboard).dispatchTouchEvent(event);
        event.recycle();
        lastTouch = System.currentTimeMillis();
    }

    private void tap(int string, int fret) {
        touch(MotionEvent.ACTION_DOWN, 1f, at(string, fret));
        touch(MotionEvent.ACTION_UP, 1f, at(string, fret));
    }

    private void click(int id) {
        jam.findViewById(id).performClick();
    }

    private static List<ShadowSoundPool.Playback> plays(String sample) {
        // Playbacks are counted per raw resource in the current pool, so samples played before a
        // full reload are not in the list.
        return shadowOf(soundPool()).getResourcePlaybacks(rawId(sample));
    }

    /** Labels of the highlights shown on the fretboard, sorted. */
    private List<String> highlights() {
        ViewGroup fretboard = jam.findViewById(R.id.fretboard_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < fretboard.getChildCount(); i++) {
            // Only CustomDrawableView children are highlights, and their label field is the pitch
            // name shown.
            if (fretboard.getChildAt(i) instanceof CustomDrawableView) {
                labels.add(ReflectionHelpers.getField(fretboard.getChildAt(i), "label"));
            }
        }
        // Sorted so that comparisons ignore drawing order.
        Collections.sort(labels);
        return labels;
    }

    private static String text(Activity activity, int id) {
        // Idles first, so UI updates posted to the main looper are applied before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Every fretboard position, open strings included, of the scale's pitches, as its key spells them. */
    private static List<String> expectedHighlights(String title) {
        String tonic = title.substring(0, title.indexOf(' '));
        // Pitch class of the tonic: A gives 69 % 12 = 9.
        int root = Note.getMidiNumber(tonic + "4") % 12;
        List<Integer> steps = MODES.get(title.substring(tonic.length() + 1));
        List<String> labels = new ArrayList<>();
        for (int open : OPEN) {
            for (int midi = open; midi <= open + 22; midi++) {
                // For A Minor Pentatonic, the open high E (64) is (64 - 9 + 12) % 12 = 7 steps
                // above A, one of 0, 3, 5, 7 and 10, so E4 is expected. 64 / 12 - 1 gives octave
                // 4.
                if (steps.contains((midi - root + 12) % 12)) {
                    labels.add((tonic.endsWith("b") ? FLATS : SHARPS)[midi % 12] + (midi / 12 - 1));
                }
            }
        }
        Collections.sort(labels);
        return labels;
    }

    private void chooseScale(int index) {
        click(R.id.scale_highlight_button);
        shadowOf(dialog()).clickOnItem(index);
    }

    private void record(Runnable touches) {
        click(R.id.record_stop_button);
        touches.run();
        click(R.id.record_stop_button);
    }

    private void save(String title) {
        click(R.id.save_riff_button);
        // The title check proves the save dialog, not another one, is showing.
        assertEquals("Save Riff", shadowOf(dialog()).getTitle().toString());
        ((EditText) dialog().findViewById(R.id.saveRiffTitleNameEdit)).setText(title);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the save's posted work runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the riff of that title; returns the titles the open dialog listed, sorted. */
    private List<CharSequence> open(String title) {
        click(R.id.open_riff_button);
        assertEquals("Open Riff", shadowOf(dialog()).getTitle().toString());
        // Kept unsorted, so indexOf gives the position the dialog itself uses.
        List<CharSequence> items = new ArrayList<>(Arrays.asList(shadowOf(dialog()).getItems()));
        shadowOf(dialog()).clickOnItem(items.indexOf(title));
        // Choosing an item must close the dialog.
        assertFalse(dialog().isShowing());
        Collections.sort(items, (a, b) -> a.toString().compareTo(b.toString()));
        return items;
    }

    @Test
    public void touchPlaysAndHighlightsSlidesSecondFingerAndPressure() {
        long start = System.currentTimeMillis();
        // String 1, fret 5 is A4, played from the clean set at full volume.
        touch(MotionEvent.ACTION_DOWN, 1f, at(1, 5));
        waitFor(() -> plays("clean_a4").size() == 1, 2000);
        assertEquals(1f, plays("clean_a4").get(0).leftVolume, 0.001f);
        assertEquals(List.of("A4"), highlights());
        // Still lit after 2.5 s, and gone by about 3 s after the touch.
        runFor(2500);
        assertEquals(List.of("A4"), highlights());
        waitFor(() -> highlights().isEmpty(), 2000);
        assertTrue(System.currentTimeMillis() - start >= 3000);

        // Moving along string 1 plays each fret reached: A#4 at fret 6, then B4 at fret 7.
        touch(MotionEvent.ACTION_MOVE, 1f, at(1, 6));
        waitFor(() -> plays("clean_as4").size() == 1, 2000);
        touch(MotionEvent.ACTION_MOVE, 1f, at(1, 7));
        waitFor(() -> plays("clean_b4").size() == 1, 2000);
        touch(MotionEvent.ACTION_MOVE, 1f, at(2, 7)); // off the string slid along: not played
        // The second finger goes down at index 1 on string 2, fret 5, which is E4 (59 + 5). No F#4
        // (string 2, fret 7) was played.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1f, at(1, 7), at(2, 5));
        waitFor(() -> plays("clean_e4").size() == 1, 2000);
        assertTrue(plays("clean_fs4").isEmpty());
        touch(MotionEvent.ACTION_UP, 1f, at(1, 7));

        JamActivity.isPressureOn = true;
        // With pressure on, a light touch on string 3, fret 2 (A3) plays at half volume.
        touch(MotionEvent.ACTION_DOWN, 0.175f, at(3, 2));
        waitFor(() -> plays("clean_a3").size() == 1, 2000);
        assertEquals(0.5f, plays("clean_a3").get(0).leftVolume, 0.01f);
    }

    @Test
    public void recordsAndPlaysBackAtTheOptionsSpeedAndVolume() {
        // While recording, the header shows it and play is refused with a toast.
        click(R.id.record_stop_button);
        assertEquals("recording...", text(jam, R.id.headerText));
        tap(1, 5);
        runFor(600);
        tap(2, 5);
        runFor(600);
        click(R.id.play_tune_button);
        assertEquals("You are still in recording mode. You need to select stop recording.", ShadowToast.getTextOfLatestToast());
        assertFalse(JamActivity.isPlaying);
        click(R.id.record_stop_button);
        assertEquals("Guitar Jam Free", text(jam, R.id.headerText));

        // Half volume at double speed: the 1.2 s recorded plays in about 0.6 s, checked between
        // 550 and 1100 ms.
        JamActivity.playAlongVolume = 50;
        JamActivity.playAlongSpeed = 200;
        long start = System.currentTimeMillis();
        click(R.id.play_tune_button);
        waitFor(() -> text(jam, R.id.headerText).equals("playing..."), 2000);
        waitFor(() -> highlights().contains("A4"), 2000);
        // Recording is refused during playback.
        click(R.id.record_stop_button);
        assertEquals("You are still in playing mode. You need to select stop playing.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> highlights().contains("E4"), 2000);
        waitFor(() -> !JamActivity.isPlaying, 5000);
        long took = System.currentTimeMillis() - start;
        assertTrue("about 1200 ms recorded, played in " + took, took >= 550 && took < 1100);
        assertEquals("Guitar Jam Free", text(jam, R.id.headerText));
        assertEquals(List.of(), highlights());
        // Index 1 is the playback, since index 0 was the live tap.
        assertEquals(0.5f, plays("clean_a4").get(1).leftVolume, 0.001f);
        assertEquals(0.5f, plays("clean_e4").get(1).leftVolume, 0.001f);

        JamActivity.playAlongSpeed = 100;
        click(R.id.play_tune_button);
        // A third A4 playback means the second run has started, and pressing play again stops it
        // before E4.
        waitFor(() -> plays("clean_a4").size() == 3, 2000);
        click(R.id.play_tune_button); // stops before the second note
        waitFor(() -> !JamActivity.isPlaying, 3000);
        // E4 was played only by the live tap and the first playback.
        assertEquals(2, plays("clean_e4").size());
        assertEquals("Guitar Jam Free", text(jam, R.id.headerText));
    }

    /** Each note lasts until the next press, the last one until stop, a repeated note too. */
    @Test
    public void recordedDurationsAreTheTimesBetweenPresses() {
        // before and after bracket each tap. before[3] and after[3] bracket the stop press that
        // ends the last note.
        long[] before = new long[4], after = new long[4];
        int[][] notes = {{1, 5}, {2, 5}, {1, 5}};
        record(() -> {
            for (int i = 0; i < 3; i++) {
                before[i] = System.currentTimeMillis();
                tap(notes[i][0], notes[i][1]);
                after[i] = System.currentTimeMillis();
                // Gaps of 200, 350 and 500 ms, so the three durations differ.
                runFor(200 + 150 * i);
            }
            before[3] = System.currentTimeMillis();
        });
        after[3] = System.currentTimeMillis();
        List<Note> recorded = ReflectionHelpers.getField(jam, "recordingNotes");
        assertEquals(3, recorded.size());
        String[] names = {"A4", "E4", "A4"};
        for (int i = 0; i < 3; i++) {
            int duration = recorded.get(i).getDurationMS();
            assertEquals(names[i], recorded.get(i).getSoundName());
            // A duration lies between the gap from the end of its tap to the start of the next
            // press, and the span from the start of its tap to the end of that press.
            assertTrue(names[i] + " " + duration, duration >= before[i + 1] - after[i] && duration <= after[i + 1] - before[i]);
        }
    }

    @Test
    public void savesAndOpensRiffsByTitleAndPlaysTheChosenOne() throws Exception {
        // Records A4, then E4, 300 ms apart.
        record(() -> {
            tap(1, 5);
            runFor(300);
            tap(2, 5);
            runFor(300);
        });
        save("Blues Lick");
        // A second riff, written straight into the app's private files with a title.
        try (java.io.OutputStream out = jam.openFileOutput("Other", Activity.MODE_PRIVATE)) {
            out.write("<tune title=\"Other\"/>\n<note name=\"C3\" duration=\"300\"/>\n</tune>".getBytes());
        }
        try (java.io.OutputStream out = jam.openFileOutput("Untitled", Activity.MODE_PRIVATE)) {
            out.write("<note name=\"C3\" duration=\"300\"/>".getBytes()); // no title: listed by its file name
        }
        // Files are listed by title, or by file name when they have none, and Blues Lick is then
        // opened.
        assertEquals(List.of("Blues Lick", "Other", "Untitled"), open("Blues Lick"));
        click(R.id.play_tune_button);
        waitFor(() -> !JamActivity.isPlaying, 5000);
        // Two each, from the live taps and one playback, and nothing from the other files.
        assertEquals(2, plays("clean_a4").size());
        assertEquals(2, plays("clean_e4").size());
        assertTrue(plays("clean_c3").isEmpty());
    }

    /** What saveRiff writes is what openRiff reads back: names, sharps and durations. */
    @Test
    public void savedFileReadsBackAsTheRecording() throws Exception {
        // Notes set directly, so the file's content is exactly known.
        ReflectionHelpers.setField(jam, "recordingNotes", new ArrayList<>(List.of(new Note("C#4", 250), new Note("A#2", 1234))));
        save("Read Back");
        // The exact file: a declaration line, the tune tag with the title, one line per note with
        // name and duration, and the closing tag.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tune title=\"Read Back\"/>"
                        + "\n<note name=\"C#4\" duration=\"250\"/>\n<note name=\"A#2\" duration=\"1234\"/>\n</tune>",
                new String(jam.openFileInput("Read Back").readAllBytes()));
        // Reading back gives the same names, sharps included, and the same durations.
        open("Read Back");
        List<String> opened = new ArrayList<>();
        for (Note note : ReflectionHelpers.<List<Note>>getField(jam, "savedAndOpenedNotes")) {
            opened.add(note.getSoundName() + " " + note.getDurationMS());
        }
        assertEquals(List.of("C#4 250", "A#2 1234"), opened);
    }

    @Test
    public void scaleDialogListsTitlesAndHighlightsTheChosenScale() {
        click(R.id.scale_highlight_button);
        assertEquals("Select Scale to Highlight", shadowOf(dialog()).getTitle().toString());
        CharSequence[] titles = shadowOf(dialog()).getItems();
        // Twelve scales, with item 1 being A Minor Pentatonic.
        assertEquals(12, titles.length);
        assertEquals("A Minor Pentatonic", titles[1].toString());
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(expectedHighlights("A Minor Pentatonic"), highlights());
        // Item 3 is G Major, and choosing it replaces the previous highlights.
        chooseScale(3);
        assertEquals(expectedHighlights("G Major"), highlights());
    }

    /** Octaves ignored, C not matching C#, a flat key spelled with flats: each free scale. */
    @Test
    public void everyFreeScaleHighlightsEachPositionOfItsPitches() {
        // Items 0 to 4, the fifth being Bb Major.
        for (int i = 0; i < 5; i++) {
            chooseScale(i);
            assertEquals(expectedHighlights(JamActivity.scaleTitle), highlights());
        }
        assertEquals("Bb Major", JamActivity.scaleTitle);
    }

    /** The first five scales are free; from the sixth on, the Go Pro dialog instead. */
    @Test
    public void onlyTheFirstFiveScalesAreFree() {
        for (int i = 0; i < 12; i++) {
            // Cleared so that getLatestDialog reflects only this choice.
            ShadowDialog.reset();
            chooseScale(i);
            assertEquals("scale " + i, i >= 5, ShadowDialog.getLatestDialog().isShowing());
            // A locked scale also clears the highlights left from a free one.
            assertEquals("scale " + i, i >= 5, highlights().isEmpty());
        }
        assertEquals("Download the Full Version", shadowOf(dialog()).getTitle().toString());
        assertTrue(((TextView) dialog().findViewById(R.id.shouldGoProText)).getText().toString().startsWith("The first 5 scales"));
        // Accepting starts a view intent for the app's store page.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(jam).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("https://market.android.com/details?id="));
    }

    @Test
    public void seekBarScrollsTheFretboard() {
        SeekBar seekBar = jam.findViewById(R.id.seek_bar);
        ViewGroup fretboard = jam.findViewById(R.id.fretboard_layout);
        // Width of the fretboard's parent, the part on screen.
        int shown = ((ViewGroup) fretboard.getParent()).getWidth();
        seekBar.setProgress(0);
        assertEquals(0, fretboard.getScrollX());
        assertTrue(at(1, 1)[0] < shown);
        // Full progress scrolls past fret 1 and brings fret 22 into view.
        seekBar.setProgress(100);
        int scroll = fretboard.getScrollX();
        assertTrue(scroll > at(1, 1)[0]);
        assertTrue(scroll <= at(1, 22)[0] && at(1, 22)[0] < scroll + shown);
    }

    @Test
    public void menuOpensOptionsHelpAndMenu() {
        RoboMenu menu = new RoboMenu(jam);
        jam.onPrepareOptionsMenu(menu);
        // The three items are options, help and menu.
        assertEquals(3, menu.size());
        assertEquals("Options", menu.findItem(R.id.options).getTitle().toString());

        // Set before each options screen, because checkOptions leaves them at 40 and 150.
        JamActivity.playAlongVolume = 70;
        JamActivity.playAlongSpeed = 130;
        shadowOf(jam).clickMenuItem(R.id.options);
        checkOptions(next(jam, OptionsJamActivity.class).get());
        JamActivity.playAlongVolume = 70;
        JamActivity.playAlongSpeed = 130;
        // The scales options screen edits the same JamActivity settings.
        checkOptions(Robolectric.buildActivity(OptionsScalesActivity.class).setup().get());

        shadowOf(jam).clickMenuItem(R.id.help);
        HelpActivity help = next(jam, HelpActivity.class).get();
        assertEquals(help.getString(R.string.jam_help), text(help, R.id.help_text));
        shadowOf(jam).clickMenuItem(R.id.menu);
        // The menu item returns to MenuActivity.
        next(jam, MenuActivity.class);
    }

    /** An options screen shows and sets JamActivity's settings, then returns to a jam screen. */
    private void checkOptions(Activity options) {
        SeekBar volume = options.findViewById(R.id.playalong_vol_seek_bar);
        SeekBar speed = options.findViewById(R.id.playalong_seek_bar);
        // The screen may show the settings only after its first frame, so this waits for them.
        waitFor(() -> volume.getProgress() == 70 && speed.getProgress() == 130, 2000);
        assertEquals("70%", text(options, R.id.volume_percentage));
        assertEquals("130%", text(options, R.id.speed_percentage));
        // Moving a bar sets its static at once and updates its percentage label.
        volume.setProgress(40);
        speed.setProgress(150);
        assertEquals(40, JamActivity.playAlongVolume);
        assertEquals(150, JamActivity.playAlongSpeed);
        assertEquals("40%", text(options, R.id.volume_percentage));
        assertEquals("150%", text(options, R.id.speed_percentage));

        int[] boxes = {R.id.highlight_firstnote_checkbox, R.id.highlight_allnotes_checkbox, R.id.multitouch_checkbox,
                R.id.slide_checkbox, R.id.pressure_checkbox};
        String[] flags = {"isHighlightFirstNoteOn", "isHighlightAllNotesOn", "isMultitouchOn", "isSlideOn", "isPressureOn"};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = options.findViewById(boxes[i]);
            String flag = flags[i];
            // Each box first matches its flag. Two clicks check that the flag follows the box,
            // ending with the flag as it was.
            waitFor(() -> box.isChecked() == (boolean) ReflectionHelpers.getStaticField(JamActivity.class, flag), 2000);
            for (int n = 0; n < 2; n++) {
                box.performClick();
                assertEquals(flag, box.isChecked(), ReflectionHelpers.getStaticField(JamActivity.class, flag));
            }
        }

        CheckBox distortion = options.findViewById(R.id.distortion_checkbox);
        waitFor(() -> distortion.isChecked() == JamActivity.isDistortionOn, 2000);
        for (int n = 0; n < 2; n++) {
            // Toggling distortion shows a progress dialog while the electric set reloads, after
            // which whichSoundsLoaded names the set in use.
            distortion.performClick();
            assertEquals(distortion.isChecked(), JamActivity.isDistortionOn);
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            waitFor(() -> !progress.isShowing(), 5000);
            assertEquals(JamActivity.isDistortionOn ? "DIRTY" : "CLEAN", SoundManager.whichSoundsLoaded);
        }
        // Save opens a new jam screen, which later taps go to.
        options.findViewById(R.id.options_save_button).performClick();
        jam = next(options, JamActivity.class).get();
        String sample = JamActivity.isDistortionOn ? "dirty_a4" : "clean_a4";
        int before = plays(sample).size();
        // A4 plays from whichever electric set is loaded.
        tap(1, 5);
        waitFor(() -> plays(sample).size() == before + 1, 2000);
    }
}
