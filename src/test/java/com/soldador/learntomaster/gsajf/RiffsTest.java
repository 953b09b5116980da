/*
 * Exercises the riffs screen through touch input and Robolectric shadows: playing a riff through
 * SoundPool, tapping fretboard positions, checking the result dialogs, and the range, transpose,
 * scrolling and settings controls. Each test opens the screen with open(). Positions are turned
 * into touches by reading RiffsActivity's static pixel fields through reflection, so the touches
 * land where the screen draws each fret and string. Playback runs on another thread, so tests wait
 * on the static isPlaying flag or on SoundPool's record of played samples. tearDown stops any
 * playback in progress before the next test.
 */
package com.soldador.learntomaster.gsajf;

import static com.soldador.learntomaster.gsajf.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import com.soldador.learntomaster.gsajf.ui.activities.CustomDrawableView;
import com.soldador.learntomaster.gsajf.ui.activities.MenuActivity;
import com.soldador.learntomaster.gsajf.ui.activities.RiffsActivity;
import com.soldador.learntomaster.gsajf.ui.activities.SettingsActivity;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The riffs screen played by touch: play a riff, play it back on the fretboard, check it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class RiffsTest {

    /**
     * The riff that opens by default on a fresh process, and its notes in order.
     */
    private static final String FIRST_TITLE = "E Minor Pentatonic Lick";
    private static final List<String> FIRST_NOTES = Arrays.asList("E3", "G3", "A3", "B3", "D4", "E4", "D4", "B3");
    /**
     * Indexed by string number minus one: string 1 is the thin high E and string 6 is the low E.
     */
    private static final String[] STRING_NAMES = {"HIGH_E_1", "B_2", "G_3", "D_4", "A_5", "LOW_E_6"};

    private ActivityController<RiffsActivity> riffsController;
    private RiffsActivity riffs;

    @Before
    public void setUp() {
        freshProcess();
        // Fast playing, so a riff takes a fraction of a second
        prefs().edit().putString("Key_Play_Along_Speed", "1000").commit();
        // Every media source reports a 200 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        // Asks playback to stop and waits for it to finish, so the playing thread does not run
        // into the next test.
        RiffsActivity.isStopDesired = true;
        waitFor(() -> !RiffsActivity.isPlaying, 5000);
    }

    private RiffsActivity open() {
        riffsController = openRiffs();
        riffs = riffsController.get();
        return riffs;
    }

    private RelativeLayout fretboardLayout() {
        return riffs.findViewById(R.id.fretboard_layout);
    }

    /**
     * Counts only the CustomDrawableView highlights, ignoring the note counters and other
     * children.
     */
    private int highlights() {
        int count = 0;
        for (int i = 0; i < fretboardLayout().getChildCount(); i++) {
            if (fretboardLayout().getChildAt(i) instanceof CustomDrawableView) {
                count++;
            }
        }
        return count;
    }

    private static float px(String field) {
        return ReflectionHelpers.getStaticField(RiffsActivity.class, field);
    }

    /** The middle of a fret's band, in the view's coordinates. */
    private float fretX(int fret) {
        // The band of fret 5 runs from START_FRET_5_PX to START_FRET_6_PX; fret 22 has no next
        // fret, so it ends at END_FRET_22_PX.
        float end = px(fret == 22 ? "END_FRET_22_PX" : "START_FRET_" + (fret + 1) + "_PX");
        return (px("START_FRET_" + fret + "_PX") + end) / 2 / riffs.getResources().getDisplayMetrics().density;
    }

    private float stringY(int string) {
        // e.g. string 1 reads MIDDLE_HIGH_E_1_STRING_PX, scaled by the display density as fretX
        // is.
        return px("MIDDLE_" + STRING_NAMES[string - 1] + "_STRING_PX") / riffs.getResources().getDisplayMetrics().density;
    }

    private void touch(int action, int string, int fret) {
        // A single-pointer event at the middle of that position, with down and event times of 0.
        riffs.findViewById(R.id.guitar_fretboard).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, fretX(fret), stringY(string), 0));
    }

    /** Two fingers on a string, at fret1 (pointer 0) and fret2 (pointer 1); the action is pointer index's. */
    private void twoFingers(int action, int index, int string, int fret1, int fret2) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = fretX(fret1);
        coords[0].y = stringY(string);
        coords[1].x = fretX(fret2);
        coords[1].y = stringY(string);
        // The pointer index shifted into the action names which finger changes, e.g.
        // ACTION_POINTER_UP with index 0 lifts the finger at fret1 while the finger at fret2 stays
        // down.
        riffs.findViewById(R.id.guitar_fretboard).dispatchTouchEvent(MotionEvent.obtain(0, 0,
                action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Touches (down and up) the riff's closest position of that note. */
    private void tap(String soundName) {
        // Returns {fret, string}: for instance E3 near fret 7 gives fret 7 on string 5, which is
        // why the string is passed first below.
        int[] position = SoundManager.getInstance(context()).getClosestNote(7, soundName, 0).getFretPosition();
        touch(MotionEvent.ACTION_DOWN, position[1], position[0]);
        touch(MotionEvent.ACTION_UP, position[1], position[0]);
    }

    private boolean played(String sample) {
        return shadowOf(soundPool()).wasResourcePlayed(rawId(sample));
    }

    private int playbacks() {
        int count = 0;
        // The clean samples of the first riff's pitches, plus F#3 for the transposed riff, so a
        // full play of the riff counts 8.
        for (String note : new String[]{"e3", "fs3", "g3", "a3", "b3", "d4", "e4"}) {
            count += shadowOf(soundPool()).getResourcePlaybacks(rawId("clean_" + note)).size();
        }
        return count;
    }

    private void playRiff() {
        riffs.findViewById(R.id.play_tune_view).performClick();
        // Waits until the playing thread clears isPlaying, so that the sound and highlight checks
        // see the whole riff.
        waitFor(() -> !RiffsActivity.isPlaying, 10000);
    }

    private static int createdFrom(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void playRiffSoundsItsNotesWithHighlightsAndCounterAndCanBeStopped() {
        // A slower speed than the one from setUp, so the riff is still sounding when the second
        // press comes.
        prefs().edit().putString("Key_Play_Along_Volume", "80").putString("Key_Play_Along_Speed", "100").commit();
        open();
        ImageView play = riffs.findViewById(R.id.play_tune_view);
        play.performClick();
        assertEquals(R.drawable.play_stop_playing, createdFrom(play.getDrawable()));
        waitFor(() -> highlights() > 0, 2000);
        waitFor(() -> !RiffsActivity.isPlaying, 10000);
        assertEquals(R.drawable.play_stop, createdFrom(play.getDrawable()));
        for (String note : FIRST_NOTES) {
            assertTrue(note, played("clean_" + note.toLowerCase()));
        }
        assertEquals(8, playbacks());
        // A volume setting of 80 plays each sample at 0.8.
        assertEquals(0.8f, shadowOf(soundPool()).getResourcePlaybacks(rawId("clean_e3")).get(0).leftVolume, 0.001f);
        // A note counter is added last, after the final highlight.
        assertTrue(fretboardLayout().getChildAt(fretboardLayout().getChildCount() - 1)
                instanceof com.soldador.learntomaster.gsajf.models.TextDrawableView);

        // A press while playing stops the riff after the note sounding
        shadowOf(soundPool()).clearPlayed();
        play.performClick();
        // Waits until at least one note has sounded, so the stop press lands while the riff is
        // playing.
        waitFor(this::isPlayingSomething, 2000);
        play.performClick();
        waitFor(() -> !RiffsActivity.isPlaying, 5000);
        // Fewer than 8 playbacks shows that the riff stopped before it ended.
        assertTrue(playbacks() < 8);
    }

    private boolean isPlayingSomething() {
        return playbacks() > 0;
    }

    @Test
    public void aTouchPlaysItsPositionHighlightsForThreeSecondsAndVibrates() {
        open();
        touch(MotionEvent.ACTION_DOWN, 5, 5); // A string, fifth fret: D3
        waitFor(() -> played("clean_d3"), 2000);
        assertEquals(1, highlights());
        Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
        // A 20 ms vibration accompanies the touch.
        waitFor(() -> shadowOf(vibrator).getMilliseconds() == 20, 2000);
        touch(MotionEvent.ACTION_UP, 5, 7); // lifted two frets on, with no move seen
        // The 3 s highlight, plus a margin.
        runFor(3300);
        assertEquals(0, highlights());
        touch(MotionEvent.ACTION_DOWN, 5, 3); // every finger lifted: a lower fret on that string sounds
        waitFor(() -> played("clean_c3"), 2000);
    }

    @Test
    public void aLowerSecondFingerIsSilentUntilTheHigherLiftsAndADragPlaysTheNewFret() {
        open();
        touch(MotionEvent.ACTION_DOWN, 1, 5); // A4
        waitFor(() -> played("clean_a4"), 2000);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN, 1, 1, 5, 3); // G4, behind the first finger
        runFor(300);
        assertFalse(played("clean_g4"));
        twoFingers(MotionEvent.ACTION_POINTER_UP, 1, 1, 5, 3); // the silent G4 finger lifts: A4 is not struck again
        runFor(300);
        // Exactly one playback, so lifting the silent finger did not replay A4.
        assertEquals(1, shadowOf(soundPool()).getResourcePlaybacks(rawId("clean_a4")).size());
        twoFingers(MotionEvent.ACTION_POINTER_DOWN, 1, 1, 5, 3);
        twoFingers(MotionEvent.ACTION_POINTER_UP, 0, 1, 5, 3); // the A4 finger lifts
        waitFor(() -> played("clean_g4"), 2000);

        touch(MotionEvent.ACTION_UP, 1, 3);
        touch(MotionEvent.ACTION_DOWN, 2, 1); // C4
        runFor(50);
        // Without an up event in between, the move alone plays the new fret.
        touch(MotionEvent.ACTION_MOVE, 2, 3); // slides to D4
        waitFor(() -> played("clean_d4"), 2000);
    }

    @Test
    public void checkGivesCorrectWithStarsOrWrongWithTheWrongNotesColoured() {
        open();
        riffs.findViewById(R.id.check_view).performClick();
        // Check with nothing played shows only a toast, and no dialog.
        assertEquals("No notes have been played yet!", ShadowToast.getTextOfLatestToast());

        playRiff();
        for (String note : FIRST_NOTES) {
            tap(note);
        }
        AlertDialog correct = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Correct", shadowOf(correct).getTitle().toString());
        // The whole riff earns 3 stars, stored as 4, and 5 credits for a free user
        waitFor(() -> prefs().getInt("riff_" + FIRST_TITLE, 0) == 4, 2000);
        // Credits are counted from the default starting number.
        assertEquals(MenuActivity.defaultNoOfCredits + 5, prefs().getInt("Key_Number_Of_Free_Choices", 0));
        TextView instructions = correct.findViewById(R.id.instructionsText);
        assertEquals("Congratulations. You've improved. 3 stars for outstanding playing. Earned 5 credits.",
                instructions.getText().toString());
        // The negative button closes the dialog without replaying the riff.
        correct.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !correct.isShowing(), 1000);

        // "Play Riff" plays again; a wrong note then shows the Wrong dialog at once
        playRiff();
        tap("E3");
        tap("A3");
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong", shadowOf(wrong).getTitle().toString());
        Spanned played = (Spanned) ((TextView) wrong.findViewById(R.id.actuallyPlayedText)).getText();
        ForegroundColorSpan[] spans = played.getSpans(0, played.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // Only the wrong note, A3, is coloured; the correct E3 before it is not.
        assertEquals("A3", played.subSequence(played.getSpanStart(spans[0]), played.getSpanEnd(spans[0])).toString());
        shadowOf(soundPool()).clearPlayed();
        // The positive button replays the riff, so all 8 notes are played again.
        wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !RiffsActivity.isPlaying && playbacks() == 8, 10000);
    }

    @Test
    public void wrongNotesWaitForCheckWhenNotShownEarly() {
        // With early display turned off, the wrong note is held until Check is pressed.
        prefs().edit().putBoolean("Key_Show_Incorrect_Notes_Early", false).commit();
        open();
        playRiff();
        tap("A3");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        riffs.findViewById(R.id.check_view).performClick();
        assertEquals("Wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private AlertDialog openRangeDialog() {
        // Tapping the note count opens the range dialog.
        riffs.findViewById(R.id.note_count_view).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void rangeOfNotesStepsRepeatsAndLimitsThenPlaysOnlyThatRange() {
        open();
        AlertDialog range = openRangeDialog();
        assertEquals("1", text(range, R.id.from_note));
        assertEquals("8", text(range, R.id.to_note));
        range.findViewById(R.id.minus_button_from).performClick(); // never below 1
        range.findViewById(R.id.plus_button_to).performClick();    // never above the riff's length
        assertEquals("1", text(range, R.id.from_note));
        assertEquals("8", text(range, R.id.to_note));
        range.findViewById(R.id.plus_button_from).performClick();
        assertEquals("2", text(range, R.id.from_note));

        // A long press repeats until the release, and 'from' stops at 'to'
        View plusFrom = range.findViewById(R.id.plus_button_from);
        plusFrom.performLongClick();
        runFor(800);
        // The click acts as the release, ending the repeat that ran for 800 ms.
        plusFrom.performClick();
        assertEquals("8", text(range, R.id.from_note));
        range.findViewById(R.id.minus_button_to).performClick(); // 'to' never below 'from'
        assertEquals("8", text(range, R.id.to_note));

        // Choosing "all" closes the dialog.
        range.findViewById(R.id.range_all_button).performClick();
        assertFalse(range.isShowing());

        // Dragging the bar's left thumb to the right end meets the right thumb
        range = openRangeDialog();
        assertEquals("1", text(range, R.id.from_note));
        RangeSeekBar<?> bar = findRangeSeekBar(range.findViewById(R.id.rangeLine));
        // Gives the bar a 500-pixel width, because the touch positions are mapped against the
        // laid-out width.
        bar.layout(0, 0, 500, 60);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 30, 0));
        // Moving past the right end, to 600, clamps at the last note.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600, 30, 0));
        assertEquals("8", text(range, R.id.from_note));
        assertEquals("8", text(range, R.id.to_note));

        range.findViewById(R.id.range_first_five_button).performClick();
        playRiff();
        // With the range set to the first five notes, only those five are played, and E4, the
        // sixth note, is not.
        assertEquals(5, playbacks());
        assertFalse(played("clean_e4"));
    }

    private static RangeSeekBar<?> findRangeSeekBar(View line) {
        android.view.ViewGroup group = (android.view.ViewGroup) line;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RangeSeekBar) {
                return (RangeSeekBar<?>) group.getChildAt(i);
            }
        }
        // Thrown when the line contains no RangeSeekBar, so a layout change fails with this
        // message rather than a cast error.
        throw new AssertionError("no range bar");
    }

    @Test
    public void transposeStaysWithinTheRiffsLimitsAndAPremiumRiffPlaysTransposed() {
        // Transposing is allowed for premium users.
        MenuActivity.isPremiumVersion = true;
        open();
        riffs.findViewById(R.id.transpose_view).performClick();
        AlertDialog transpose = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 13; i++) {
            transpose.findViewById(R.id.transpose_minus_button).performClick();
        }
        assertEquals("-12", text(transpose, R.id.transpose_value)); // E3 is 12 above E2
        // Cancel discards the -12, so the dialog opens at 0 again.
        transpose.findViewById(R.id.transpose_cancel_button).performClick();
        assertFalse(transpose.isShowing());

        riffs.findViewById(R.id.transpose_view).performClick();
        transpose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0", text(transpose, R.id.transpose_value));
        transpose.findViewById(R.id.transpose_plus_button).performClick();
        transpose.findViewById(R.id.transpose_plus_button).performClick();
        assertEquals("+2", text(transpose, R.id.transpose_value));
        // OK keeps +2, which applies to the next playback of the riff.
        transpose.findViewById(R.id.transpose_ok_button).performClick();
        playRiff();
        assertTrue(played("clean_fs3"));  // E3 two semitones up
        assertFalse(played("clean_e3"));
    }

    @Test
    public void theSeekBarScrollsTheFretboardAndPlayingScrollsToTheChosenFret() {
        open();
        SeekBar seekBar = riffs.findViewById(R.id.seek_bar);
        // 100 scrolls the fretboard to its right end, and 0 scrolls it back to the start.
        seekBar.setProgress(100);
        int scrolledRight = fretboardLayout().getScrollX();
        seekBar.setProgress(0);
        assertEquals(0, fretboardLayout().getScrollX());
        assertTrue(scrolledRight > 0);
        playRiff();
        assertEquals(50, seekBar.getProgress()); // a riff around the seventh fret
    }

    /** The range's notes, first and last included, choose the fret before the first note is placed. */
    @Test
    public void theFretIsChosenFromTheRangesNotesBeforeTheFirstIsPlaced() {
        MenuActivity.isPremiumVersion = true;
        // Chooses a different riff and note naming, which the screen reads when it opens.
        prefs().edit().putInt("Riff_Titles_Idx", 9).putInt("Key_Note_Names_Idx", 0).commit();
        open();
        assertEquals("House of the Rising Sun", ((TextView) riffs.findViewById(R.id.headerText)).getText().toString());
        playRiff(); // F2 in it: the open position, from its first note on
        String expected = ReflectionHelpers.getField(riffs, "expectedNotes").toString();
        // The riff's first expected notes are already in the open position.
        assertTrue(expected, expected.startsWith(" 5-0, 5-3,"));

        riffsController.pause();
        // The new riff index takes effect on resume.
        prefs().edit().putInt("Riff_Titles_Idx", 14).commit(); // Open Strings Warm Up: E2 only first and last
        riffsController.resume();
        SeekBar seekBar = riffs.findViewById(R.id.seek_bar);
        seekBar.setProgress(100);
        // Gaining focus scrolls the board to the chosen fret, moving the seek bar back to 0.
        riffsController.windowFocusChanged(true);
        waitFor(() -> seekBar.getProgress() == 0, 1000);
        seekBar.setProgress(100);
        playRiff();
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void settingsAreReadOnResume() {
        prefs().edit().putBoolean("Key_Left_Handed", true).putString("Key_Guitar_Sound", "Acoustic")
                .putString("Key_Fretboard_Width", "1.0").putBoolean("Key_Highlight_All_Notes", false).commit();
        open();
        // Solfege chosen in the options' "Note names" list, as a user does
        riffs.findViewById(R.id.options_view).performClick();
        PreferenceActivity settings = next(riffs, SettingsActivity.class).get();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Finds the row of the "Note names" preference and clicks it, as a tap on that row
            // would.
            if (list.getAdapter().getItem(i) == settings.findPreference("Key_Note_Names_Idx")) {
                list.performItemClick(null, i, 0);
            }
        }
        runFor(100); // the list's dialog shows
        // The second item in the list is Solfege.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> prefs().getInt("Key_Note_Names_Idx", -1) == 2, 1000); // stored as an int
        assertEquals("Solfege", settings.findPreference("Key_Note_Names_Idx").getSummary().toString());
        // Pausing and resuming makes the screen read the settings that were changed above.
        riffsController.pause().resume();
        assertEquals(R.drawable.nylon_22_4, createdFrom(((ImageView) riffs.findViewById(R.id.high_e_string)).getDrawable()));
        assertEquals(R.drawable.brass_22_10, createdFrom(((ImageView) riffs.findViewById(R.id.low_e_string)).getDrawable()));
        assertEquals(R.drawable.seekbar_acoustic_left, createdFrom(riffs.findViewById(R.id.seek_bar).getBackground()));
        // A fretboard width of "1.0" lays the fretboard out 2048 wide.
        assertEquals(2048, fretboardLayout().getLayoutParams().width);

        // Mirrored geometry still gives the touched position's note, named in solfege
        assertTrue(fretX(5) > fretX(6));
        playRiff();
        // With Key_Highlight_All_Notes turned off, playing the riff leaves no highlights.
        assertEquals(0, highlights());
        touch(MotionEvent.ACTION_DOWN, 1, 5); // A4: La
        waitFor(() -> played("acoustic_a4"), 2000);
        TextView you = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.actuallyPlayedText);
        assertEquals(" You played: La", you.getText().toString());
    }

    @Test
    public void theFirstNoteAloneIsHighlightedAgainAfterPlaying() {
        prefs().edit().putBoolean("Key_Highlight_All_Notes", false).putBoolean("Key_Highlight_First_Note", true).commit();
        open();
        playRiff();
        // Only the first note is highlighted after playing.
        waitFor(() -> highlights() == 1, 2000);
        // That highlight also goes after 3 s.
        runFor(3300);
        assertEquals(0, highlights());
    }

    @Test
    public void fretboardSlotsClosestPositionsAndTransposing() {
        SoundManager soundManager = SoundManager.getInstance(context());
        // 138 notes in all.
        assertEquals(138, soundManager.getNotes().size());
        // (6 - string) * 22 + fret, open strings at 133 + (6 - string)
        assertEquals("D3", soundManager.getNotes().get(27).getSoundName());
        // Index (6 - 5) * 22 + 5 = 27 is string 5 at fret 5, which is D3.
        assertArrayEquals(new int[]{5, 5}, soundManager.getNotes().get(27).getFretPosition());
        // Index (6 - 1) * 22 + 22 = 132 is the top fret of string 1.
        assertEquals("D6", soundManager.getNotes().get(132).getSoundName());
        assertEquals("E2", soundManager.getNotes().get(133).getSoundName());
        assertArrayEquals(new int[]{0, 1}, soundManager.getNotes().get(138).getFretPosition());

        Note closest = soundManager.getClosestNote(7, "E3", 300, true);
        // The duration and staccato flag given to getClosestNote are copied onto the returned
        // note.
        assertArrayEquals(new int[]{7, 5}, closest.getFretPosition());
        assertEquals(300, closest.getDurationMS());
        assertTrue(closest.isStacatto());
        assertArrayEquals(new int[]{17, 2}, soundManager.getClosestNote(15, "E5", 0).getFretPosition());
        // D#6 lies beyond the top fret of every string, so no position is found.
        assertNull(soundManager.getClosestNote(7, "D#6", 0));
        // Open position: frets 0 to 4 on the thinnest string that has the pitch, else the lowest fret
        assertArrayEquals(new int[]{0, 1}, soundManager.getClosestNoteForScale(0, "E4", 0, false).getFretPosition());
        assertArrayEquals(new int[]{3, 2}, soundManager.getClosestNoteForScale(0, "D4", 0, false).getFretPosition());
        assertArrayEquals(new int[]{8, 1}, soundManager.getClosestNoteForScale(0, "C5", 0, false).getFretPosition());

        assertEquals("C#4", soundManager.transposeNote(new Note("B3", 100), 2).getSoundName());
        // Transposing past D6 stays at D6.
        assertEquals("D6", soundManager.transposeNote(new Note("D6", 100), 1).getSoundName());
        assertEquals(0, soundManager.getNotePosition(new Note("E2", 0)));
        // D6 is 46 semitones above E2, since MIDI 86 minus 40 is 46.
        assertEquals(46, soundManager.getNotePosition(new Note("D6", 0)));
    }

    @Test
    public void starTiersFollowTheNotesPlayedCorrectly() {
        open();
        // Five of the riff's notes earn one star and one credit
        riffs.findViewById(R.id.note_count_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.range_first_five_button).performClick();
        playRiff();
        for (String note : FIRST_NOTES.subList(0, 5)) {
            tap(note);
        }
        // One star is stored as 2, as three stars are stored as 4.
        waitFor(() -> prefs().getInt("riff_" + FIRST_TITLE, 0) == 2, 2000);
        assertEquals(MenuActivity.defaultNoOfCredits + 1, prefs().getInt("Key_Number_Of_Free_Choices", 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Fewer than five earns none; the stars already won stay
        riffs.findViewById(R.id.note_count_view).performClick();
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        range.findViewById(R.id.range_first_five_button).performClick();
        riffs.findViewById(R.id.note_count_view).performClick();
        range = ShadowAlertDialog.getLatestAlertDialog();
        range.findViewById(R.id.minus_button_to).performClick();
        // Lowering the end from 5 to 4 and pressing OK leaves a four-note range.
        range.findViewById(R.id.range_ok_button).performClick();
        playRiff();
        for (String note : FIRST_NOTES.subList(0, 4)) {
            tap(note);
        }
        TextView instructions = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.instructionsText);
        assertEquals("Well done. Try it with more notes to unlock the next riff and win stars.", instructions.getText().toString());
        // Fewer than five notes earns no stars, and the 2 stored earlier is kept.
        assertEquals(2, prefs().getInt("riff_" + FIRST_TITLE, 0));
    }
}
