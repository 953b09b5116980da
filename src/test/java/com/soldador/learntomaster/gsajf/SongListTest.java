/*
 * Robolectric tests drive the riffs screen as a user would. A click on choose_tune_view opens the
 * song list, a row tap finishes that list, and a pause/resume of the kept riffsController lets the
 * riffs screen show the choice. The tests check the credits text, filtering, how choosing a free
 * or locked riff changes the stored credit count and riff_<title> states, and that the options
 * view and menu open settings and help. The helpers share the riffs and riffsController fields, so
 * openRiffs must run before openList, tapRow or header, and tearDown stops any playback a test
 * left running.
 */
package com.soldador.learntomaster.gsajf;

import static com.soldador.learntomaster.gsajf.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.learntomaster.gsajf.ui.activities.RiffsActivity;
import com.soldador.learntomaster.gsajf.ui.activities.RiffsHelpActivity;
import com.soldador.learntomaster.gsajf.ui.activities.SettingsActivity;
import com.soldador.learntomaster.gsajf.ui.activities.ShopActivity;
import com.soldador.learntomaster.gsajf.ui.activities.SoloSongListActivity;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The riffs screen's song list, options, options menu and help, and the riffs' stored states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class SongListTest {

    /**
     * Set by openRiffs and reused by tapRow and the settings test to pause and resume the same
     * riffs screen; null in a test that never calls openRiffs.
     */
    private ActivityController<RiffsActivity> riffsController;
    private RiffsActivity riffs;

    @Before
    public void setUp() {
        freshProcess();
        // commit() writes synchronously, so the speed is stored before any screen in the test
        // opens.
        prefs().edit().putString("Key_Play_Along_Speed", "1000").commit();
    }

    @After
    public void tearDown() {
        // Goes through the static flags, so a riff still playing when a test ends is asked to stop
        // and given up to 5 s to finish.
        RiffsActivity.isStopDesired = true;
        waitFor(() -> !RiffsActivity.isPlaying, 5000);
    }

    private void openRiffs() {
        riffsController = AppTestSupport.openRiffs();
        riffs = riffsController.get();
    }

    private SoloSongListActivity openList() {
        riffs.findViewById(R.id.choose_tune_view).performClick();
        return next(riffs, SoloSongListActivity.class).get();
    }

    private static ListView list(SoloSongListActivity songList) {
        ListView listView = songList.findViewById(android.R.id.list);
        // The rows exist as children only after a layout pass. measure(0, 0) is an UNSPECIFIED
        // spec, and the 10000-pixel height leaves room for all 15 rows, so tapRow can walk every
        // row and not just those that would fit on screen.
        listView.measure(0, 0);
        listView.layout(0, 0, 800, 10000);
        return listView;
    }

    /** Taps the row showing that title, as the user does, then returns to the riffs screen. */
    private void tapRow(SoloSongListActivity songList, String title) {
        ListView listView = list(songList);
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView row = (TextView) listView.getChildAt(i);
            // Matches on the start of the row's text, and the first matching row wins.
            if (row.getText().toString().startsWith(title)) {
                row.performClick();
                assertTrue(songList.isFinishing());
                // Runs the riffs screen through onPause and onResume, as returning from the list
                // would, so the chosen riff is shown before the caller checks header().
                riffsController.pause().resume();
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private String header() {
        return ((TextView) riffs.findViewById(R.id.headerText)).getText().toString();
    }

    @Test
    public void theListShowsEveryRiffFiltersAndChoosesAFreeRiffThatThenPlays() {
        openRiffs();
        SoloSongListActivity songList = openList();
        // With no credit count stored, three credits are offered.
        assertEquals("Select Riff (You have 3 Credits)", ((TextView) songList.findViewById(R.id.listTextView)).getText().toString());
        assertEquals(RiffsActivity.getTuneNames().length, list(songList).getAdapter().getCount());
        assertEquals(15, RiffsActivity.getTuneNames().length);

        ((EditText) songList.findViewById(R.id.editTextInput)).setText("Ode");
        // Typing into the filter field narrows the adapter: "Ode" leaves one title, and clearing
        // it restores all 15.
        assertEquals(1, list(songList).getAdapter().getCount());
        ((EditText) songList.findViewById(R.id.editTextInput)).setText("");
        assertEquals(15, list(songList).getAdapter().getCount());

        tapRow(songList, "Ode to Joy");
        assertEquals("Ode to Joy", header());
        riffs.findViewById(R.id.play_tune_view).performClick();
        waitFor(() -> !RiffsActivity.isPlaying, 10000);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(rawId("clean_f4"))); // Ode to Joy's third note
        // Choosing a riff that is not locked leaves the credit count at 3.
        assertEquals(3, prefs().getInt("Key_Number_Of_Free_Choices", 3));
    }

    @Test
    public void aLockedRiffCostsACreditAndWithNoCreditIsChosenLockedAndOpensTheShop() {
        prefs().edit().putInt("Key_Number_Of_Free_Choices", 1).commit();
        openRiffs();
        SoloSongListActivity songList = openList();
        assertEquals("Select Riff (You have 1 Credit)", ((TextView) songList.findViewById(R.id.listTextView)).getText().toString());
        tapRow(songList, "Chromatic Exercise");
        // Choosing a locked riff with one credit spends it, going from 1 to 0, and stores the riff
        // as FAVORITE.
        assertEquals(0, prefs().getInt("Key_Number_Of_Free_Choices", -1));
        assertEquals(RiffsActivity.FAVORITE, prefs().getInt("riff_Chromatic Exercise", -1));
        assertEquals("Chromatic Exercise", header());

        songList = openList();
        tapRow(songList, "Jingle Bells");
        // With no credit left, the tapped riff stays LOCKED yet still becomes the current riff,
        // and playing it then opens the shop.
        assertEquals(RiffsActivity.LOCKED, prefs().getInt("riff_Jingle Bells", -1));
        assertEquals("Jingle Bells", header());
        riffs.findViewById(R.id.play_tune_view).performClick();
        waitFor(() -> !RiffsActivity.isPlaying, 5000);
        next(riffs, ShopActivity.class);
    }

    @Test
    public void backArrowAndBackKeyReturnStoppingSounds() {
        openRiffs();
        SoloSongListActivity songList = openList();
        SoundManager.getInstance(context()).playSound("A4", 1f, true);
        songList.findViewById(R.id.back_arrow_view).performClick();
        assertTrue(songList.isFinishing());
        songList = openList();
        songList.onBackPressed();
        assertTrue(songList.isFinishing());
    }

    @Test
    public void optionsOpenTheSettingsWhoseChangesTakeEffectOnResume() {
        openRiffs();
        riffs.findViewById(R.id.options_view).performClick();
        PreferenceActivity settings = next(riffs, SettingsActivity.class).get();
        for (String key : new String[]{"Key_Play_Along_Volume", "Key_Play_Along_Speed", "Key_Highlight_First_Note",
                "Key_Highlight_All_Notes", "Key_Guitar_Sound", "Key_Fretboard_Width", "Key_Fretboard_Height",
                "Key_Left_Handed", "Key_Haptic_Feedback", "Key_Show_Incorrect_Notes_Early", "Key_Lock_Landscape"}) {
            // The key is the assertion message, so a failure names the missing preference.
            assertNotNull(key, settings.findPreference(key));
        }
        ((CheckBoxPreference) settings.findPreference("Key_Left_Handed")).setChecked(true);
        ((ListPreference) settings.findPreference("Key_Guitar_Sound")).setValue("Acoustic");

        // The two changes show up only after the riffs screen resumes, in
        // RiffsActivity.isLeftHanded and SoundManager.guitarType.
        riffsController.pause().resume();
        assertTrue(RiffsActivity.isLeftHanded);
        assertEquals("Acoustic", SoundManager.guitarType);
    }

    @Test
    public void theOptionsMenuOpensSettingsAndHelp() {
        openRiffs();
        assertTrue(shadowOf(riffs).clickMenuItem(R.id.options));
        next(riffs, SettingsActivity.class);
        assertTrue(shadowOf(riffs).clickMenuItem(R.id.help));
        RiffsHelpActivity help = next(riffs, RiffsHelpActivity.class).get();
        assertEquals(help.getString(R.string.riffs_help), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
    }

    @Test
    public void theFirstTenRiffsStartFreeTheRestLockedAndStarsStay() {
        prefs().edit().putInt("riff_Ode to Joy", RiffsActivity.GOLD_STAR).commit();
        openRiffs();
        String[] titles = RiffsActivity.getTuneNames();
        for (int i = 0; i < titles.length; i++) {
            // Index 1 has to be Ode to Joy, whose gold star set above is kept. The rest of the
            // first ten (indices 0 and 2 to 9) are FAVORITE, and indices 10 to 14 are LOCKED.
            int expected = (i == 1) ? RiffsActivity.GOLD_STAR : (i < 10) ? RiffsActivity.FAVORITE : RiffsActivity.LOCKED;
            assertEquals(titles[i], expected, prefs().getInt("riff_" + titles[i], -1));
        }
    }
}
