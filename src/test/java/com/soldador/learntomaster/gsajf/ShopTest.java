/*
 * Drives the app under Robolectric in a wide landscape configuration to check premium gating: what
 * a free user may play or transpose on the riffs screen, how the shop shows prices and grants
 * premium only for an acknowledged purchase, what a premium user gets, and how banners and the
 * splash interstitial behave for a free user. Before each test, setUp clears billing test state,
 * resets the process through freshProcess and nulls the shop's cached product details and prices
 * by reflection. Tests move between screens by clicking views and handing the started intent to
 * next. They poll with waitFor because playback, billing and ad results arrive on later looper
 * tasks.
 */
package com.soldador.learntomaster.gsajf;

import static com.soldador.learntomaster.gsajf.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.PricingPhases;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.soldador.learntomaster.gsajf.ui.activities.MenuActivity;
import com.soldador.learntomaster.gsajf.ui.activities.RiffsActivity;
import com.soldador.learntomaster.gsajf.ui.activities.ShopActivity;
import com.soldador.learntomaster.gsajf.ui.activities.SoloSongListActivity;
import com.soldador.learntomaster.gsajf.ui.activities.SplashScreenActivity;
import com.soldador.learntomaster.gsajf.ui.managers.TuneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The shop, the premium gates on the riffs screen, and the ads a free user gets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class ShopTest {

    /**
     * Toast text the shop shows when a buy button is pressed with no product details loaded; it is
     * compared exactly.
     */
    private static final String NO_BILLING = "Sorry but billing service isn't available. Please try again later.";

    @Before
    public void setUp() {
        // Billing is reset first so products, purchases and flow results set by an earlier test
        // don't answer this test's queries.
        BillingClient.resetForTest();
        freshProcess();
        // The flag is static and starts true, so the free-user test can watch it fall to false
        // after a no-fill and the premium test can check it never falls.
        RiffsActivity.isAdmobGotInventory = true;
        // These static caches outlive a test in the same JVM; if left set, the unpaid shop would
        // show the previous test's prices.
        for (String field : new String[]{"annualPremiumVersionProductDetails", "monthlyPremiumVersionProductDetails",
                "annualPremiumVersionPrice", "monthlyPremiumVersionPrice"}) {
            ReflectionHelpers.setStaticField(ShopActivity.class, field, null);
        }
    }

    @Test
    public void freeUserGates_freeRiffPlays_lockedRiffAndTransposeOpenTheShop() {
        ActivityController<RiffsActivity> controller = riffsFromMenu();
        RiffsActivity riffs = controller.get();
        String[] titles = RiffsActivity.getTuneNames();
        // Riff states are stored in preferences in the background; the wait ends once the last
        // title has a stored state.
        waitFor(() -> prefs().contains("riff_" + titles[titles.length - 1]), 5000);
        // For a free user the gate lies between index 9, the last favorite riff, and index 10, the
        // first locked one.
        assertEquals(RiffsActivity.FAVORITE, prefs().getInt("riff_" + titles[9], -1));
        assertEquals(RiffsActivity.LOCKED, prefs().getInt("riff_" + titles[10], -1));

        // The riff selected at start is free: it plays clean_e3 and starts no activity.
        riffs.findViewById(R.id.play_tune_view).performClick();
        waitFor(() -> shadowOf(soundPool()).wasResourcePlayed(rawId("clean_e3")), 5000);
        stopPlaying();
        assertNull(shadowOf(riffs).getNextStartedActivity());

        // Selecting locked riff 10 and cycling pause and resume makes the screen load that
        // selection before the click.
        RiffsActivity.setTuneNamesIdx(10);
        controller.pause().resume();
        // Played sounds are cleared so the clean_e2 check below sees only what this click played.
        shadowOf(soundPool()).clearPlayed();
        riffs.findViewById(R.id.play_tune_view).performClick();
        // Waits for both the shop start and the end of playback, so the assertions after it don't
        // race the player.
        waitFor(() -> shadowOf(riffs).peekNextStartedActivity() != null && !RiffsActivity.isPlaying, 5000);
        next(riffs, ShopActivity.class);
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(rawId("clean_e2")));
        // After redirecting to the shop, the header shows titles[0], so the screen fell back to
        // the first riff.
        assertEquals(titles[0], ((TextView) riffs.findViewById(R.id.headerText)).getText().toString());

        // For a free user the raise leaves no dialog showing and opens the shop; reopening the
        // dialog then reads 0, so the transpose stays at zero semitones.
        assertFalse(transposeUp(riffs).isShowing());
        next(riffs, ShopActivity.class);
        riffs.findViewById(R.id.transpose_view).performClick();
        assertEquals("0", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.transpose_value)).getText().toString());
    }

    @Test
    public void unpaidShop_showsBothPlans_buyButtonsSayNoBilling_linksAndBackArrow() {
        // No products are set, so the shop has no details and pressing either buy button gives the
        // no-billing toast.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        List<String> texts = visibleTexts(shop.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Annual", "Subscribe Yearly", "Monthly", "Subscribe Monthly")));
        // The toast is reset before each button so the second assertion can't pass on the first
        // button's toast.
        for (int button : new int[]{R.id.annual_premium_version_button, R.id.monthly_premium_version_button}) {
            ShadowToast.reset();
            shop.findViewById(button).performClick();
            assertEquals(NO_BILLING, ShadowToast.getTextOfLatestToast());
        }
        // A failed purchase attempt must not write the premium key.
        assertFalse(prefs().getBoolean("Key_Is_Premium_Version", false));

        shop.findViewById(R.id.manage_subscription_button).performClick();
        // Manage subscription and terms of use each start an ACTION_VIEW intent whose data is the
        // exact page address.
        assertView(shop, "https://play.google.com/store/account/subscriptions");
        shop.findViewById(R.id.terms_of_use_button).performClick();
        assertView(shop, "https://learntomaster.com/privacypolicy.html");

        // A shop built alone is the task root, so its back arrow starts the menu and finishes the
        // shop.
        shop.findViewById(R.id.back_arrow_view).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shop.isFinishing());

        // A second shop marked as not the task root only finishes on back and starts nothing.
        ShopActivity fromRiffs = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shadowOf(fromRiffs).setIsTaskRoot(false); // opened over the riffs screen (Robolectric keeps no tasks)
        fromRiffs.findViewById(R.id.back_arrow_view).performClick();
        assertTrue(fromRiffs.isFinishing());
        assertNull(shadowOf(fromRiffs).getNextStartedActivity());
    }

    @Test
    public void shopWithProducts_showsPrices_onlyAnAcknowledgedPurchaseGivesPremium_knowsSubscribers() {
        // Records each offer index the shop reads from the annual product's offer list.
        List<Integer> annualOffersTaken = new ArrayList<>();
        BillingClient.setProductsForTest(List.of(
                product(ShopActivity.PREMIUM_MONTHLY_VERSION_ID, "$2.99", new ArrayList<>()),
                product(ShopActivity.PREMIUM_ANNUAL_VERSION_ID, "$19.99", annualOffersTaken)));
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        TextView monthlyPrice = shop.findViewById(R.id.monthly_premium_version_price);
        TextView annualPrice = shop.findViewById(R.id.annual_premium_version_price);
        // Prices are set on a later task; once the annual price shows, the monthly one is checked
        // directly.
        waitFor(() -> "$19.99".contentEquals(annualPrice.getText()), 2000);
        assertEquals("$2.99", monthlyPrice.getText().toString());

        // The stand-in's flow ends cancelled; then a pending purchase: neither makes premium.
        shop.findViewById(R.id.monthly_premium_version_button).performClick();
        BillingClient.setFlowResultForTest(BillingClient.BillingResponseCode.OK,
                List.of(purchase(ShopActivity.PREMIUM_MONTHLY_VERSION_ID, 2, false)));
        shop.findViewById(R.id.monthly_premium_version_button).performClick();
        runFor(200);
        // Neither the cancelled flow nor the pending purchase shows any toast.
        assertNull(ShadowToast.getLatestToast());
        // Both the static flag and the mere presence of the preference key count as premium here.
        assertFalse(MenuActivity.isPremiumVersion || prefs().contains("Key_Is_Premium_Version"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.monthly_premium_version_button).getVisibility());

        Purchase bought = purchase(ShopActivity.PREMIUM_ANNUAL_VERSION_ID, Purchase.PurchaseState.PURCHASED, false);
        BillingClient.setFlowResultForTest(BillingClient.BillingResponseCode.OK, List.of(bought));
        // Cleared so only this click's offer reads are recorded.
        annualOffersTaken.clear();
        shop.findViewById(R.id.annual_premium_version_button).performClick();
        // Launching the annual flow reads offer index 0, the introductory offer, exactly once.
        assertEquals(List.of(0), annualOffersTaken);
        // Runs main looper tasks one at a time, at most 50, asserting after each that premium is
        // still absent, so premium comes only once the purchase is acknowledged.
        for (int task = 0; task < 50 && !bought.isAcknowledged(); task++) {
            assertFalse(MenuActivity.isPremiumVersion || prefs().contains("Key_Is_Premium_Version"));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(bought.isAcknowledged());
        assertEquals("Congratulations. You Have the Premium Version", ShadowToast.getTextOfLatestToast());
        assertTrue(MenuActivity.isPremiumVersion && prefs().getBoolean("Key_Is_Premium_Version", false));
        // After purchase the buy buttons and prices become INVISIBLE, so they keep their space in
        // the layout.
        for (int id : new int[]{R.id.annual_premium_version_button, R.id.annual_premium_version_price,
                R.id.monthly_premium_version_button, R.id.monthly_premium_version_price}) {
            assertEquals(View.INVISIBLE, shop.findViewById(id).getVisibility());
        }

        // Wipes local premium state, so restoring it can only come from the purchases query.
        prefs().edit().clear().commit();
        MenuActivity.isPremiumVersion = false;
        BillingClient.resetForTest();
        // The purchases query now returns an already acknowledged monthly subscription.
        BillingClient.setPurchasesForTest(List.of(purchase(ShopActivity.PREMIUM_MONTHLY_VERSION_ID, Purchase.PurchaseState.PURCHASED, true)));
        // Opening the shop is enough: its purchases query restores premium and shows the
        // already-subscribed toast.
        Robolectric.buildActivity(ShopActivity.class).setup();
        waitFor(() -> "You are already currently subscribed to Premium Version".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertTrue(MenuActivity.isPremiumVersion && prefs().getBoolean("Key_Is_Premium_Version", false));
    }

    @Test
    public void premium_unlocksEveryRiff_playsTransposed_noAdsNoInterstitial_songListSelectSong() {
        // States follow the free-user layout, ten favorites and then locked riffs, so the test
        // shows premium unlocking them all.
        String[] titles = TuneManager.getInstance(context()).populateTuneNamesIdx(RiffsActivity.BRONZE_STAR);
        android.content.SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < titles.length; i++) {
            editor.putInt("riff_" + titles[i], i < 10 ? RiffsActivity.FAVORITE : RiffsActivity.LOCKED);
        }
        editor.putBoolean("Key_Is_Premium_Version", true).commit();

        MenuActivity menu = splashToMenu();
        assertTrue(MenuActivity.isPremiumVersion);
        // A premium start logs no "No fill." message, while the free-user start below does.
        assertTrue(ShadowLog.getLogsForTag("learntomaster").stream().noneMatch(l -> "No fill.".equals(l.msg)));
        menu.findViewById(R.id.riffs_button).performClick();
        ActivityController<RiffsActivity> controller = next(menu, RiffsActivity.class);
        RiffsActivity riffs = controller.get();
        // Every riff, including those stored as locked, must become favorite for a premium user.
        for (String title : titles) {
            waitFor(() -> prefs().getInt("riff_" + title, 0) == RiffsActivity.FAVORITE, 5000);
        }
        View header = riffs.findViewById(R.id.headerText);
        // 50dp converted to pixels and truncated to int, matching the integer padding the view
        // reports.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, riffs.getResources().getDisplayMetrics()),
                header.getPaddingLeft());
        assertTrue(RiffsActivity.isAdmobGotInventory);
        // The premium banner has no listener set, read reflectively from the AdView's field.
        assertNull(ReflectionHelpers.getField(adView(riffs), "adListener"));

        RiffsActivity.setTuneNamesIdx(11); // E2 B2 E2 ..., up a semitone F2 C3 F2 ...
        controller.pause().resume();
        AlertDialog dialog = transposeUp(riffs);
        assertEquals("+1", ((TextView) dialog.findViewById(R.id.transpose_value)).getText().toString());
        // Cleared so the clean_e2 check covers only the transposed playback.
        shadowOf(soundPool()).clearPlayed();
        riffs.findViewById(R.id.play_tune_view).performClick();
        waitFor(() -> shadowOf(soundPool()).wasResourcePlayed(rawId("clean_f2")), 5000);
        stopPlaying();
        // Every E2 is raised to F2, so no clean_e2 sample may have played.
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(rawId("clean_e2")));
        // A premium user's play starts no shop.
        assertNull(shadowOf(riffs).getNextStartedActivity());

        riffs.findViewById(R.id.choose_tune_view).performClick();
        SoloSongListActivity list = next(riffs, SoloSongListActivity.class).get();
        // The premium song list title has no credit count, unlike the free-user title below.
        assertEquals("Select Song", ((TextView) list.findViewById(R.id.listTextView)).getText().toString());
        assertNull(ReflectionHelpers.getField(adView(list), "adListener"));
    }

    @Test
    public void freeUser_bannersRequestAdsWithNoFill_splashInterstitialNoFillOpensMenu() {
        // No premium key is stored, so the user is free and the splash interstitial's no-fill is
        // logged.
        MenuActivity menu = splashToMenu();
        assertTrue(ShadowLog.getLogsForTag("learntomaster").stream().anyMatch(l -> "No fill.".equals(l.msg)));
        menu.findViewById(R.id.riffs_button).performClick();
        RiffsActivity riffs = next(menu, RiffsActivity.class).get();
        assertNotNull(adView(riffs));
        // The banner's no-fill turns the static inventory flag false.
        waitFor(() -> !RiffsActivity.isAdmobGotInventory, 2000);

        riffs.findViewById(R.id.choose_tune_view).performClick();
        SoloSongListActivity list = next(riffs, SoloSongListActivity.class).get();
        // A free user starting from a fresh process has 3 credits, shown in the list title.
        assertEquals("Select Riff (You have 3 Credits)", ((TextView) list.findViewById(R.id.listTextView)).getText().toString());
        // A free user's song list banner has a listener set, unlike the premium one.
        assertNotNull(ReflectionHelpers.getField(adView(list), "adListener"));
    }

    private static ActivityController<RiffsActivity> riffsFromMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.riffs_button).performClick();
        return next(menu, RiffsActivity.class);
    }

    /** A returning user's start: the splash, then the menu. */
    private static MenuActivity splashToMenu() {
        // The stored keys mark a returning user, so the splash opens the menu.
        prefs().edit().putInt("Key_Way_Idx", 1).putBoolean("Key_Is_On_Boarding", false)
                .putLong("First_Play_Timestamp", 1L).commit();
        // Starts the splash with the package's launch intent, as the launcher would.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Reports the sound samples as loaded so the splash can move on; the 10 second wait covers
        // the interstitial's no-fill path.
        reportSamplesLoaded();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        return next(splash, MenuActivity.class).get();
    }

    /** Opens the transpose dialog, raises a semitone and presses OK. */
    private static AlertDialog transposeUp(RiffsActivity riffs) {
        riffs.findViewById(R.id.transpose_view).performClick();
        // The latest dialog is the transpose dialog the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.transpose_plus_button).performClick();
        dialog.findViewById(R.id.transpose_ok_button).performClick();
        return dialog;
    }

    private static void stopPlaying() {
        // Asks the player to stop and waits for playback to end, so the next click doesn't overlap
        // a running riff.
        RiffsActivity.isStopDesired = true;
        waitFor(() -> !RiffsActivity.isPlaying, 5000);
    }

    /**
     * Returns the first AdView child of the ad layout and fails the test if there is none.
     */
    private static AdView adView(android.app.Activity activity) {
        ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
        for (int i = 0; i < adLayout.getChildCount(); i++) {
            if (adLayout.getChildAt(i) instanceof AdView) {
                return (AdView) adLayout.getChildAt(i);
            }
        }
        throw new AssertionError("no banner in the ad layout");
    }

    private static void assertView(ShopActivity shop, String address) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity.
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    /** A subscription with an introductory first offer and a base offer; records which offers are taken. */
    private static ProductDetails product(String id, String price, List<Integer> offersTaken) {
        // Overrides get to record each index the shop reads.
        List<SubscriptionOfferDetails> offers = new ArrayList<>() {
            @Override
            public SubscriptionOfferDetails get(int index) {
                offersTaken.add(index);
                return super.get(index);
            }
        };
        // Both offers carry the same price, so the shown price can't tell which offer was read;
        // the recorded index does.
        offers.add(new SubscriptionOfferDetails(id + "-intro", new PricingPhases(List.of(new PricingPhase(price)))));
        offers.add(new SubscriptionOfferDetails(id + "-base", new PricingPhases(List.of(new PricingPhase(price)))));
        return new ProductDetails(id, offers);
    }

    private static Purchase purchase(String product, int state, boolean acknowledged) {
        // The purchase token is derived from the product id, so each product's purchase gets its
        // own token.
        return new Purchase(List.of(product), state, product + "-token", "GPA.0001", acknowledged);
    }
}
