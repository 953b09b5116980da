/*
 * Shows a full-screen splash while sounds and tunes load in the background, then opens the choice,
 * onboarding or menu screen, sometimes with an interstitial ad first. onCreate reads shared
 * preferences for premium status, onboarding, way index and landscape lock. It then starts one
 * thread that builds the TuneManager and sets a volatile flag, and a second thread that polls
 * every 100 ms. The poller waits until sounds are loaded, that flag is set and at least
 * MIN_TIME_MS_TO_LOAD has passed. It then posts to the UI thread to pick the next screen; when an
 * ad is shown, the ad callbacks open the menu and finish instead.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;
import com.soldador.learntomaster.gsajf.ui.managers.TuneManager;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends Activity {
	
	public static final String LOG_TAG = "learntomaster";
	
    // Minimum duration of the splash screen. In Milliseconds.
    private static final long MIN_TIME_MS_TO_LOAD = 5000;
	
	private SoundManager soundManager;
	private long timestampBeforeLoading;
	/**
	 * Written by the TuneManager worker thread and read by the loader thread; volatile makes the
	 * write visible so the polling loop can exit. onCreate resets it to false before the worker
	 * starts.
	 */
	public static volatile boolean hasTuneManagerBeenInstantiated;
	/**
	 * Overwritten from "Key_Way_Idx" in onCreate; 0 routes to ChoiceActivity, and any other value
	 * routes to onboarding or the menu.
	 */
	private int wayIdx = 0;//Choice way as default
	private Boolean isOnBoarding;
	private SharedPreferences sharedPrefs;
	/**
	 * Static, and hidden from the UI-thread runnable that the loader thread posts once loading
	 * ends.
	 */
	private static ProgressBar progressBar;

	public static boolean hasSplashInterstitialShown;
	
	/**
	 * Set only by a successful load and cleared on load failure, on show failure or once shown;
	 * the final routing step checks it for null to choose between showing the ad and going
	 * straight to the menu.
	 */
	private InterstitialAd splashAdmobInterstitial;
	public static FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		//Initialize firebase asap
		FirebaseApp.initializeApp(this);
		// google ads
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
			}
		});
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final Drawable progressDrawable = progressBar.getIndeterminateDrawable();
		progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.adpative_icon_background), PorterDuff.Mode.SRC_IN);

		// The file name is the package name plus "_preferences"; open() reads the same file.
		sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
		MenuActivity.isPremiumVersion = sharedPrefs.getBoolean("Key_Is_Premium_Version", false);
		// An ad is requested only once the "First_Play_Timestamp" key exists and the user is not
		// premium.
		if(sharedPrefs.contains("First_Play_Timestamp") && !MenuActivity.isPremiumVersion) {
			loadInterstitialAd();
		}

		isOnBoarding = sharedPrefs.getBoolean("Key_Is_On_Boarding", MenuActivity.defaultIsOnBoarding);
		wayIdx = sharedPrefs.getInt("Key_Way_Idx", 0);

		hasTuneManagerBeenInstantiated = false;
			// TuneManager is built off the UI thread; the flag set after getInstance returns is
			// one of the three exit conditions of the loader loop.
			new Thread(new Runnable(){
				@Override
				public void run() {
					TuneManager.getInstance(getContext());
					hasTuneManagerBeenInstantiated = true;
				}
			}).start();
		// Start point for the minimum splash time, measured by the loader loop.
		timestampBeforeLoading = System.currentTimeMillis();
		MenuActivity.isPremiumVersion = sharedPrefs.getBoolean("Key_Is_Premium_Version", false);
		if(sharedPrefs.contains("First_Play_Timestamp") && !MenuActivity.isPremiumVersion && !isOnBoarding) {
			loadInterstitialAd();
		}

		MenuActivity.isLockLandscape = sharedPrefs.getBoolean("Key_Lock_Landscape", MenuActivity.defaultIsLockLandscape);
		// A locked setting fixes landscape; otherwise the sensor may pick either landscape
		// direction.
		if (MenuActivity.isLockLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		new Thread(new Runnable() { public void run() {

				try {
					Log.v("learntomaster","splash - Loader thread started");
					soundManager = SoundManager.getInstance(getApplicationContext(), true);
					Log.v("learntomaster","splash - soundManager created, which should have loaded sounds");
					// Example: if sounds finish at 1200 ms and the tune flag is set at 3000 ms,
					// the loop keeps sleeping in 100 ms steps until 5000 ms have passed. If sounds
					// take 7000 ms, the splash lasts that long instead.
					while(true){
						if ( soundManager.areSoundsLoaded() && (System.currentTimeMillis() - timestampBeforeLoading) >= MIN_TIME_MS_TO_LOAD && hasTuneManagerBeenInstantiated) {
							break;
						}
						else {
							Log.v("learntomaster", "Splash - timeTaken while loop entered. timeElapsedMs:" + (System.currentTimeMillis() - timestampBeforeLoading) + " hasLoadedSounds:" + soundManager.areSoundsLoaded() + " hasTuneManagerBeenInstatiated:" + hasTuneManagerBeenInstantiated);
							Thread.sleep(100);
						}
					}
				} catch (InterruptedException e) {
					// Interrupted: move on to the next screen anyway
				} finally {
					// The finally block runs whether the loop ends normally or is interrupted, so
					// a next screen is still chosen. The work is posted to the UI thread because
					// views are changed and activities started there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.v("learntomaster", "Splash - loaded sounds. Finish and open timeElapsedMs:" + (System.currentTimeMillis() - timestampBeforeLoading) + " hasTuneManagerBeenInstatiated:" + hasTuneManagerBeenInstantiated);
							progressBar.setVisibility(View.GONE);
							// Open Choice activity or Play Activity with Interstitial ad
							if (wayIdx == 0) {
								// Each branch logs a "Splash" analytics event whose
								// "InterstitialAd_isShown" value names the route taken.
								if (mFirebaseAnalytics != null) {
									Bundle bundle = new Bundle();
									bundle.putString("InterstitialAd_isShown", "false - Choice");
									mFirebaseAnalytics.logEvent("Splash", bundle);
								}
								openChoice();

								finish();
							} else {
								// Onboarding takes priority over the ad, matching the second load
								// condition that skips ads while onboarding.
								if (isOnBoarding) {
									Log.v("learntomaster", "Splash - Not Showing admob interstitial ad. ");
									if (mFirebaseAnalytics != null) {
										Bundle bundle = new Bundle();
										bundle.putString("InterstitialAd_isShown", "false - onBoarding");
										mFirebaseAnalytics.logEvent("Splash", bundle);
									}
									openOnBoarding();
									finish();
								} else {
									// With an ad loaded, this step does not finish the activity;
									// the FullScreenContentCallback opens the menu and finishes on
									// dismissal or show failure.
									if (splashAdmobInterstitial != null) {
										// The isFinishing guard keeps the ad from being shown over
										// an activity that is already closing.
										if (!isFinishing()) splashAdmobInterstitial.show(SplashScreenActivity.this);
										Log.v("learntomaster", "Splash = Showing admob interstitial ad...");
										// Stores the show time under
										// "Interstitial_Last_Shown_Timestamp" with apply, which
										// writes asynchronously.
										SharedPreferences.Editor edit = sharedPrefs.edit();
										edit.putLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis());
										edit.apply();
										if (mFirebaseAnalytics != null) {
											Bundle bundle = new Bundle();
											bundle.putString("InterstitialAd_isShown", "true");
											mFirebaseAnalytics.logEvent("Splash", bundle);
										}
									} else {
										if (mFirebaseAnalytics != null) {
											Bundle bundle = new Bundle();
											bundle.putString("InterstitialAd_isShown", "false - Menu");
											mFirebaseAnalytics.logEvent("Splash", bundle);
										}
										openJustToMenu();
										finish();
									}
								}
							}
						}
					});
				}
        }}).start();
	}

	/**
	 * The open helpers only start an activity; each caller calls finish() itself so the splash
	 * leaves the back stack.
	 */
	private void openJustToMenu() {
		Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
    }
	private void openChoice() {
		Intent intent = new Intent(this, ChoiceActivity.class);
		startActivity(intent);
	}

	private void openOnBoarding() {
		Intent intent = new Intent(this, OnBoardingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Uses the same routing as the loader's final step, but rereads the way index from preferences
	 * and shows no ad.
	 */
	private void open() {
		if (getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE).getInt("Key_Way_Idx", 0) == 0) {
			Intent intent = new Intent(this, ChoiceActivity.class);
			startActivity(intent);
		} else if (isOnBoarding) {
			Intent intent = new Intent(this, OnBoardingActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
	    	setImmersiveStickyMode();
	    }
	}
	public void setImmersiveStickyMode() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  | View.SYSTEM_UI_FLAG_FULLSCREEN  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	// Google Admob ads start
	private void loadInterstitialAd(){
		// These devices are registered as test devices through RequestConfiguration before the
		// request is built.
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("7B80C4BD54FECC7D557AF7E7D59C7DFB");
		testDeviceIds.add("035D69FD5B33A47624D1B3D9345DBAF8");
		testDeviceIds.add("C40EF9D10F04435A35585E6FCAEC824C");
		testDeviceIds.add("871E0B156D16CF51D9F85F0C8B2A2DAA");
		testDeviceIds.add("61475F6B97DA9C728DA495F6018B27DD");
		testDeviceIds.add("F69150B91058113558CCFC0093B60CF8");
		testDeviceIds.add("79A016C360A1FAA5100A03DF4637AAB0");
		RequestConfiguration configuration =	new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		Bundle extras = new Bundle();
		// The network extras bundle is passed empty.
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {

					@Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						// Stored so the loader's final step can find it; that step reads the field
						// only once, when loading ends.
						splashAdmobInterstitial = interstitialAd;
						Log.i(LOG_TAG, "onAdLoaded");
                        splashAdmobInterstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d(LOG_TAG, "The ad was dismissed.");
                                        Log.v(LOG_TAG,"closed ad, now opening play game activity");
										openJustToMenu();
										finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d(LOG_TAG, "The ad failed to show.");
                                        // Cleared so the ad object is not reused after a failed
                                        // show; the menu still opens.
                                        splashAdmobInterstitial = null;
										openJustToMenu();
										finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared once shown so the same ad object is not shown
                                        // again.
                                        splashAdmobInterstitial = null;
                                        Log.d(LOG_TAG, "The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(LOG_TAG, loadAdError.getMessage());
                        // On failure the field stays null, so the final step logs "false - Menu"
                        // and opens the menu directly.
                        splashAdmobInterstitial = null;
                    }
                });
	}
	
	/**
	 * Returns the activity itself for use inside the anonymous Runnable, where "this" would refer
	 * to the Runnable.
	 */
	private Context getContext() {
		return this;
	}
}
