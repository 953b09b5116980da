/*
 * Robolectric tests follow the app's start path. A launch through the launcher intent reaches the
 * splash screen, which waits for the samples to be reported loaded and for at least five seconds.
 * It then hides its progress bar, finishes and starts the choice screen. The choice, onboarding,
 * menu and riffs screens are then opened one from the next by button clicks, each step checking
 * the preference it writes. A second launch with those preferences stored goes to the menu
 * instead. NATIVE graphics mode renders real pixels for the screenshot the first test takes.
 */
package com.soldador.learntomaster.gsajf;

import static com.soldador.learntomaster.gsajf.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.learntomaster.gsajf.ui.activities.ChoiceActivity;
import com.soldador.learntomaster.gsajf.ui.activities.MenuActivity;
import com.soldador.learntomaster.gsajf.ui.activities.OnBoardingActivity;
import com.soldador.learntomaster.gsajf.ui.activities.RiffsActivity;
import com.soldador.learntomaster.gsajf.ui.activities.SplashScreenActivity;
import com.soldador.learntomaster.gsajf.ui.managers.TuneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a phone starts the app from the launcher: splash, choice, onboarding, menu,
 * riffs. The first test is also the README's start command: it prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    private static SplashScreenActivity launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Fails if the launcher entry no longer points at the splash screen, so the test starts
        // where a phone would.
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs the activity through create, start and resume before any check.
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
    }

    @Test
    public void firstStartShowsTheSplashLoadsAndOpensTheChoice() throws Exception {
        long start = System.currentTimeMillis();
        SplashScreenActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        reportSamplesLoaded();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        // The splash holds for at least 5000 ms, counted from before launch, before it starts the
        // next screen.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
        assertTrue(splash.isFinishing());

        ChoiceActivity landed = next(splash, ChoiceActivity.class).get();
        System.out.println("Landed on " + landed.getClass().getSimpleName() + ": "
                + visibleTexts(landed.getWindow().getDecorView()));
        System.out.println("Screenshot: " + screenshot(landed, "start-screen.png").getAbsolutePath());
        assertTrue(visibleTexts(landed.getWindow().getDecorView()).contains("Play on the screen"));
    }

    @Test
    public void choiceOnboardingMenuAndRiffsScreen() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(R.id.screen_choice_button).performClick();
        // Choosing to play on the screen stores 1 as Key_Way_Idx.
        assertEquals(1, prefs().getInt("Key_Way_Idx", 0));

        OnBoardingActivity onBoarding = next(choice, OnBoardingActivity.class).get();
        onBoarding.findViewById(R.id.start_button).performClick();
        assertFalse(prefs().getBoolean("Key_Is_On_Boarding", true));

        MenuActivity menu = next(onBoarding, MenuActivity.class).get();
        assertTrue(prefs().contains("First_Play_Timestamp"));
        menu.findViewById(R.id.riffs_button).performClick();

        RiffsActivity riffs = next(menu, RiffsActivity.class).get();
        // The header shows the first title of the list that populateTuneNamesIdx gives for
        // BRONZE_STAR.
        String firstTitle = TuneManager.getInstance(context()).populateTuneNamesIdx(RiffsActivity.BRONZE_STAR)[0];
        assertEquals(firstTitle, ((TextView) riffs.findViewById(R.id.headerText)).getText().toString());
        ImageView fretboard = riffs.findViewById(R.id.guitar_fretboard);
        // The fretboard image is polled for up to 5 s before the six string images are checked.
        waitFor(() -> fretboard.getDrawable() != null, 5000);
        for (int id : new int[]{R.id.high_e_string, R.id.b_string, R.id.g_string, R.id.d_string, R.id.a_string, R.id.low_e_string}) {
            assertNotNull(((ImageView) riffs.findViewById(id)).getDrawable());
        }
    }

    @Test
    public void secondStartTriesTheInterstitialThenOpensTheMenu() {
        // Stores what a finished first start leaves (a way chosen, onboarding done and a play
        // timestamp), so the splash goes to the menu and not to the choice screen.
        prefs().edit().putInt("Key_Way_Idx", 1).putBoolean("Key_Is_On_Boarding", false)
                .putLong("First_Play_Timestamp", 1L).commit();
        SplashScreenActivity splash = launch();
        reportSamplesLoaded();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        // Read by reflection: the interstitial field is null by the time the splash has started
        // the next screen.
        assertNull(org.robolectric.util.ReflectionHelpers.getField(splash, "splashAdmobInterstitial"));
        next(splash, MenuActivity.class);
    }
}
