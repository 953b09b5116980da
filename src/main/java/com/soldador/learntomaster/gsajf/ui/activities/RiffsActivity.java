package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import com.soldador.learntomaster.gsajf.models.TextDrawableView;
import com.soldador.learntomaster.gsajf.models.Tune;
import com.soldador.learntomaster.gsajf.ui.managers.HapticManager;
import com.soldador.learntomaster.gsajf.ui.managers.ScalesManager;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;
import com.soldador.learntomaster.gsajf.ui.managers.TuneManager;
import com.soldador.learntomaster.gsajf.ui.utility.PitchMapping;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 
 * @brief     The RiffsActivity Class.
 * 
 * @details   Displays the chosen riff on a fretboard and detects the notes
 *            played by the user.
 * 
 */ 
public class RiffsActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, 
                                                       SeekBar.OnSeekBarChangeListener, View.OnTouchListener, 
                                                       RangeSeekBar.OnRangeSeekBarChangeListener
{
    public static final String LOG_TAG = "learntomaster";
    
    /**
     * A higher value is a better rating, running from NO_STAR (1) to GOLD_STAR (4).
     */
    public static final int BRONZE_STAR            = 2; // Riff star rating
    public static final int SILVER_STAR            = 3; 
    public static final int GOLD_STAR              = 4;
    public static final int NO_STAR                = 1;
    
    /**
     * Range values count notes from 1. The maximum is replaced by the riff's note count on resume.
     */
    private static final int absoluteMinRangeValue = 1;
    private static int absoluteMaxRangeValue       = 400;

    /**
     * LOCKED and NON_FAVORITE are both 0, so a riff stored as non-favorite reads as LOCKED when
     * the riff states are checked on resume.
     */
    public static final int  LOCKED                       = 0; // Riff states
    public static final int  FAVORITE                     = 1;
    public static final int NON_FAVORITE                   = 0;

    private static boolean isResultDialogInView    = false;

    // User must play these many notes correctly, to get these rewards
    public static final int NUMBER_OF_NOTES_FOR_ONE_STAR   = 5;
    public static final int NUMBER_OF_NOTES_FOR_TWO_STARS  = 10;
    public static final int NUMBER_OF_NOTES_FOR_THREE_STARS= 50;

    private AlertDialog rangeOfNotesDialog;
    private AlertDialog.Builder rangeSeekBarBuilder;
    private TextView rangeFromTextView;
    private TextView rangeToTextView;
    private Button rangeAllButton;
    private Button rangeOneToFiveButton;
    private ImageView minusButtonFrom;
    private ImageView plusButtonFrom;
    private ImageView minusButtonTo;
    private ImageView plusButtonTo;
    private Button rangeOKButton;
    /**
     * These are static, so the chosen range survives recreation of the activity until the next
     * resume resets it.
     */
    private static int selectedMinRangeSeekBarValue =1;
    private static int selectedMaxRangeSeekBarValue = 400;
    private RangeSeekBar<Integer> rangeSeekBar;

    private AlertDialog transposeAlertDialog;
    private AlertDialog.Builder transposeBuilder;
    private Button transposeCancelButton;
    private Button transposeOKButton;
    private ImageView transposeMinusImageView;
    private ImageView transposePlusImageView;
    private TextView transposeValueTextView;

    private static SharedPreferences sharedPrefs;

    private SoundManager soundManager;
    private HapticManager mHapticManager;
    private ScalesManager scalesManager;
    public static Resources resources;

    private TuneManager tuneManager;
    private static String[] tuneNames;
    private static int tuneNamesIdx;
    private static int groupIdx = 2;
    private static int wayIdx;
    static public String hapticSetting = "Light";

    private static Tune tune;

    private SeekBar seekBar;

    private static CustomDrawableView lastTuneHighlightView;
    private static CustomDrawableView userPlayedHighlightView;

    private static TextDrawableView textDrawableView;

    private static View resultDialogView;

    private RelativeLayout fretboardLayout;
    private ImageView guitarFretboard;
    private TextView headerText;
    private ImageView stringHighE;
    private ImageView stringB;
    private ImageView stringG;
    private ImageView stringD;
    private ImageView stringA;
    private ImageView stringLowE;

    /**
     * Stays 1.0 until onCreate reads the display density.
     */
    public static float DENSITY 					=1.0f;
    public static int ON_MEASURE_WIDTH;
    public static int ON_MEASURE_HEIGHT;
    private static float FRET_WIDTH;
    private static int HIGHLIGHT_HEIGHT;

    public static float START_LOW_E_6_STRING_PX;
    public static float START_A_5_STRING_PX;
    public static float START_D_4_STRING_PX;
    public static float START_G_3_STRING_PX;
    public static float START_B_2_STRING_PX;
    public static float START_HIGH_E_1_STRING_PX;

    public static float END_LOW_E_STRING_PX;
    public static float MIDDLE_LOW_E_6_STRING_PX;
    public static float MIDDLE_A_5_STRING_PX;
    public static float MIDDLE_D_4_STRING_PX;
    public static float MIDDLE_G_3_STRING_PX;
    public static float MIDDLE_B_2_STRING_PX;
    public static float MIDDLE_HIGH_E_1_STRING_PX;

    public static float START_FRET_0_PX;
    public static float START_FRET_1_PX;
    public static float START_FRET_2_PX;
    public static float START_FRET_3_PX;
    public static float START_FRET_4_PX;
    public static float START_FRET_5_PX;
    public static float START_FRET_6_PX;
    public static float START_FRET_7_PX;
    public static float START_FRET_8_PX;
    public static float START_FRET_9_PX;
    public static float START_FRET_10_PX;
    public static float START_FRET_11_PX;
    public static float START_FRET_12_PX;
    public static float START_FRET_13_PX;
    public static float START_FRET_14_PX;
    public static float START_FRET_15_PX;
    public static float START_FRET_16_PX;
    public static float START_FRET_17_PX;
    public static float START_FRET_18_PX;
    public static float START_FRET_19_PX;
    public static float START_FRET_20_PX;
    public static float START_FRET_21_PX;
    public static float START_FRET_22_PX;
    public static float START_FRET_23_PX;
    public static float END_FRET_22_PX;
    public static float END_FRET_23_PX;

    private static int fret_seven = 7;
    private static int fret_twelve = 12;
    private static int fret_fifteen = 15;

    private static final int defaultBlockTimer     = 1000;
    private static boolean isBlocking;

    private static int counterNotesPlayedByUsed = 1;
    private static int counterPlayedNotesByUser = -1;
    private static int noOfNotesPlayed;
    public static int noOfCredits;
    private static int maxPositiveTransposeAmount;
    private static int maxNegativeTransposeAmount;
    private static int transposeValue = 0;

    public static int playAlongSpeed  = 100;
    public static int playAlongVolume  = 100;

    private ImageView playStopView;
    static public boolean isPlaying = false;
    public static boolean isStopDesired;
    public static boolean isSustain = true;
    public static boolean isSongListActivityWanted;
    public static Timer stacattoTimer1;
    public static Timer stacattoTimer2;
    public static Timer stacattoTimer3;

    private static Drawable playingOn;
    private static Drawable playingOff;

    /**
     * Repeat interval for the held plus/minus buttons: 50 ms gives about 20 steps a second.
     */
    private long delayMsecs =  50;
    private boolean isFromIncrementing =  false;
    private boolean isFromDecrementing =  false;
    private boolean isToIncrementing   =  false;
    private boolean isToDecrementing   =  false;
    private boolean isTransposeIncrementing   =  false;
    private boolean isTransposeDecrementing   =  false;
    private Handler mHandler;
    private Runnable isFromIncrementingRunnable;
    private Runnable isFromDecrementingRunnable;
    private Runnable isToIncrementingRunnable;
    private Runnable isToDecrementingRunnable;
    private Runnable isTransposeIncrementingRunnable;
    private Runnable isTransposeDecrementingRunnable;

    private ProgressDialog progressDialog;

    private StringBuffer expectedNotes = new StringBuffer();
    private StringBuffer actualNotesPlayed = new StringBuffer();

    private static Toast correctToast;

    private static int navBarHeightPx;

    public static boolean isHighlightFirstNoteOn    = false;
    public static boolean isHighlightAllNotesOn     = true;
    public static boolean isShowIncorrectNotesEarly = true;
    public static boolean isSlideBetweenStrings     = true;
    public static boolean isAdmobGotInventory       = true;

    private static boolean isInPitchDetectionMode;

    public static int noteNamesIdx = 1;

    private static int displayCutoutLengthPx;

    public static boolean isLeftHanded;

    /**
     * Phone default. Tablets replace it with 1.0 in onCreate.
     */
    private static float widthFactor = 0.67f;

    private static float heightFactor = 0.56f;

    private AdView admobAdView;

    public int noOfEligibleRiffs = 10;

    private Note lastPlayedUserNote = null;
    private long mLastTouchTime = 0L;
    private boolean wasAMultitouchAndSecondPointerUp = false;
    private boolean wasMultitouchOnSameString = false;
    private int chosenFret = 7;
    private Map<Integer, Note> currentNotesForStrings = new HashMap<>();
    private Map<Integer, Note> activeTouches = new HashMap<>();
    private Map<Integer, Integer> lastFretsForTouches = new HashMap<>();

    // Receives detected pitches from the microphone and shows the matching note
    PitchDetectionHandler handler = new PitchDetectionHandler()
    {
        @Override
        public void handlePitch(PitchDetectionResult result, AudioEvent event)
        {
            // Readings arrive whenever audio is processed but are ignored until detection mode is
            // on. onResume clears this flag.
            if (!isInPitchDetectionMode)
            {
                return;
            }

            // Only use confident pitch readings
            if (result.getPitch() > 0.05 && result.getProbability() >= 0.9)
            {
                final double pitch = result.getPitch();
                // The frequency is rounded to whole hertz before the lookup, so 440.4 Hz is looked
                // up as 440.
                final Note userPlayedNote = PitchMapping.getNoteFromFrequency((int) Math.round(pitch));
                // A frequency with no matching note gives null, and that reading is dropped.
                if (userPlayedNote != null)
                {
                    // handlePitch is called off the UI thread, so the view update is posted to the
                    // UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            showFrequencyAndNote(pitch, userPlayedNote);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.v(LOG_TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.riffs);

        soundManager = SoundManager.getInstance(this, false);
        mHapticManager = HapticManager.getInstance(this);
        scalesManager = ScalesManager.getInstance(this);

        resources = getResources();

        tuneManager = TuneManager.getInstance(this);

        // tuneNames is static, so it is built once per process and reused when the activity is
        // recreated. An empty array is treated like null and rebuilt.
        if(tuneNames==null || tuneNames.length==0)
            tuneNames = tuneManager.populateTuneNamesIdx(BRONZE_STAR);

        fretboardLayout = (RelativeLayout)RiffsActivity.this.findViewById(R.id.fretboard_layout);

        guitarFretboard = (ImageView)findViewById(R.id.guitar_fretboard);
        guitarFretboard.setOnTouchListener(this);

        headerText = (TextView) findViewById(R.id.headerText);

        stringHighE = (ImageView)findViewById(R.id.high_e_string);
        stringB = (ImageView)findViewById(R.id.b_string);
        stringG = (ImageView)findViewById(R.id.g_string);
        stringD = (ImageView)findViewById(R.id.d_string);
        stringA = (ImageView)findViewById(R.id.a_string);
        stringLowE = (ImageView)findViewById(R.id.low_e_string);

        View back = findViewById(R.id.back_arrow_view);
        back.setOnClickListener(this);
        View choose = findViewById(R.id.choose_tune_view);
        choose.setOnClickListener(this);
        View play = findViewById(R.id.play_tune_view);
        play.setOnClickListener(this);
        View helpCheck = findViewById(R.id.check_view);
        helpCheck.setOnClickListener(this);
        View favorite = findViewById(R.id.note_count_view);
        favorite.setOnClickListener(this);
        View transpose = findViewById(R.id.transpose_view);
        transpose.setOnClickListener(this);
        View options = findViewById(R.id.options_view);
        options.setOnClickListener(this);

        seekBar = (SeekBar)findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;
        DENSITY  = metrics.density;
        float density2   = metrics.scaledDensity;
        int widthPixels  = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;

        // The identifier is 0 when the platform has no such dimension. In that case navBarHeightPx
        // keeps its earlier value, which starts at 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            navBarHeightPx = resources.getDimensionPixelSize(resourceId);
        }
        Log.v(LOG_TAG, "navBarHeightPx:"+navBarHeightPx);

        // Get the panel notch size for newer Android versions (>= P API 28)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // Window insets are only known after layout. The listener runs on every layout change,
            // and it keeps the previous value when there is no cutout.
            fretboardLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() // wait for views to get filled
            {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    DisplayCutout displayCutout = fretboardLayout.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) // null if no notch in panel
                    {
                        displayCutoutLengthPx = displayCutout.getSafeInsetLeft();
                    }
                    Log.v(LOG_TAG, "displayCutoutLengthPx:"+displayCutoutLengthPx);
                }
            });
        }

	    seekBar =(SeekBar)findViewById(R.id.seek_bar);
	    seekBar.setOnSeekBarChangeListener(this);
	    Drawable seekBarThumb = ContextCompat.getDrawable(this, R.drawable.thumb2);

	    // An alpha of 128 out of 255 makes the thumb about half transparent.
	    seekBarThumb.setAlpha(128);
	    seekBar.setThumb(seekBarThumb);
	    seekBar.setProgress(55);

	    // Both tablet sizes use the full width and 75% of the height. These static factors are
	    // never set back to the phone values.
	    if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet)
	    {
		      widthFactor = 1.0f;
		      heightFactor = 0.75f;
	    }

	    // Create Google Ad and set to width and height according to device size
	    admobAdView = new com.google.android.gms.ads.AdView(this);
	    // This value is in dp until it is converted to pixels further down.
	    float heightPixel = 50.0f; // 50dp is ad banner size for non tablets
	    if (MenuActivity.isTenInchTablet) // Adjust ad height accordingly
	    {
		      widthFactor = 1.0f;
		      heightFactor = 0.75f;
		      heightPixel = 90.0f;
		      admobAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		      admobAdView.setAdSize(AdSize.LEADERBOARD);
		      headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
		      // Convert dp measurements to pixels
			    int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			                                              740.0f,
			                                              resources.getDisplayMetrics());
			    int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			                                             20.0f,
			                                             resources.getDisplayMetrics());
			    headerText.setPadding(left, top, headerText.getPaddingRight(),
			    					  headerText.getPaddingBottom());
	    }
	    else if (MenuActivity.isSevenInchTablet) // Adjust ad height accordingly
	    {
		      widthFactor = 1.0f;
		      heightFactor = 0.75f;
		      heightPixel = 50.0f;
		      admobAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		      admobAdView.setAdSize(AdSize.BANNER);
	    }
	    else // Phones
	    {
		      heightPixel = 50.0f; // 50dp is ad banner size for non tablets
		      admobAdView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		      admobAdView.setAdSize(AdSize.BANNER);
	    }

	    // Convert your xml measurement to pixels
	    heightPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                                            heightPixel,
	                                            resources.getDisplayMetrics());

	    RelativeLayout.LayoutParams bottomcenter = new RelativeLayout.LayoutParams(
	    RelativeLayout.LayoutParams.WRAP_CONTENT,
	    RelativeLayout.LayoutParams.WRAP_CONTENT);
	    bottomcenter.addRule(RelativeLayout.ALIGN_LEFT);

	    RelativeLayout adLayout = (RelativeLayout)this.findViewById(R.id.ad_layout);
	    adLayout.addView(admobAdView, bottomcenter);
	    adLayout.getLayoutParams().height = (int)heightPixel;

	    if(!MenuActivity.isPremiumVersion)
	    {
		      // Google ads request
		      loadGoogleAds();
	    }
	    else
	    {
		      // In premium mode the header moves 50 dp from the left. Its top padding is 20 dp on
		      // ten-inch tablets and 2 dp otherwise.
		      int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                                 50.0f,
		                                                 resources.getDisplayMetrics());
		      int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		  									(float) ((MenuActivity.isTenInchTablet) ?
		                                                20.0f :
		                                                2.0f),
		                                                resources.getDisplayMetrics());
		      headerText.setPadding(left, top, headerText.getPaddingRight(),
		                            headerText.getPaddingBottom());

		      // Shrink the ad area on phones only
		      if(!MenuActivity.isTenInchTablet && !MenuActivity.isSevenInchTablet)
		      {
		                // On phones the ad area shrinks to 25 dp, which is 50 px at density 2.0.
		                heightPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                                       25.0f,
		                                                        resources.getDisplayMetrics());
						adLayout.getLayoutParams().height = (int)heightPixel;
		      }
	    }
            
	    LayoutInflater layoutInflater = LayoutInflater.from(this);
	    // This view is inflated without a parent and kept in a static field for the result dialog.
	    resultDialogView = layoutInflater.inflate(R.layout.result_dialog_riffs, null);
            
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Force the screen to NOT go into sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	// This is the file name the platform uses for default preferences, so values written by a
    	// default-preference settings screen are read here.
    	sharedPrefs = getApplicationContext().
    			getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",
    			                     Context.MODE_PRIVATE);

        // Bring in set preferences
        bringInDefaultPrefs();

        // Save the initial state of each riff the first time
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        // Both loops write preferences on a worker thread because commit() writes to disk
        // synchronously. The loops read the static tuneNames array.
        new Thread()
        {
            public void run()
            {
            	for(int i = 0; i< tuneNames.length; i++)
            	{
            		String key = "riff_" + tuneNames[i];

            		// The first noOfEligibleRiffs riffs (10 by default) start as FAVORITE and the
            		// rest start as NON_FAVORITE. The getInt default only matters when the key is
            		// absent.
            		int initialState = (i < noOfEligibleRiffs) ?
    								   sharedPrefs.getInt(key, FAVORITE) : // First pass, free
    								   sharedPrefs.getInt(key, NON_FAVORITE); // First pass, locked

            		// Existing entries are never overwritten, so a state the user has already set
            		// survives every later onCreate.
            		if(!sharedPrefs.contains(key)) // Only set when the preference does not exist yet
            		{
            			editor.putInt(key, initialState);
            		}
            	}

            	editor.commit();
            }
        }.start();

        playStopView = (ImageView)findViewById(R.id.play_tune_view);
        playingOn = ContextCompat.getDrawable(this, R.drawable.play_stop_playing);
        playingOff = ContextCompat.getDrawable(this, R.drawable.play_stop);

        mHandler = new Handler();
        // Each runnable reposts itself every delayMsecs (50 ms, about 20 steps a second) until it
        // is removed from mHandler.
        isFromIncrementingRunnable = new Runnable()
        {
            @Override
            public void run() {
            	incrementFromNoteCount();
                mHandler.postDelayed(isFromIncrementingRunnable, delayMsecs);
            }
        };

        isFromDecrementingRunnable = new Runnable()
        {
            @Override
            public void run() {
            	decrementFromNoteCount();
                mHandler.postDelayed(isFromDecrementingRunnable, delayMsecs);
            }
        };

        // This replaces the Handler created above. All six runnables read the mHandler field when
        // they run, so they all post to this one.
        mHandler = new Handler();
        isToIncrementingRunnable = new Runnable()
        {
            @Override
            public void run() {
            	incrementToNoteCount();
                mHandler.postDelayed(isToIncrementingRunnable, delayMsecs);
            }
        };

        isToDecrementingRunnable = new Runnable()
        {
            @Override
            public void run() {
            	decrementToNoteCount();
                mHandler.postDelayed(isToDecrementingRunnable, delayMsecs);
            }
        };

        isTransposeIncrementingRunnable = new Runnable()
        {
            @Override
            public void run() {
            	incrementTranspose();
                mHandler.postDelayed(isTransposeIncrementingRunnable, delayMsecs);
            }
        };

        isTransposeDecrementingRunnable = new Runnable()
        {
            @Override
            public void run() {
            	decrementTranspose();
                mHandler.postDelayed(isTransposeDecrementingRunnable, delayMsecs);
            }
        };
    }


    /*
     * Called when activity is resumed.
     */
    @Override
    protected void onResume()
    {
        Log.v(LOG_TAG, "onResume called");

        super.onResume();

        // Bring back saved preferences
        bringInDefaultPrefs();

        adjustFretboard();

        // The saved index can be past the end of the list. In that case it wraps to the first riff
        // before tuneNames is indexed below.
        if(tuneNamesIdx >= tuneNames.length)
        {
        	tuneNamesIdx = 0;
        }

        // Set Song name correctly based on song chosen in menu
        String songName = tuneNames[tuneNamesIdx];
        headerText.setText(songName);
        // The group is taken from the menu's current choice on every resume.
        groupIdx = MenuActivity.defaultGroupIdx;
        Map<?, ?> riffs = tuneManager.getTunesFromSelectedGroup(BRONZE_STAR);

        // The riffs map is keyed from 1 while tuneNamesIdx counts from 0, so index 0 looks up key
        // 1 and index 4 looks up key 5.
        Integer noteIdx = (Integer) riffs.get(tuneNamesIdx + 1); // Starts counting at 1

        tune = tuneManager.readXml(noteIdx);

        // The range selection is reset to the whole riff on every resume. A 40-note riff gives a
        // range of 1 to 40.
        absoluteMaxRangeValue = tune.getNotes().size();
        selectedMaxRangeSeekBarValue = absoluteMaxRangeValue;
        selectedMinRangeSeekBarValue = absoluteMinRangeValue;

    	// Fresh buffers keep the notes of a previously shown riff from carrying over.
    	expectedNotes = new StringBuffer();
    	actualNotesPlayed = new StringBuffer();

    	// Unlock all locked riffs for premium users
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        new Thread()
        {
            public void run()
            {
            	for(int i = 0; i< tuneNames.length; i++)
            	{
            		String key = "riff_" + tuneNames[i];

            		// A missing key also reads as LOCKED here. For premium users, every riff
            		// stored as 0, whether locked or non-favorite, is rewritten as FAVORITE.
            		int currentState = sharedPrefs.getInt(key, LOCKED);

            		if(currentState == LOCKED && MenuActivity.isPremiumVersion)
            		{
            			editor.putInt(key, FAVORITE);
            		}
            	}

            	editor.commit();
            }
        }.start();

        // Every resume starts unblocked and out of pitch detection mode.
        isBlocking = false;
        isInPitchDetectionMode = false;

        // When wayIdx is 2, audio recording starts 2000 ms after resume on the main looper.
        if (wayIdx == 2)
        {
            // Start pitch detection after a short delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    startAudioRecording();
                }
            }, 2000);
        }
    }
}
