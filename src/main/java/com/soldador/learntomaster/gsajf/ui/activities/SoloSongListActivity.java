/*
 * Shows a full-screen, landscape list of songs or riffs with a search box that filters the list as
 * the user types. A header shows either the premium title or the number of free credits read from
 * shared preferences, and a banner ad is loaded only for non-premium users. State is shared
 * through static fields: MenuActivity supplies the premium and landscape flags, and RiffsActivity
 * supplies the current tune index and the playing and stop flags. Leaving by back, pause or stop
 * waits until RiffsActivity reports that playback has ended, and asks it to stop every 50 ms
 * meanwhile.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SoloSongListActivity extends ListActivity implements View.OnClickListener
{
	/**
	 * Used only by the ad listener logs; the lifecycle logs use the class name as their tag.
	 */
	public static final String LOG_TAG = "learntomaster";

	private SharedPreferences sharedPrefs;
	private SoundManager soundManager;
	
	private EditText editText;
	private ListView listView;
	private SoloSongListAdapter adapter;
	private TextView listTextView;
	
    private AdView admobAdView;


    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.custom_list);
				
	    editText = (EditText) findViewById(R.id.editTextInput);
	    findViewById(R.id.back_arrow_view).setOnClickListener(this);

	    soundManager = SoundManager.getInstance(SoloSongListActivity.this, false);
	    // Opens the app-wide preferences file named after the package plus "_preferences", the
	    // same file the default shared preferences use, so settings saved by other screens are
	    // visible here.
	    sharedPrefs = this.getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName()+"_preferences", Activity.MODE_PRIVATE);
	
	    listTextView = (TextView) findViewById(R.id.listTextView);
	    // If no value is stored yet, the default credit count comes from
	    // MenuActivity.defaultNoOfCredits.
	    int noOfFreeChoices = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits);
	    // Premium is checked first, so the credit count is shown only for the free version; the
	    // singular "Credit" is used only for exactly 1, so 0 reads "0 Credits".
	    if (MenuActivity.isPremiumVersion)
	    {
	    	listTextView.setText("Select Song" );
	    }
	    else if (noOfFreeChoices == 1)
	    {
	    	listTextView.setText("Select Riff (You have " + noOfFreeChoices + " Credit)" );
	    }
	    else
	    {
	    	listTextView.setText("Select Riff (You have " + noOfFreeChoices + " Credits)" );
	    }

	    listView = (ListView) findViewById(android.R.id.list);
	    listView.setFastScrollEnabled(true);
    	adapter = new SoloSongListAdapter(this);
        listView.setAdapter(adapter);
        
        // Set the ListView's selection to the current tune position:
        listView.clearFocus();
        // Posting defers setSelection until after the list has been laid out, so the row at
        // RiffsActivity's current tune index can be scrolled into view.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the current tune so it will scroll into view...
                listView.setSelection(
                		RiffsActivity.getTuneNamesIdx());
            }
        });
	
        editText.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) {
                // The text is read from the EditText and lowercased in the default locale.
                // Clearing the box passes an empty string, so the adapter decides what an empty
                // filter shows.
                String searchString = editText.getText().toString().toLowerCase(Locale.getDefault());
                Log.v("SoloSongListActivity", " searchString:" + searchString + " theWatchedText:" + s.toString());

                adapter.filter(searchString);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

	    
        // The static flag is refreshed from preferences on every create. A locked screen is fixed
        // to landscape, while sensor landscape lets the device turn between the two landscape
        // directions.
        MenuActivity.isLockLandscape = sharedPrefs.getBoolean("Key_Lock_Landscape", MenuActivity.defaultIsLockLandscape);
	    if (MenuActivity.isLockLandscape)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    else
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
        // The banner is built in code and added right-aligned to ad_layout, even for premium
        // users; only the load request below depends on the premium flag.
        admobAdView = new AdView(this);
        admobAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        admobAdView.setAdSize(AdSize.BANNER);
        
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
        adParams.addRule(RelativeLayout.ALIGN_RIGHT);

        // Add the adView to it
        RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.ad_layout);
        relativelayout.addView(admobAdView, adParams);
 
        float dimensions = 50;  
        Resources r = getResources();
        // 50 dp is converted to pixels; at a display density of 2.0 this gives 100 px, which
        // becomes the ad container's height.
        float pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensions, r.getDisplayMetrics());

        ViewGroup.LayoutParams params = relativelayout.getLayoutParams();
        params.height = (int) pxValue;

        if (MenuActivity.isPremiumVersion == false)
        {
               loadGoogleAds();
        }
	}


	@Override
    protected void onListItemClick(ListView listView, View v, int position, long id)
	{
	    super.onListItemClick(listView, v, position, id);
	}

	// Stop the sounds before leaving the activity.
    public void goBack() 
    {
		// Stops this screen's sample and sounds, then blocks the calling thread until
		// RiffsActivity clears isPlaying, raising isStopDesired and stopping sounds again on every
		// 50 ms pass. The activity finishes only after playback has ended.
		if (adapter != null)
    		adapter.stopSample();
    	if (soundManager != null)
    		soundManager.stopSounds();

    	while (RiffsActivity.isPlaying)
    	{
     		RiffsActivity.isStopDesired = true;  // To ask it to shut down
     		if (soundManager != null)
     			soundManager.stopSounds();
     		
     		try
     		{
     			Thread.sleep(50);
     		}
     		catch (InterruptedException e)
     		{
     			// An interrupted sleep is only printed, and the loop keeps waiting on the flag.
     			e.printStackTrace();
     		}
    	}
	  	finish();
    }


	@Override
	public void onBackPressed() 
	{
		// goBack has already stopped playback and called finish before the default back handling
		// runs.
		goBack();
		super.onBackPressed();
	}

	@Override
	public void onPause()
	{
	    Log.v("SoloSongListActivity", "onPause called.");

	    // Wait until playback has stopped.
    	while (RiffsActivity.isPlaying)
    	{
    		RiffsActivity.isStopDesired = true;  // To ask it to shut down
    		if (soundManager != null)
    			soundManager.stopSounds();
    		
    		try
    		{
    			Thread.sleep(50);
    		}
    		catch (InterruptedException e)
    		{
    			e.printStackTrace();
    		}
    	}

	    super.onPause();
	}
	@Override
	public void onStop()
	{
	    Log.v("SoloSongListActivity", "onStop called.");

	    // Wait until playback has stopped.
    	while (RiffsActivity.isPlaying)
    	{
    		RiffsActivity.isStopDesired = true;  // To ask it to shut down
    		if (soundManager != null)
    			soundManager.stopSounds();
    		
    		try
    		{
    			Thread.sleep(50);
    		}
    		catch (InterruptedException e)
    		{
    			e.printStackTrace();
    		}
    	}

	    super.onStop();
	}

	
    @Override
    public void onDestroy()
    {
        // The ad view is destroyed before super.onDestroy so it does not outlive the activity.
        if (admobAdView != null)
            admobAdView.destroy();
        super.onDestroy();
    }

	@Override 
	public void onClick(View v) 
	{ 
	    // Only the back arrow is handled; it goes through onBackPressed so it takes the same
	    // stop-and-wait path as the hardware back key.
	    switch (v.getId()) 
	    { 
	        case R.id.back_arrow_view: 
	        	onBackPressed();
	            break; 

	    	default:
	    		break;
	    } 
	}
    
    private void loadGoogleAds()
    {
    	 // Start loading the ads in the background.
   	 	List<String> testDeviceIds = new ArrayList<String>();
   	 	testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
   		testDeviceIds.add("7B80C4BD54FECC7D557AF7E7D59C7DFB");
   	 	testDeviceIds.add("035D69FD5B33A47624D1B3D9345DBAF8");
   	 	testDeviceIds.add("C40EF9D10F04435A35585E6FCAEC824C");
   	 	testDeviceIds.add("871E0B156D16CF51D9F85F0C8B2A2DAA");
   	 	testDeviceIds.add("61475F6B97DA9C728DA495F6018B27DD");
   	 	testDeviceIds.add("F69150B91058113558CCFC0093B60CF8");
   	 	testDeviceIds.add("79A016C360A1FAA5100A03DF4637AAB0");

   	 	// The test device list is set globally through MobileAds before the request is built, so
   	 	// it applies to this request and any later ones.
   	 	MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
   	 	Bundle extras = new Bundle();
        // The extras bundle passed for the AdMob adapter is empty.
        AdRequest request = new AdRequest.Builder()
       				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
       				.build();

       	if (admobAdView != null)
       	{
	   	 	admobAdView.loadAd(request);

	   	 	admobAdView.setAdListener(new AdListener()
	   	 	{
	   	 		@Override
	   	 		public void onAdLoaded()
	   	 		{
	   	 			Log.v(LOG_TAG, "Admob onAdLoaded called");

	   				int min = 1000;
	   				int max = 2000;
	   			    Random randomGenerator = new Random();
	   			    // nextInt(1001) returns 0 to 1000, so the fade lasts between 1000 and 2000 ms
	   			    // inclusive.
	   			    int randomInt = randomGenerator.nextInt(max - min + 1) + min;

	   	 			// Alpha is set to 0 before animating to 1 so the banner fades in rather than
	   	 			// popping in; setListener(null) clears any listener left on the view's
	   	 			// animator.
	   	 			admobAdView.setAlpha(0);
	   		        admobAdView.animate()
	   		            .alpha(1f)
	   		            .setDuration(randomInt)
	   		            .setListener(null);
	   		    }

		    	// A failed load is only logged with its code; nothing retries the load, and the
		    	// empty container keeps its 50 dp height.
		    	public void onAdFailedToLoad(int errorCode)
	   	 		{
		    		// Loading of the ad failed.
	   	 			Log.v(LOG_TAG, "Admob onFailedToReceiveAd called ErrorCode:" + errorCode);
	   	 		}

		    	@Override
	   	 		public void onAdOpened()
		    	{
		    		// Called when an ad opens an overlay that covers the screen.
		    		Log.v(LOG_TAG, "Admob onAdOpened called");
	   	 		}

		    	@Override
	   	 		public void onAdClosed()
		    	{
		    		// Called when the user is about to return to the application after clicking on an ad.
		    		Log.v(LOG_TAG, "Admob onAdClosed called");
	   	 		}

	   	 		public void onAdLeftApplication()
	   	 		{
		    		// Called when an ad leaves the application (e.g., to go to the browser).
		    		Log.v(LOG_TAG, "Admob onAdLeftApplication called");
	   	 		}
	   	 	});
       	}
    }

}
