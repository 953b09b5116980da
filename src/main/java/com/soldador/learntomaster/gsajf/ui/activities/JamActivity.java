/*
 * Shows a horizontally scrolling guitar fretboard image and turns touches on it into played notes,
 * each shown for a while as a highlight view over its fret cell. onCreate converts fixed dp
 * figures into the static string and fret bounds that getNote and getHighlightPosition rely on, so
 * touches and highlights only line up after it has run. Touch, slide and second-finger input all
 * end in playNoteByUser, which also records note durations while recording is on. saveRiff writes
 * that recording as XML to private storage, openRiff reads a stored one back, and playTune replays
 * either list on a worker thread, posting its view changes to the UI thread. Static flags such as
 * isPlaying, isStopDesired and isRecording coordinate the buttons with that thread, and the seek
 * bar scrolls the fretboard.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.Scale;
import com.soldador.learntomaster.gsajf.ui.managers.ScalesManager;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is its own listener three ways: clicks for the five buttons, progress changes for
 * the seek bar that scrolls the fretboard, and touches for the fretboard image. onClick and
 * onTouch each branch on the view id or action they receive.
 */
public class JamActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener{

    public static final String LOG_TAG = "themelodymaster";
    
    /**
     * Dialog choices are kept static, so the scale and riff last picked stay preselected the next
     * time either dialog opens, even in a new instance of this activity. scaleNamesIdx also
     * selects the scale that playTune and highlightAllNotesInScale read.
     */
    private static int scaleNamesIdx = 0;
    private static int fileNamesIdx = 0;
    /**
     * scaleNames is filled in onCreate from ScalesManager; fileNames is rebuilt by each openRiff
     * scan and indexed by the open dialog's choice.
     */
    private static String scaleNames[];
    private static String fileNames[];
    
    /**
     * Playback coordination. onClick sets isPlaying before it starts the playback thread, and that
     * thread clears both flags when playTune returns. A second play press only sets isStopDesired,
     * which playTune checks before each note.
     */
    public static boolean isPlaying = false;
    public static boolean isStopDesired = false;
    public static boolean isInPlayAlongMode = false;
    /**
     * Percentages. playAlongVolume/100f becomes the 0 to 1 volume passed to playSound, and
     * playAlongSpeed divides the waits, so 200 halves each note's time and 50 doubles it.
     */
    public static int playAlongVolume = 100;
    public static int playAlongSpeed = 100;
    public static boolean isDistortionOn = true;
    public static boolean isHighlightFirstNoteOn = false;
    public static boolean isHighlightAllNotesOn = true;
    public static boolean isMultitouchOn = true;
    public static boolean isSlideOn = true;
    public static boolean isPressureOn = false;
    /**
     * True between the two presses of the record button. While it is true, play is refused and
     * each user note is added to recordingNotes.
     */
    public static boolean isRecording = false;
    /**
     * Set in onCreate and used for every dp to pixel conversion in this class.
     */
    public static Resources resources = null;
    private static int fret_three = 3;
    private static int fret_five = 5;
    private static int fret_seven = 7;
    private static int fret_twelve = 12;
    
    /**
     * Set from Note.isAFlatScale whenever a scale is picked in the highlight dialog.
     */
    public static boolean isAFlatScale = false; //can highlight correctly if is a flat scale (instead of a sharp scale) e.g. Db not C#
    /**
     * Title handed to Note.getScaleNoteName for the labels of user-played notes. playTune and the
     * highlight dialog both overwrite it.
     */
    public static String scaleTitle = "C Major Pentatonic"; 
    
    /**
     * recordingNotes is replaced by a new list at each record start and is what saveRiff writes.
     * savedAndOpenedNotes is replaced for each file chosen in the open dialog.
     * isSongLoadedFromFile picks which of the two lists playTune plays.
     */
    private List<Note> recordingNotes = new ArrayList<Note>();   
    private List<Note> savedAndOpenedNotes = new ArrayList<Note>();   
    /**
     * Counts the notes touched since recording started. At zero the touch only starts the clock,
     * since a note's duration is known only when the next note begins.
     */
    private int notesInRecording = 0;
    /**
     * Wall clock time of the last touch while recording. The gap from it to the next touch, or to
     * the stop press, becomes the previous note's duration.
     */
    private long timeMSLastPlayedUserNote = 0;     
    private boolean isSongLoadedFromFile = false;    
    /**
     * Last note the user played, whatever the input path. Slides and second fingers compare their
     * new note with it to decide whether to play.
     */
    private Note lastPlayedUserNote = null;
    /**
     * Time of the last slide move handled, used to throttle move events.
     */
    private long mLastTouchTime = 0;
    /**
     * Set when a second finger lifts. The next single-finger down on the same note as the last one
     * played is then ignored once.
     */
    private boolean wasAMultitouchAndSecondPointerUp = false;
    /**
     * Highlight views kept static: the last slide position, the view of the note playTune is on,
     * and the view of the last user touch.
     */
    private static CustomDrawableView lastPlayedSlideView = null;
    private static CustomDrawableView lastTuneHighlightView = null;
    private static CustomDrawableView userPlayedHighlightView = null;
    
    /**
     * Display density from DisplayMetrics, e.g. 1.5. It also picks the scroll tuning branches in
     * onCreate and onProgressChanged, which compare it exactly with 1.5 and 0.75.
     */
    public static float DENSITY = 1; 
    
    /**
     * Top edges of the six string touch bands, plus the bottom edge of the last. Each is
     * applyDimension(DIP, n*DENSITY), so it holds n times the density squared: the high E band at
     * 10 dp is 10 px at density 1 and 22.5 at density 1.5. Touch points go through the same
     * conversion once, so getNote in effect compares the raw touch position with n*DENSITY. All
     * stay 0 until onCreate runs.
     */
    public static float START_HIGH_E_1_STRING_PX = 0;
    public static float START_B_2_STRING_PX = 0;
    public static float START_G_3_STRING_PX = 0; 
    public static float START_D_4_STRING_PX = 0;
    public static float START_A_5_STRING_PX = 0;
    public static float START_LOW_E_6_STRING_PX = 0; 
    public static float END_LOW_E_STRING_PX = 0;
    
    /**
     * Vertical centres of the strings, with the same double scaling. getHighlightPosition divides
     * by DENSITY to centre a highlight on a string.
     */
    public static float MIDDLE_HIGH_E_1_STRING_PX = 0;
    public static float MIDDLE_B_2_STRING_PX = 0;
    public static float MIDDLE_G_3_STRING_PX = 0; 
    public static float MIDDLE_D_4_STRING_PX = 0;
    public static float MIDDLE_A_5_STRING_PX = 0;
    public static float MIDDLE_LOW_E_6_STRING_PX = 0; 

    /**
     * Left edges of frets 1 to 22 plus the right edge of fret 22, with the same scaling. Each
     * fret's band runs from its own start to the next start, so frets get narrower up the neck,
     * from 172 units for fret 1 to 31 for fret 22.
     */
    public static float START_FRET_1_PX = 0; 
    public static float START_FRET_2_PX = 0; 
    public static float START_FRET_3_PX = 0; 
    public static float START_FRET_4_PX = 0; 
    public static float START_FRET_5_PX = 0; 
    public static float START_FRET_6_PX = 0; 
    public static float START_FRET_7_PX = 0; 
    public static float START_FRET_8_PX = 0; 
    public static float START_FRET_9_PX = 0; 
    public static float START_FRET_10_PX = 0; 
    public static float START_FRET_11_PX = 0; 
    public static float START_FRET_12_PX = 0; 
    public static float START_FRET_13_PX = 0; 
    public static float START_FRET_14_PX = 0; 
    public static float START_FRET_15_PX = 0; 
    public static float START_FRET_16_PX = 0; 
    public static float START_FRET_17_PX = 0; 
    public static float START_FRET_18_PX = 0; 
    public static float START_FRET_19_PX = 0; 
    public static float START_FRET_20_PX = 0; 
    public static float START_FRET_21_PX = 0; 
    public static float START_FRET_22_PX = 0; 
    public static float END_FRET_22_PX = 0; 
    
    /**
     * Converted once, without the extra DENSITY factor the bounds above carry. FRET_WIDTH is 4 dp
     * in px, and HIGHLIGHT_HEIGHT is 30 dp truncated to an int.
     */
    private static float FRET_WIDTH = 0;
    private static int HIGHLIGHT_HEIGHT = 0;
    
    /**
     * The full fretboard size, 1830 by 218 dp, in pixels and truncated. These are the same dp
     * figures as END_FRET_22_PX and END_LOW_E_STRING_PX, but without their extra density factor.
     */
    public static int ON_MEASURE_WIDTH = 0;
    public static int ON_MEASURE_HEIGHT = 0;
    
    /**
     * Gates the tracker events and the dispatch in onDestroy; this class reads it but never sets
     * it.
     */
    public static boolean isGoogleAnalyticsOn = true;
    
    private TextView statusTextView;
    
    /**
     * Views added by highlightAllNotesInScale, kept so that unhighlightAllNotesInScale removes
     * exactly those.
     */
    private Set<CustomDrawableView> highlightAllScalesDrawableSet = new HashSet<CustomDrawableView>();
	
    RelativeLayout fretboardLayout;
    ImageView guitarFretboard;
    SeekBar seekBar;
    
    GoogleAnalyticsTracker tracker;
    
    /** Create ads **/
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Banner added to the header layout in onCreate and destroyed in onDestroy.
	 */
	private AdView adView;
	
	/**
	 * Shared instance from SoundManager.getInstance. It plays every note and supplies
	 * getClosestNote.
	 */
	private SoundManager soundManager;

    /**
     * Builds the screen and everything the touch and highlight code depends on. The layout
     * constants must be set here before any touch reaches getNote, since they start at 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // Both window calls come before setContentView, since a window feature cannot be requested
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.jam);

        statusTextView = (TextView) findViewById(R.id.headerText);
        // statusTextView is assigned just above, and setStatusText posts the text through
        // runOnUiThread.
        setStatusText("Guitar Jam Free");
        
        soundManager = SoundManager.getInstance(this);
        
        fretboardLayout = (RelativeLayout) findViewById(R.id.fretboard_layout);
        guitarFretboard = (ImageView) findViewById(R.id.guitar_fretboard);
        guitarFretboard.setOnTouchListener(this);
        
        Button scaleHighlightButton = (Button) findViewById(R.id.scale_highlight_button);
        scaleHighlightButton.setOnClickListener(this);
        
        Button playTuneButton = (Button) findViewById(R.id.play_tune_button);
        playTuneButton.setOnClickListener(this);
        
        Button recordStopButton = (Button) findViewById(R.id.record_stop_button);
        recordStopButton.setOnClickListener(this);
        
        Button openRiffButton = (Button) findViewById(R.id.open_riff_button);
        openRiffButton.setOnClickListener(this);
        
        Button saveRiffButton = (Button) findViewById(R.id.save_riff_button);
        saveRiffButton.setOnClickListener(this);
        
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        
        // Static copy of the resources, used by every later applyDimension call in this class.
        resources = this.getResources();
        
        final ScalesManager scalesManager = ScalesManager.getInstance(this);
        // Fills the list the highlight dialog shows. Its order sets the indexes later used with
        // getScales().get(index + 1).
        scaleNames = scalesManager.populateScalesNames(ScalesManager.JAM_ACTIVITY_RESOURCES);

        // Metrics of the default display. Only DENSITY is kept; the other values are just logged.
        DisplayMetrics metrics = new DisplayMetrics();          
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        
        int densityDpi = metrics.densityDpi;
        DENSITY = metrics.density;
        float scaledDensity = metrics.scaledDensity;
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;
        
        Log.v(LOG_TAG, "Metrics " + "densityDpi:" + densityDpi + " density:" + DENSITY + " scaledDensity:" + 
                scaledDensity + " widthPixels:" + widthPixels + " heightPixels:" + heightPixels +
                "xdpi:" + xdpi + " ydpi:" + ydpi); 
                
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The listener is already attached, so this change from code runs onProgressChanged, which
        // scrolls by the fretboard image width. The image has not been laid out this early, so the
        // scrollTo further down is what sets the first view.
        seekBar.setProgress(55);

        Drawable seekBarBackground = getResources().getDrawable(R.drawable.mina_seekbar);
        seekBar.setProgressDrawable(seekBarBackground);
        Drawable thumb = resources.getDrawable(R.drawable.thumb);
        // An alpha of 128 out of 255 leaves the thumb half transparent over the fretboard.
        thumb.setAlpha(128);
        seekBar.setThumb(thumb);
                    
        // Each dp figure is multiplied by DENSITY here and again by applyDimension. At density
        // 1.5, 10 dp gives 10 * 1.5 * 1.5 = 22.5 px.
        START_HIGH_E_1_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10*DENSITY, 
                      resources.getDisplayMetrics());
        START_B_2_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45*DENSITY, 
        resources.getDisplayMetrics());
        START_G_3_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80*DENSITY, 
        resources.getDisplayMetrics());
        START_D_4_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115*DENSITY, 
        resources.getDisplayMetrics());
        START_A_5_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150*DENSITY, 
        resources.getDisplayMetrics());
        START_LOW_E_6_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185*DENSITY, 
        resources.getDisplayMetrics());
        END_LOW_E_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 218*DENSITY, 
        resources.getDisplayMetrics());
        
        MIDDLE_HIGH_E_1_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28*DENSITY, 
      resources.getDisplayMetrics());
        MIDDLE_B_2_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62*DENSITY, 
        resources.getDisplayMetrics());
        MIDDLE_G_3_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 97*DENSITY, 
        resources.getDisplayMetrics());
        MIDDLE_D_4_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 132*DENSITY, 
        resources.getDisplayMetrics());
        MIDDLE_A_5_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 168*DENSITY, 
        resources.getDisplayMetrics());
        MIDDLE_LOW_E_6_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 203*DENSITY, 
        resources.getDisplayMetrics());
        
        // Fret edges across the 1830 dp image. For example START_FRET_7 is 907 dp, which is 907 px
        // at density 1 and 907 * 1.5 * 1.5 = 2040.75 at density 1.5.
        START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 274*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 425*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 563*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 688*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 803*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 907*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1004*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1094*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1176*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1252*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1320*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1385*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1446*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1500*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1552*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1601*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1645*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1688*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1726*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1763*DENSITY, 
        resources.getDisplayMetrics());
        START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1799*DENSITY, 
        resources.getDisplayMetrics());
        END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1830*DENSITY, 
        resources.getDisplayMetrics());
        
        // No extra DENSITY factor here. getHighlightPosition mixes these plain px values with the
        // bounds divided by DENSITY, and both are then one density step away from dp.
        FRET_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, 
        resources.getDisplayMetrics());  
        
        float fHighlightHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, 
        resources.getDisplayMetrics());  
        // Truncated to an int because it serves as a view height and is halved with integer
        // division: 45 px at density 1.5 gives a 22 px offset.
        HIGHLIGHT_HEIGHT = new Float(fHighlightHeight).intValue(); 
        
        float fOnMeasureWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1830f, 
        resources.getDisplayMetrics());  
        ON_MEASURE_WIDTH = new Float(fOnMeasureWidth).intValue(); 
        
        float fOnMeasureHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 218f, 
        resources.getDisplayMetrics());  
        ON_MEASURE_HEIGHT = new Float(fOnMeasureHeight).intValue(); 
        
        Log.v(LOG_TAG, "START_FRET_7_PX:" + START_FRET_7_PX);
        // The starting scroll brings fret 7 near the left edge, tuned per density. Density 1 gives
        // 907 - 50 = 857. Density 1.5 gives 2040 - 700 = 1340. Density 0.75 gives 907 * 0.5625 =
        // 510, plus 165 = 675.
        if (DENSITY == 1.5){
            fretboardLayout.scrollTo(new Float(START_FRET_7_PX).intValue()-700, 0); 
        } else if (DENSITY == 0.75){
            fretboardLayout.scrollTo(new Float(START_FRET_7_PX).intValue()+165, 0); 
        } else {
            fretboardLayout.scrollTo(new Float(START_FRET_7_PX).intValue()-50, 0); 
        }
        
        // The banner is placed in the header before its ad is requested.
        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
        LinearLayout layout = (LinearLayout) findViewById(R.id.appHeader); 
        layout.addView(adView);
  
        if (adView != null) {
            AdRequest request = new AdRequest();
            adView.loadAd(request);
        }        
        
        // The session starts whatever isGoogleAnalyticsOn says. That flag only gates the events
        // logged and the dispatch in onDestroy.
        tracker = GoogleAnalyticsTracker.getInstance();

        tracker.startNewSession(gaId, this);
        tracker.setDebug(true);
        tracker.trackPageView("/JamActivity");
    }
    
  /**
   * Only logs before calling the framework handler. Playback threads and highlight timers keep
   * running after the activity stops.
   */
  @Override
    protected void onStop() {
  	Log.v(LOG_TAG, "onStop selected");

          
      super.onStop();
    }

  /**
   * Clears the menu and inflates it again each time it is about to be shown, so items are never
   * added twice.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
  	menu.clear();
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.play_game_menu, menu);
      return super.onPrepareOptionsMenu(menu);
  }
	  

  /**
   * Maps the three menu items to the options screen, the help screen and the main menu activity.
   * It returns true for every item, consuming the selection without calling super.
   */
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
  	if (item.getItemId() == R.id.options) { 
      Log.v(LOG_TAG, "Options selected");
  		showOptions(); 
  	} else if (item.getItemId() == R.id.help){
  		showHelp();
  	} else if (item.getItemId() == R.id.menu){
  		Intent mainMenuActivity = new Intent(this, MenuActivity.class);
  		startActivity(mainMenuActivity);  
  	}  
  	return true;
  }
  
  /**
   * Runs on the worker thread that onClick starts, so every view change goes through runOnUiThread
   * and the sleeps here pace the tune. It reads the scale chosen in the highlight dialog only for
   * its title, then plays either the opened file or the recording. Each note is replaced by
   * getClosestNote near the fret scrollToChosenFret picks, then highlighted, sounded, held and
   * unhighlighted in turn.
   */
  private void playTune(){
      Log.v(LOG_TAG, "playTune called");
      
      // A delay of 0 removes the last touch highlight at once, posted to the UI thread.
      sendUnhighlight(userPlayedHighlightView, 0);      
      
      setStatusText("playing...");
      
      ScalesManager scalesManager = ScalesManager.getInstance(this);
      // Scale map keys are one above the dialog index, so the first scale in the list is key 1.
      Integer rIdOfTune = scalesManager.getScales().get(scaleNamesIdx + 1);
      Scale scale = scalesManager.readXml(rIdOfTune, ScalesManager.JAM_ACTIVITY_RESOURCES); 

      List<Note> notes = null;
      // openRiff sets this flag and a new recording clears it.
      if (isSongLoadedFromFile){
          notes = savedAndOpenedNotes;
      } else {
          notes = recordingNotes;
      }
      
      scaleTitle = scale.getTitle();
      // This also moves the seek bar, whose listener scrolls the fretboard toward that fret.
      int chosenFret = scrollToChosenFret(notes, scaleTitle);
      
      CustomDrawableView firstNoteHighlightView = null;
      
      // Counting from 1 lets i == 1 mark the first note for the first-note highlight mode.
      for (int i=1; i<=notes.size(); i++){          
          
          // Checked once per note, so a stop press takes effect only after the current note's full
          // time: up to 500 ms later for a 500 ms note at speed 100.
          if (isStopDesired){
              sendUnhighlight(lastTuneHighlightView, 0);
              setStatusText("Guitar Jam Free");
              break;
          }
          Note note = notes.get(i-1);
          int durationMS = note.getDurationMS();
          // The replacement note carries the fret and string used for the highlight and the sound
          // name played; durationMS is read again from it below.
          note =
              soundManager.getClosestNote(chosenFret, note.getSoundName(), durationMS);
          
          int[] fretLocation =  note.getFretPosition();
          int fret = fretLocation[0];
          int string = fretLocation[1];
          String noteName = note.getSoundName();
          durationMS = note.getDurationMS();
          Log.v(LOG_TAG, "Note noteName:" + noteName + " fret:" + fret + " string:" + string + 
                  " duration:" + note.getDurationMS() + "title:" + scale.getTitle() + 
                  " scaleName:" + note.getScaleNoteName(scaleTitle));
          
          // Returns {x, y, width, height} in pixels for the fret cell.
          int[] highlightPosition = getHighlightPosition(fret, string);
          int x = highlightPosition[0];
          int y = highlightPosition[1];
          int width = highlightPosition[2];
          int height = highlightPosition[3];
          // The label is the note's name as spelled for the chosen scale's title.
          final CustomDrawableView customDrawableView = 
              new CustomDrawableView(this, x, y, width, height, note.getScaleNoteName(scale.getTitle()), ScalesManager.JAM_ACTIVITY_RESOURCES);
          
          // Kept so that a stop can remove the view of the note that was playing when the loop
          // breaks.
          lastTuneHighlightView = customDrawableView;
          
          // In all-notes mode every note shows; in first-note mode only the first does. The view
          // is built either way but added only in these cases.
          if (isHighlightAllNotesOn || (isHighlightFirstNoteOn && (i==1))){
              Log.v(LOG_TAG, "Note to highlight:" + note.getSoundName());
              if (isHighlightFirstNoteOn && (i==1)){
                  firstNoteHighlightView = customDrawableView;
              }
              runOnUiThread(new Runnable() {
                  public void run() {
                      Log.v(LOG_TAG, "highlight drawing...");
                      fretboardLayout.addView(customDrawableView);
                  };
              });                
          }
          
          // Volume is the play-along percentage as 0 to 1, and true is passed as the stop-old-note
          // flag, as for user touches.
          soundManager.playSound(noteName, playAlongVolume/100f, true);
          try {
              // The sounding phase is 80% of the duration, scaled by speed. A 500 ms note at speed
              // 100 sleeps 400 ms; at speed 50, 100f/50 = 2 gives 800 ms.
              Thread.sleep(Float.valueOf(note.getDurationMS()*0.8f*(100f/playAlongSpeed)).longValue());
          } catch (InterruptedException e1) {
          }          
                    
          // Removal uses the same condition as the add, so only views that were added are removed.
          if (isHighlightAllNotesOn || (isHighlightFirstNoteOn && (i==1))){
              runOnUiThread(new Runnable() {
                  public void run() {
                      Log.v(LOG_TAG, "Unhighlight called in thread");
                      fretboardLayout.removeView(customDrawableView);
                  };
              });              
          }
          try {
              // The remaining 20% is a silent gap after the highlight goes: 100 ms for a 500 ms
              // note at speed 100.
              Float fDuration = note.getDurationMS()*0.2f*(100f/playAlongSpeed);
              long longDuration = fDuration.longValue();
              Log.v(LOG_TAG, "SOUND FINISHED AFTER playAlongSpeed:" +
                      playAlongSpeed + " fDuration:" + fDuration + " longDuration:" + longDuration);              
              Thread.sleep(longDuration);
          } catch (InterruptedException e) {     
              fretboardLayout.removeView(customDrawableView);
          }
      }
            
      // Shows the first note again after the tune. sendUnhighlight sleeps 3000 ms on this worker
      // thread, so playTune, and with it isPlaying, ends 3 s after the last note.
      if (isHighlightFirstNoteOn && firstNoteHighlightView != null){ //highlights the first note for 3 seconds after performance
          final CustomDrawableView finalFirstNoteHighlightView = firstNoteHighlightView;
          runOnUiThread(new Runnable() {
              public void run() {
                  fretboardLayout.addView(finalFirstNoteHighlightView);
              };
          });    
          sendUnhighlight(finalFirstNoteHighlightView, 3000); 
      }          
      
      setStatusText("Guitar Jam Free");
  }
  
  /**
   * Releases the banner. It sends queued analytics hits and ends the session only when tracking is
   * on and a tracker exists.
   */
  public void onDestroy(){
      
      if (adView !=null){
          adView.destroy();
      }
      
      if (isGoogleAnalyticsOn && tracker != null) {
          Log.v(LOG_TAG, "Google Analytics onDestroy and dispatched. " +
                  "Doesn't crash if no internet connection!");
          tracker.dispatch();
          tracker.stopSession();
      }
      
      super.onDestroy();
  }

  /**
   * Picks a fret region from the scale title alone. Titles containing "C ", "C# ", "Db ", "D ",
   * "D# ", "Eb " or "E " give fret 7 and bar position 55; any other title gives fret 12 and 86. So
   * "D Minor" gives 7 and "A Minor" gives 12.
   */
  private int scrollToChosenFret(List<Note> notes, String title) {
	  int chosenFret = 0;
	  if (title.contains("C ") || title.contains("C# ") || title.contains("Db ") ||
			  title.contains("D ") || title.contains("D# ") || title.contains("Eb ") || 
			  title.contains("E ")){
		  chosenFret = JamActivity.fret_seven;
		  seekBar.setProgress(55);
	  } else {
		  chosenFret = JamActivity.fret_twelve;
		  Log.v(LOG_TAG, "overriden");
		  seekBar.setProgress(86);
	  }
	return chosenFret;
  }
  
  /**
   * Marks the opened list as the one to play, clears the scale highlights, then builds the file
   * chooser. A first pass reads each stored file and replaces its listed name with the title
   * attribute found on any line containing "title". The dialog then opens the chosen entry and
   * parses its note elements into savedAndOpenedNotes.
   */
  private void openRiff(){
      
      // Set before any file is read, so play uses savedAndOpenedNotes from here on even if the
      // dialog is dismissed without a choice.
      isSongLoadedFromFile = true;
      unhighlightAllNotesInScale();
      
      File fileDirectory = getFilesDir();      
      String content;
      FileInputStream fis = null;
      InputStreamReader isr = null;
      BufferedReader buffreader = null;
      
      String fileList[] = null;
      
      try {          
          Log.d(LOG_TAG, "fileDirectory:" + fileDirectory);
          // Context.fileList names the files in this app's private files directory, which is where
          // saveRiff writes.
          fileList = fileList();
        
          if(fileList != null){
              // Each entry starts as its file name, so a file whose title can't be read still
              // lists under the name it opens by.
              fileNames = fileList.clone();
              
              //log that openRiff clicked
              if (isGoogleAnalyticsOn) tracker.trackEvent(
                      "JamActivity",  // Category
                      "openRiff",  // Action
                      "no of files",  // Label
                      fileList.length);       // Value
  
              // Each file is read in full and closed inside the loop. The finally below only
              // closes the streams of the file opened last.
              for (int i =0; i < fileList.length; i++){ 
                  String file = fileList[i];
                  Log.d("TEST", "file["+ i + "]: " + file);
                  fis = openFileInput(file);            
                  StringBuffer inLine = new StringBuffer();
                  isr = new InputStreamReader(fis);
                  buffreader = new BufferedReader(isr);
                  while ((content = buffreader.readLine()) != null) {
                      {
                          inLine.append(content);
                          inLine.append("/n");
                          if (content.contains("title")){
                               // For a line like <tune title="Blues"/>, start is the index of
                               // title=" and start + 7 skips its seven characters, so the
                               // substring runs up to the closing quote and gives Blues.
                               int start = content.indexOf("title=\"");
                               int end = content.indexOf("\"", start + 8);
                               String title = content.substring(start+7, end);
                               Log.d("themelodymaster", "text contains title:" + title );
                               // saveRiff names each file after its title, so the title listed
                               // here is also the file name opened when it is chosen.
                               fileNames[i] = title;
                          }
                      }
                  }       
                  fis.close();
                  Log.d("themelodymaster", "content" +inLine.toString());
              }  
          } else {
              return;
          }
           
      } catch (Exception e) {
          // Any read error ends the scan. The dialog below still opens with the titles gathered so
          // far, and the remaining entries keep their file names.
          Log.d("TEST", "saveToInternalStorageButton Exception:" + e.getMessage());                   
      } finally {
          if (fis!=null) try {fis.close();} catch(Exception e){};  
          if (isr!=null) try {isr.close();} catch(Exception e){};  
          if (buffreader!=null) try {buffreader.close();} catch(Exception e){};  
      }
      
      // A single-choice list of the gathered names, with the last chosen index preselected.
      // Picking an item dismisses the dialog and loads that file.
      String title = getString(R.string.open_riff);
      new AlertDialog.Builder(this).setTitle(title)
      .setSingleChoiceItems(fileNames, fileNamesIdx, new DialogInterface.OnClickListener() {
                
          public void onClick(DialogInterface dialog, int whichButton) {
              
              fileNamesIdx = whichButton;
              dialog.dismiss();
              // Replaced on each choice, so notes from a file opened earlier never mix with the
              // new ones.
              savedAndOpenedNotes = new ArrayList<Note>();
              
              FileInputStream fis = null;  
              InputStreamReader isr = null;
              BufferedReader buffreader = null;
         
              try {
                  
                  //get file from files directory
                  String file = fileNames[fileNamesIdx];
                  Log.d("TEST", "file chosen" + file);
                  fis = openFileInput(file);            
                  StringBuffer inLine = new StringBuffer();
                  isr = new InputStreamReader(fis);
                  buffreader = new BufferedReader(isr);
                  String content;
                  // The whole file is gathered into one string before parsing.
                  while ((content = buffreader.readLine()) != null) {
                      inLine.append(content);
                      inLine.append("\n");
                  }       
                  fis.close();
                  
                  Log.d("themelodymaster", "content" +inLine.toString());
                  
                  // The parser is namespace aware, and attributes are read below with a null
                  // namespace.
                  XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                  factory.setNamespaceAware(true);
                  XmlPullParser xpp = factory.newPullParser();
                  
                  
                  xpp.setInput(new StringReader ( inLine.toString() ));
                  
                  //do the parsing
                  
                  int eventType;
                  try {
                      // Walks events until the end of the document, examining only start tags.
                      eventType = xpp.next();
                      while (eventType != XmlPullParser.END_DOCUMENT){
                          if(eventType == XmlPullParser.START_TAG) {
                              String name = xpp.getName();
                              if ("tune".equals(name)){
                                  xpp.getAttributeValue(null, "title");
                              }
                              else if ("note".equals(name)){
                                  String noteName = xpp.getAttributeValue(null, "name");
                                  String duration = xpp.getAttributeValue(null, "duration");
                                  
                                  noteName = Note.getNoteName(noteName);
                                  Log.v(LOG_TAG, "xml - name:" + noteName + " duration:" + duration);
                                  
                                  // A missing or non-numeric duration throws here. The catch below
                                  // then ends parsing and keeps the notes already added.
                                  int durationMS = Integer.parseInt(duration);
                                  Note currentNote = new Note(noteName, durationMS);
                                  savedAndOpenedNotes.add(currentNote);
                              }                
                          }
                          eventType = xpp.next();                
                      }      
                      
                  } catch (Exception e) {
                      Log.v(LOG_TAG, "xml - Exception thrown:" + e.getMessage(), e);
                  }
                  
              } catch (Exception e) {
                  Log.d("TEST", "saveToInternalStorageButton Exception:" + e.getMessage());                   
              } finally {
                  if (fis!=null) try {fis.close();} catch(Exception e){};  
                  if (isr!=null) try {isr.close();} catch(Exception e){};  
                  if (buffreader!=null) try {buffreader.close();} catch(Exception e){};  
              }
          }

      }).create().show();
      
  }
      
  /**
   * Upgrade dialog shown when a scale past the first five is picked. Cancel only dismisses it; Go
   * Pro dismisses it and opens the store listing through an ACTION_VIEW intent.
   */
  private void showPro(){        
      LayoutInflater factory = LayoutInflater.from(this);
      View proDialogView = factory.inflate(R.layout.pro_dialog, null);
      TextView shouldGoProText = (TextView) proDialogView.findViewById(R.id.shouldGoProText);
      shouldGoProText.setText("The first 5 scales are available for highlighting on this free version. " +
      		"Download the pro version for all the scales.");
      final AlertDialog proDialog = new AlertDialog.Builder(this)
      .setTitle("Download the Full Version").setView(proDialogView).create();
      proDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              proDialog.dismiss();
          }
      });
      proDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Go Pro", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
              proDialog.dismiss();
              Uri uri = Uri.parse("https://market.android.com/details?id=com.soldador.learntomaster.gsajp");
              Intent it  = new Intent(Intent.ACTION_VIEW,uri);
              startActivity(it);
          }
      });
      proDialog.show();
  }
    
  /**
   * Clears the current scale highlights before the choice, so cancelling the dialog leaves the
   * fretboard without them.
   */
  private void setScaleToHighlight(){
      unhighlightAllNotesInScale();
      
      String title = getString(R.string.select_scale_to_highlight);
      AlertDialog ad = new AlertDialog.Builder(this).setTitle(title)
          .setSingleChoiceItems(scaleNames, scaleNamesIdx, new DialogInterface.OnClickListener() {
                    
              public void onClick(DialogInterface dialog, int whichButton) {
                  
                  // The index, scaleTitle and flat flag are stored before the free-version check.
                  // A scale past the first five still becomes the current one, for labels and for
                  // playTune; it is just not highlighted.
                  scaleNamesIdx = whichButton;
                  dialog.dismiss();
                  scaleTitle = scaleNames[scaleNamesIdx];
                  Log.v(LOG_TAG, "scaleTitle in setTune:" + scaleTitle);
                  isAFlatScale = Note.isAFlatScale(scaleTitle);
                  // Positions 0 to 4 highlight; 5 and above show the upgrade dialog. This click
                  // already runs on the UI thread, so runOnUiThread runs showPro at once.
                  if (scaleNamesIdx >= 5){ //only first 5 available in free version
                      runOnUiThread(new Runnable() {
                          public void run() {
                              showPro();
                          };
                      });  
                  } else {
                      highlightAllNotesInScale();
                  }
              }

          }).create();
      ad.show();
  }
  
  /**
   * Highlights every fretboard position whose note belongs to the chosen scale, in any octave. It
   * collects the scale's note names without octave digits, then checks every note in
   * SoundManager.notes against that set. Each match gets a view added to the layout and to
   * highlightAllScalesDrawableSet. It adds views directly, so it runs on the UI thread.
   */
  private void highlightAllNotesInScale(){
      
      Log.v(LOG_TAG, "Highlighting all notes in scale:" + scaleTitle);
      
      final ScalesManager scalesManager = ScalesManager.getInstance(this);
      Integer rIdOfTune = scalesManager.getScales().get(scaleNamesIdx + 1);
      Scale scale = scalesManager.readXml(rIdOfTune, ScalesManager.JAM_ACTIVITY_RESOURCES);
      
      List<Note> notes = scale.getNotes();
      
      //because the octave should be ignored in the highlighting
      Set<String> setNoteOctaveIndifferent = new HashSet<String>();
      // Octave digits 2 to 6 are stripped, so names that differ only in octave collapse into one
      // set entry.
      for (Note note: notes){
          String s = note.getScaleNoteName(scaleTitle);
          s = s.replace("2", "");
          s = s.replace("3", "");
          s = s.replace("4", "");
          s = s.replace("5", "");
          s = s.replace("6", "");
          setNoteOctaveIndifferent.add(s);
      }
      
      Iterator<Map.Entry<Integer, Note>> it = SoundManager.notes.entrySet().iterator();
      while (it.hasNext()) {
          Map.Entry<Integer, Note> pairs = it.next();

          Note note = pairs.getValue();
          String scaleNoteName = note.getScaleNoteName(scaleTitle);
        
          for (String s: setNoteOctaveIndifferent){
              boolean isMatch = false;
              // A one-letter entry matches only two-character names, a letter plus an octave
              // digit: "C" matches a name such as "C3" but not "C#3". A two-letter entry such as
              // "C#" or "Db" matches any name that contains it.
              if (s.length() == 1 && scaleNoteName.contains(s) && scaleNoteName.length() == 2){//C should match C but not C#
                  isMatch = true;
              } else if (s.length() == 2 && scaleNoteName.contains(s)) {
                  isMatch = true;
              }
              if (isMatch){
                  Log.v(LOG_TAG, "INLOOP setNoteOctaveIndifferent s:" + s + " scaleNoteName:" + scaleNoteName); 
           
                  int[] fretLocation =  note.getFretPosition();
                  int fret = fretLocation[0];
                  int string = fretLocation[1];
          
                  int[] highlightPosition = getHighlightPosition(fret, string);
                  int x = highlightPosition[0];
                  int y = highlightPosition[1];
                  int width = highlightPosition[2];
                  int height = highlightPosition[3];
                  final CustomDrawableView customDrawableView = 
                      new CustomDrawableView(this, x, y, width, height, note.getScaleNoteName(scale.getTitle()), ScalesManager.JAM_ACTIVITY_RESOURCES);
                  fretboardLayout.addView(customDrawableView);
                  Log.v(LOG_TAG, "highlighting view:" + note.getScaleNoteName(scaleTitle));
                  highlightAllScalesDrawableSet.add(customDrawableView);
              }
          }    
          
      }
 
  }
  
  /**
   * Removes every view highlightAllNotesInScale added and forgets them; with an empty set it only
   * logs.
   */
  private void unhighlightAllNotesInScale(){        
      Log.v(LOG_TAG, "Unhighlighting all notes in scale:" + scaleTitle);
      for (Iterator<CustomDrawableView> iterator = highlightAllScalesDrawableSet.iterator(); iterator.hasNext();) {
          CustomDrawableView customDrawableView = iterator.next();
          fretboardLayout.removeView(customDrawableView);
      }
      highlightAllScalesDrawableSet.clear(); 
  }
  
  private void showHelp(){
      startActivity(new Intent(this, HelpActivity.class));
  }

  private void showOptions(){
      startActivity(new Intent(this, OptionsJamActivity.class));
  }
  
  /**
   * Asks for a title in a text dialog. On Save it writes the current recording as XML to a private
   * file named by the trimmed title; Cancel only logs.
   */
  private void saveRiff(){
      Log.v(LOG_TAG, "saveRiff called");
      LayoutInflater factory = LayoutInflater.from(this);
      final View textEntryView = factory.inflate(R.layout.save_dialog, null);

      AlertDialog.Builder saveBuilder = new AlertDialog.Builder(this) .setTitle("Save Riff")
          .setView(textEntryView) .setPositiveButton("Save", 
              new DialogInterface.OnClickListener() { 
                  public void onClick(DialogInterface dialog, int whichButton) {
                      
                      EditText editText = (EditText) textEntryView.findViewById(R.id.saveRiffTitleNameEdit);
                      // The trimmed text is both the file name and the tune title, which openRiff
                      // relies on when it opens a file by its listed title.
                      String fileName = editText.getText().toString().trim();
                      String content = getRiffContent(fileName);
                      
                      Log.v(LOG_TAG, "Saving to internal storage fileName:" +
                              fileName + " content:" + content);
                   
                      FileOutputStream fos = null;
                      try {
                          // MODE_PRIVATE replaces any existing file of that name, so saving under
                          // an existing title overwrites that riff. A name containing a path
                          // separator makes openFileOutput throw, the catch logs it and tells the
                          // user, and nothing is written.
                          fos = openFileOutput(fileName, Context.MODE_PRIVATE);
                          fos.write(content.getBytes());    
                          
                          //log that saved riff
                          if (isGoogleAnalyticsOn) tracker.trackEvent(
                                  "JamActivity",  // Category
                                  "saveRiff",  // Action
                                  "savedRiff",  // Label
                                  0);       // Value
                      } catch (Exception e) {
                          Log.d("TEST", "saveToInternalStorageButton Exception:" + e.getMessage());                   
                          Toast.makeText(JamActivity.this, "Riff not saved", Toast.LENGTH_LONG).show();
                      } finally {
                          // When openFileOutput threw, fos is still null, so close throws inside
                          // this try, where it is ignored.
                          try { fos.close(); } catch (Exception e) {}
                      }
                  }
              }       
          ) .setNegativeButton("Cancel", 
              new DialogInterface.OnClickListener() { 
                  public void onClick(DialogInterface dialog, int whichButton) {
                 
                      Log.v(LOG_TAG, "Cancel called" );                      
                  }
              });
      AlertDialog ad = saveBuilder.create();
      ad.show();

  }
  
  /**
   * Builds the XML that openRiff reads back: a declaration, a tune element carrying the title, one
   * note element per entry of recordingNotes with its sound name and duration in ms, and a closing
   * tune tag. It always writes recordingNotes, even after a file was opened. A 400 ms note gives a
   * line ending duration="400"/>.
   */
  private String getRiffContent(String title){

      // Initial capacity only; the buffer grows as needed.
      StringBuffer sb  = new StringBuffer(1000);

      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      sb.append("\n<tune title=\"" + title + "\"/>");
      
      for (Note note: recordingNotes){
          String soundName = note.getSoundName();
          int durationMS = note.getDurationMS();
          sb.append("\n<note name=\"" + soundName + "\" duration=\"" + durationMS + "\"/>");
      }
      sb.append("\n</tune>");
      return sb.toString();
  }
  
  /**
   * Shared by touch, slide and second-finger input. While recording, it first stores the previous
   * note with the time since that note was touched. It then starts the sound on its own thread,
   * updates lastPlayedUserNote, and adds a highlight that a second thread removes after 3 s.
   * Touching A at 0 ms and B at 400 ms, then stopping at 1000 ms, records A for 400 ms and B for
   * 600 ms.
   */
  private void playNoteByUser(final Note note, final float pressureFactor, final boolean stopOldNote){
      if (note != null){
          if (isRecording){  //only do if in recording mode  
              // The stored duration is this touch's time minus the last one's, so touches 400 ms
              // apart store the earlier note with 400.
              if (notesInRecording >= 1){ //Don't record anything on the first note played
                  //add the last played note with its duration to the recording
                  long currentTime = System.currentTimeMillis();
                  long durationofLastNote = currentTime - timeMSLastPlayedUserNote;                  
                  // Narrowing to int wraps a gap longer than Integer.MAX_VALUE ms.
                  // A copy is recorded, so a note played twice keeps each duration.
                  Note recordedNote = new Note(lastPlayedUserNote.getSoundName(), new Long(durationofLastNote).intValue());
                  recordingNotes.add(recordedNote);            
                  Log.i(LOG_TAG, "Added lastPlayedUserNote to recordingNotes note:" + recordedNote.getSoundName() +
                          " duration:" + recordedNote.getDurationMS());
              } else {
                  Log.i(LOG_TAG, "Not recording the last note on the first note played!");
              }
              //remember when this note was played
              timeMSLastPlayedUserNote = System.currentTimeMillis();
              // The time is stamped for every note, the first included, so the first stored
              // duration runs from the first touch.
              notesInRecording++;
          }
      }

              
          // Sound starts on its own thread, so the touch handler returns without waiting on
          // SoundManager. lastPlayedUserNote is set below on this thread, after the recording step
          // above has already used the previous value.
          Thread t = new Thread() {
              public void run() {
                  if (note != null){                      
                      Log.v(LOG_TAG, "play sound note:" + note.getSoundName());                      
                      soundManager.playSound(note.getSoundName(), pressureFactor, stopOldNote);
                  }  
              }
          };
          t.start();
          
          if (note == null) return;
          lastPlayedUserNote = note;
          
          
      int[] fretLocation =  note.getFretPosition();
      int fret = fretLocation[0];
      int string = fretLocation[1];
      
      //highlight the fret string played
      int[] highlightPosition = getHighlightPosition(fret, string);
      int x = highlightPosition[0];
      int y = highlightPosition[1];
      int width = highlightPosition[2];
      int height = highlightPosition[3];     
      // Replaces the static handle, so the next ACTION_DOWN removes this view early instead of
      // waiting the full 3 s.
      userPlayedHighlightView = 
          new CustomDrawableView(this, x, y, width, height, note.getScaleNoteName(scaleTitle), 
                  ScalesManager.JAM_ACTIVITY_RESOURCES);
      // A final copy, so the timer removes this exact view even if userPlayedHighlightView is
      // replaced within the 3 s.
      final CustomDrawableView tobeUnhighlightedView = userPlayedHighlightView;
      Log.v(LOG_TAG, "Highlighting noteName:" + note.getSoundName() + " fret:" + fret + " string:" + string +
              " x:" + x + " y:" + y + " width:" + width + " height:" + height);
          
      fretboardLayout.addView(userPlayedHighlightView);
        
      // sendUnhighlight sleeps, so it runs on its own thread and the touch handler does not block
      // for 3 s.
      Thread unhighlightThread = new Thread() {
          public void run() {
              sendUnhighlight(tobeUnhighlightedView, 3000); 
          } 
      };
      unhighlightThread.start();
  }
  
  /**
   * Sleeps timeMS on the caller's thread, then removes the view on the UI thread; a null view is
   * allowed. Callers that pass a delay run it off the UI thread, as playNoteByUser and playTune
   * do. An interrupt ends the wait early, and the removal still happens.
   */
  public void sendUnhighlight(final CustomDrawableView tobeUnhighlightedView, long timeMS){
      try {
          Thread.sleep(timeMS);
      } catch (InterruptedException e) {
          e.printStackTrace();
      }
      
      runOnUiThread(new Runnable() {
          public void run() {
              Log.v(LOG_TAG, "unhighlight...");
              if (tobeUnhighlightedView != null)
                  fretboardLayout.removeView(tobeUnhighlightedView);
          };
      }); 
      
  }
  
  /**
   * Status line update that can be called from any thread, since playTune calls it from its
   * worker.
   */
  private void setStatusText(final String text){
      runOnUiThread(new Runnable() {
          public void run() {
              Log.v(LOG_TAG, "settingText:" + text);
              statusTextView.setText(text);
          }
      });
  }
  
  /**
   * Mirror of sendUnhighlight: it waits timeMS on the caller's thread, then adds the view on the
   * UI thread, skipping a null view.
   */
  public void sendHighlight(final CustomDrawableView highlightedView, long timeMS){
      try {
          Thread.sleep(timeMS);
      } catch (InterruptedException e) {
          e.printStackTrace();
      }
      
      runOnUiThread(new Runnable() {
          public void run() {
              Log.v(LOG_TAG, "highlight...");
              if (highlightedView != null)
                  fretboardLayout.addView(highlightedView);
          };
      }); 
      
  }
  
  //button clicks
  public void onClick(View v) {
      
      // Dispatches on the view id. Play and record each refuse to start while the other mode is
      // active, and say so in a toast.
      if (v.getId() == R.id.scale_highlight_button) {
          
          setScaleToHighlight();
          
      } else if (v.getId() == R.id.play_tune_button){
          
          if (isRecording) {
              Toast.makeText(this, "You are still in recording mode. You need to select stop recording.", 
                      Toast.LENGTH_LONG).show();
          } else {
              // A press while playing only asks the playback loop to stop, which happens before
              // the next note.
              if (isPlaying){
                  isStopDesired = true;                 
              } else {
                  // Set here on the UI thread before the worker starts, so a second quick press
                  // takes the stop branch instead of starting another playback.
                  isPlaying = true;
                  Thread t = new Thread() {
                      public void run() {
                          playTune();
                          // Both flags reset once playTune returns, which includes the 3 s
                          // first-note display when that mode is on.
                          isPlaying = false;
                          isStopDesired = false;
                      }
                  };
                  t.start();
              }  
          }   
      } else if (v.getId() == R.id.record_stop_button){
          
          if (isPlaying) {
              Toast.makeText(this, "You are still in playing mode. You need to select stop playing.", 
                      Toast.LENGTH_LONG).show();
          } else {
              // Either press of record, start or stop, makes play use the recording rather than an
              // opened file.
              isSongLoadedFromFile = false;
              if (!isRecording){
                  isRecording = true; 
                  // A new list and a zero count, so a new recording never appends to the last one.
                  recordingNotes = new ArrayList<Note>();
                  notesInRecording = 0;  
                  setStatusText("recording...");
              } else {
                  //set status back to normal
                  isRecording = false;
                  
                  //add the last played note to the recording
                  if (notesInRecording >= 1){
                      // Closes the recording with the last note's duration measured up to this
                      // stop press, when a note was played during the recording.
                      long currentTime = System.currentTimeMillis();
                      long durationofLastNote = currentTime - timeMSLastPlayedUserNote;                  
                      Note recordedNote = new Note(lastPlayedUserNote.getSoundName(), new Long(durationofLastNote).intValue());
                      recordingNotes.add(recordedNote);  
                      Log.i(LOG_TAG, "Added lastPlayedUserNote to recordingNotes note:" + recordedNote.getSoundName() +
                              " duration:" + recordedNote.getDurationMS());
                  }
                  
                  setStatusText("Guitar Jam Free");
              }
          }
          
      } else if (v.getId() == R.id.open_riff_button){ 
          openRiff();
      } else if (v.getId() == R.id.save_riff_button){ 
          saveRiff();
      }
     
  }
  
  /**
   * Scrolls the fretboard in proportion to the bar: scroll = progress * (image width * DENSITY -
   * adjustment) / 100. The adjustment is 1450 dp at density 1.5, -100 dp at 0.75 and 470 dp
   * otherwise. At density 1 with an 1830 px wide image, progress 55 gives 0.55 * (1830 - 470) =
   * 748 px. fromUser is not checked, so setProgress calls from code scroll too.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
      
      RelativeLayout fretboardLayout = (RelativeLayout) findViewById(R.id.fretboard_layout);
      
      int seekProgress = seekBar.getProgress();
      
      float dipFretboardTotalLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, guitarFretboard.getWidth(), 
              resources.getDisplayMetrics());

      float dipAdjustment = 0;
      if (DENSITY == 1.5){ 
          dipAdjustment = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1450, 
                  resources.getDisplayMetrics());    
      } else if (DENSITY == 0.75){
          dipAdjustment = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -100, 
                  resources.getDisplayMetrics());
      } else {
          dipAdjustment = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 470, 
                  resources.getDisplayMetrics());
      }
      float dipFretboardAdjustedLength = dipFretboardTotalLength - dipAdjustment;      
      float dipScrollTo = seekProgress * (dipFretboardAdjustedLength)/100f; 

      int iScrollTo = new Float(dipScrollTo).intValue();
      fretboardLayout.scrollTo(iScrollTo, 0);      
      
      Log.v(LOG_TAG, "progress:" + progress + " seekProgress:" + seekProgress  + 
              " dipFretboardTotalLength:" + dipFretboardTotalLength + 
              " iScrollTo:" + iScrollTo );
  }

  /**
   * Nothing happens at the start or end of a drag; scrolling follows each progress change instead.
   */
  public void onStartTrackingTouch(SeekBar seekBar) {
      
  }

  public void onStopTrackingTouch(SeekBar seekBar) {
      
  }
  
  /**
   * Turns touches on the fretboard image into notes. A first finger down plays the note under it.
   * With slide on, each move that reaches another fret of the same string plays that note. With
   * multitouch on, a second finger plays its note unless it sits on the same string at or below
   * the last note's fret. Returns false for a down off the grid, a skipped repeat down or a
   * rejected second finger, and true otherwise.
   */
  public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();   
	
      Log.v(LOG_TAG, "action:" + action);

	   
	  float pressureFactor = 1;
	  if (isPressureOn){
		  float pressure = event.getPressure();
		  Log.v(LOG_TAG, "Pressure:" + pressure);
		  // Maps pressure 0.05 to 0 and 0.30 to 1: a reading of 0.175 gives (0.175 - 0.05) / 0.25
		  // = 0.5. Readings above 0.30 are capped at 1.
		  pressureFactor = (pressure-0.05f)/(0.30f-0.05f);
		  if (pressureFactor > 1.0){
			  pressureFactor = 1;
		  }
	  }	   

	  // With more than one pointer, the action is split into its pointer bits and its base action,
	  // so ACTION_POINTER_DOWN and ACTION_POINTER_UP can be compared below. With one pointer the
	  // raw action is kept.
	  int ptrId = event.getPointerId(0);	 
	  if (event.getPointerCount()>1) {
	    ptrId = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
	    action = action&MotionEvent.ACTION_MASK;
	  }
	  
      // Only the fretboard image has this listener attached.
      if (v instanceof ImageView) {
    	  
            //start sound and remove highlight  
            if (action == MotionEvent.ACTION_DOWN){
                
                //remove the last highlighted by user (if there was one)
                if (userPlayedHighlightView != null)
                	fretboardLayout.removeView(userPlayedHighlightView);
                                
                // The touch point is converted the same way as the string and fret bounds, which
                // keeps both in the same units for getNote.
                float x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, event.getX(), 
                                resources.getDisplayMetrics());
                float y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, event.getY(), 
                        resources.getDisplayMetrics());
                    
                Note note = getNote(x, y);
                // A down outside the grid plays nothing, although the previous highlight has
                // already been removed.
                if (note == null) return false;
                
                Log.v(LOG_TAG, " x:" + event.getX() + " y:" + event.getY() +  " note:" + note.getSoundName()
                        + " action:" + action);
                
                // A down on the same note object right after a second finger lifted is dropped
                // once, and the flag is cleared. A down on a different note plays and leaves the
                // flag set.
                if (wasAMultitouchAndSecondPointerUp && lastPlayedUserNote == note){
                    Log.v(LOG_TAG, "Not playing as wasAMultitouchAndSecondPointerUp:" + wasAMultitouchAndSecondPointerUp + 
                            " lastPlayedUserNote:" + lastPlayedUserNote + " note:" + note);
                    wasAMultitouchAndSecondPointerUp = false;
                    return false;
                }

                playNoteByUser(note, pressureFactor, true);
                // Set here as well as in playNoteByUser, so the following move events compare
                // against this note.
                lastPlayedUserNote = note;
            }
            //nothing to do when the finger is lifted
            else if (action == MotionEvent.ACTION_UP){
                
            }
            //slide along a string
            else if (isSlideOn && event.getAction() == MotionEvent.ACTION_MOVE) {
                
                // A move within 32 ms of the last one handled makes this thread sleep 32 ms before
                // handling it. The time is taken before the sleep, so moves at 0 and 10 ms leave
                // mLastTouchTime at 10.
                long time = System.currentTimeMillis();
                //throttle move events to roughly one every 32ms
                if (event.getAction() == MotionEvent.ACTION_MOVE && time-mLastTouchTime < 32){
                    try {
                        Thread.sleep(32);
                    } catch (InterruptedException e) {
                    }
                }
                mLastTouchTime = time;

                float x = event.getX();
                float y = event.getY();

                x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, 
                        resources.getDisplayMetrics());
                y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, 
                        resources.getDisplayMetrics());
             
                    //playing note and highlighting 
                    Log.v(LOG_TAG, "Action Move Event Id:" + event.getAction() + " x:" + x + " y:" + y );      
                    // A slide plays only when the finger reaches a different note on the string of
                    // the last note played. Crossing to another string, or staying on the same
                    // fret, plays nothing.
                    Note note = getNote(x, y);
                    boolean isAGoodNote = true;
                    if (note == null) {
                        isAGoodNote = false;
                    } else if (note.equals(lastPlayedUserNote)) {
                        Log.v(LOG_TAG, "Note is same as last played");                      
                        isAGoodNote = false;
                    } else if (isOnSameString(note) == false){
                        Log.v(LOG_TAG, "Note is not on same string");
                        isAGoodNote = false;
                    }
                    
                    if (isAGoodNote){
                        if (lastPlayedSlideView != null){
                            fretboardLayout.removeView(lastPlayedSlideView); //remove the highlight for the last 
                                                                             //note played in a slide if there was one
                            Log.v(LOG_TAG, "lastPlayedSlideView view removed");
                        }
                        playNoteByUser(note, 1f ,true);
                        // Kept as the view the next slide step passes to removeView;
                        // playNoteByUser adds and times its own highlight.
                        lastPlayedSlideView = getCustomDrawableView(note);
                        Log.v(LOG_TAG, "lastPlayedSlideView set for note:" + note.getTabName());
                    }                                        
            } else if (isMultitouchOn && action == MotionEvent.ACTION_POINTER_DOWN) {
                // The second pointer's position is read with the pointer bits split out of the
                // action.
                float anotherX = event.getX(ptrId);
                float anotherY = event.getY(ptrId);
                anotherX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, anotherX, 
                        resources.getDisplayMetrics());
                anotherY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, anotherY, 
                        resources.getDisplayMetrics());
                
                Note newNote = getNote(anotherX, anotherY);
                Log.v(LOG_TAG, "multitouch anotherX:" + anotherX + " anotherY:" + anotherY + " newNote:" + newNote );      
                if (newNote == null){
                    return false;
                } else if (isOnSameStringAndLowerFret(newNote)){
                    return false;
                }
                playNoteByUser(newNote, pressureFactor, true);
                // A fresh second-finger note clears the skip flag set by an earlier lift.
                wasAMultitouchAndSecondPointerUp = false;
            } else if (isMultitouchOn && action == MotionEvent.ACTION_POINTER_UP){
                // Armed here; the next ACTION_DOWN checks it.
                wasAMultitouchAndSecondPointerUp = true;
            }
        }
        
        return true;
    }

    /**
     * True only when there is a last played note and both notes share a string number, which is
     * element 1 of getFretPosition.
     */
    private boolean isOnSameString(Note note){
        boolean isOnSameString = false;
        int[] fretLocation =  note.getFretPosition();
        int string = fretLocation[1];
        
        if (lastPlayedUserNote == null){
            isOnSameString = false;
        } else {
            int[] lastPlayedNoteFretPosition =  lastPlayedUserNote.getFretPosition();
            int lastNoteString = lastPlayedNoteFretPosition[1];
            if (lastNoteString == string){
                isOnSameString = true;
            }
        }
        return isOnSameString;
    }
    
    /**
     * True when the note shares the last note's string and its fret, element 0, is equal or lower;
     * false when there is no last note.
     */
    private boolean isOnSameStringAndLowerFret(Note note){
        boolean isOnSameStringAndLowerFret = false;
        int[] fretLocation =  note.getFretPosition();
        int string = fretLocation[1];
        int fret = fretLocation[0];
        
        if (lastPlayedUserNote == null){
        	isOnSameStringAndLowerFret = false;
        } else {
        	int[] lastPlayedNoteFretPosition =  lastPlayedUserNote.getFretPosition();
        	int lastNoteString = lastPlayedNoteFretPosition[1];
        	int lastNoteFret = lastPlayedNoteFretPosition[0];
        	if (lastNoteString == string && fret <= lastNoteFret){
        		isOnSameStringAndLowerFret = true;
        	}
        }
        return isOnSameStringAndLowerFret;
    }
    
    /**
     * Finds the string band that holds y, then the fret band that holds x, and returns the note
     * stored in SoundManager.notes under a key laid out 22 per string: key = (6 - string) * 22 +
     * fret, with the high E as string 1. Fret 7 on the high E gives 5 * 22 + 7 = 117, and fret 1
     * on the low E gives 1. Points outside every band, including those before fret 1's start,
     * return null. Bands are half open, so a point on an edge belongs to the band starting there.
     */
    private Note getNote(float x, float y){
        Note note = null;
        
        // Worked case at density 1: a touch at (950, 20) has y in the high E band [10, 45) and x
        // in fret 7's band [907, 1004), giving key 117.
        if (y >= START_HIGH_E_1_STRING_PX && y < START_B_2_STRING_PX){//*** string HIGH_E_1
            if (x >= START_FRET_1_PX && x < START_FRET_2_PX){//fret 1  
                note = SoundManager.notes.get(111);
            } else if (x >= START_FRET_2_PX && x < START_FRET_3_PX){//fret 2
                note = SoundManager.notes.get(112);
            } else if (x >= START_FRET_3_PX && x < START_FRET_4_PX){//fret 3
                note = SoundManager.notes.get(113);
            } else if (x >= START_FRET_4_PX && x < START_FRET_5_PX){ //fret 4
                note = SoundManager.notes.get(114);
            } else if (x >= START_FRET_5_PX && x < START_FRET_6_PX){ //fret 5
                note = SoundManager.notes.get(115);
            } else if (x >= START_FRET_6_PX && x < START_FRET_7_PX){
                note = SoundManager.notes.get(116);//fret 6
            } else if (x >= START_FRET_7_PX && x < START_FRET_8_PX){ //fret 7
                note = SoundManager.notes.get(117);
            } else if (x >= START_FRET_8_PX && x < START_FRET_9_PX){
                note = SoundManager.notes.get(118);//fret 8
            } else if (x >= START_FRET_9_PX && x < START_FRET_10_PX){
                note = SoundManager.notes.get(119);//fret 9
            } else if (x >= START_FRET_10_PX && x < START_FRET_11_PX){ //fret 10
                note = SoundManager.notes.get(120);
            } else if (x >= START_FRET_11_PX && x < START_FRET_12_PX){ //fret 11
                note = SoundManager.notes.get(121);
            } else if (x >= START_FRET_12_PX && x < START_FRET_13_PX){ //fret 12
                note = SoundManager.notes.get(122);
            } else if (x >= START_FRET_13_PX && x < START_FRET_14_PX){ //fret 13
                note = SoundManager.notes.get(123);
            } else if (x >= START_FRET_14_PX && x < START_FRET_15_PX){ //fret 14
                note = SoundManager.notes.get(124);
            } else if (x >= START_FRET_15_PX && x < START_FRET_16_PX){ //fret 15
                note = SoundManager.notes.get(125);
            } else if (x >= START_FRET_16_PX && x < START_FRET_17_PX){ //fret 16
                note = SoundManager.notes.get(126);
            } else if (x >= START_FRET_17_PX && x < START_FRET_18_PX){ //fret 17
                note = SoundManager.notes.get(127);
            } else if (x >= START_FRET_18_PX && x < START_FRET_19_PX){ //fret 18
                note = SoundManager.notes.get(128);
            } else if (x >= START_FRET_19_PX && x < START_FRET_20_PX){ //fret 19
                note = SoundManager.notes.get(129);
            } else if (x >= START_FRET_20_PX && x < START_FRET_21_PX){ //fret 20
                note = SoundManager.notes.get(130);
            } else if (x >= START_FRET_21_PX && x < START_FRET_22_PX){ //fret 21
                note = SoundManager.notes.get(131);
            } else if (x >= START_FRET_22_PX && x < END_FRET_22_PX){ //fret 22
                note = SoundManager.notes.get(132);
            }
        } else if (y >= START_B_2_STRING_PX && y < START_G_3_STRING_PX){ //string B_2
            if (x >= START_FRET_1_PX && x < START_FRET_2_PX){ //fret 1  
                note = SoundManager.notes.get(89);
            } else if (x >= START_FRET_2_PX && x < START_FRET_3_PX){ //fret 2
                note = SoundManager.notes.get(90);
            } else if (x >= START_FRET_3_PX && x < START_FRET_4_PX){ //fret 3
                note = SoundManager.notes.get(91);
            } else if (x >= START_FRET_4_PX && x < START_FRET_5_PX){ //fret 4
                note = SoundManager.notes.get(92);
            } else if (x >= START_FRET_5_PX && x < START_FRET_6_PX){ //fret 5
                note = SoundManager.notes.get(93);
            } else if (x >= START_FRET_6_PX && x < START_FRET_7_PX){ //fret 6
                note = SoundManager.notes.get(94);
            } else if (x >= START_FRET_7_PX && x < START_FRET_8_PX){ //fret 7
                note = SoundManager.notes.get(95);
            } else if (x >= START_FRET_8_PX && x < START_FRET_9_PX){ //fret 8
                note = SoundManager.notes.get(96);
            } else if (x >= START_FRET_9_PX && x < START_FRET_10_PX){ //fret 9
                note = SoundManager.notes.get(97);
            } else if (x >= START_FRET_10_PX && x < START_FRET_11_PX){ //fret 10
                note = SoundManager.notes.get(98);
            } else if (x >= START_FRET_11_PX && x < START_FRET_12_PX){ //fret 11
                note = SoundManager.notes.get(99);
            } else if (x >= START_FRET_12_PX && x < START_FRET_13_PX){ //fret 12
                note = SoundManager.notes.get(100);
            } else if (x >= START_FRET_13_PX && x < START_FRET_14_PX){ //fret 13
                note = SoundManager.notes.get(101);
            } else if (x >= START_FRET_14_PX && x < START_FRET_15_PX){ //fret 14
                note = SoundManager.notes.get(102);
            } else if (x >= START_FRET_15_PX && x < START_FRET_16_PX){ //fret 15
                note = SoundManager.notes.get(103);
            } else if (x >= START_FRET_16_PX && x < START_FRET_17_PX){ //fret 16
                note = SoundManager.notes.get(104);
            } else if (x >= START_FRET_17_PX && x < START_FRET_18_PX){ //fret 17
                note = SoundManager.notes.get(105);
            } else if (x >= START_FRET_18_PX && x < START_FRET_19_PX){ //fret 18
                note = SoundManager.notes.get(106);
            } else if (x >= START_FRET_19_PX && x < START_FRET_20_PX){ //fret 19
                note = SoundManager.notes.get(107);
            } else if (x >= START_FRET_20_PX && x < START_FRET_21_PX){ //fret 20
                note = SoundManager.notes.get(108);
            } else if (x >= START_FRET_21_PX && x < START_FRET_22_PX){ //fret 21
                note = SoundManager.notes.get(109);
            } else if (x >= START_FRET_22_PX && x < END_FRET_22_PX){ //fret 22
                note = SoundManager.notes.get(110);
            }
        } else if (y >= START_G_3_STRING_PX && y < START_D_4_STRING_PX){ //string G_3
            if (x >= START_FRET_1_PX && x < START_FRET_2_PX){ //fret 1  
                note = SoundManager.notes.get(67);
            } else if (x >= START_FRET_2_PX && x < START_FRET_3_PX){ //fret 2
                note = SoundManager.notes.get(68);
            } else if (x >= START_FRET_3_PX && x < START_FRET_4_PX){ //fret 3
                note = SoundManager.notes.get(69);
            } else if (x >= START_FRET_4_PX && x < START_FRET_5_PX){ //fret 4
                note = SoundManager.notes.get(70);
            } else if (x >= START_FRET_5_PX && x < START_FRET_6_PX){ //fret 5
                note = SoundManager.notes.get(71);
            } else if (x >= START_FRET_6_PX && x < START_FRET_7_PX){ //fret 6
                note = SoundManager.notes.get(72);
            } else if (x >= START_FRET_7_PX && x < START_FRET_8_PX){ //fret 7
                note = SoundManager.notes.get(73);
            } else if (x >= START_FRET_8_PX && x < START_FRET_9_PX){ //fret 8
                note = SoundManager.notes.get(74);
            } else if (x >= START_FRET_9_PX && x < START_FRET_10_PX){ //fret 9
                note = SoundManager.notes.get(75);
            } else if (x >= START_FRET_10_PX && x < START_FRET_11_PX){ //fret 10
                note = SoundManager.notes.get(76);
            } else if (x >= START_FRET_11_PX && x < START_FRET_12_PX){ //fret 11
                note = SoundManager.notes.get(77);
            } else if (x >= START_FRET_12_PX && x < START_FRET_13_PX){ //fret 12
                note = SoundManager.notes.get(78);
            } else if (x >= START_FRET_13_PX && x < START_FRET_14_PX){ //fret 13
                note = SoundManager.notes.get(79);
            } else if (x >= START_FRET_14_PX && x < START_FRET_15_PX){ //fret 14
                note = SoundManager.notes.get(80);
            } else if (x >= START_FRET_15_PX && x < START_FRET_16_PX){ //fret 15
                note = SoundManager.notes.get(81);
            } else if (x >= START_FRET_16_PX && x < START_FRET_17_PX){ //fret 16
                note = SoundManager.notes.get(82);
            } else if (x >= START_FRET_17_PX && x < START_FRET_18_PX){ //fret 17
                note = SoundManager.notes.get(83);
            } else if (x >= START_FRET_18_PX && x < START_FRET_19_PX){ //fret 18
                note = SoundManager.notes.get(84);
            } else if (x >= START_FRET_19_PX && x < START_FRET_20_PX){ //fret 19
                note = SoundManager.notes.get(85);
            } else if (x >= START_FRET_20_PX && x < START_FRET_21_PX){ //fret 20
                note = SoundManager.notes.get(86);
            } else if (x >= START_FRET_21_PX && x < START_FRET_22_PX){ //fret 21
                note = SoundManager.notes.get(87);
            } else if (x >= START_FRET_22_PX && x < END_FRET_22_PX){ //fret 22
                note = SoundManager.notes.get(88);
            }
        } else if (y >= START_D_4_STRING_PX && y < START_A_5_STRING_PX){ //string D_4
            if (x >= START_FRET_1_PX && x < START_FRET_2_PX){ //fret 1  
                note = SoundManager.notes.get(45);
            } else if (x >= START_FRET_2_PX && x < START_FRET_3_PX){//fret 2
                note = SoundManager.notes.get(46);
            } else if (x >= START_FRET_3_PX && x < START_FRET_4_PX){//fret 3
                note = SoundManager.notes.get(47);
            } else if (x >= START_FRET_4_PX && x < START_FRET_5_PX){//fret 4
                note = SoundManager.notes.get(48);
            } else if (x >= START_FRET_5_PX && x < START_FRET_6_PX){//fret 5
                note = SoundManager.notes.get(49);
            } else if (x >= START_FRET_6_PX && x < START_FRET_7_PX){//fret 6
                note = SoundManager.notes.get(50);
            } else if (x >= START_FRET_7_PX && x < START_FRET_8_PX){//fret 7
                note = SoundManager.notes.get(51);
            } else if (x >= START_FRET_8_PX && x < START_FRET_9_PX){ //fret 8
                note = SoundManager.notes.get(52);
            } else if (x >= START_FRET_9_PX && x < START_FRET_10_PX){ //fret 9
                note = SoundManager.notes.get(53);
            } else if (x >= START_FRET_10_PX && x < START_FRET_11_PX){//fret 10
                note = SoundManager.notes.get(54);
            } else if (x >= START_FRET_11_PX && x < START_FRET_12_PX){//fret 11
                note = SoundManager.notes.get(55);
            } else if (x >= START_FRET_12_PX && x < START_FRET_13_PX){//fret 12
                note = SoundManager.notes.get(56);
            } else if (x >= START_FRET_13_PX && x < START_FRET_14_PX){ //fret 13
                note = SoundManager.notes.get(57);
            } else if (x >= START_FRET_14_PX && x < START_FRET_15_PX){//fret 14
                note = SoundManager.notes.get(58);
            } else if (x >= START_FRET_15_PX && x < START_FRET_16_PX){//fret 15
                note = SoundManager.notes.get(59);
            } else if (x >= START_FRET_16_PX && x < START_FRET_17_PX){//fret 16
                note = SoundManager.notes.get(60);
            } else if (x >= START_FRET_17_PX && x < START_FRET_18_PX){//fret 17
                note = SoundManager.notes.get(61);
            } else if (x >= START_FRET_18_PX && x < START_FRET_19_PX){//fret 18
                note = SoundManager.notes.get(62);
            } else if (x >= START_FRET_19_PX && x < START_FRET_20_PX){//fret 19
                note = SoundManager.notes.get(63);
            } else if (x >= START_FRET_20_PX && x < START_FRET_21_PX){//fret 20
                note = SoundManager.notes.get(64);
            } else if (x >= START_FRET_21_PX && x < START_FRET_22_PX){//fret 21
                note = SoundManager.notes.get(65);
            } else if (x >= START_FRET_22_PX && x < END_FRET_22_PX){//fret 22
                note = SoundManager.notes.get(66);
            }
        } else if (y >= START_A_5_STRING_PX && y < START_LOW_E_6_STRING_PX){ //string A_5
            if (x >= START_FRET_1_PX && x < START_FRET_2_PX){ //fret 1  
                note = SoundManager.notes.get(23);
            } else if (x >= START_FRET_2_PX && x < START_FRET_3_PX){ //fret 2
                note = SoundManager.notes.get(24);
            } else if (x >= START_FRET_3_PX && x < START_FRET_4_PX){ //fret 3
                note = SoundManager.notes.get(25);
            } else if (x >= START_FRET_4_PX && x < START_FRET_5_PX){ //fret 4
                note = SoundManager.notes.get(26);
            } else if (x >= START_FRET_5_PX && x < START_FRET_6_PX){ //fret 5
                note = SoundManager.notes.get(27);
            } else if (x >= START_FRET_6_PX && x < START_FRET_7_PX){ //fret 6
                note = SoundManager.notes.get(28);
            } else if (x >= START_FRET_7_PX && x < START_FRET_8_PX){ //fret 7
                note = SoundManager.notes.get(29);
            } else if (x >= START_FRET_8_PX && x < START_FRET_9_PX){ //fret 8
                note = SoundManager.notes.get(30);
            } else if (x >= START_FRET_9_PX && x < START_FRET_10_PX){ //fret 9
                note = SoundManager.notes.get(31);
            } else if (x >= START_FRET_10_PX && x < START_FRET_11_PX){  //fret 10
                note = SoundManager.notes.get(32);
            } else if (x >= START_FRET_11_PX && x < START_FRET_12_PX){ //fret 11
                note = SoundManager.notes.get(33);
            } else if (x >= START_FRET_12_PX && x < START_FRET_13_PX){ //fret 12
                note = SoundManager.notes.get(34);
            } else if (x >= START_FRET_13_PX && x < START_FRET_14_PX){ //fret 13
                note = SoundManager.notes.get(35);
            } else if (x >= START_FRET_14_PX && x < START_FRET_15_PX){ //fret 14
                note = SoundManager.notes.get(36);
            } else if (x >= START_FRET_15_PX && x < START_FRET_16_PX){ //fret 15
                note = SoundManager.notes.get(37);
            } else if (x >= START_FRET_16_PX && x < START_FRET_17_PX){ //fret 16
                note = SoundManager.notes.get(38);
            } else if (x >= START_FRET_17_PX && x < START_FRET_18_PX){ //fret 17
                note = SoundManager.notes.get(39);
            } else if (x >= START_FRET_18_PX && x < START_FRET_19_PX){ //fret 18
                note = SoundManager.notes.get(40);
            } else if (x >= START_FRET_19_PX && x < START_FRET_20_PX){ //fret 19
                note = SoundManager.notes.get(41);
            } else if (x >= START_FRET_20_PX && x < START_FRET_21_PX){ //fret 20
                note = SoundManager.notes.get(42);
            } else if (x >= START_FRET_21_PX && x < START_FRET_22_PX){ //fret 21
                note = SoundManager.notes.get(43);
            } else if (x >= START_FRET_22_PX && x < END_FRET_22_PX){  //fret 22
                note = SoundManager.notes.get(44);
            }
        } else if (y >= START_LOW_E_6_STRING_PX && y < END_LOW_E_STRING_PX){//string LOW_E_6
            if (x >= START_FRET_1_PX && x < START_FRET_2_PX){ //fret 1  
                note = SoundManager.notes.get(1);
            } else if (x >= START_FRET_2_PX && x < START_FRET_3_PX){//fret 2
                note = SoundManager.notes.get(2);
            } else if (x >= START_FRET_3_PX && x < START_FRET_4_PX){//fret 3
                note = SoundManager.notes.get(3);
            } else if (x >= START_FRET_4_PX && x < START_FRET_5_PX){//fret 4
                note = SoundManager.notes.get(4);
            } else if (x >= START_FRET_5_PX && x < START_FRET_6_PX){//fret 5
                note = SoundManager.notes.get(5);
            } else if (x >= START_FRET_6_PX && x < START_FRET_7_PX){//fret 6
                note = SoundManager.notes.get(6);
            } else if (x >= START_FRET_7_PX && x < START_FRET_8_PX){//fret 7
                note = SoundManager.notes.get(7);
            } else if (x >= START_FRET_8_PX && x < START_FRET_9_PX){//fret 8
                note = SoundManager.notes.get(8);
            } else if (x >= START_FRET_9_PX && x < START_FRET_10_PX){//fret 9
                note = SoundManager.notes.get(9);
            } else if (x >= START_FRET_10_PX && x < START_FRET_11_PX){//fret 10
                note = SoundManager.notes.get(10);
            } else if (x >= START_FRET_11_PX && x < START_FRET_12_PX){//fret 11
                note = SoundManager.notes.get(11);
            } else if (x >= START_FRET_12_PX && x < START_FRET_13_PX){//fret 12
                note = SoundManager.notes.get(12);
            } else if (x >= START_FRET_13_PX && x < START_FRET_14_PX){//fret 13
                note = SoundManager.notes.get(13);
            } else if (x >= START_FRET_14_PX && x < START_FRET_15_PX){//fret 14
                note = SoundManager.notes.get(14);
            } else if (x >= START_FRET_15_PX && x < START_FRET_16_PX){//fret 15
                note = SoundManager.notes.get(15);
            } else if (x >= START_FRET_16_PX && x < START_FRET_17_PX){//fret 16
                note = SoundManager.notes.get(16);
            } else if (x >= START_FRET_17_PX && x < START_FRET_18_PX){//fret 17
                note = SoundManager.notes.get(17);
            } else if (x >= START_FRET_18_PX && x < START_FRET_19_PX){//fret 18
                note = SoundManager.notes.get(18);
            } else if (x >= START_FRET_19_PX && x < START_FRET_20_PX){//fret 19
                note = SoundManager.notes.get(19);
            } else if (x >= START_FRET_20_PX && x < START_FRET_21_PX){//fret 20
                note = SoundManager.notes.get(20);
            } else if (x >= START_FRET_21_PX && x < START_FRET_22_PX){//fret 21
                note = SoundManager.notes.get(21);
            } else if (x >= START_FRET_22_PX && x < END_FRET_22_PX){//fret 22
                note = SoundManager.notes.get(22);
            }
        }
        return note;
    }
    
    /**
     * Logs each batched history sample of a motion event, with its time and every pointer's id and
     * position, then the current positions.
     */
    void printSamples(MotionEvent ev) {
        final int historySize = ev.getHistorySize();
        final int pointerCount = ev.getPointerCount();
        Log.v(LOG_TAG, "ps historicalSize:" + historySize);
        for (int h = 0; h < historySize; h++) {
          Log.v(LOG_TAG, "ps At historical time:" + ev.getHistoricalEventTime(h));
          for (int p = 0; p < pointerCount; p++) {
        	Log.v(LOG_TAG, "ps pointer pointerId:" + ev.getPointerId(p) + " historicalX:" + ev.getHistoricalX(p, h) +
        			" historicalY:" + ev.getHistoricalY(p, h));
          }
        }
        Log.v(LOG_TAG, "At event time:" + ev.getEventTime());
        for (int p = 0; p < pointerCount; p++) {
      	  Log.v(LOG_TAG, "ps pointer pointerId:" + ev.getPointerId(p) + " X:" + ev.getX(p) +
      			" Y:" + ev.getY(p));
        }
      }

    /**
     * Returns pixels {x, y, width, height} for a highlight over a fret cell. y centres
     * HIGHLIGHT_HEIGHT on the string's middle; x starts FRET_WIDTH left of the fret's start, and
     * width is the gap to the next fret. At density 1, fret 1 on the high E gives x = 274 - (4 +
     * 172) = 98, width 172, y = 28 - 15 = 13 and height 30. A string outside 1 to 6 leaves y and
     * height 0; a fret outside 1 to 22 leaves x and width 0.
     */
    private int[] getHighlightPosition(int fret, int string){
        int x = 0; int y = 0; int width = 0; int height = 0;
        
        if (string == 1){ //high E 1
            // Dividing by DENSITY undoes one of the constant's two density factors, leaving
            // n*DENSITY px: 28 dp at density 1.5 is 42, and minus 22 gives 20.
            y = new Float(MIDDLE_HIGH_E_1_STRING_PX/DENSITY).intValue() - (HIGHLIGHT_HEIGHT/2); 
            height = HIGHLIGHT_HEIGHT;
        } else if (string == 2){ //B_2 string
            y = new Float(MIDDLE_B_2_STRING_PX/DENSITY).intValue() - (HIGHLIGHT_HEIGHT/2); 
            height = HIGHLIGHT_HEIGHT;
        } else if (string == 3){
            y = new Float(MIDDLE_G_3_STRING_PX/DENSITY).intValue() - (HIGHLIGHT_HEIGHT/2); 
            height = HIGHLIGHT_HEIGHT;
        } else if (string == 4){
            y = new Float(MIDDLE_D_4_STRING_PX/DENSITY).intValue() - (HIGHLIGHT_HEIGHT/2); 
            height = HIGHLIGHT_HEIGHT;
        } else if (string == 5){
            y = new Float(MIDDLE_A_5_STRING_PX/DENSITY).intValue() - (HIGHLIGHT_HEIGHT/2); 
            height = HIGHLIGHT_HEIGHT;
        } else if (string == 6){
            y = new Float(MIDDLE_LOW_E_6_STRING_PX/DENSITY).intValue() - (HIGHLIGHT_HEIGHT/2); 
            height = HIGHLIGHT_HEIGHT;
        }

        if (fret == 1){ //fret 1
            // The expression reduces to START_FRET_1_PX/DENSITY - FRET_WIDTH, the fret's start
            // pulled left by the wire width; frets 2 to 21 follow the same pattern.
            x = new Float(START_FRET_2_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_2_PX/DENSITY - START_FRET_1_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_2_PX/DENSITY - START_FRET_1_PX/DENSITY).intValue();
        } else if (fret == 2){
            x = new Float(START_FRET_3_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_3_PX/DENSITY - START_FRET_2_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_3_PX/DENSITY - START_FRET_2_PX/DENSITY).intValue();
        } else if (fret == 3){
            x = new Float(START_FRET_4_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_4_PX/DENSITY - START_FRET_3_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_4_PX/DENSITY - START_FRET_3_PX/DENSITY).intValue();
        } else if (fret == 4){
            x = new Float(START_FRET_5_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_5_PX/DENSITY - START_FRET_4_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_5_PX/DENSITY - START_FRET_4_PX/DENSITY).intValue();
        } else if (fret == 5){
            x = new Float(START_FRET_6_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_6_PX/DENSITY - START_FRET_5_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_6_PX/DENSITY - START_FRET_5_PX/DENSITY).intValue();
        } else if (fret == 6){
            x = new Float(START_FRET_7_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_7_PX/DENSITY - START_FRET_6_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_7_PX/DENSITY - START_FRET_6_PX/DENSITY).intValue();
        } else if (fret == 7){
            x = new Float(START_FRET_8_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_8_PX/DENSITY - START_FRET_7_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_8_PX/DENSITY - START_FRET_7_PX/DENSITY).intValue();
        } else if (fret == 8){
            x = new Float(START_FRET_9_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_9_PX/DENSITY - START_FRET_8_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_9_PX/DENSITY - START_FRET_8_PX/DENSITY).intValue();
        } else if (fret == 9){
            x = new Float(START_FRET_10_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_10_PX/DENSITY - START_FRET_9_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_10_PX/DENSITY - START_FRET_9_PX/DENSITY).intValue();
        } else if (fret == 10){
            x = new Float(START_FRET_11_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_11_PX/DENSITY - START_FRET_10_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_11_PX/DENSITY - START_FRET_10_PX/DENSITY).intValue();
        } else if (fret == 11){
            x = new Float(START_FRET_12_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_12_PX/DENSITY - START_FRET_11_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_12_PX/DENSITY - START_FRET_11_PX/DENSITY).intValue();
        } else if (fret == 12){
            x = new Float(START_FRET_13_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_13_PX/DENSITY - START_FRET_12_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_13_PX/DENSITY - START_FRET_12_PX/DENSITY).intValue();
        } else if (fret == 13){
            x = new Float(START_FRET_14_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_14_PX/DENSITY - START_FRET_13_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_14_PX/DENSITY - START_FRET_13_PX/DENSITY).intValue();
        } else if (fret == 14){
            x = new Float(START_FRET_15_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_15_PX/DENSITY - START_FRET_14_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_15_PX/DENSITY - START_FRET_14_PX/DENSITY).intValue();
        } else if (fret == 15){
            x = new Float(START_FRET_16_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_16_PX/DENSITY - START_FRET_15_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_16_PX/DENSITY - START_FRET_15_PX/DENSITY).intValue();
        } else if (fret == 16){
            x = new Float(START_FRET_17_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_17_PX/DENSITY - START_FRET_16_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_17_PX/DENSITY - START_FRET_16_PX/DENSITY).intValue();
        } else if (fret == 17){
            x = new Float(START_FRET_18_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_18_PX/DENSITY - START_FRET_17_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_18_PX/DENSITY - START_FRET_17_PX/DENSITY).intValue();
        } else if (fret == 18){
            x = new Float(START_FRET_19_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_19_PX/DENSITY - START_FRET_18_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_19_PX/DENSITY - START_FRET_18_PX/DENSITY).intValue();
        } else if (fret == 19){
            x = new Float(START_FRET_20_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_20_PX/DENSITY - START_FRET_19_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_20_PX/DENSITY - START_FRET_19_PX/DENSITY).intValue();
        } else if (fret == 20){
            x = new Float(START_FRET_21_PX/DENSITY - 
                    (FRET_WIDTH+(START_FRET_21_PX/DENSITY - START_FRET_20_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_21_PX/DENSITY - START_FRET_20_PX/DENSITY).intValue();
        } else if (fret == 21){
            x = new Float(START_FRET_22_PX/DENSITY - 
                (FRET_WIDTH+(START_FRET_22_PX/DENSITY - START_FRET_21_PX/DENSITY))).intValue(); 
            width = new Float(START_FRET_22_PX/DENSITY - START_FRET_21_PX/DENSITY).intValue();
        } else if (fret == 22){
            // Fret 22 reduces to START_FRET_22_PX/DENSITY with no wire offset, and its width is 31
            // dp units: 31 px at density 1.
            x = new Float(END_FRET_22_PX/DENSITY - 
                (END_FRET_22_PX/DENSITY - START_FRET_22_PX/DENSITY)).intValue(); 
            width = new Float(END_FRET_22_PX/DENSITY - (START_FRET_22_PX/DENSITY)).intValue();
        }   
        int[] positionDetails = new int[4];
        positionDetails[0] = x; positionDetails[1] = y; positionDetails[2] = width; positionDetails[3] = height;
        return positionDetails;
    }
    
/**
 * An instance field set when the object is built, so it is ready when onCreate passes it to
 * startNewSession.
 */
private final String gaId = "UA-XXXXXXX-X";

/**
 * Builds a highlight view at the note's fret cell without adding it to the layout. It is labelled
 * with the note's tab name, where the other highlights use the scale name.
 */
private CustomDrawableView getCustomDrawableView(Note note){
    
    int[] fretLocation =  note.getFretPosition();
    int fret = fretLocation[0];
    int string = fretLocation[1];  
    
    //highlight the fret string played
    int[] highlightPosition = getHighlightPosition(fret, string);
    int x = highlightPosition[0];
    int y = highlightPosition[1];
    int width = highlightPosition[2];
    int height = highlightPosition[3];     
    return new CustomDrawableView(this, x, y, width, height, note.getTabName(), 
                ScalesManager.JAM_ACTIVITY_RESOURCES);
}

}
