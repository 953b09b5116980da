/*
 * Shows the chosen riff on a scrollable guitar fretboard, plays it note by note with highlights
 * and string animations, and then checks the notes the user enters against what was played. The
 * user enters notes by touching the fretboard or, when the stored way index is 2, through
 * microphone pitch detection with TarsosDSP. onCreate builds the views, the ad banner and the
 * first per-riff preference states. onResume reloads preferences, recomputes every pixel bound in
 * adjustFretboard, reads the tune and resets the note range. playTune runs on a worker thread and
 * appends each note label to expectedNotes, while playNoteByUser and showFrequencyAndNote append
 * the user's labels to actualNotesPlayed; checkTune compares the two and createResultDialog awards
 * stars and credits. Most state is static and shared across the UI, playback, timer and audio
 * threads, and getNote and getHighlightPosition read fret and string bounds that adjustFretboard
 * must have computed first.
 */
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import java.util.Arrays;
import java.util.Collections;
import android.view.MotionEvent;
import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.Glide;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.view.Display;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchProcessor;
import com.soldador.learntomaster.gsajf.ui.utility.AudioUtils;

/**
 * The class turns the static fret and string positions into highlight rectangles, mirrored
 * for left-handed layout.
 */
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
    /**
     * Tag used by the log calls in onCreate and onResume; the other log calls pass the same text
     * as a literal.
     */
    public static final String LOG_TAG = "learntomaster";
    
    /**
     * The riff rating values share the "riff_" + title preference key with the lock states
     * declared below, so one stored int holds either a lock state (0 or 1) or a star rating (2 to
     * 4). NO_STAR and FAVORITE are both 1, so the two readings overlap at that value.
     */
    public static final int BRONZE_STAR            = 2; // Riff star rating
    public static final int SILVER_STAR            = 3; 
    public static final int GOLD_STAR              = 4;
    public static final int NO_STAR                = 1;
    
    /**
     * Lower bound of the 1-based note range; the range dialog, the "first five" and "all" buttons
     * and the from/to steppers never go below it.
     */
    private static final int absoluteMinRangeValue = 1;
    /**
     * Starts at 400 but onResume replaces it with the tune's note count, so it is the upper bound
     * for the range dialog, the "to" stepper and the post-success range widening.
     */
    private static int absoluteMaxRangeValue       = 400;

    /**
     * Lock states for the "riff_" key. LOCKED and NON_FAVORITE are both 0, so a riff seeded as
     * non-favourite reads as locked in playTune and is unlocked by the premium pass in onResume.
     */
    public static final int  LOCKED                       = 0; // Riff states
    public static final int  FAVORITE                     = 1;
    public static final int NON_FAVORITE                   = 0;

    /**
     * Set by createResultDialog and cleared by the dialog buttons, playTune and onDestroy. While
     * it is true, playNoteByUser skips its automatic checks and showFrequencyAndNote ignores
     * detected pitches, so a second result dialog is not stacked on the first.
     */
    private static boolean isResultDialogInView    = false;

    // User must play these many notes correctly, to get these rewards
    public static final int NUMBER_OF_NOTES_FOR_ONE_STAR   = 5;
    /**
     * Compared with noOfNotesPlayed in createResultDialog: at least 5 gives bronze, at least 10
     * silver and at least 50 gold, and a tune played in full also earns gold whatever its length.
     */
    public static final int NUMBER_OF_NOTES_FOR_TWO_STARS  = 10;
    public static final int NUMBER_OF_NOTES_FOR_THREE_STARS= 50;

    //range of notes dialog
    private AlertDialog rangeOfNotesDialog;
    /**
     * These dialog fields are re-inflated each time setRangeOfNotes runs;
     * updateRangeOfNoteDialogValues and the stepper methods write to them, so they are only usable
     * after that dialog has been built once.
     */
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
   * Inclusive 1-based range of tune notes to play. The defaults 1..400 cover the whole tune unless
   * the tune is longer than 400 notes.
   */
    //counter position
    private static int selectedMinRangeSeekBarValue =1;
    private static int selectedMaxRangeSeekBarValue = 400;
    /**
     * Created anew in setRangeOfNotes with bounds absoluteMinRangeValue..absoluteMaxRangeValue;
     * its change callback writes straight into the two static range values.
     */
    private RangeSeekBar<Integer> rangeSeekBar;

    /**
     * Built in setTranspose; the stepper buttons write transposeValue and
     * updateTransposeDialogValue reflects it in transposeValueTextView.
     */
    private AlertDialog transposeAlertDialog;
    private AlertDialog.Builder transposeBuilder;
    private Button transposeCancelButton;
    private Button transposeOKButton;
    private ImageView transposeMinusImageView;
    private ImageView transposePlusImageView;
    private TextView transposeValueTextView;

    //sharedPreferences for credits and unlocked tunes
    private static SharedPreferences sharedPrefs;

    /**
     * Singletons obtained in onCreate. soundManager owns the note table that getNote indexes and
     * does playback, fret choice and transposition for playTune.
     */
    private SoundManager soundManager;
    private HapticManager mHapticManager;
    private ScalesManager scalesManager;
    /**
     * Set from getResources in onCreate and read by most layout arithmetic, including the static
     * helpers reached from other threads.
     */
    public static Resources resources;

    private TuneManager tuneManager;
    /**
     * Static, so it survives recreation of the activity; onCreate only loads it when it is still
     * null or empty. Its order defines tuneNamesIdx and the "riff_" preference keys.
     */
    private static String[] tuneNames;
    /**
     * Index into tuneNames, loaded from "Riff_Titles_Idx" by bringInDefaultPrefs and reset to 0 in
     * onResume when it is beyond the array, for example a stored 12 with only 10 titles.
     */
    private static int tuneNamesIdx;
    private static int groupIdx = 2;
    /**
     * Input mode from "Key_Way_Idx": 2 starts microphone pitch detection on resume.
     * startAudioRecording writes 0 back when detection cannot start at all.
     */
    private static int wayIdx;
    /**
     * Passed to HapticManager.setHapticEffect for each user note. When a haptic call throws, the
     * stored preference is switched to the off value, and this field picks that up on the next
     * bringInDefaultPrefs.
     */
    static public String hapticSetting = "Light";

    //current tune
    private static Tune tune;

    /**
     * Horizontal scroll control for the fretboard; onProgressChanged maps its progress onto a
     * scrollTo offset of fretboardLayout.
     */
    private SeekBar seekBar;

    /**
     * Latest highlight created by playTune, tracked even when highlighting is off so a stop
     * request can remove it.
     */
    private static CustomDrawableView lastTuneHighlightView;
    /**
     * Latest highlight for a note the user entered; the next ACTION_DOWN removes it before a new
     * one is added.
     */
    private static CustomDrawableView userPlayedHighlightView;

    /**
     * Note-counter badge; updateNoteCounter removes the old one and adds a new one on each update.
     */
    private static TextDrawableView textDrawableView;

    /**
     * Inflated once in onCreate and reused by every result dialog. A view can only have one
     * parent, so checkTune detaches it from the previous dialog before showing the next.
     */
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
     * Display density read in onCreate and bringInDefaultPrefs. The fret and string bounds below
     * are multiplied by it before the DIP conversion, and getHighlightPosition divides it back
     * out.
     */
    public static float DENSITY 					=1.0f;
    /**
     * Set at the end of adjustFretboard to the fretboard's 2048 by 500 design size, scaled by the
     * width and height factors and converted to pixels.
     */
    public static int ON_MEASURE_WIDTH;
    public static int ON_MEASURE_HEIGHT;
    /**
     * An 8 dp width scaled by widthFactor, not multiplied by DENSITY, so it stays in the same
     * single-density pixel space that getHighlightPosition uses after its division.
     */
    private static float FRET_WIDTH;
    /**
     * A 60 dp highlight height scaled by heightFactor and truncated to int; getHighlightPosition
     * centres every highlight on a string midline with it.
     */
    private static int HIGHLIGHT_HEIGHT;

    /**
     * Top edges of the horizontal string bands: getNote gives a y in [START_X, START_next) to
     * string X. Each is the design value times heightFactor times DENSITY, converted again as DIP,
     * so with DENSITY 2 and heightFactor 1 the B band starts at 84 × 2 × 2 = 336 px.
     */
    public static float START_LOW_E_6_STRING_PX;
    public static float START_A_5_STRING_PX;
    public static float START_D_4_STRING_PX;
    public static float START_G_3_STRING_PX;
    public static float START_B_2_STRING_PX;
    // pixel bounds of the strings and frets on the fretboard
    public static float START_HIGH_E_1_STRING_PX;

    /**
     * Bottom of the low E band; a touch at or below it matches no string and getNote returns null.
     */
    public static float END_LOW_E_STRING_PX;
    /**
     * String midlines for placing highlights. They carry the same double density scaling as the
     * band edges, and getHighlightPosition divides once by DENSITY to bring them back to view
     * pixels.
     */
    public static float MIDDLE_LOW_E_6_STRING_PX;
    public static float MIDDLE_A_5_STRING_PX;
    public static float MIDDLE_D_4_STRING_PX;
    public static float MIDDLE_G_3_STRING_PX;
    public static float MIDDLE_B_2_STRING_PX;
    public static float MIDDLE_HIGH_E_1_STRING_PX;

    /**
     * Fret boundaries. Right-handed values rise from the nut at 0; left-handed values fall from
     * 2046 design units, which is why getNote uses reversed comparisons for left-handed layouts.
     */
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
    /**
     * Assigned only in the left-handed branches of adjustFretboard and read only by the
     * left-handed branch of getHighlightPosition.
     */
    public static float START_FRET_23_PX;
  /**
   * END_FRET_22_PX and END_FRET_23_PX are read only for fret 22: the first by the right-handed
   * branch, the second by the left-handed branch.
   */
    public static float END_FRET_22_PX;
    public static float END_FRET_23_PX;

    /**
     * Candidate frets returned by scrollToChosenFret when a riff has none of the low notes it
     * checks for, picked by how many notes lie in octaves 5 and above.
     */
    private static int fret_seven = 7;
    private static int fret_twelve = 12;
    private static int fret_fifteen = 15;

    /**
     * Milliseconds for which isBlocking stays true after playTune ends; during that window
     * showFrequencyAndNote drops every detected pitch.
     */
    private static final int defaultBlockTimer     = 1000;
    /**
     * Set on the UI thread when playback ends and cleared by a delayed handler post or onResume;
     * read by showFrequencyAndNote.
     */
    private static boolean isBlocking;

    /**
     * One-based running count shown to the user.
     */
    //to calculate the amount of notes played by the user when testing
    private static int displayedNoteCounter = 1;
    /**
     * Index of the user's next note within expectedNotes; -1 means nothing entered since the last
     * reset. playNoteByUser increments it before comparing, so the first touch compares at index
     * 0.
     */
    private static int counterPlayedNotesByUser = -1;
    /**
     * Number of range notes playTune attempted, counted before each note is looked up;
     * createResultDialog turns it into a star rating.
     */
    private static int noOfNotesPlayed;
    /**
     * Credits read from "Key_Number_Of_Free_Choices" in bringInDefaultPrefs. createResultDialog
     * writes new totals to the preference through a local variable, so this field follows only on
     * the next reload.
     */
    public static int noOfCredits;
    /**
     * Limits for transposeValue, computed by setTranspose from the tune's lowest and highest note
     * positions; incrementTranspose and decrementTranspose stop at them.
     */
    private static int maxPositiveTransposeAmount;
    private static int maxNegativeTransposeAmount;
  /**
   * Semitone offset handed to SoundManager.transposeNote for every note before playback.
   */
    //transpose
    private static int transposeValue = 0;

    /**
     * Playback speed percent: playTune scales each sleep by 100 / speed, so 200 halves every wait
     * and 50 doubles it. A value of 0 would make the factor infinite.
     */
    public static int playAlongSpeed  = 100;
    /**
     * Volume percent, divided by 100 before playSound, so 80 plays at 0.8.
     */
    public static int playAlongVolume  = 100;

    //play/stop button
    private ImageView playStopView;
    //if in play mode or stopping playing
    static public boolean isPlaying = false;
    /**
     * Polled by playTune once per note to end playback early. It is set by the stop button, help,
     * options, pause, stop and destroy, and cleared when the playback thread finishes.
     */
    public static boolean isStopDesired;
    /**
     * Sustain option loaded in bringInDefaultPrefs for other classes to read.
     */
    public static boolean isSustain = true;
    /**
     * Set by setTune before opening the song list, so onPause and onStop leave sound running;
     * bringInDefaultPrefs clears it on the next resume.
     */
    public static boolean isSongListActivityWanted;
    /**
     * Three timers per staccato note fade the sound in three steps. They are cancelled and
     * replaced at every new staccato note, so fades from the previous note cannot land on the new
     * one.
     */
    public static Timer stacattoTimer1;
    public static Timer stacattoTimer2;
    public static Timer stacattoTimer3;

    /**
     * Play/stop icons swapped by handlePlayTuneSelected and by the playback thread when it
     * finishes.
     */
    private static Drawable playingOn;
    private static Drawable playingOff;

    /**
     * Repeat interval in ms for long-pressed steppers, about 20 steps per second.
     */
    private long delayMsecs =  50;
    //is the user incrementing or decrementing the number of notes from/to
    private boolean isFromIncrementing =  false;
    /**
     * Long-press repeat flags. onLongClick sets one and onClick clears it along with its handler
     * callback; only the first set flag in the onClick chain is cleared per click.
     */
    private boolean isFromDecrementing =  false;
    private boolean isToIncrementing   =  false;
    private boolean isToDecrementing   =  false;
    private boolean isTransposeIncrementing   =  false;
    private boolean isTransposeDecrementing   =  false;
    /**
     * Main-thread handler for the repeat runnables. The runnables read this field when they run,
     * so they post through whichever handler onCreate assigned last.
     */
    private Handler mHandler;
    private Runnable isFromIncrementingRunnable;
    private Runnable isFromDecrementingRunnable;
    private Runnable isToIncrementingRunnable;
    private Runnable isToDecrementingRunnable;
    private Runnable isTransposeIncrementingRunnable;
    private Runnable isTransposeDecrementingRunnable;

    private ProgressDialog progressDialog;

    /**
     * Labels of the notes playTune played, each as " label," (for example " E4, G4,"). Comparison
     * relies on actualNotesPlayed using exactly the same format and label choice.
     */
    private StringBuffer expectedNotes = new StringBuffer();
    /**
     * Labels of the user's notes in the same " label," format. Touch input appends every note,
     * while pitch detection appends only correct ones.
     */
    private StringBuffer actualNotesPlayed = new StringBuffer();

    /**
     * The last "Correct" toast, cancelled before the next is shown so quick correct notes do not
     * queue toasts.
     */
    private static Toast correctToast;

    /**
     * Height of the system navigation bar in pixels, or 0 when the resource is absent.
     * onProgressChanged subtracts it from the scrollable length.
     */
    private static int navBarHeightPx;

    /**
     * Highlight options from preferences. playTune draws every note when all-notes is on, or only
     * the first tune note when first-note is on.
     */
    public static boolean isHighlightFirstNoteOn    = false;
    public static boolean isHighlightAllNotesOn     = true;
    public static boolean isShowIncorrectNotesEarly = true;
    public static boolean isSlideBetweenStrings     = true;
    /**
     * Updated by the ad listener: true after a load, false after a failure.
     */
    public static boolean isAdmobGotInventory       = true;

    //Audio Recording
    private static volatile boolean isInPitchDetectionMode;

    /**
     * Label style for notes: 1 sound names, 2 solfège labels, 3 sound names again, and any other
     * value tab names. bringInDefaultPrefs turns a stored 4 into 1.
     */
    public static int noteNamesIdx = 1;

    /**
     * Left inset of the display cutout, set on API 28 and later by the layout listener in onCreate
     * and subtracted in onProgressChanged.
     */
    private static int displayCutoutLengthPx;

    /**
     * Loaded from preferences; it selects the fret image, the fret bounds, the getNote
     * comparisons, the highlight maths and the mirrored scroll progress.
     */
    public static boolean isLeftHanded;

    /**
     * Phone default. Tablets replace it with 1.0 in onCreate.
     */
    // scale factors applied to the fretboard design dimensions
    private static float widthFactor = 0.67f;

    /**
     * Tablets set 0.75 in onCreate, then bringInDefaultPrefs replaces it, from a preference on
     * tablets and from the free screen height on phones.
     */
    private static float heightFactor = 0.56f;

    /**
     * Banner created in onCreate, loaded only for non-premium users and destroyed in onDestroy.
     */
    private AdView admobAdView;

    /**
     * The first 10 titles in tuneNames are seeded as FAVORITE on the first run and the rest as
     * NON_FAVORITE.
     */
    public int noOfEligibleRiffs = 10;

    /**
     * Last note sounded by touch; isOnSameStringAndLowerFret compares new second-finger touches
     * with it.
     */
    private Note lastPlayedUserNote = null;
    /**
     * Time of the last handled single-finger move, for the 16 ms throttle in onTouch.
     */
    private long mLastTouchTime = 0L;
    private boolean wasAMultitouchAndSecondPointerUp = false;
    private boolean wasMultitouchOnSameString = false;
    /**
     * Fret chosen by scrollToChosenFret; playTune and showFrequencyAndNote pass it to SoundManager
     * to pick fret positions. 0 makes playTune use getClosestNoteForScale.
     */
    private int chosenFret = 7;
    /**
     * String number to the note currently sounding on that string from touch input. New touches
     * play only if they sit above it, and lifts fall back to another held note on the string.
     */
    private Map<Integer, Note> currentNotesForStrings = new HashMap<>();
    /**
     * Pointer id to the note under that finger; the fallback search on lift scans it.
     */
    private Map<Integer, Note> activeTouches = new HashMap<>();
    /**
     * Pointer id to the last fret played under that finger; ACTION_MOVE plays a new note only when
     * the fret changes.
     */
    private Map<Integer, Integer> lastFretsForTouches = new HashMap<>();

    // Receives detected pitches from the microphone and shows the matching note
    PitchDetectionHandler handler = new PitchDetectionHandler()
    {
        @Override
        public void handlePitch(PitchDetectionResult result, AudioEvent event)
        {
            // Runs on the audio thread of the dispatcher. Buffers still processed after
            // stopAudioRecordingBGThread cleared the flag are dropped here.
            if (!isInPitchDetectionMode)
            {
                return;
            }

            // Only use confident pitch readings
            if (result.getPitch() > 0.05 && result.getProbability() >= 0.9)
            {
                final double pitch = result.getPitch();
                // Frequency is rounded to whole Hz before the table lookup, so 110.4 Hz is looked
                // up as 110.
                final Note userPlayedNote = PitchMapping.getNoteFromFrequency((int) Math.round(pitch));
                if (userPlayedNote != null)
                {
                    // showFrequencyAndNote adds and removes views and shows toasts, so it must run
                    // on the UI thread rather than the audio thread.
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

        // Both window requests come before setContentView, which Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.riffs);

        // Manager singletons are fetched before any view setup because later steps such as tune
        // loading and touch handling read them.
        soundManager = SoundManager.getInstance(this, false);
        mHapticManager = HapticManager.getInstance(this);
        scalesManager = ScalesManager.getInstance(this);

        resources = getResources();

        tuneManager = TuneManager.getInstance(this);

        // The array is static, so a recreated activity keeps the list already loaded and skips
        // this lookup.
        if(tuneNames==null || tuneNames.length==0)
            tuneNames = tuneManager.populateTuneNamesIdx(BRONZE_STAR);

        fretboardLayout = (RelativeLayout)RiffsActivity.this.findViewById(R.id.fretboard_layout);

        guitarFretboard = (ImageView)findViewById(R.id.guitar_fretboard);
        // Only the fretboard image forwards touches here; onTouch ignores events from anything
        // that is not an ImageView.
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
        View checkView = findViewById(R.id.check_view);
        checkView.setOnClickListener(this);
        View noteCountView = findViewById(R.id.note_count_view);
        noteCountView.setOnClickListener(this);
        View transpose = findViewById(R.id.transpose_view);
        transpose.setOnClickListener(this);
        View options = findViewById(R.id.options_view);
        options.setOnClickListener(this);

        seekBar = (SeekBar)findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DENSITY  = metrics.density;

        // getIdentifier returns 0 when the platform has no such dimension, and then navBarHeightPx
        // keeps its previous value, 0 on first use.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            navBarHeightPx = resources.getDimensionPixelSize(resourceId);
        }
        Log.v(LOG_TAG, "navBarHeightPx:"+navBarHeightPx);

        // Get the panel notch size for newer Android versions (>= P API 28)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // Window insets are only known once the view is attached and laid out, so the cutout
            // is read on each layout change rather than here.
            fretboardLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() // wait for views to get filled
            {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    DisplayCutout displayCutout = fretboardLayout.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) // null if no notch in panel
                    {
                        // Only the left inset is kept; onProgressChanged treats it as extra width
                        // that reduces how far the fretboard can scroll.
                        displayCutoutLengthPx = displayCutout.getSafeInsetLeft();
                    }
                    Log.v(LOG_TAG, "displayCutoutLengthPx:"+displayCutoutLengthPx);
                }
            });
        }

	    seekBar =(SeekBar)findViewById(R.id.seek_bar);
	    seekBar.setOnSeekBarChangeListener(this);
	    Drawable seekBarThumb = ContextCompat.getDrawable(this, R.drawable.thumb2);

	    // Alpha 128 of 255 makes the thumb about half transparent over the fretboard preview.
	    seekBarThumb.setAlpha(128);
	    seekBar.setThumb(seekBarThumb);
	    // Temporary position; scrollToChosenFret sets the real progress once a tune is known.
	    seekBar.setProgress(55);

	    // Tablets use the full design width, and height 0.75 until bringInDefaultPrefs replaces it
	    // from preferences.
	    if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet)
	    {
		      widthFactor = 1.0f;
		      heightFactor = 0.75f;
	    }

	    // Create Google Ad and set to width and height according to device size
	    admobAdView = new com.google.android.gms.ads.AdView(this);
	    // Height in dp for the ad area; converted to pixels below after the device branch picks
	    // it.
	    float heightPixel = 50.0f; // 50dp is ad banner size for non tablets
	    // Ten-inch tablets get a leaderboard banner 90 dp high and a larger header pushed 740 dp
	    // to the right and 20 dp down.
	    if (MenuActivity.isTenInchTablet) // Adjust ad height accordingly
	    {
		      widthFactor = 1.0f;
		      heightFactor = 0.75f;
		      heightPixel = 90.0f;
		      // Every branch sets the unit id and size before loadAd, which the Mobile Ads SDK
		      // requires.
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

	    // Wrap-content parameters for the banner inside ad_layout; the container's own height is
	    // set from heightPixel below.
	    RelativeLayout.LayoutParams bottomcenter = new RelativeLayout.LayoutParams(
	    RelativeLayout.LayoutParams.WRAP_CONTENT,
	    RelativeLayout.LayoutParams.WRAP_CONTENT);
	    bottomcenter.addRule(RelativeLayout.ALIGN_LEFT);

	    RelativeLayout adLayout = (RelativeLayout)this.findViewById(R.id.ad_layout);
	    adLayout.addView(admobAdView, bottomcenter);
	    // The container is sized to the banner, for example 50 dp at density 2 gives 100 px.
	    adLayout.getLayoutParams().height = (int)heightPixel;

	    // Premium users get no ad request. Their header is repositioned instead and, on phones,
	    // the ad strip shrinks to 25 dp.
	    if(!MenuActivity.isPremiumVersion)
	    {
		      // Google ads request
		      loadGoogleAds();
	    }
	    else
	    {
		      int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                                 50.0f,
		                                                 resources.getDisplayMetrics());
		      int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		  									(MenuActivity.isTenInchTablet) ?
		                                                20.0f :
		                                                2.0f,
		                                                resources.getDisplayMetrics());
		      headerText.setPadding(left, top, headerText.getPaddingRight(),
		                            headerText.getPaddingBottom());

		      // Shrink the ad area on phones only
		      if(!MenuActivity.isTenInchTablet && !MenuActivity.isSevenInchTablet)
		      {
		                // Phones only: the 25 dp strip matches the 25 dp that bringInDefaultPrefs
		                // subtracts for premium phones when it sizes the fretboard.
		                heightPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                                       25.0f,
		                                                        resources.getDisplayMetrics());
						adLayout.getLayoutParams().height = (int)heightPixel;
		      }
	    }
            
	    LayoutInflater layoutInflater = LayoutInflater.from(this);
	    // Inflated with no parent so it can be attached to each result dialog in turn.
	    resultDialogView = layoutInflater.inflate(R.layout.result_dialog_riffs, null);
            
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Force the screen to NOT go into sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	// Uses the package name plus "_preferences", the same file that PreferenceManager's
    	// default preferences use, so values set on the settings screens are read here.
    	sharedPrefs = getApplicationContext().
    			getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",
    			                     Context.MODE_PRIVATE);

        // Bring in set preferences
        bringInDefaultPrefs();

        // Save the initial state of each riff the first time
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        // Seeding runs off the UI thread because commit writes to disk synchronously; the editor
        // was obtained beforehand on the UI thread.
        new Thread()
        {
            public void run()
            {
            	for(int i = 0; i< tuneNames.length; i++)
            	{
            		// Each riff's state lives under "riff_" plus its title, so renaming a title in
            		// tuneNames starts that riff from its seeded state again.
            		String key = "riff_" + tuneNames[i];

            		// The default only matters for a missing key, and the put below happens only
            		// then, so existing states and star ratings are kept. On a first run titles 0
            		// to 9 get 1 and the rest 0.
            		int initialState = (i < noOfEligibleRiffs) ?
    								   sharedPrefs.getInt(key, FAVORITE) : // First pass, free
    								   sharedPrefs.getInt(key, NON_FAVORITE); // First pass, locked

            		if(!sharedPrefs.contains(key)) // Only set when the preference does not exist yet
            		{
            			editor.putInt(key, initialState);
            		}
            	}

            	// One commit for the whole batch instead of one per key.
            	editor.commit();
            }
        }.start();

        playStopView = (ImageView)findViewById(R.id.play_tune_view);
        playingOn = ContextCompat.getDrawable(this, R.drawable.play_stop_playing);
        playingOff = ContextCompat.getDrawable(this, R.drawable.play_stop);

        // Handler bound to the UI thread; the repeat runnables below call dialog update methods
        // that touch views.
        mHandler = new Handler();
        // Each run applies one step and reposts itself after delayMsecs, so a long press keeps
        // stepping until onClick removes the callback.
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

        // A second handler replaces the first. The runnables above look up mHandler only when they
        // run, so they also use this one.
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

        // Preferences are reloaded first because adjustFretboard, the index check and the tune
        // lookup all depend on values they set.
        super.onResume();

        // Bring back saved preferences
        bringInDefaultPrefs();

        // Must run before any touch or highlight, since it computes the static fret and string
        // pixel bounds those use.
        adjustFretboard();

        // Clamps an index that no longer fits, for example after the title list got shorter.
        if(tuneNamesIdx >= tuneNames.length)
        {
        	tuneNamesIdx = 0;
        }

        // Set Song name correctly based on song chosen in menu
        String songName = tuneNames[tuneNamesIdx];
        headerText.setText(songName);
        groupIdx = MenuActivity.defaultGroupIdx;
        // The returned map is keyed from 1, so the tune index is shifted by one for the lookup.
        Map<?, ?> riffs = tuneManager.getTunesFromSelectedGroup(BRONZE_STAR);

        Integer noteIdx = (Integer) riffs.get(tuneNamesIdx + 1); // Starts counting at 1

        // tune is static and shared with onWindowFocusChanged, setTranspose and updateNoteCounter,
        // which assume it was loaded here.
        tune = tuneManager.readXml(noteIdx);

        // Every resume resets the range to the whole tune: a 37-note riff gives 1..37, dropping
        // any narrower range chosen before.
        absoluteMaxRangeValue = tune.getNotes().size();
        selectedMaxRangeSeekBarValue = absoluteMaxRangeValue;
        selectedMinRangeSeekBarValue = absoluteMinRangeValue;

    	// Fresh buffers so a comparison never mixes notes from before the pause.
    	expectedNotes = new StringBuffer();
    	actualNotesPlayed = new StringBuffer();

    	// Unlock all locked riffs for premium users
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        // On a background thread, premium users turn every 0 state into FAVORITE. A missing key
        // also reads as LOCKED here, so it is written as FAVORITE too.
        new Thread()
        {
            public void run()
            {
            	for(int i = 0; i< tuneNames.length; i++)
            	{
            		String key = "riff_" + tuneNames[i];

            		int currentState = sharedPrefs.getInt(key, LOCKED);

            		if(currentState == LOCKED && MenuActivity.isPremiumVersion)
            		{
            			editor.putInt(key, FAVORITE);
            		}
            	}

            	editor.commit();
            }
        }.start();

        // Clearing the detection flag lets the startAudioRecording call below pass its early
        // return even if an older session set it.
        isBlocking = false;
        isInPitchDetectionMode = false;

        // startAudioRecording waits another 2000 ms itself, so detection begins about four seconds
        // after resume.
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

  private void loadGoogleAds() {

    // Registers a fixed list of device ids as test devices, so ad requests from those devices
    // return test ads.
    List<String> testDeviceIds = new ArrayList<>();
    testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
    testDeviceIds.add("7B80C4BD54FECC7D557AF7E7D59C7DFB");
    testDeviceIds.add("C40EF9D10F04435A35585E6FCAEC824C");
    testDeviceIds.add("871E0B156D16CF51D9F85F0C8B2A2DAA");
    testDeviceIds.add("61475F6B97DA9C728DA495F6018B27DD");
    testDeviceIds.add("F69150B91058113558CCFC0093B60CF8");
    RequestConfiguration configuration =
        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
    MobileAds.setRequestConfiguration(configuration);

    // Empty network extras passed to the AdMob adapter with the request.
    Bundle extras = new Bundle();
    AdRequest  admobadRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();

    // The listener is attached right after loadAd on the same thread.
    if (admobAdView != null) {
      admobAdView.loadAd(admobadRequest);
      // -------------------------------- ADMOB LISTENER
      admobAdView.setAdListener(new AdListener() {
        public void onAdLoaded() {
          Log.v("learntomaster", "Admob onAdLoaded called");
          isAdmobGotInventory = true;
          Random r = new Random();
          // nextInt(1001) gives 0..1000, so the fade-in takes 1000 to 2000 ms.
          int delay = r.nextInt(1001) + 1000;
          admobAdView.setAlpha(0f);
          admobAdView.animate().alpha(1.0f).setDuration(delay).setListener(null);
        }

        // Only the inventory flag changes; the banner stays in place, empty.
        public void onAdFailedToLoad(LoadAdError errorCode) {
          Log.v("learntomaster", "Admob onFailedToReceiveAd called ErrorCode:" + errorCode.toString());
          isAdmobGotInventory = false;
        }

        public void onAdOpened() {
          Log.v("learntomaster", "Admob onAdOpened called");
        }

        public void onAdClosed() {
          Log.v("learntomaster", "Admob onAdClosed called");
        }

        public void onAdLeftApplication() {
          Log.v("learntomaster", "Admob onAdLeftApplication called");
        }
      });
    }
  }

  /**
   * Hides the status and navigation bars; the sticky flag lets a swipe show them briefly before
   * they hide again.
   */
  public void setImmersiveStickyMode() {
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  /**
   * Re-runs fret selection and scrolling on every focus change so the view matches the current
   * range; it reads the static tune that onResume loaded.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    Log.v("learntomaster", "onWindowFocusChanged called");

    List<Note> allNotes = tune.getNotes();
    final List<Note> fConstrainedNotes = new ArrayList<Note>();
    // Keeps tune indices selectedMin-1 to selectedMax-1, so a range of 3..5 keeps the notes at
    // indices 2, 3 and 4.
    for (int i = 0; i < allNotes.size() && i < selectedMaxRangeSeekBarValue; i++) {
      if (i >= selectedMinRangeSeekBarValue - 1) {
        fConstrainedNotes.add(allNotes.get(i));
      }
    }

    // Already on the UI thread here, so runOnUiThread runs the block immediately.
    this.runOnUiThread(new Runnable() {
      public void run() {
        chosenFret = scrollToChosenFret(fConstrainedNotes);
      }
    });

    // Immersive mode is restored whenever focus returns, since dialogs and other windows can bring
    // the bars back.
    if (hasFocus) {
      setImmersiveStickyMode();
    }
  }

  /**
   * Resets the playback flags and loads every setting this screen depends on. It runs in onCreate
   * and in each onResume, so settings changed elsewhere apply on return.
   */
  private void bringInDefaultPrefs() {

    isPlaying = false;
    isStopDesired = false;
    isSongListActivityWanted = false;
    // Volume and speed are stored as strings, so a stored value that is not a number would throw
    // here.
    playAlongVolume = Integer.parseInt(sharedPrefs.getString("Key_Play_Along_Volume",
        MenuActivity.defaultVolume));
    playAlongSpeed = Integer.parseInt(sharedPrefs.getString("Key_Play_Along_Speed",
        MenuActivity.defaultSpeed));
    isHighlightFirstNoteOn = sharedPrefs.getBoolean("Key_Highlight_First_Note",
        MenuActivity.defaultHighlightFirstNote);
    isHighlightAllNotesOn = sharedPrefs.getBoolean("Key_Highlight_All_Notes",
        MenuActivity.defaultHighlightAllNotes);
    SoundManager.guitarType = sharedPrefs.getString("Key_Guitar_Sound", MenuActivity.defaultGuitar);
    // The stored width replaces the phone or tablet default set in onCreate.
    widthFactor = Float.parseFloat(sharedPrefs.getString("Key_Fretboard_Width",
        MenuActivity.defaultFretboardWidth));

    isLeftHanded = sharedPrefs.getBoolean("Key_Left_Handed", MenuActivity.defaultLeftHanded);

    // Loaded into the field here; createResultDialog updates the preference itself.
    noOfCredits = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits);
    tuneNamesIdx = sharedPrefs.getInt("Riff_Titles_Idx", MenuActivity.defaultRiffTitlesIdx);

    isSlideBetweenStrings =
        sharedPrefs.getBoolean("Key_Slide_Between_Strings", MenuActivity.defaultIsSlideBetweenStrings);
    hapticSetting = sharedPrefs.getString("Key_Haptic_Feedback", MenuActivity.defaultHapticFeedback);
    isSustain = sharedPrefs.getBoolean("Key_Sustain", MenuActivity.defaultIsSustain);
    noteNamesIdx = sharedPrefs.getInt("Key_Note_Names_Idx", MenuActivity.defaultNoteNamesIdx);
    // Style 4 is shown here as note names, style 1.
    if (noteNamesIdx == 4) {
      noteNamesIdx = 1; // Index 4 falls back to note names here
    }

    // The way index has no shared default and falls back to 0, which does not start pitch
    // detection.
    wayIdx = sharedPrefs.getInt("Key_Way_Idx", 0);
    isShowIncorrectNotesEarly =
        sharedPrefs.getBoolean("Key_Show_Incorrect_Notes_Early", MenuActivity.defaultShowIncorrectNotesEarly);

    // The landscape lock is written into a static of MenuActivity so other screens see the same
    // value.
    MenuActivity.isLockLandscape =
        sharedPrefs.getBoolean("Key_Lock_Landscape", MenuActivity.defaultIsLockLandscape);

    if (MenuActivity.isLockLandscape) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    // Tablets take the stored height factor; phones compute it below from the free screen height.
    if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet) {
      heightFactor = Float.parseFloat(sharedPrefs.getString("Key_Fretboard_Height",
          MenuActivity.defaultFretboardHeight));
    } else { // Set phones default heightFactor
      // Free height is the screen height minus the 50 dp ad, a 1 dp border, the 32 dp header and a
      // 1 dp spacer. At density 2 and 1080 px that is 1080 - 168 = 912 px, against a 1000 px
      // image, so heightFactor is 0.912.
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

      DENSITY = displayMetrics.density;

      int screenHeight = displayMetrics.heightPixels;
      float adHeightPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	  50,
	  resources.getDisplayMetrics());
      float adBorderPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	  1,
	  resources.getDisplayMetrics());
      
      // height of header 32
      float appHeaderPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	  32,
	  resources.getDisplayMetrics());
      
      // one pixel for the spacer
      float spacerPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	  1,
	  resources.getDisplayMetrics());
      
      // Premium phones have the smaller 25 dp ad strip set in onCreate, so less height is reserved
      // for it.
      if (MenuActivity.isPremiumVersion && !MenuActivity.isTenInchTablet && !MenuActivity.isSevenInchTablet) {
	adHeightPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	    25,
	    resources.getDisplayMetrics());      
      }

      float totalNonFretboardPixels = adHeightPixels + adBorderPixels + appHeaderPixels + spacerPixels;
      float heightForFretboardPixels = screenHeight - totalNonFretboardPixels;
      float fretboardImageHeightPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	  500, //base height of fretboard image
	  resources.getDisplayMetrics());	     
      // Capped at 1.0 so the fretboard never grows past its design height on tall screens; there
      // is no lower cap.
      heightFactor = heightForFretboardPixels / fretboardImageHeightPixels;
      if (heightFactor > 1.0f) {
	heightFactor = 1.0f;
      }
     
      Log.v("learntomaster", 
	  "adHeightPixels:" + adHeightPixels + 
	  " adBorderPixels:" + adBorderPixels + 
	  " appHeaderPixels:" + appHeaderPixels +
	  " spacerPixels:" + spacerPixels +
	  " totalNonFretboardPixels:" + totalNonFretboardPixels +
	  " fretboardImageHeightPixels:" + fretboardImageHeightPixels +
	  " heightForFretboardPixels:" + heightForFretboardPixels +
	  " heightFactor:" + heightFactor);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is rebuilt each time it opens, so items from an earlier inflation are not
    // duplicated.
    menu.clear();
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.play_game_menu, menu);

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    // Any item is reported as handled, including ones that match neither id.
    if (item.getItemId() == R.id.options) {
      showOptions();
    } else if (item.getItemId() == R.id.help) {
      showHelp();
    }
    return true;
  }

  private void showPremium() {
    // Changes the index in memory only; unlike setTuneNamesIdx it does not write
    // "Riff_Titles_Idx".
    tuneNamesIdx = 0;
    if (tuneNames.length > 0) {
      String tuneTitle = tuneNames[0];
      headerText.setText(tuneTitle); // Switch to the first tune
    }
    // Analytics events are logged only when the shared Firebase Analytics instance exists.
    if (SplashScreenActivity.mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString("origin", "RiffsActivity");
      SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
    }
    Intent intent = new Intent(RiffsActivity.this, ShopActivity.class);
    startActivity(intent);
  }

  /**
   * Runs on the worker thread from handlePlayTuneSelected and sleeps for each note's duration, so
   * it must never run on the UI thread. UI changes are posted with runOnUiThread.
   */
  private void playTune() {
    Log.v("learntomaster", "playTune called");
    // Starts a new attempt: clears the dialog flag, counters and both label buffers so the next
    // comparison uses only this run.
    isResultDialogInView = false;
    noOfNotesPlayed = 0;
    counterPlayedNotesByUser = -1;
    expectedNotes = new StringBuffer();
    actualNotesPlayed = new StringBuffer();


    // The riff's state is stored under "riff_" plus the title. On the free version a locked riff
    // opens the shop and nothing is played.
    int riffState = sharedPrefs.getInt("riff_" + tuneNames[tuneNamesIdx], LOCKED);
    // On the free version a locked riff opens the shop on the UI thread and plays nothing; premium
    // users play any riff.
    if (!MenuActivity.isPremiumVersion && riffState == LOCKED) {
      (this).runOnUiThread(new Runnable() {
        public void run() {
          showPremium();
        }
      });
      return;
    }
    // Zero delay, so the last user highlight is removed right away before playback starts.
    sendUnhighlight(userPlayedHighlightView, 0);

    if (SplashScreenActivity.mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString("playTune", tune.getTitle());
      SplashScreenActivity.mFirebaseAnalytics.logEvent("RiffsActivity", bundle);
    }
    
    // Each note is passed through transposeNote with the current offset; the stored tune notes are
    // what setTranspose measures.
    List<Note>notesBeforeTransposing = tune.getNotes();
    List<Note>notes  = new ArrayList<>();
    for(Note note: notesBeforeTransposing){
      notes.add(soundManager.transposeNote(note, transposeValue));
    }

    // The constrained list is only used to choose the fret; the loop below applies the same range
    // to the full list itself.
    final List<Note>fConstrainedNotes = new ArrayList<>();
    for(int i = 0; i < notes.size() && i < selectedMaxRangeSeekBarValue; i++){
      if(i >= selectedMinRangeSeekBarValue - 1){
        fConstrainedNotes.add(notes.get(i));
      }
    }

    // The notes below are placed from chosenFret, so this thread waits until the UI thread has
    // chosen it.
    final CountDownLatch fretChosen = new CountDownLatch(1);
    this.runOnUiThread(new Runnable() {
      public void run() {
        chosenFret = scrollToChosenFret(fConstrainedNotes);
        fretChosen.countDown();
      }
    });
    // If the wait is interrupted, playback continues with whatever chosenFret already held.
    try {
      fretChosen.await();
    } catch (InterruptedException e) {
      // Do nothing
    }

    CustomDrawableView firstNoteHighlightView = null;
    int noteNumber = 0;
    // noteNumber is the 1-based position in the whole tune. A range of 3..5 in an 8-note tune
    // plays notes 3, 4 and 5, and the loop ends at the shorter of the tune length and the range
    // end.
    for (noteNumber = 1;
         noteNumber <= notes.size() && noteNumber <= selectedMaxRangeSeekBarValue;
         noteNumber++) {
      if(noteNumber >= selectedMinRangeSeekBarValue) {
        // Checked once per note, so a stop request takes effect after at most one note's sleep.
        if (isStopDesired) {
          sendUnhighlight(lastTuneHighlightView, 0);
          break;
        }
        // Counted before the note lookup below, so a note that cannot be placed still counts
        // toward the star rating.
        noOfNotesPlayed++;
        Note note = notes.get(noteNumber - 1);
        int duration = note.getDurationMS(); // Play the duration of the sound
        Note playedNote = null;
        // Fret 0, chosen when the riff holds E2 or F2, uses the scale-based lookup instead of the
        // nearest-position one.
        if (chosenFret != 0) {
          playedNote = soundManager.getClosestNote(chosenFret, note.getSoundName(),
              duration, note.isStacatto());
        } else {
          playedNote = soundManager.getClosestNoteForScale(chosenFret, note.getSoundName(),
              duration, note.isStacatto());
        }

        // A note with no fret position is logged and skipped; it gets no highlight, no sound and
        // no entry in expectedNotes.
        if (playedNote == null) {
          if (SplashScreenActivity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("playTune", "Closest note is null");
            SplashScreenActivity.mFirebaseAnalytics.logEvent("DefensiveHandling", bundle);
          }

          continue;
        }
        // Fret positions are {fret, string}, with string 1 the high E and 6 the low E.
        int[] chosenFretPosition = playedNote.getFretPosition();
        int fretX = chosenFretPosition[0];
        int fretY = chosenFretPosition[1];

        final Note fPlayedNote = playedNote;
        String soundName = playedNote.getSoundName();
        duration = playedNote.getDurationMS();
        // Returns {left, top, width, height}; the width and height slots feed the view's size
        // arguments directly.
        int[] pos = getHighlightPosition(fretX, fretY);

        int left = pos[0];
        int top = pos[1];
        int width = pos[2];
        int height = pos[3];

        final CustomDrawableView customDrawableView;
        // The label style must match the one playNoteByUser uses, since the two buffers are
        // compared as text.
        if (noteNamesIdx == 1) { // Note names
          customDrawableView =
              new CustomDrawableView(this, left, top, width, height, playedNote.getSoundName(),
                  3, heightFactor, this.isLeftHanded);
        } else if (noteNamesIdx == 2) { // Solfege
          customDrawableView =
              new CustomDrawableView(this, left, top, width, height,
                  scalesManager.getSolfegeLabel(playedNote.getSoundName(), "C", soundManager, "Major"),
                  3, heightFactor, this.isLeftHanded);
        } else if (noteNamesIdx == 3) {
          customDrawableView =
              new CustomDrawableView(this, left, top, width, height,
                  playedNote.getSoundName(), 3, heightFactor, this.isLeftHanded);
        } else { // TabNames
          customDrawableView =
              new CustomDrawableView(this, left, top, width, height, playedNote.getTabName(),
                  3, heightFactor, this.isLeftHanded);
        }
        // Kept even when the view is never added, so a stop request always has the latest
        // highlight to remove.
        lastTuneHighlightView = customDrawableView;

        // noteNumber counts from the start of the tune, so with a range starting above 1 the
        // first-note option never highlights anything.
        if (isHighlightAllNotesOn || (isHighlightFirstNoteOn && noteNumber == 1)) {
          if (isHighlightFirstNoteOn && noteNumber == 1) {
            firstNoteHighlightView = customDrawableView;
          }

          (this).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              fretboardLayout.addView(customDrawableView);
            }
          });
        }

        // The third argument is passed as true on every call from this file.
        soundManager.playSound(fPlayedNote, playAlongVolume / (float) 100, true);

        // Staccato fades run 0.7 at once, 0.5 after 200 ms and 0.3 after 400 ms. Each Timer runs
        // its own background thread.
        if (fPlayedNote != null && fPlayedNote.isStacatto()) {
          if (stacattoTimer1 != null) {
            stacattoTimer1.cancel();
          }
          if (stacattoTimer2 != null) {
            stacattoTimer2.cancel();
          }
          if (stacattoTimer3 != null) {
            stacattoTimer3.cancel();
          }
          stacattoTimer1 = new Timer();
          stacattoTimer1.schedule(new TimerTask() {
            @Override
            public void run() {
              soundManager.stacattoFade(0.7f);
            }
          }, 0);
          stacattoTimer2 = new Timer();
          stacattoTimer2.schedule(new TimerTask() {
            @Override
            public void run() {
              soundManager.stacattoFade(0.5f);
            }
          }, 200);
          stacattoTimer3 = new Timer();
          stacattoTimer3.schedule(new TimerTask() {
            @Override
            public void run() {
              soundManager.stacattoFade(0.3f);
            }
          }, 400);
        }

        (this).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Plucks the string image that carries the played note.
            ImageView imageView = getImageViewFromNote(fPlayedNote);
            RiffsActivity.this.scaleWithOpacityView(imageView);
          }
        });

        // Uses the same label style as the highlight, so expectedNotes reads like the labels the
        // user saw.
        if (noteNamesIdx == 1) {
          expectedNotes.append(" " + fPlayedNote.getSoundName() + ",");
        } else if (noteNamesIdx == 2) {
          expectedNotes.append(
              " " + scalesManager.getSolfegeLabel(fPlayedNote.getSoundName(), "C", soundManager, "Major") + ",");
        } else if (noteNamesIdx == 3) {
          expectedNotes.append(" " + fPlayedNote.getSoundName() + ",");
        } else { // TabNames
          expectedNotes.append(" " + fPlayedNote.getTabName() + ",");
        }

        // Shows the note's position in the whole tune, not within the selected range.
        updateNoteCounter(noteNumber);
        try {
          // Sleep most of duration of note
          float highlightSleepMs = playedNote.getDurationMS() * 0.80f * (100 / (float) playAlongSpeed);
          Thread.sleep((long) highlightSleepMs);
        } catch (InterruptedException e) {
          // Do nothing
        }

        // The highlight is removed before the gap, so consecutive notes on the same spot still
        // blink.
        if (isHighlightAllNotesOn || (isHighlightFirstNoteOn && noteNumber == 1)) {
          (this).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              fretboardLayout.removeView(customDrawableView);
            }
          });
        }

        try {
          // Sleep small amount of time between each note
          float gapSleepMs = playedNote.getDurationMS() * 0.2f * (100 / (float) playAlongSpeed);
          Thread.sleep((long) gapSleepMs);
        } catch (InterruptedException e) {
          fretboardLayout.removeView(customDrawableView);
        }
      }
    }

    // Once playback ends, the first-note highlight is shown again for three seconds as a cue for
    // where to start.
    if (isHighlightFirstNoteOn && fretboardLayout != null && firstNoteHighlightView != null) {
      final CustomDrawableView finalFirstNoteHighlightView = firstNoteHighlightView;
      // A separate thread, because sendUnhighlight sleeps for the full three seconds.
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          (RiffsActivity.this).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              fretboardLayout.addView(finalFirstNoteHighlightView);
            }
          });

          // Sleeps 3000 ms on this thread, then posts the removal to the UI thread.
          sendUnhighlight(finalFirstNoteHighlightView, 3000);
        }
      });
      thread.start();
    }

    (this).runOnUiThread(new Runnable() {
      public void run() {
        // Runs on the UI thread so the handler it creates is bound to the main looper; detected
        // pitches are then ignored for defaultBlockTimer ms.
        isBlocking = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          public void run() {
            isBlocking = false;
          }
        }, defaultBlockTimer);
      }
    });
  }


    /**
     * Picks a fret from the riff's lowest notes, or, without them, from the share of high-octave
     * notes, then scrolls the fretboard to match. It reads the last character groups of sound
     * names such as "A#2" and returns the fret number.
     */
    private int scrollToChosenFret(List<Note> tuneNotes) {
        boolean hasE2 = false;
        boolean hasF2 = false;
        boolean hasFSharp2 = false;
        boolean hasG2 = false;
        boolean hasGSharp2 = false;
        boolean hasA2 = false;
        boolean hasASharp2 = false;
        // Counts are floats so the proportion below divides without integer truncation.
        float totalNoOfNotes = 0;
        float noOfNotesAt2or3 = 0;
        float noOfNotesAt4 = 0;
        float noOfNotesAt5or6 = 0;

        for (Note thisNote : tuneNotes) {
            totalNoOfNotes++;
            String theSoundName = thisNote.getSoundName();
            // Any name containing 2 or 3 counts as low, any containing 4 as middle, and everything
            // else, including names with 5, 6 or no digit, as high.
            if (theSoundName.contains("2") || theSoundName.contains("3")) {
                noOfNotesAt2or3++;
            } else if (theSoundName.contains("4")) {
                noOfNotesAt4++;
            } else {
                noOfNotesAt5or6++;
            }

            if (theSoundName.equals("E2")) {
                hasE2 = true;
                // E2 ends the scan at once; the counts are then incomplete, but they are only read
                // on the branch where E2 is absent.
                break;
            } else if (theSoundName.equals("F2")) {
                hasF2 = true;
            } else if (theSoundName.equals("F#2")) {
                hasFSharp2 = true;
            } else if (theSoundName.equals("G2")) {
                hasG2 = true;
            } else if (theSoundName.equals("G#2")) {
                hasGSharp2 = true;
            } else if (theSoundName.equals("A2")) {
                hasA2 = true;
            } else if (theSoundName.equals("A#2")) {
                hasASharp2 = true;
            }
        }
        // Default for the case below where none of the checked low notes appear.
        int returnFret = fret_seven;
        int progress = 50;

        // The first matching low note wins in this order, so a riff with both F#2 and A2 gets fret
        // 2 and progress 0.
        if (!hasE2 && !hasF2) {
            if (hasFSharp2) {
                returnFret = 2;
                progress = 0;
            } else if (hasG2) {
                returnFret = 3;
                progress = 15;
            } else if (hasGSharp2) {
                returnFret = 4;
                progress = 20;
            } else if (hasA2) {
                returnFret = 5;
                progress = 25;
            } else if (hasASharp2) {
                returnFret = 6;
                progress = 30;
            } else {
                // With 10 notes of which 6 are high, 0.6 exceeds 0.53 and gives fret 15 at
                // progress 96; 4 of 10 gives fret 12. An empty list divides 0 by 0, every
                // comparison with NaN fails, and fret 7 is chosen.
                double noOfNotesAt5or6Proportion = noOfNotesAt5or6 / totalNoOfNotes;

                if (noOfNotesAt5or6Proportion > 0.53) {
                    returnFret = fret_fifteen;
                    progress = 96;

                } else if (noOfNotesAt5or6Proportion > 0.37) {
                    returnFret = fret_twelve;
                    progress = 84;

                } else {
                    returnFret = fret_seven;
                    progress = 50;
                }
            }
        } else {
            // E2 or F2 present: open-position fret 0 and the fretboard scrolled fully to the nut
            // side.
            progress = 0;
            returnFret = 0;
        }

        Log.v("learntomaster", "scrollToChosenFret progress:" + progress + " returnFret:" + returnFret + " totalNoOfNotes:" + totalNoOfNotes + "noOfNotesAt2Or3:" + noOfNotesAt2or3 + "noOfNotesAt4:" + noOfNotesAt4 + "noOfNotesAt5or6:" + noOfNotesAt5or6);

        final int finalProgress;
        // Left-handed fretboards run the other way, so the progress is mirrored: 84 becomes 16.
        if (isLeftHanded) {
            finalProgress = 100 - progress;
        } else {
            finalProgress = progress;
        }
        // Posted because callers can be off the UI thread; playTune itself calls this from the UI
        // thread through its latch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(finalProgress);
                // Calls the handler directly so the fretboard scroll follows the new value in the
                // same step.
                onProgressChanged(seekBar, finalProgress, false);
            }
        });

        // The value returned is the fret, not the seek bar progress.
        return returnFret;
    }

    private void checkTune() {
        if (expectedNotes != null) {
            // Nothing to compare yet, so it only shows a toast; expectedNotes is never null after
            // field initialisation.
            if (expectedNotes.length() == 0) {
                Toast.makeText(RiffsActivity.this, "No notes have been played yet!", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Drops the trailing comma so " E4, G4," becomes " E4, G4". The buffers change in place,
        // so every call trims one more character from each.
        if (expectedNotes.length() > 1) {
            expectedNotes.delete(expectedNotes.length() - 1, expectedNotes.length());
        }

        if (actualNotesPlayed.length() > 1) {
            actualNotesPlayed.delete(actualNotesPlayed.length() - 1, actualNotesPlayed.length());
        }
        //validate expected result against actual played notes
        if (expectedNotes.toString().equals(actualNotesPlayed.toString())) {
            // Both branches show the same reused view; only the dialog content and colour differ.
            AlertDialog resultDialog = createResultDialog(true);
            // A dialog shown while the activity is finishing would fail to attach to its window.
            if(!isFinishing()){

                // The reused view may still belong to the previous dialog, and a view with a
                // parent cannot be added again.
                if (RiffsActivity.resultDialogView.getParent() != null) {
                    ((ViewGroup) resultDialogView.getParent()).removeView(resultDialogView);
                }

                resultDialog.show();
                resultDialog.getWindow().setBackgroundDrawable(MenuActivity.getRoundedBackgroundShape());
                // Width is 90% of the screen, for example 1728 px on a 1920 px screen.
                int newWidth = (int) (resources.getDisplayMetrics().widthPixels*0.90f);
                resultDialog.getWindow().setLayout(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            AlertDialog resultDialog = createResultDialog(false);
            if(!isFinishing()){
                if (RiffsActivity.resultDialogView.getParent() != null) {
                    ((ViewGroup) resultDialogView.getParent()).removeView(resultDialogView);
                }
                resultDialog.show();
                resultDialog.getWindow().setBackgroundDrawable(MenuActivity.getRoundedBackgroundShape());
                int newWidth = (int) (resources.getDisplayMetrics().widthPixels*0.90f);
                resultDialog.getWindow().setLayout(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Builds a fresh range dialog each time, with the from/to steppers, a two-thumb range bar and
     * shortcut buttons; every change writes straight to the static range values used by the next
     * playback.
     */
    private void setRangeOfNotes() {
        Log.v("learntomaster", "setRangeOfNotes called");
        View view = View.inflate(this, R.layout.range_of_notes_dialog, null);

        rangeFromTextView = (TextView) view.findViewById(R.id.from_note);
        rangeToTextView = (TextView) view.findViewById(R.id.to_note);
        plusButtonFrom = (ImageView) view.findViewById(R.id.plus_button_from);
        plusButtonTo = (ImageView) view.findViewById(R.id.plus_button_to);
        minusButtonFrom = (ImageView) view.findViewById(R.id.minus_button_from);
        minusButtonTo = (ImageView) view.findViewById(R.id.minus_button_to);
        // Each stepper takes both a click for a single step and a long press to start repeating.
        plusButtonFrom.setOnClickListener(this);
        plusButtonFrom.setOnLongClickListener(this);
        plusButtonTo.setOnClickListener(this);
        plusButtonTo.setOnLongClickListener(this);
        minusButtonFrom.setOnClickListener(this);
        minusButtonFrom.setOnLongClickListener(this);
        minusButtonTo.setOnClickListener(this);
        minusButtonTo.setOnLongClickListener(this);

        rangeOKButton = (Button) view.findViewById(R.id.range_ok_button);
        rangeOneToFiveButton = (Button) view.findViewById(R.id.range_first_five_button);
        rangeAllButton = (Button) view.findViewById(R.id.range_all_button);
        rangeOKButton.setOnClickListener(this);
        rangeOneToFiveButton.setOnClickListener(this);
        rangeAllButton.setOnClickListener(this);

        // Bar width 250 dp converted to pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, resources.getDisplayMetrics());
        // Range bounds are the whole tune, since onResume set the maximum to the tune's note
        // count.
        rangeSeekBar = new RangeSeekBar<Integer>(absoluteMinRangeValue, absoluteMaxRangeValue, this);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);

        // Sets the text fields and thumbs from the current range before the dialog is shown.
        updateRangeOfNoteDialogValues();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // These margins are raw pixels, not dp, so their visual size changes with density.
        params.setMargins(40, -10, 40, -10);


        rangeSeekBar.setLayoutParams(params);
        // Reports changes during a drag, so the from/to labels follow the thumbs live.
        rangeSeekBar.setNotifyWhileDragging(true);
        LinearLayout lLine = (LinearLayout) view.findViewById(R.id.rangeLine);
        lLine.addView(rangeSeekBar);

        rangeSeekBarBuilder = new AlertDialog.Builder(this);
        rangeSeekBarBuilder.setView(view);
        rangeOfNotesDialog = rangeSeekBarBuilder.create();
        if(!isFinishing()){
            rangeOfNotesDialog.show();
        }
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        // The bar is created with Integer bounds, so these casts always receive Integer values.
        selectedMinRangeSeekBarValue = (Integer) minValue;
        selectedMaxRangeSeekBarValue = (Integer) maxValue;

        rangeFromTextView.setText(getIntWithPrefix(selectedMinRangeSeekBarValue));
        rangeToTextView.setText(getIntWithPrefix(selectedMaxRangeSeekBarValue));
    }

    /**
     * Measures how far the tune can move up or down, then shows a dialog for the semitone offset
     * applied in playTune.
     */
    private void setTranspose() {
        Log.v("learntomaster", "setTranspose called");

        int maxNotePosInTune = 0;
        // 30 + 16 is treated as the highest note position; starting the minimum there lets any
        // real position replace it.
        int minNotePosInTune = 30 + 16;

        List<Note> tuneNotes = RiffsActivity.tune.getNotes();
        for (Note note : tuneNotes) {
            // The positions come from the untransposed tune notes, so the limits hold no matter
            // what offset is set now.
            int thisNotePos = soundManager.getNotePosition(note);
            if (thisNotePos > maxNotePosInTune) {
                maxNotePosInTune = thisNotePos;
            }
            if (thisNotePos < minNotePosInTune) {
                minNotePosInTune = thisNotePos;
            }
        }
        // Positions 10 to 30 give limits +16 and -10. An empty tune leaves max 0 and min 46,
        // giving +46 and -46.
        maxPositiveTransposeAmount = (30 + 16) - maxNotePosInTune;
        maxNegativeTransposeAmount = 0 - minNotePosInTune;

        Log.v("learntomaster", "setTranspose minNotePosInTune:" + minNotePosInTune + " maxNotePosInTune:" + maxNotePosInTune + " maxNegativeTransposeAmount:" + maxNegativeTransposeAmount + " maxPositiveTransposeAmount:+" + maxPositiveTransposeAmount);


        View view = View.inflate(this, R.layout.transpose_dialog, null);

        transposeValueTextView = (TextView) view.findViewById(R.id.transpose_value);
        transposePlusImageView = (ImageView) view.findViewById(R.id.transpose_plus_button);
        transposeMinusImageView = (ImageView) view.findViewById(R.id.transpose_minus_button);
        transposePlusImageView.setOnClickListener(this);
        transposePlusImageView.setOnLongClickListener(this);
        transposeMinusImageView.setOnClickListener(this);
        transposeMinusImageView.setOnLongClickListener(this);

        transposeOKButton = (Button) view.findViewById(R.id.transpose_ok_button);
        transposeCancelButton = (Button) view.findViewById(R.id.transpose_cancel_button);
        transposeOKButton.setOnClickListener(this);
        transposeCancelButton.setOnClickListener(this);

        transposeBuilder = new AlertDialog.Builder(this);
        transposeBuilder.setView(view);
        // The label is filled before the dialog appears, so it shows the offset kept from earlier.
        updateTransposeDialogValue();
        transposeAlertDialog = transposeBuilder.create();
        if(!isFinishing()){
            transposeAlertDialog.show();
        }
    }

    private String getIntWithPrefix(int number) {
        String returnString = "";
        // Left-pads to three characters so the range labels line up: 7 becomes "  7", 42 becomes "
        // 42" and 123 stays "123". Negative numbers also get two spaces.
        if (number >= 100) {
            returnString = returnString + number;
        } else if (number >= 10) {
            returnString = returnString + " " + number;
        } else {
            returnString = returnString + "  " + number;
        }

        return returnString;
    }

    private void setTune() {
        // A new tune starts untransposed.
        transposeValue = 0;
        // Tells onPause and onStop to leave sound running while the song list is open.
        isSongListActivityWanted = true;
        Intent tuneActivityIntent = new Intent(RiffsActivity.this, SoloSongListActivity.class);
        startActivity(tuneActivityIntent);
    }

    private void showHelp() {
        // Ends the playback loop at its next note before leaving the screen.
        isStopDesired = true;
        Intent helpIntent = new Intent(RiffsActivity.this, RiffsHelpActivity.class);
        startActivity(helpIntent);
    }

    private void showOptions() {
        isStopDesired = true;
        Intent optionsIntent = new Intent(RiffsActivity.this, SettingsActivity.class);
        startActivity(optionsIntent);
    }

    /**
     * Records and sounds a note the user touched, highlights it for three seconds and, unless a
     * result dialog is up, calls checkTune once the entry differs, the whole attempt matches or
     * the user has played too many notes.
     */
    private void playNoteByUser(final Note note, final float pressureFactor, final boolean playOn) {

        // The displayed number is shown before the increment, so the first touch shows the range
        // start set by handlePlayTuneSelected.
        updateNoteCounter(displayedNoteCounter);
        displayedNoteCounter++;
        // The label style must match the one playTune wrote to expectedNotes, or correct notes
        // would compare unequal.
        if (note != null) {
            if (noteNamesIdx == 1) {
                actualNotesPlayed.append(" " + note.getSoundName() + ",");
            } else if (noteNamesIdx == 2) {
                actualNotesPlayed.append(" " + scalesManager.getSolfegeLabel(note.getSoundName(), "C", soundManager, "Major") + ",");
            } else if (noteNamesIdx == 3) {
                actualNotesPlayed.append(" " + note.getSoundName() + ",");
            } else {
                actualNotesPlayed.append(" " + note.getTabName() + ",");
            }
        }

        // Sound starts on a worker thread; the pluck animation and haptics are posted back to the
        // UI thread.
        Thread soundThread = new Thread() {
            @Override
            public void run() {


                if (note != null) {


                    soundManager.playSound(note, pressureFactor, playOn);

                    lastPlayedUserNote = note;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView noteImageView = getImageViewFromNote(note);
                            scaleWithOpacityView(noteImageView);

                            try {

                                // Sets the effect for this note, then plays it.
                                HapticManager.setHapticEffect(hapticSetting, note);

                                mHapticManager.playHapticEffect();

                            } catch (Exception e) {
                                Log.e("learntomaster", "Exception playing haptic: " + e.getMessage());

                                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Exception", e.getMessage());
                                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Haptic", bundle);
                                }
                                // After a haptic failure the stored setting is switched off, so
                                // haptics stay off from the next reload of preferences.
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putString("Key_Haptic_Feedback", MenuActivity.offHapticFeedback);
                                editor.apply();
                            }
                        }
                    });
                }
            }
        };
        soundThread.start();

        // Advances even for a null note, keeping the index in step with displayedNoteCounter.
        counterPlayedNotesByUser++;
        if (note != null) {
            int[] notePosition = note.getFretPosition();

            // onTouch runs on the UI thread, so the highlight can be added directly here.
            final int[] noteHighlightPosition = getHighlightPosition(notePosition[0], notePosition[1]);
            int noteX = noteHighlightPosition[0];
            int noteY = noteHighlightPosition[1];
            int noteRight = noteHighlightPosition[2];
            int noteBottom = noteHighlightPosition[3];
            if (noteNamesIdx == 1) {
                userPlayedHighlightView = new CustomDrawableView(this, noteX, noteY, noteRight, noteBottom, note.getSoundName(), 3, heightFactor, isLeftHanded);
            } else if (noteNamesIdx == 2) {
                userPlayedHighlightView = new CustomDrawableView(this, noteX, noteY, noteRight, noteBottom, scalesManager.getSolfegeLabel(note.getSoundName(), "C", soundManager, "Major"), 3, heightFactor, isLeftHanded);
            } else if (noteNamesIdx == 3) {
                userPlayedHighlightView = new CustomDrawableView(this, noteX, noteY, noteRight, noteBottom, note.getSoundName(), 3, heightFactor, isLeftHanded);
            } else {
                userPlayedHighlightView = new CustomDrawableView(this, noteX, noteY, noteRight, noteBottom, note.getTabName(), 3, heightFactor, isLeftHanded);
            }
            final CustomDrawableView tobeUnhighlightedView = userPlayedHighlightView;
            fretboardLayout.addView(tobeUnhighlightedView);
            // The removal waits three seconds on its own thread, since sendUnhighlight sleeps.
            Thread unhighlightThread = new Thread() {
                @Override
                public void run() {
                    sendUnhighlight(tobeUnhighlightedView, 3000);
                }
            };
            unhighlightThread.start();
        }

        // While a result dialog is showing, notes are still recorded but not judged.
        if (!isResultDialogInView) {

            if (expectedNotes != null && expectedNotes.length() != 0) {
                // Compares the entries at the current index: expected " E4, G4, A4," against
                // actual " E4, F4," at index 1 gives " G4" and " F4", so checkTune reports early,
                // but only when early reporting is on.
                if(!getNoteFromStringBuffer(expectedNotes, counterPlayedNotesByUser).equals(getNoteFromStringBuffer(actualNotesPlayed, counterPlayedNotesByUser))&&isShowIncorrectNotesEarly){
                    checkTune();
                } else if(expectedNotes.toString().equals(actualNotesPlayed.toString())){
                    checkTune();
                }else if(actualNotesPlayed.length()>expectedNotes.length()&&isShowIncorrectNotesEarly){
                    checkTune();
                }
            }
        }
    }

    /**
     * Sleeps on the calling thread for delay ms and then posts the removal, so callers pass 0 or
     * call it from a worker thread. A null view is allowed and nothing is removed.
     */
    public void sendUnhighlight(final CustomDrawableView tobeUnhighlightedView, long delay) {

        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tobeUnhighlightedView != null) {
                    fretboardLayout.removeView(tobeUnhighlightedView);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        //if a button was pressed stop increment range of notes
        if (isFromIncrementing) {
            // Any click first ends a running repeat, including the click delivered when a
            // long-pressed stepper is released.
            mHandler.removeCallbacks(isFromIncrementingRunnable);
            isFromIncrementing = false;
        } else if (isFromDecrementing) {
            mHandler.removeCallbacks(isFromDecrementingRunnable);
            isFromDecrementing = false;
        } else if (isToIncrementing) {
            mHandler.removeCallbacks(isToIncrementingRunnable);
            isToIncrementing = false;
        } else if (isToDecrementing) {
            mHandler.removeCallbacks(isToDecrementingRunnable);
            isToDecrementing = false;
        } else if (isTransposeIncrementing) {
            mHandler.removeCallbacks(isTransposeIncrementingRunnable);
            isTransposeIncrementing = false;
        } else if (isTransposeDecrementing) {
            mHandler.removeCallbacks(isTransposeDecrementingRunnable);
            isTransposeDecrementing = false;
        }

        //back arrow goes back
        if (view.getId() == R.id.back_arrow_view) {
            onBackPressed();
        } else if (view.getId() == R.id.choose_tune_view) {
            setTune();
        }
        //if playStopView is pressed change state, if playing then stop, if not playing then play
        else if (view.getId() == R.id.play_tune_view) {
            handlePlayTuneSelected();
        } else if (view.getId() == R.id.check_view) {
            checkTune();
        } else if (view.getId() == R.id.note_count_view) {
            setRangeOfNotes();
        } else if (view.getId() == R.id.transpose_view) {
            setTranspose();
        } else if (view.getId() == R.id.options_view) {
            showOptions();
        } else if (view.getId() == R.id.plus_button_from) {
            incrementFromNoteCount();
        } else if (view.getId() == R.id.minus_button_from) {
            decrementFromNoteCount();
        } else if (view.getId() == R.id.plus_button_to) {
            incrementToNoteCount();
        } else if (view.getId() == R.id.minus_button_to) {
            decrementToNoteCount();
        } else if (view.getId() == R.id.range_ok_button) {
            // OK only closes; every change made in the dialog is already stored.
            rangeOfNotesDialog.dismiss();
        } else if (view.getId() == R.id.range_first_five_button) {
            // The "first five" shortcut sets the end to 5 whatever the tune length; playback loops
            // stop at the last note anyway.
            selectedMinRangeSeekBarValue = absoluteMinRangeValue;
            selectedMaxRangeSeekBarValue = 5;
            updateRangeOfNoteDialogValues();
            rangeOfNotesDialog.dismiss();
        } else if (view.getId() == R.id.range_all_button) {
            selectedMinRangeSeekBarValue = absoluteMinRangeValue;
            selectedMaxRangeSeekBarValue = absoluteMaxRangeValue;
            updateRangeOfNoteDialogValues();
            rangeOfNotesDialog.dismiss();
        } else if (view.getId() == R.id.transpose_ok_button) {
            transposeAlertDialog.dismiss();
            // Transposing is for premium only: on the free version a non-zero offset is reset to 0
            // and the shop opens instead.
            if (!MenuActivity.isPremiumVersion) {
                if (transposeValue != 0) {
                    transposeValue = 0;
                    updateTransposeDialogValue();
                    //launch shop to get premium version
                    //do some analytics
                    if (SplashScreenActivity.mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("origin", "Transpose");
                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                    }
                    startActivity(new Intent(RiffsActivity.this, ShopActivity.class));
                }
            }
        } else if (view.getId() == R.id.transpose_cancel_button) {
            // Cancel drops any offset chosen in the dialog.
            transposeValue = 0;
            updateTransposeDialogValue();
            transposeAlertDialog.dismiss();
        } else if (view.getId() == R.id.transpose_plus_button) {
            incrementTranspose();
        } else if (view.getId() == R.id.transpose_minus_button) {
            decrementTranspose();
        }
    }

    private void handlePlayTuneSelected() {
        // The displayed counter restarts at the range start for each press, whether playing or
        // stopping.
        displayedNoteCounter = selectedMinRangeSeekBarValue;
        // The same button toggles. While playing, it asks the loop to stop and silences the sound
        // at once.
        if (isPlaying) {
            //try to stop playing
            isStopDesired = true;
            if (soundManager != null) {
                soundManager.stopSounds();
            }
        } else {
            //try to start playing
            isPlaying = true;
            // The stop icon shows while the worker thread plays; the thread restores the play icon
            // itself when playTune returns.
            playStopView.setImageDrawable(playingOn);
            // create the thread for the player
            Thread t = new Thread() {
                public void run() {
                    // Blocks this worker until the tune ends, a stop is requested or a locked riff
                    // opens the shop.
                    playTune();

                    //once finished playing, set isPlaying false
                    isPlaying = false;
                    isStopDesired = false;
                    //reset play button back to original look
                    runOnUiThread(new Runnable() {
                        public void run() {
                            playStopView.setImageDrawable(playingOff);
                        }
                    });
                }
            };
            t.start();
        }
    }

    /**
     * Starts the repeat for a stepper that is held down and marks which one runs so onClick can
     * stop it.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.plus_button_from) {
            //repeat increment count using handler
            mHandler.post(isFromIncrementingRunnable);
            isFromIncrementing = true;
        } else if (view.getId() == R.id.minus_button_from) {
            //repeat decrement count using handler
            mHandler.post(isFromDecrementingRunnable);
            isFromDecrementing = true;
        } else if (view.getId() == R.id.plus_button_to) {
            //repeat increment count using handler
            mHandler.post(isToIncrementingRunnable);
            isToIncrementing = true;
        } else if (view.getId() == R.id.minus_button_to) {
            //repeat decrement count using handler
            mHandler.post(isToDecrementingRunnable);
            isToDecrementing = true;
        } else if (view.getId() == R.id.transpose_plus_button) {
            //repeat increment count using handler
            mHandler.post(isTransposeIncrementingRunnable);
            isTransposeIncrementing = true;
        } else if (view.getId() == R.id.transpose_minus_button) {
            //repeat decrement count using handler
            mHandler.post(isTransposeDecrementingRunnable);
            isTransposeDecrementing = true;
        }
        // Returning false leaves the long press unconsumed, so the release still delivers onClick,
        // which stops the repeat and applies one more step.
        return false;
    }

    private void incrementFromNoteCount() {
        // The start never passes the end: with 5..5 it stays at 5.
        if (selectedMinRangeSeekBarValue < absoluteMinRangeValue || selectedMinRangeSeekBarValue >= selectedMaxRangeSeekBarValue) {
            return;
        }
        selectedMinRangeSeekBarValue++;

        updateRangeOfNoteDialogValues();
    }

    private void decrementFromNoteCount() {
        // The start stops at 1 and never moves down while it is above the end.
        if (selectedMinRangeSeekBarValue <= absoluteMinRangeValue || selectedMinRangeSeekBarValue > selectedMaxRangeSeekBarValue) {
            return;
        }
        selectedMinRangeSeekBarValue--;

        updateRangeOfNoteDialogValues();

    }

    private void incrementToNoteCount() {
        // The end stops at the tune length.
        if (selectedMaxRangeSeekBarValue >= absoluteMaxRangeValue || selectedMaxRangeSeekBarValue < selectedMinRangeSeekBarValue) {
            return;
        }
        selectedMaxRangeSeekBarValue++;

        updateRangeOfNoteDialogValues();
    }

    private void decrementToNoteCount() {
        // The guard tests the start against the end, so the end only falls while the start is
        // below it: 3..4 becomes 3..3 and then stops.
        if (selectedMinRangeSeekBarValue < absoluteMinRangeValue || selectedMinRangeSeekBarValue >= selectedMaxRangeSeekBarValue) {
            return;
        }
        selectedMaxRangeSeekBarValue--;
        updateRangeOfNoteDialogValues();
    }

    /**
     * Updates both labels and both bar thumbs from the static values, so changes from steppers and
     * shortcut buttons show on the bar.
     */
    private void updateRangeOfNoteDialogValues() {
        rangeFromTextView.setText(getIntWithPrefix(selectedMinRangeSeekBarValue));
        rangeSeekBar.setSelectedMinValue(selectedMinRangeSeekBarValue);
        rangeToTextView.setText(getIntWithPrefix(selectedMaxRangeSeekBarValue));
        rangeSeekBar.setSelectedMaxValue(selectedMaxRangeSeekBarValue);
    }

    private void incrementTranspose() {
        // Stops at the upper limit setTranspose computed.
        if (transposeValue >= maxPositiveTransposeAmount) {
            return;
        }
        transposeValue++;
        updateTransposeDialogValue();
    }

    private void decrementTranspose() {
        if (transposeValue <= maxNegativeTransposeAmount) {
            return;
        }
        transposeValue--;
        updateTransposeDialogValue();
    }

    /**
     * Positive values get an explicit sign, so the label reads "+3", "0" or "-2".
     */
    private void updateTransposeDialogValue() {
        if (transposeValue > 0) {
            transposeValueTextView.setText("+" + transposeValue);
        } else {
            transposeValueTextView.setText("" + transposeValue);
        }
    }

    /**
     * Replaces the note-counter badge with one showing noteCounter near the right edge of the
     * visible part of the fretboard; it may be called from any thread because the work is posted
     * to the UI thread.
     */
    private void updateNoteCounter(final int noteCounter) {
        tune.getTitle();

        runOnUiThread(new Runnable() {
            public void run() {
                //remove old textDrawableView if it exists
                if (textDrawableView != null) {
                    fretboardLayout.removeView(textDrawableView);
                }

                int screenwidth = resources.getDisplayMetrics().widthPixels;
                int layoutWidth = fretboardLayout.getWidth();
                int maxProgress = seekBar.getMax();
                int progress = seekBar.getProgress();

                // The badge follows the scroll. Screen 2000 px, layout 4000 px and progress 50 of
                // 100 give an offset of 1000.
                float ratio = (progress * 1.0f) / maxProgress;
                float indicatorFloatPosition = ratio * (layoutWidth - screenwidth);

                // The badge is square, a tenth of the screen width, and sits a tenth of the
                // fretboard height from the top. With an 800 px high layout in the example above,
                // x = 1000 + 2000 - 200 - 80 = 2720.
                int size = (int) (screenwidth * 0.1);
                int height = (int) (fretboardLayout.getHeight() * 0.1);

                //create the view
                textDrawableView = new TextDrawableView(RiffsActivity.this, (int) (indicatorFloatPosition + screenwidth - size - height), height, size, size, "" + noteCounter);

                //add view
                fretboardLayout.addView(textDrawableView);

            }
        });
    }

    /**
     * Fills the reused result view with green success or red failure text and the two note lists
     * with wrong notes in red; on success it plays a sound, upgrades the stored star rating and
     * adds credits for free users, then widens the range for the next try.
     */
    private AlertDialog createResultDialog(boolean isSuccess) {
        LinearLayout dialogLayout;
        String title;
        String instructions = "";
        // Set before anything else so notes arriving while the dialog is built are not judged
        // again.
        isResultDialogInView = true;

        //create dialog for correct or wrong notes
        dialogLayout = (LinearLayout) resultDialogView.findViewById(R.id.dialog_layout);
        final TextView instructionsView = (TextView) resultDialogView.findViewById(R.id.instructionsText);

        if (isSuccess == true) {
            //background
            dialogLayout.setBackgroundColor(0xFFA5FFC9);
            //set title
            title = getString(R.string.correct);

            //play happy tune
            final Handler handler = new Handler();
            // Posted to the handler, so the sound starts from the main looper after this method
            // returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A new player per success, released in its completion listener.
                    MediaPlayer correctPlayer = MediaPlayer.create(RiffsActivity.this, R.raw.correct);
                    // Released once played, so each success frees its player.
                    correctPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    correctPlayer.start();
                }
            }, 0);

            // Reads the same key that stores lock states; those values 0 and 1 are below
            // BRONZE_STAR, so the first star always counts as an improvement.
            int currentNumberOfStars = sharedPrefs.getInt("riff_" + tuneNames[tuneNamesIdx], 0);
            if (noOfNotesPlayed >= NUMBER_OF_NOTES_FOR_ONE_STAR) {
                String improvedText = " You've improved.";
                String starsText = "";

                // Gold needs 50 notes or a playback of exactly the tune's length, so a 12-note
                // riff played in full earns gold.
                if (noOfNotesPlayed >= NUMBER_OF_NOTES_FOR_THREE_STARS || noOfNotesPlayed == absoluteMaxRangeValue) {
                    starsText = " 3 stars for outstanding playing.";
                    //record new best
                    if (currentNumberOfStars < GOLD_STAR) {
                        // Ratings are only raised. Repeating an earned rating writes nothing, adds
                        // no credits and drops the "improved" text.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("riff_" + tuneNames[tuneNamesIdx], GOLD_STAR);
                        editor.apply();

                        //firebase
                        if (SplashScreenActivity.mFirebaseAnalytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Stars_Awarded_3", tuneNames[tuneNamesIdx]);
                            SplashScreenActivity.mFirebaseAnalytics.logEvent("RiffsActivity", bundle);
                        }
                        if (MenuActivity.isPremiumVersion == false) {
                            // Credits are read fresh from preferences and written back, so a gold
                            // upgrade adds 5 to the stored total.
                            int noOfCredits = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits) + 5;
                            editor = sharedPrefs.edit();
                            editor.putInt("Key_Number_Of_Free_Choices", noOfCredits);
                            editor.apply();
                            starsText = " 3 stars for outstanding playing. Earned 5 credits.";
                        }
                    } else {
                        improvedText = "";
                    }
                } else if (noOfNotesPlayed >= NUMBER_OF_NOTES_FOR_TWO_STARS) {
                    starsText = " 2 stars for excellent playing.";
                    //record new best
                    if (currentNumberOfStars < SILVER_STAR) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("riff_" + tuneNames[tuneNamesIdx], SILVER_STAR);
                        editor.apply();
                        //firebase
                        if (SplashScreenActivity.mFirebaseAnalytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Stars_Awarded_2", tuneNames[tuneNamesIdx]);
                            SplashScreenActivity.mFirebaseAnalytics.logEvent("RiffsActivity", bundle);
                        }
                        // The silver upgrade replaces the "improved" text with its own praise.
                        improvedText = " You're an accomplished player.";
                        if (MenuActivity.isPremiumVersion == false) {
                            int noOfCredits = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits) + 3;
                            editor = sharedPrefs.edit();
                            editor.putInt("Key_Number_Of_Free_Choices", noOfCredits);
                            editor.apply();
                            starsText = " 2 stars for excellent playing. Earned 3 Credits.";
                        }
                    } else {
                        improvedText = "";
                    }
                } else if (noOfNotesPlayed >= NUMBER_OF_NOTES_FOR_ONE_STAR) {
                    //record new best
                    if (currentNumberOfStars < BRONZE_STAR) {
                        // A bronze upgrade adds 1 credit for free users; the star text is set
                        // either way.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("riff_" + tuneNames[tuneNamesIdx], BRONZE_STAR);
                        editor.apply();
                        if (MenuActivity.isPremiumVersion == false) {
                            int noOfCredits = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits) + 1;
                            editor = sharedPrefs.edit();
                            editor.putInt("Key_Number_Of_Free_Choices", noOfCredits);
                            editor.apply();
                            starsText = " 1 star for great playing. Earned 1 Credit.";
                        } else {
                            starsText = " 1 star for great playing.";
                        }
                        //firebase
                        if (SplashScreenActivity.mFirebaseAnalytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Stars_Awarded_1", tuneNames[tuneNamesIdx]);
                            SplashScreenActivity.mFirebaseAnalytics.logEvent("RiffsActivity", bundle);
                        }
                    } else {
                        improvedText = "";
                        starsText = " 1 star for great playing.";
                    }
                }

                // For example "Congratulations. You've improved. 3 stars for outstanding playing.
                // Earned 5 credits."
                instructions = "Congratulations." + improvedText + starsText;

            } else {
                // Fewer than 5 notes earns no star, only encouragement.
                instructions = "Well done. Try it with more notes to unlock the next riff and win stars.";
            }

            //in range mode increment 'to' upto 5 times
            for (int i = 0; i < 5; i++) {
                // After success the end of the range moves up by at most five notes, capped at the
                // tune length: an end of 10 in a 12-note tune becomes 12.
                if (selectedMaxRangeSeekBarValue < absoluteMaxRangeValue) {
                    selectedMaxRangeSeekBarValue++;
                } else {
                    break;
                }
            }

        } else {
            //background
            dialogLayout.setBackgroundColor(0xFFE08A81);
            //set title
            title = getString(R.string.wrong);
            //set instructions
            instructions = "Unlucky. Press 'Play Riff' and try again.";
        }

        //show values in dialog
        instructionsView.setText(instructions);

        final TextView shouldPlayView = (TextView) resultDialogView.findViewById(R.id.shouldPlayText);
        final TextView actuallyPlayedView = (TextView) resultDialogView.findViewById(R.id.actuallyPlayedText);

        // Both texts include the buffers as they stand; checkTune has already trimmed their
        // trailing commas.
        String expectedText = "Should play:" + expectedNotes.toString();
        String actualText = " You played:" + actualNotesPlayed.toString();

        SpannableStringBuilder expectedSpannable = new SpannableStringBuilder(expectedText);
        SpannableStringBuilder actualSpannable = new SpannableStringBuilder(actualText);

        // Extract notes
        List<String> expectedNotesList = extractNotes(expectedNotes);
        // Both lists are split from the same buffers, so their indices line up with compareNotes.
        List<String> actualNotesList = extractNotes(actualNotesPlayed);

        // Find mismatches
        List<Integer> mismatchIndices = compareNotes(expectedNotesList, actualNotesList);

        //find each played note in the text and colour the wrong ones
        int startSearchFrom = 12;
        // startSearchFrom begins at 12, the length of " You played:", so note matches never fall
        // inside the label. Each match moves the search past the note and its ", ".
        for (int i = 0; i < actualNotesList.size(); i++) {
            String note = actualNotesList.get(i);
            int startIndex = actualText.indexOf(note, startSearchFrom);
            if (startIndex != -1) {
                int endIndex = startIndex + note.length();
                startSearchFrom = endIndex + 2;
                // Only wrong notes are coloured; an expected note that was never played has no
                // text in this string to colour.
                if (mismatchIndices.contains(i)) {
                    actualSpannable.setSpan(
                            new ForegroundColorSpan(0xFFD32F2F),
                            startIndex, endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        shouldPlayView.setText(expectedSpannable);
        actuallyPlayedView.setText(actualSpannable);

        //build the dialog view
        AlertDialog.Builder builder = new AlertDialog.Builder(RiffsActivity.this, R.style.MyAlertDialogStyle);
        // The dialog is built around the shared view, which is why checkTune detaches it before
        // each new dialog.
        final AlertDialog resultDialog = builder.setTitle(title).setView(resultDialogView).create();

        //create the dialog buttons
        resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Play Riff", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                //reset note counters and dismiss the dialog
                isResultDialogInView = false;
                // Play Riff clears the attempt and immediately starts the riff again.
                noOfNotesPlayed = 0;
                counterPlayedNotesByUser = -1;
                expectedNotes = new StringBuffer();
                actualNotesPlayed = new StringBuffer();
                resultDialog.dismiss();
                //start player again
                handlePlayTuneSelected();
            }
        });

        resultDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //reset note counters and dismiss dialog
                isResultDialogInView = false;

                // Close clears the attempt without replaying.
                noOfNotesPlayed = 0;
                counterPlayedNotesByUser = -1;
                expectedNotes = new StringBuffer();
                actualNotesPlayed = new StringBuffer();
                resultDialog.dismiss();
            }
        });

        return resultDialog;
    }

    private List<String> extractNotes(StringBuffer input) {
        // Trims, then splits on a comma and any following spaces: " E4, G4," becomes ["E4", "G4"],
        // as split drops the trailing empty piece.
        String text = input.toString().trim();
        if (text.isEmpty()) return Collections.emptyList();
        return Arrays.asList(text.split(",\\s*"));
    }

    private List<Integer> compareNotes(List<String> expected, List<String> actual) {
        List<Integer> mismatches = new ArrayList<>();
        // Walks to the longer list and pads the shorter with "", so extra or missing notes count
        // as mismatches.
        int max = Math.max(expected.size(), actual.size());

        for (int i = 0; i < max; i++) {
            String expectedNote = i < expected.size() ? expected.get(i).trim() : "";
            String actualNote = i < actual.size() ? actual.get(i).trim() : "";

            // Expected [E4, G4, A4] against actual [E4, F4] gives indices 1 and 2.
            if (!expectedNote.equals(actualNote)) {
                mismatches.add(i); // index of the wrong note
            }
        }

        return mismatches;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Scroll the fretboard in proportion to the seek bar position
        float percentage = (progress * 1.0f / seekBar.getMax());
        // Scrollable length is the layout width minus the screen width, navigation bar and cutout:
        // 4000 - (2000 + 100 + 0) = 1900 px, so progress 50 of 100 scrolls 950 px.
        float scrollLengthToShowAllPx = fretboardLayout.getWidth() - (resources.getDisplayMetrics().widthPixels + (navBarHeightPx + displayCutoutLengthPx));
        float scrollAmount = percentage * scrollLengthToShowAllPx;
        // Only the x offset changes; the fretboard never scrolls vertically.
        fretboardLayout.scrollTo((int) scrollAmount, 0);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The action index and pointer id only identify the finger for the down and up variants of
        // multi-touch events.
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        int maskedAction = event.getActionMasked();
        // Returning true for other views consumes their touch without any action.
        if (!(view instanceof ImageView)) {
            return true;
        }
        // First finger down: removes the previous user highlight and plays the note unless the
        // string already sounds a higher fret.
        if (maskedAction == MotionEvent.ACTION_DOWN) {
            // First finger touching the fretboard
            if (userPlayedHighlightView != null) {
                // Remove any user played highlight view
                fretboardLayout.removeView(userPlayedHighlightView);
            }
            float x = event.getX();
            float y = event.getY();
            // Touch coordinates are multiplied by density here to match the doubly scaled bounds
            // getNote compares with.
            final float xPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, resources.getDisplayMetrics());
            final float yPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, resources.getDisplayMetrics());

            // A touch outside every string band or fret returns before any map is changed.
            Note note = getNote(xPx, yPx);
            if (note == null) return false;

            int stringNum = note.getFretPosition()[1];
            int fretNum = note.getFretPosition()[0];

            // A lower or equal fret on a string that is already sounding is tracked but not
            // played, like a finger behind the fretting finger.
            if (currentNotesForStrings.containsKey(stringNum)) {
                // Only play the note if it has a fret higher than the current fret for that string
                if (fretNum > currentNotesForStrings.get(stringNum).getFretPosition()[0]) {
                    Log.v("learntomaster", "onTouch playNoteByUser ACTION_DOWN note:" + note.getSoundName() + " fret > currentFret");
                    playNoteByUser(note, 1.0f, true);
                    lastPlayedUserNote = note;
                    currentNotesForStrings.put(stringNum, note);
                    activeTouches.put(pointerId, note);
                    lastFretsForTouches.put(pointerId, fretNum);
                } else {
                    activeTouches.put(pointerId, note);
                    lastFretsForTouches.put(pointerId, fretNum);
                }
            } else {
                // A string with no sounding note always plays the touched note.
                Log.v("learntomaster", "onTouch playNoteByUser ACTION_DOWN note:" + note.getSoundName() + " else currentNotesForStrings.containsKey(string)");
                playNoteByUser(note, 1.0f, true);
                lastPlayedUserNote = note;
                // It is a note from a string not currently being touched, add it as the most current note for touched string
                currentNotesForStrings.put(stringNum, note);
                activeTouches.put(pointerId, note);
                lastFretsForTouches.put(pointerId, fretNum);
            }
        } else if (maskedAction == MotionEvent.ACTION_MOVE) {
            // Finger(s) dragging across the fretboard
            if (event.getPointerCount() > 1) {
                return false;
            }
            // Only single-finger moves are handled, at most one every 16 ms, about 60 per second.
            long touchTime = System.currentTimeMillis();
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Throttle move events
                if (touchTime - mLastTouchTime < 16) {
                    return false;
                }
            }
            mLastTouchTime = touchTime;

            float x = event.getX();
            float y = event.getY();
            final float xPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, resources.getDisplayMetrics());
            final float yPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, resources.getDisplayMetrics());

            // A move off the fretboard is ignored and the finger keeps its last note.
            Note note = getNote(xPx, yPx);

            if (note == null) {
                return false;
            }
            int stringNum = note.getFretPosition()[1];
            int fretNum = note.getFretPosition()[0];
            Integer lastFret = lastFretsForTouches.get(pointerId);
            // Only a change of fret plays a note, so sliding to another string at the same fret
            // plays nothing.
            if (lastFret != null && lastFret != fretNum) {
                Log.v("learntomaster", "onTouch playNoteByUser ACTION_MOVE note:" + note.getSoundName() + " if (lastFret != null && lastFret != fret) {");
                playNoteByUser(note, 1.0f, true);
                lastPlayedUserNote = note;
                currentNotesForStrings.put(stringNum, note);
                activeTouches.put(pointerId, note);
                lastFretsForTouches.put(pointerId, fretNum);
            }
        } else if (maskedAction == MotionEvent.ACTION_UP) {
            // Last finger lifted

            float x = event.getX();
            float y = event.getY();
            final float xPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, resources.getDisplayMetrics());
            final float yPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, resources.getDisplayMetrics());

            Note note = getNote(xPx, yPx);
            // The lifted finger is removed first, so the fallback searches below only see fingers
            // still down.
            activeTouches.remove(pointerId);
            lastFretsForTouches.remove(pointerId);

            if (note != null) {
                int stringNum = note.getFretPosition()[1];
                Note currentNote = currentNotesForStrings.get(stringNum);
                // If the lifted finger held the sounding note, the highest fret still held on that
                // string sounds instead; if none remains, the string is cleared.
                if (currentNote != null && currentNote.equals(note)) {
                    // The lifted finger was the last played for that string.

                    // Instead of removing it, play the next highest note touched on that string
                    Note nextHighestNote = findNextHighestNoteOnSameString(stringNum);
                    if (nextHighestNote != null) {
                        Log.v("learntomaster", "onTouch playNoteByUser ACTION_UP note:" + nextHighestNote.getSoundName() + " if (currentNote != null && currentNote.equals(note)) {");
                        playNoteByUser(nextHighestNote, 1.0f, true);
                        currentNotesForStrings.put(stringNum, nextHighestNote);
                        lastPlayedUserNote = nextHighestNote;
                    } else {
                        // There are no remaining notes on that string, remove the current note
                        currentNotesForStrings.remove(stringNum);
                    }
                } else {
                    // Otherwise the lowest fret below the lifted one on that string sounds, if
                    // any.
                    Note nextLowerNote = findLowerNoteOnSameString(stringNum, note.getFretPosition()[0]);
                    if (nextLowerNote != null) {
                        Log.v("learntomaster", "onTouch playNoteByUser ACTION_UP lowerNote:" + nextLowerNote.getSoundName() + " else (currentNote != null && currentNote.equals(note)) {");

                        playNoteByUser(nextLowerNote, 1.0f, true);
                        currentNotesForStrings.put(stringNum, nextLowerNote);
                        lastPlayedUserNote = nextLowerNote;
                    }
                }
            }
            // For ACTION_UP the count is the lifted finger itself, so every map is emptied.
            if (event.getPointerCount() == 1) {
                currentNotesForStrings.clear();
                activeTouches.clear();
                lastFretsForTouches.clear();
            }
        } else if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
            // ACTION_POINTER_DOWN is for non-primary fingers touching
            float x = event.getX(actionIndex);
            // Extra fingers are read by their own action index, not pointer 0.
            float y = event.getY(actionIndex);
            final float xPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, resources.getDisplayMetrics());
            final float yPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, resources.getDisplayMetrics());

            Note multitouchNote = getNote(xPx, yPx);
            if (multitouchNote == null) return false;
            int stringNumber = multitouchNote.getFretPosition()[1];
            int fretNum = multitouchNote.getFretPosition()[0];

            // A lower fret on the same string is tracked but not played
            if (isOnSameStringAndLowerFret(multitouchNote)) {
                activeTouches.put(pointerId, multitouchNote);
                lastFretsForTouches.put(pointerId, fretNum);
                return false;
            }

            Log.v("learntomaster", "onTouch playNoteByUser ACTION_POINTER_DOWN multitouchNote:" + multitouchNote.getSoundName());
            playNoteByUser(multitouchNote, 1.0f, true);

            lastPlayedUserNote = multitouchNote;
            activeTouches.put(pointerId, multitouchNote);
            lastFretsForTouches.put(pointerId, fretNum);
            // The new finger becomes the sounding note for its string.
            currentNotesForStrings.put(stringNumber, multitouchNote);
        } else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
            // ACTION_POINTER_UP is for non-primary fingers lifted
            float xUp = event.getX(actionIndex);  // Get X coordinate for the lifted pointer
            float yUp = event.getY(actionIndex);  // Get Y coordinate for the lifted pointer

            float xUpPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xUp, resources.getDisplayMetrics());
            float yUpPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yUp, resources.getDisplayMetrics());

            // The lifted finger's entries are removed before the fallback search, as in ACTION_UP.
            Note liftedNote = getNote(xUpPx, yUpPx);
            activeTouches.remove(pointerId);
            lastFretsForTouches.remove(pointerId);

            if (liftedNote != null) {
                int stringNum = liftedNote.getFretPosition()[1];
                Note currentNote = currentNotesForStrings.get(stringNum);
                if (currentNote != null) {
                    Log.v("learntomaster", "onTouch playNoteByUser ACTION_POINTER_UP liftedNote:" + liftedNote.getSoundName() + " currentNote:" + currentNote.getSoundName());
                }

                // The same fallback as ACTION_UP: the highest held fret if the lifted note was
                // sounding, otherwise the lowest lower fret.
                if (currentNote != null && currentNote.equals(liftedNote)) {
                    // The lifted finger was the last played for that string.

                    // Instead of removing it, play the next highest note touched on that string
                    Note nextHighestNote = findNextHighestNoteOnSameString(stringNum);
                    if (nextHighestNote != null) {
                        Log.v("learntomaster", "onTouch playNoteByUser ACTION_POINTER_UP nextHighestNote:" + nextHighestNote.getSoundName() + " currentNote:" + currentNote.getSoundName());
                        playNoteByUser(nextHighestNote, 1.0f, true);
                        currentNotesForStrings.put(stringNum, nextHighestNote);
                        lastPlayedUserNote = nextHighestNote;
                    } else {
                        // There are no remaining notes on that string, remove the current note
                        currentNotesForStrings.remove(stringNum);
                    }
                } else {
                    Note nextLowerNote = findLowerNoteOnSameString(stringNum, liftedNote.getFretPosition()[0]);
                    if (nextLowerNote != null) {
                        Log.v("learntomaster", "onTouch playNoteByUser ACTION_POINTER_UP lowerNote:" + nextLowerNote.getSoundName());
                        playNoteByUser(nextLowerNote, 1.0f, true);
                        currentNotesForStrings.put(stringNum, nextLowerNote);
                        lastPlayedUserNote = nextLowerNote;
                    }

                }
            }

            if (event.getPointerCount() == 1) {
                currentNotesForStrings.clear();
                activeTouches.clear();
                lastFretsForTouches.clear();
            }
        }
        return true;
    }

    /**
     * Scans all held fingers for the highest fret on the given string; null when no finger is on
     * it.
     */
    private Note findNextHighestNoteOnSameString(int stringNum) {
        Note nextNote = null;
        int nextFret = -1;
        for (Note activeNote : activeTouches.values()) {
            if (activeNote != null) {
                int[] fretPosition = activeNote.getFretPosition();
                if (fretPosition[1] == stringNum) {  // Compare with int
                    int fretNum = fretPosition[0];
                    // Strictly greater, so among equal frets the first one seen in the map's
                    // iteration order wins.
                    if (fretNum > nextFret) {
                        nextNote = activeNote;
                        nextFret = fretNum;
                    }
                }
            }
        }
        return nextNote;
    }

    /**
     * Returns the lowest held fret below currentFret, not the nearest one: with fingers at 3 and 5
     * and a lift at 7, it returns fret 3.
     */
    private Note findLowerNoteOnSameString(int stringNum, int currentFret) {
        Note lowerNote = null;
        int lowestFret = Integer.MAX_VALUE;
        for (Note activeNote : activeTouches.values()) {
            if (activeNote != null) {
                int[] fretPosition = activeNote.getFretPosition();
                if (fretPosition[1] == stringNum) {  // Compare with int
                    int fretNum = fretPosition[0];
                    // Check if it's a lower fret than currentFret and lower than the lowest found
                    if (fretNum < lowestFret && fretNum < currentFret) {
                        lowerNote = activeNote;
                        lowestFret = fretNum;
                    }
                }
            }
        }
        return lowerNote;
    }

    /**
     * True when the new touch is on the string of the last played note at the same or a lower
     * fret; equal frets count as lower. With no earlier note it returns false.
     */
    private boolean isOnSameStringAndLowerFret(Note multitouchNote) {
        boolean multitouchNoteIsLower = false;
        int[] fretPosition = multitouchNote.getFretPosition();
        int stringNumber = fretPosition[1];
        int fretNum = fretPosition[0];
        if (lastPlayedUserNote == null) {
            return multitouchNoteIsLower;
        }
        int[] lastPlayedFretPosition = lastPlayedUserNote.getFretPosition();
        int lastPlayedStringNumber = lastPlayedFretPosition[1];
        int lastPlayedFretNum = lastPlayedFretPosition[0];
        if (lastPlayedStringNumber != stringNumber) {
            multitouchNoteIsLower = false;
        } else {
            if (fretNum > lastPlayedFretNum) {
                multitouchNoteIsLower = false;
            } else {
                multitouchNoteIsLower = true;
            }
        }
        return multitouchNoteIsLower;
    }

    /**
     * Splits on commas and returns the entry with its leading space: " E4, G4," gives " E4" and "
     * G4", and index 2 returns "".
     */
    private String getNoteFromStringBuffer(StringBuffer noteIds, int index) {
        String[] noteIdsArray = noteIds.toString().split(",");
        if (index >= noteIdsArray.length) return "";
        return noteIdsArray[index];
    }


    
    // Maps a touch position on the fretboard to its note; frets run right to left when left-handed
    private Note getNote(float x, float y) {
        // Uses the doubly scaled touch coordinates. Note table indices run 1..22 for low E frets 1
        // to 22, 23..44 for A, 45..66 for D, 67..88 for G, 89..110 for B, 111..132 for high E, and
        // 133..138 for the open strings from low E to high E.
        if (isLeftHanded) {
            // Left-handed high E band. Fret bounds fall from right to left, so each interval is
            // (next, start]. Open string is index 138 and frets 1 to 22 are 111 to 132.
            if (y >= START_HIGH_E_1_STRING_PX && y < START_B_2_STRING_PX) {

                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(138);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(111);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(112);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(113);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(114);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(115);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(116);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(117);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(118);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(119);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(120);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(121);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(122);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(123);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(124);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(125);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(126);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(127);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(128);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(129);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(130);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(131);
                }
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(132);
                }

            } else if (y >= START_B_2_STRING_PX && y < START_G_3_STRING_PX) {
                // Left-handed B string: open is 137 and frets 1 to 22 are 89 to 110.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(137);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(89);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(90);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(91);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(92);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(93);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(94);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(95);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(96);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(97);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(98);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(99);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(100);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(101);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(102);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(103);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(104);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(105);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(106);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(107);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(108);
                }

                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(109);
                }

                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(110);
                }

            } else if (y >= START_G_3_STRING_PX && y < START_D_4_STRING_PX) {
                // Left-handed G string: open is 136 and frets 1 to 22 are 67 to 88.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(136);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(67);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(68);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(69);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(70);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(71);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(72);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(73);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(74);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(75);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(76);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(77);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(78);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(79);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(80);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(81);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(82);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(83);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(84);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(85);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(86);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(87);
                }
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(88);
                }

            } else if (y >= START_D_4_STRING_PX && y < START_A_5_STRING_PX) {
                // Left-handed D string: open is 135 and frets 1 to 22 are 45 to 66.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(135);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(45);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(46);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(47);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(48);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(49);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(50);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(51);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(52);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(53);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(54);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(55);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(56);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(57);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(58);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(59);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(60);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(61);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(62);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(63);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(64);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(65);
                }
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(66);
                }

            } else if (y >= START_A_5_STRING_PX && y < START_LOW_E_6_STRING_PX) {
                // Left-handed A string: open is 134 and frets 1 to 22 are 23 to 44.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(134);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(23);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(24);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(25);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(26);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(27);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(28);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(29);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(30);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(31);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(32);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(33);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(34);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(35);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(36);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(37);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(38);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(39);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(40);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(41);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(42);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(43);
                }
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(44);
                }

            } else if (y >= START_LOW_E_6_STRING_PX && y < END_LOW_E_STRING_PX) {
                // Left-handed low E string: open is 133 and frets 1 to 22 are 1 to 22.
                if (x <= START_FRET_0_PX && x > START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(133);
                }
                if (x <= START_FRET_1_PX && x > START_FRET_2_PX) {
                    // F fret 1

                    return this.soundManager.getNotes().get(1);
                }
                if (x <= START_FRET_2_PX && x > START_FRET_3_PX) {
                    // F# fret 2
                    return this.soundManager.getNotes().get(2);
                }
                if (x <= START_FRET_3_PX && x > START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(3);
                }
                if (x <= START_FRET_4_PX && x > START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(4);
                }
                if (x <= START_FRET_5_PX && x > START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(5);
                }
                if (x <= START_FRET_6_PX && x > START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(6);
                }
                if (x <= START_FRET_7_PX && x > START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(7);
                }
                if (x <= START_FRET_8_PX && x > START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(8);
                }
                if (x <= START_FRET_9_PX && x > START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(9);
                }
                if (x <= START_FRET_10_PX && x > START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(10);
                }
                if (x <= START_FRET_11_PX && x > START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(11);
                }
                if (x <= START_FRET_12_PX && x > START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(12);
                }
                if (x <= START_FRET_13_PX && x > START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(13);
                }
                if (x <= START_FRET_14_PX && x > START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(14);
                }
                if (x <= START_FRET_15_PX && x > START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(15);
                }
                if (x <= START_FRET_16_PX && x > START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(16);
                }
                if (x <= START_FRET_17_PX && x > START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(17);
                }
                if (x <= START_FRET_18_PX && x > START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(18);
                }
                if (x <= START_FRET_19_PX && x > START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(19);
                }
                if (x <= START_FRET_20_PX && x > START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(20);
                }
                if (x <= START_FRET_21_PX && x > START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(21);
                }
                // Fret 22 ends at END_FRET_22_PX; x values beyond it, toward the body, match no
                // note.
                if (x <= START_FRET_22_PX && x > END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(22);
                }
            }
        } else {
            // Right-handed bounds rise left to right, so each interval is [start, next). With an
            // electric neck, widthFactor 0.67 and DENSITY 2, fret 1 starts at 95 × 0.67 × 2 × 2 =
            // 254.6 px: a raw touch at x 100 becomes 200 and hits the open string, x 200 becomes
            // 400 and hits fret 1.
            if (y >= START_HIGH_E_1_STRING_PX && y < START_B_2_STRING_PX) {
                // Same note indices as the left-handed branch; only the comparisons are mirrored.
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    // high E fret 0
                    return this.soundManager.getNotes().get(138);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    // F fret 1
                    return this.soundManager.getNotes().get(111);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    // F# fret 2
                    return this.soundManager.getNotes().get(112);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(113);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(114);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(115);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(116);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(117);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(118);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(119);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(120);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(121);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(122);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(123);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(124);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(125);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(126);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(127);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(128);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(129);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(130);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(131);
                }
                // A touch past the end of fret 22 on any string falls through to the null return.
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(132);
                }

            } else if (y >= START_B_2_STRING_PX && y < START_G_3_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(137);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(89);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(90);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(91);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(92);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(93);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(94);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(95);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(96);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(97);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(98);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(99);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(100);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(101);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(102);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(103);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(104);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(105);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(106);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(107);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(108);
                }

                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(109);
                }

                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(110);
                }

            } else if (y >= START_G_3_STRING_PX && y < START_D_4_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(136);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(67);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(68);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(69);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(70);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(71);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(72);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(73);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(74);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(75);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(76);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(77);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(78);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(79);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(80);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(81);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(82);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(83);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(84);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(85);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(86);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(87);
                }
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(88);
                }

            } else if (y >= START_D_4_STRING_PX && y < START_A_5_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(135);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(45);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(46);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(47);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(48);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(49);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(50);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(51);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(52);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(53);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(54);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(55);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(56);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(57);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(58);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(59);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(60);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(61);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(62);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(63);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(64);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(65);
                }
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(66);
                }

            } else if (y >= START_A_5_STRING_PX && y < START_LOW_E_6_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(134);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    return this.soundManager.getNotes().get(23);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    return this.soundManager.getNotes().get(24);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(25);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(26);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(27);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(28);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(29);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(30);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(31);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(32);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(33);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(34);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(35);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(36);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(37);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(38);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(39);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(40);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(41);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(42);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(43);
                }
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(44);
                }
            } else if (y >= START_LOW_E_6_STRING_PX && y < END_LOW_E_STRING_PX) {
                if (x >= START_FRET_0_PX && x < START_FRET_1_PX) {
                    return this.soundManager.getNotes().get(133);
                }
                if (x >= START_FRET_1_PX && x < START_FRET_2_PX) {
                    // F fret 1

                    return this.soundManager.getNotes().get(1);
                }
                if (x >= START_FRET_2_PX && x < START_FRET_3_PX) {
                    // F# fret 2
                    return this.soundManager.getNotes().get(2);
                }
                if (x >= START_FRET_3_PX && x < START_FRET_4_PX) {
                    return this.soundManager.getNotes().get(3);
                }
                if (x >= START_FRET_4_PX && x < START_FRET_5_PX) {
                    return this.soundManager.getNotes().get(4);
                }
                if (x >= START_FRET_5_PX && x < START_FRET_6_PX) {
                    return this.soundManager.getNotes().get(5);
                }
                if (x >= START_FRET_6_PX && x < START_FRET_7_PX) {
                    return this.soundManager.getNotes().get(6);
                }
                if (x >= START_FRET_7_PX && x < START_FRET_8_PX) {
                    return this.soundManager.getNotes().get(7);
                }
                if (x >= START_FRET_8_PX && x < START_FRET_9_PX) {
                    return this.soundManager.getNotes().get(8);
                }
                if (x >= START_FRET_9_PX && x < START_FRET_10_PX) {
                    return this.soundManager.getNotes().get(9);
                }
                if (x >= START_FRET_10_PX && x < START_FRET_11_PX) {
                    return this.soundManager.getNotes().get(10);
                }
                if (x >= START_FRET_11_PX && x < START_FRET_12_PX) {
                    return this.soundManager.getNotes().get(11);
                }
                if (x >= START_FRET_12_PX && x < START_FRET_13_PX) {
                    return this.soundManager.getNotes().get(12);
                }
                if (x >= START_FRET_13_PX && x < START_FRET_14_PX) {
                    return this.soundManager.getNotes().get(13);
                }
                if (x >= START_FRET_14_PX && x < START_FRET_15_PX) {
                    return this.soundManager.getNotes().get(14);
                }
                if (x >= START_FRET_15_PX && x < START_FRET_16_PX) {
                    return this.soundManager.getNotes().get(15);
                }
                if (x >= START_FRET_16_PX && x < START_FRET_17_PX) {
                    return this.soundManager.getNotes().get(16);
                }
                if (x >= START_FRET_17_PX && x < START_FRET_18_PX) {
                    return this.soundManager.getNotes().get(17);
                }
                if (x >= START_FRET_18_PX && x < START_FRET_19_PX) {
                    return this.soundManager.getNotes().get(18);
                }
                if (x >= START_FRET_19_PX && x < START_FRET_20_PX) {
                    return this.soundManager.getNotes().get(19);
                }
                if (x >= START_FRET_20_PX && x < START_FRET_21_PX) {
                    return this.soundManager.getNotes().get(20);
                }
                if (x >= START_FRET_21_PX && x < START_FRET_22_PX) {
                    return this.soundManager.getNotes().get(21);
                }
                if (x >= START_FRET_22_PX && x < END_FRET_22_PX) {
                    return this.soundManager.getNotes().get(22);
                }
            }
        }

        // Reached for touches outside the fretboard bands or past fret 22; every caller checks for
        // null.
        return null;
    }

    /**
     * Logs each pointer's batched historical samples and then the current sample, to trace
     * multi-touch input.
     */
    void printSamples(MotionEvent ev) {
        final int historySize = ev.getHistorySize();
        final int pointerCount = ev.getPointerCount();
        Log.v("learntomaster", "ps historicalSize:" + historySize);
        for (int h = 0; h < historySize; h++) {
            Log.v("learntomaster", "ps At historical time:" + ev.getHistoricalEventTime(h));
            for (int i = 0; i < pointerCount; i++) {
                Log.v("learntomaster", "ps pointer pointerId:" + ev.getPointerId(i) + " historicalX:" + ev.getHistoricalX(i, h) + " historicalY:" + ev.getHistoricalY(i, h));
            }
        }
        Log.v("learntomaster", "At event time:" + ev.getEventTime());
        for (int i = 0; i < pointerCount; i++) {
            Log.v("learntomaster", "ps pointer pointerId:" + ev.getPointerId(i) + " X:" + ev.getX(i) + " Y:" + ev.getY(i));
        }
    }

  /**
   * Returns {left, top, width, height}. The third element is a span (the difference of two fret
   * positions), not an absolute right edge. Every value is divided by DENSITY and then truncated
   * toward zero by intValue(). A string outside 1..6 leaves top and height at 0. A fret outside
   * 0..22 leaves left and width at 0. Either way the caller gets a zero-size box, not an
   * exception.
   */
  private int[] getHighlightPosition(int fret, int string) {
    // Zero defaults give a zero-size box for unknown strings or frets.
    int left = 0;
    int top = 0;
    int width = 0;
    int height = 0;

    if (string == 1) {
      // The midline is truncated before half the height is subtracted, so any fraction is dropped
      // at this step.
      // This centres the highlight on the string's midline. HIGHLIGHT_HEIGHT / 2 is integer
      // division, so with an odd height the extra unit falls below the line. Example: midline 300
      // px, DENSITY 2 and HIGHLIGHT_HEIGHT 41 give 150 - 20 = 130.
      top = Float.valueOf(MIDDLE_HIGH_E_1_STRING_PX / DENSITY).intValue() - (HIGHLIGHT_HEIGHT / 2);
      // Every string uses the same height, so highlights differ only in vertical position.
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 2) {
      top = Float.valueOf(MIDDLE_B_2_STRING_PX / DENSITY).intValue() - (HIGHLIGHT_HEIGHT / 2);
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 3) {
      top = Float.valueOf(MIDDLE_G_3_STRING_PX / DENSITY).intValue() - (HIGHLIGHT_HEIGHT / 2);
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 4) {
      top = Float.valueOf(MIDDLE_D_4_STRING_PX / DENSITY).intValue() - (HIGHLIGHT_HEIGHT / 2);
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 5) {
      top = Float.valueOf(MIDDLE_A_5_STRING_PX / DENSITY).intValue() - (HIGHLIGHT_HEIGHT / 2);
      height = HIGHLIGHT_HEIGHT;
    } else if (string == 6) {
      top = Float.valueOf(MIDDLE_LOW_E_6_STRING_PX / DENSITY).intValue() - (HIGHLIGHT_HEIGHT / 2);
      height = HIGHLIGHT_HEIGHT;
    }

    // The left-handed branch reads fret indices one higher than the right-handed branch for the
    // same fret.
    if (isLeftHanded) {
      if (fret == 0) {
        // This cancels to START_FRET_1/DENSITY - FRET_WIDTH + 5. In general the box for fret m
        // starts at fret m+1. The added 5 appears only in this case.
        left = Float.valueOf((START_FRET_2_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_2_PX / DENSITY) - (START_FRET_1_PX / DENSITY))) + 5).intValue();
        // Left-handed positions fall, so each width is the start of fret m minus the start of fret
        // m+1, which is positive.
        width = Float.valueOf((START_FRET_0_PX / DENSITY) - (START_FRET_1_PX / DENSITY)).intValue();
      } else if (fret == 1) {
        // Cancels to START_FRET_2/DENSITY - FRET_WIDTH: the box is placed from fret 2's start even
        // though its width spans fret 1.
        left = Float.valueOf((START_FRET_3_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_3_PX / DENSITY) - (START_FRET_2_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_1_PX / DENSITY) - (START_FRET_2_PX / DENSITY)).intValue();
      } else if (fret == 2) {
        left = Float.valueOf((START_FRET_4_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_4_PX / DENSITY) - (START_FRET_3_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_2_PX / DENSITY) - (START_FRET_3_PX / DENSITY)).intValue();
      } else if (fret == 3) {
        left = Float.valueOf((START_FRET_5_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_5_PX / DENSITY) - (START_FRET_4_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_3_PX / DENSITY) - (START_FRET_4_PX / DENSITY)).intValue();
      } else if (fret == 4) {
        left = Float.valueOf((START_FRET_6_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_6_PX / DENSITY) - (START_FRET_5_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_4_PX / DENSITY) - (START_FRET_5_PX / DENSITY)).intValue();
      } else if (fret == 5) {
        left = Float.valueOf((START_FRET_7_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_7_PX / DENSITY) - (START_FRET_6_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_5_PX / DENSITY) - (START_FRET_6_PX / DENSITY)).intValue();
      } else if (fret == 6) {
        left = Float.valueOf((START_FRET_8_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_8_PX / DENSITY) - (START_FRET_7_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_6_PX / DENSITY) - (START_FRET_7_PX / DENSITY)).intValue();
      } else if (fret == 7) {
        left = Float.valueOf((START_FRET_9_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_9_PX / DENSITY) - (START_FRET_8_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_7_PX / DENSITY) - (START_FRET_8_PX / DENSITY)).intValue();
      } else if (fret == 8) {
        left = Float.valueOf((START_FRET_10_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_10_PX / DENSITY) - (START_FRET_9_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_8_PX / DENSITY) - (START_FRET_9_PX / DENSITY)).intValue();
      } else if (fret == 9) {
        left = Float.valueOf((START_FRET_11_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_11_PX / DENSITY) - (START_FRET_10_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_9_PX / DENSITY) - (START_FRET_10_PX / DENSITY)).intValue();
      } else if (fret == 10) {
        left = Float.valueOf((START_FRET_12_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_12_PX / DENSITY) - (START_FRET_11_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_10_PX / DENSITY) - (START_FRET_11_PX / DENSITY)).intValue();
      } else if (fret == 11) {
        left = Float.valueOf((START_FRET_13_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_13_PX / DENSITY) - (START_FRET_12_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_11_PX / DENSITY) - (START_FRET_12_PX / DENSITY)).intValue();
      } else if (fret == 12) {
        left = Float.valueOf((START_FRET_14_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_14_PX / DENSITY) - (START_FRET_13_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_12_PX / DENSITY) - (START_FRET_13_PX / DENSITY)).intValue();
      } else if (fret == 13) {
        left = Float.valueOf((START_FRET_15_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_15_PX / DENSITY) - (START_FRET_14_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_13_PX / DENSITY) - (START_FRET_14_PX / DENSITY)).intValue();
      } else if (fret == 14) {
        left = Float.valueOf((START_FRET_16_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_16_PX / DENSITY) - (START_FRET_15_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_14_PX / DENSITY) - (START_FRET_15_PX / DENSITY)).intValue();
      } else if (fret == 15) {
        left = Float.valueOf((START_FRET_17_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_17_PX / DENSITY) - (START_FRET_16_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_15_PX / DENSITY) - (START_FRET_16_PX / DENSITY)).intValue();
      } else if (fret == 16) {
        left = Float.valueOf((START_FRET_18_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_18_PX / DENSITY) - (START_FRET_17_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_16_PX / DENSITY) - (START_FRET_17_PX / DENSITY)).intValue();
      } else if (fret == 17) {
        left = Float.valueOf((START_FRET_19_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_19_PX / DENSITY) - (START_FRET_18_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_17_PX / DENSITY) - (START_FRET_18_PX / DENSITY)).intValue();
      } else if (fret == 18) {
        left = Float.valueOf((START_FRET_20_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_20_PX / DENSITY) - (START_FRET_19_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_18_PX / DENSITY) - (START_FRET_19_PX / DENSITY)).intValue();
      } else if (fret == 19) {
        left = Float.valueOf((START_FRET_21_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_21_PX / DENSITY) - (START_FRET_20_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_19_PX / DENSITY) - (START_FRET_20_PX / DENSITY)).intValue();
      } else if (fret == 20) {
        left = Float.valueOf((START_FRET_22_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_22_PX / DENSITY) - (START_FRET_21_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_20_PX / DENSITY) - (START_FRET_21_PX / DENSITY)).intValue();
      } else if (fret == 21) {
        left = Float.valueOf((START_FRET_23_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_23_PX / DENSITY) - (START_FRET_22_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_21_PX / DENSITY) - (START_FRET_22_PX / DENSITY)).intValue();
      } else if (fret == 22) {
        // Cancels to START_FRET_23/DENSITY with no FRET_WIDTH offset; START_FRET_23 exists only
        // for this left-handed case.
        left = Float.valueOf((END_FRET_23_PX / DENSITY)
            - ((END_FRET_23_PX / DENSITY) - (START_FRET_23_PX / DENSITY))).intValue();
        // Width runs from fret 22's start to START_FRET_23, the last left-handed boundary.
        width = Float.valueOf((START_FRET_22_PX / DENSITY) - (START_FRET_23_PX / DENSITY)).intValue();
      }
    } else {
      if (fret == 0) {
        // For fret 0..21 the expression cancels to START_FRET_m/DENSITY - FRET_WIDTH, so the
        // box begins FRET_WIDTH before the start of fret m.
        left = Float.valueOf((START_FRET_1_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_1_PX / DENSITY) - (START_FRET_0_PX / DENSITY)))).intValue();
        // Only fret 0 shrinks the span, to 90 percent; a span of 60 becomes 54.
        width = Float.valueOf(((START_FRET_1_PX / DENSITY) - (START_FRET_0_PX / DENSITY)) * 0.9f).intValue();
      } else if (fret == 1) {
        // With START_FRET_1_PX 150, START_FRET_2_PX 250, DENSITY 2 and FRET_WIDTH 3, this gives
        // left 125 - (3 + 50) = 72 and width 50.
        left = Float.valueOf((START_FRET_2_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_2_PX / DENSITY) - (START_FRET_1_PX / DENSITY)))).intValue();
        // The width is the full span between the two fret starts, so neighbouring highlights
        // touch.
        width = Float.valueOf((START_FRET_2_PX / DENSITY) - (START_FRET_1_PX / DENSITY)).intValue();
      } else if (fret == 2) {
        left = Float.valueOf((START_FRET_3_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_3_PX / DENSITY) - (START_FRET_2_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_3_PX / DENSITY) - (START_FRET_2_PX / DENSITY)).intValue();
      } else if (fret == 3) {
        left = Float.valueOf((START_FRET_4_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_4_PX / DENSITY) - (START_FRET_3_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_4_PX / DENSITY) - (START_FRET_3_PX / DENSITY)).intValue();
      } else if (fret == 4) {
        left = Float.valueOf((START_FRET_5_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_5_PX / DENSITY) - (START_FRET_4_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_5_PX / DENSITY) - (START_FRET_4_PX / DENSITY)).intValue();
      } else if (fret == 5) {
        left = Float.valueOf((START_FRET_6_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_6_PX / DENSITY) - (START_FRET_5_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_6_PX / DENSITY) - (START_FRET_5_PX / DENSITY)).intValue();
      } else if (fret == 6) {
        left = Float.valueOf((START_FRET_7_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_7_PX / DENSITY) - (START_FRET_6_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_7_PX / DENSITY) - (START_FRET_6_PX / DENSITY)).intValue();
      } else if (fret == 7) {
        left = Float.valueOf((START_FRET_8_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_8_PX / DENSITY) - (START_FRET_7_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_8_PX / DENSITY) - (START_FRET_7_PX / DENSITY)).intValue();
      } else if (fret == 8) {
        left = Float.valueOf((START_FRET_9_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_9_PX / DENSITY) - (START_FRET_8_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_9_PX / DENSITY) - (START_FRET_8_PX / DENSITY)).intValue();
      } else if (fret == 9) {
        left = Float.valueOf((START_FRET_10_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_10_PX / DENSITY) - (START_FRET_9_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_10_PX / DENSITY) - (START_FRET_9_PX / DENSITY)).intValue();
      } else if (fret == 10) {
        left = Float.valueOf((START_FRET_11_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_11_PX / DENSITY) - (START_FRET_10_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_11_PX / DENSITY) - (START_FRET_10_PX / DENSITY)).intValue();
      } else if (fret == 11) {
        left = Float.valueOf((START_FRET_12_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_12_PX / DENSITY) - (START_FRET_11_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_12_PX / DENSITY) - (START_FRET_11_PX / DENSITY)).intValue();
      } else if (fret == 12) {
        left = Float.valueOf((START_FRET_13_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_13_PX / DENSITY) - (START_FRET_12_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_13_PX / DENSITY) - (START_FRET_12_PX / DENSITY)).intValue();
      } else if (fret == 13) {
        left = Float.valueOf((START_FRET_14_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_14_PX / DENSITY) - (START_FRET_13_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_14_PX / DENSITY) - (START_FRET_13_PX / DENSITY)).intValue();
      } else if (fret == 14) {
        left = Float.valueOf((START_FRET_15_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_15_PX / DENSITY) - (START_FRET_14_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_15_PX / DENSITY) - (START_FRET_14_PX / DENSITY)).intValue();
      } else if (fret == 15) {
        left = Float.valueOf((START_FRET_16_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_16_PX / DENSITY) - (START_FRET_15_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_16_PX / DENSITY) - (START_FRET_15_PX / DENSITY)).intValue();
      } else if (fret == 16) {
        left = Float.valueOf((START_FRET_17_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_17_PX / DENSITY) - (START_FRET_16_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_17_PX / DENSITY) - (START_FRET_16_PX / DENSITY)).intValue();
      } else if (fret == 17) {
        left = Float.valueOf((START_FRET_18_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_18_PX / DENSITY) - (START_FRET_17_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_18_PX / DENSITY) - (START_FRET_17_PX / DENSITY)).intValue();
      } else if (fret == 18) {
        left = Float.valueOf((START_FRET_19_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_19_PX / DENSITY) - (START_FRET_18_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_19_PX / DENSITY) - (START_FRET_18_PX / DENSITY)).intValue();
      } else if (fret == 19) {
        left = Float.valueOf((START_FRET_20_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_20_PX / DENSITY) - (START_FRET_19_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_20_PX / DENSITY) - (START_FRET_19_PX / DENSITY)).intValue();
      } else if (fret == 20) {
        left = Float.valueOf((START_FRET_21_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_21_PX / DENSITY) - (START_FRET_20_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_21_PX / DENSITY) - (START_FRET_20_PX / DENSITY)).intValue();
      } else if (fret == 21) {
        left = Float.valueOf((START_FRET_22_PX / DENSITY)
            - (FRET_WIDTH + ((START_FRET_22_PX / DENSITY) - (START_FRET_21_PX / DENSITY)))).intValue();
        width = Float.valueOf((START_FRET_22_PX / DENSITY) - (START_FRET_21_PX / DENSITY)).intValue();
      } else if (fret == 22) {
        // Cancels to START_FRET_22/DENSITY; unlike frets 0 to 21 no FRET_WIDTH is subtracted.
        left = Float.valueOf((END_FRET_22_PX / DENSITY)
            - ((END_FRET_22_PX / DENSITY) - (START_FRET_22_PX / DENSITY))).intValue();
        // The last fret's span ends at END_FRET_22_PX.
        width = Float.valueOf((END_FRET_22_PX / DENSITY) - (START_FRET_22_PX / DENSITY)).intValue();
      }
    }

    // Values are in view pixels, matching the coordinate space CustomDrawableView receives.
    return new int[]{ left, top, width, height };
  }

    /**
     * determine correct string images, picture length, background and correct position for change
     */
    public void adjustFretboard(){
        // The guard covers only the Glide loads and seek bar backgrounds; the strings and all
        // pixel bounds below are set even while finishing.
        if (!isFinishing()) {

            // set the correct fretboard picture
            if (isLeftHanded) {
                // Left-handed acoustic loads the same fretboard image as the right-handed
                // acoustic; only the electric neck has a separate left-handed image, while both
                // seek bar backgrounds change.
                if (SoundManager.guitarType.equals("Acoustic")) {

                    // Glide loads the drawable asynchronously into guitarFretboard.
                    Glide
                            .with(this)
                            .load(R.drawable.fretboard_acoustic_22fret)
                            .into(guitarFretboard);

                    Drawable seekBarBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_acoustic_left, null);
                    seekBar.setBackground(seekBarBackground);

                } else {
                    Glide
                            .with(this)
                            .load(R.drawable.fretboard_electric_22fret_left)
                            .into(guitarFretboard);

                    Drawable seekBarBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_electric_left, null);
                    seekBar.setBackground(seekBarBackground);
                }

            } else { // right-hand oriented

                if (SoundManager.guitarType.equals("Acoustic")) {

                    Glide
                            .with(this)
                            .load(R.drawable.fretboard_acoustic_22fret)
                            .into(guitarFretboard);

                        Drawable seekBarBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_acoustic, null);
                        seekBar.setBackground(seekBarBackground);

                } else {

                Glide
                        .with(this)
                        .load(R.drawable.fretboard_electric_22fret)
                        .into(guitarFretboard);

                        Drawable seekBarBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.seekbar_electric, null);
                        seekBar.setBackground(seekBarBackground);

                    }
                }
        }


            // String images follow the guitar type: nylon and brass images for acoustic, silver
            // and wound silver for electric.
            if (SoundManager.guitarType.equals("Acoustic")){
                stringHighE.setImageResource(R.drawable.nylon_22_4);
                stringB.setImageResource(R.drawable.nylon_22_6);
                stringG.setImageResource(R.drawable.nylon_22_7);
                stringD.setImageResource(R.drawable.brass_22_5);
                stringA.setImageResource(R.drawable.brass_22_7);
                stringLowE.setImageResource(R.drawable.brass_22_10);
            } else { // electric


                stringHighE.setImageResource(R.drawable.silver_22_5);
                stringB.setImageResource(R.drawable.silver_22_5);
                stringG.setImageResource(R.drawable.silver_22_5);
                stringD.setImageResource(R.drawable.silver_wound_22_5);
                stringA.setImageResource(R.drawable.silver_wound_22_9);
                stringLowE.setImageResource(R.drawable.silver_wound_22_12);
            }

        // The fretboard design is 2048 by 500 units scaled by the width and height factors. At
        // widthFactor 0.67 the width is 1372.16 dp, 2744 px at density 2.
        float fGuitarFretboardWidthDp = 2048 * widthFactor;
        float fGuitarFretboardWidthPx =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        fGuitarFretboardWidthDp,
                        resources.getDisplayMetrics());

        float fGuitarFretboardHeightDp = 500 * heightFactor;
        float fGuitarFretboardHeightPx =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        fGuitarFretboardHeightDp,
                        resources.getDisplayMetrics());

        // position guitar fretboard layout
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams((int) fGuitarFretboardWidthPx,
                        (int) fGuitarFretboardHeightPx);
        // LinearLayout parameters are set, so fretboardLayout has to sit inside a LinearLayout.
        fretboardLayout.setLayoutParams(linearParams);

        // position guitar fretboard
        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams((int) fGuitarFretboardWidthPx,
                        (int) fGuitarFretboardHeightPx);
        // The image gets the same size as the layout, so touch coordinates on it line up with the
        // layout.
        guitarFretboard.setLayoutParams(relativeParams);


        // string images
        float paddingTopHighE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                42 * heightFactor,
                resources.getDisplayMetrics());
        // Each string image is padded down to its line on the image, from 42 dp for high E to 452
        // dp for low E, scaled by heightFactor.
        stringHighE.setPadding(0, Math.round(paddingTopHighE), 0,0);

        float paddingTopB = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                124 * heightFactor,
                resources.getDisplayMetrics());
        stringB.setPadding(0,Math.round(paddingTopB),0,0);

        float paddingTopG = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                208 * heightFactor,
                resources.getDisplayMetrics());
        stringG.setPadding(0,Math.round(paddingTopG),0,0);

        float paddingTopD = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                289 * heightFactor,
                resources.getDisplayMetrics());
        stringD.setPadding(0,Math.round(paddingTopD),0,0);

        float paddingTopA = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                372 * heightFactor,
                resources.getDisplayMetrics());
        stringA.setPadding(0,Math.round(paddingTopA),0,0);

        float paddingTopLowE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                452 * heightFactor,
                resources.getDisplayMetrics());
        stringLowE.setPadding(0,Math.round(paddingTopLowE),0,0);

        Log.v("learntomaster", "fGuitarFretboardHeightPx:"
                + fGuitarFretboardHeightPx
                + " DENSITY:" + DENSITY
                + " paddingTopLowEPx:" + paddingTopLowE);

        // guitar strings
        stringHighE.getLayoutParams().width = Math.round(fGuitarFretboardWidthPx);
        // Every string spans the whole fretboard width.
        stringB.getLayoutParams().width = Math.round(fGuitarFretboardWidthPx);
        stringG.getLayoutParams().width = Math.round(fGuitarFretboardWidthPx);
        stringD.getLayoutParams().width = Math.round(fGuitarFretboardWidthPx);
        stringA.getLayoutParams().width = Math.round(fGuitarFretboardWidthPx);
        stringLowE.getLayoutParams().width = Math.round(fGuitarFretboardWidthPx);

        // String band edges are the design offsets times heightFactor times DENSITY, converted
        // again as DIP; onTouch scales touches the same way so the comparisons in getNote line up.
        START_HIGH_E_1_STRING_PX = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_B_2_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                84 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_G_3_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                168 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_D_4_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                251 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        START_A_5_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                336 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        // The low E band runs from 416 to 500 design units, the bottom of the image.
        START_LOW_E_6_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                416 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        END_LOW_E_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                500 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        // Midlines sit inside each band, for example B between 84 and 168 at 125, and are used
        // only for highlight placement.
        MIDDLE_HIGH_E_1_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                43 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_B_2_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                125 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_G_3_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                209 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_D_4_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                290 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_A_5_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                375 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        MIDDLE_LOW_E_6_STRING_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                456 * heightFactor * DENSITY,
                resources.getDisplayMetrics());

        // 22 frets
        if (isLeftHanded){
            // Left-handed positions are the right-handed layout mirrored: the nut at 2046 units
            // and fret numbers rising toward the left edge. Acoustic and electric necks differ by
            // a few units per fret.
            if (SoundManager.guitarType.equals("Acoustic")) {

                // reversed left-handed
                START_FRET_0_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (2046 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1950 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1803 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1668 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1537 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1414 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1296 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1185 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1081 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (982 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (888 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (798 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (714 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (634 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (560 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (486 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (419 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (356 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (295 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (238 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (185 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (133 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (85 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (47 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                // START_FRET_23 and END_FRET_23 are read only by getHighlightPosition's
                // left-handed fret 22 case.
                START_FRET_23_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (41 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_23_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (25 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

            } else {

                START_FRET_0_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (2046 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1949 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1806 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1672 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1542 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1420 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1304 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1195 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1092 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (993 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (901 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (813 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (730 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (651 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (577 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (505 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (440 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (377 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (316 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (260 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (207 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (156 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (109 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (71 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_23_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (65 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_23_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (39 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());
            }
        } else {

            if (SoundManager.guitarType.equals("Acoustic")) {

                // Right-handed acoustic bounds, from the nut at 0 to the end of fret 22 at 1999
                // units.
                START_FRET_0_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (0 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (96 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (242 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (376 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (509 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (633 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (750 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (860 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (965 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1063 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1159 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1248 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1332 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1413 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1486 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1561 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1627 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1689 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1752 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1808 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1862 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1912 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1961 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1999 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

            } else {

                // Right-handed electric bounds, from the nut at 0 to the end of fret 22 at 1974
                // units.
                START_FRET_0_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (0 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_1_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (95 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_2_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (240 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_3_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (375 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_4_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (503 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_5_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (625 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_6_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (743 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_7_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (850 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_8_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (953 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_9_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1053 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_10_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1146 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_11_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1234 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_12_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1316 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_13_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1394 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_14_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1469 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_15_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1541 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_16_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1607 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_17_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1669 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_18_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1730 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_19_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1786 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_20_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1840 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_21_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1890 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                START_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1938 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

                END_FRET_22_PX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (1974 * widthFactor) * DENSITY,
                        resources.getDisplayMetrics());

            }
        }

        // These sizes are converted once, without the extra DENSITY factor, because they are used
        // in view pixels.
        FRET_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8 * widthFactor,
                resources.getDisplayMetrics());

        HIGHLIGHT_HEIGHT = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60 * heightFactor,
                resources.getDisplayMetrics())).intValue();

        // Same values as the layout size computed above, truncated to int for other classes.
        ON_MEASURE_WIDTH = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2048 * widthFactor,
                resources.getDisplayMetrics())).intValue();

        ON_MEASURE_HEIGHT = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                500 * heightFactor,
                resources.getDisplayMetrics())).intValue();

    }

    public static String[] getTuneNames() {
        return tuneNames;
    }

    public static void setTuneNames(String[] tuneNames) {
        RiffsActivity.tuneNames = tuneNames;
    }
    public static int getTuneNamesIdx() {
        return tuneNamesIdx;
    }

    /**
     * Also saves the index under "Riff_Titles_Idx"; sharedPrefs is assigned in onCreate, so an
     * instance must have been created first.
     */
    public static void setTuneNamesIdx(int tuneNamesIdx) {
        RiffsActivity.tuneNamesIdx = tuneNamesIdx;
        //save setTuneNamesIdx to shared preferences
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("Riff_Titles_Idx", RiffsActivity.tuneNamesIdx);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        //reset the result dialog flag in case the activity quits while the dialog is in view
        isResultDialogInView = false;
        // Static state outlives the activity, so the counter and stop flag are reset for the next
        // instance.
        counterPlayedNotesByUser = -1;
        isStopDesired = true;
        if (soundManager != null)
            soundManager.stopSounds();
        // Stops any pitch detection session on a background thread.
        stopAudioRecordingBGThread();
        if (admobAdView != null)
            admobAdView.destroy();
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // Stops pitch detection before leaving, as the dispatcher lives in a static of
        // MenuActivity.
        stopAudioRecordingBGThread();
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        Log.v("learntomaster", "onStop called.");
        //sounds keep going when the song list activity is wanted
        if (!isSongListActivityWanted) {
            // Sound keeps going only when the user went to the song list.
            isStopDesired = true;
            if (soundManager != null)
                soundManager.stopSounds();
        }
        stopAudioRecordingBGThread();
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.v("learntomaster", "onPause called.");
        //sounds keep going when the song list activity is wanted
        if (!isSongListActivityWanted) {
            // Same rule as onStop; pausing also ends the pitch detection session.
            isStopDesired = true;
            if (soundManager != null)
                soundManager.stopSounds();
        }
        stopAudioRecordingBGThread();
        super.onPause();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * No bounds check: an index outside tuneNames throws.
     */
    public static String getTitle(int index) {
        return tuneNames[index];
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //nothing to do
    }


    public void fadeoutView(final View v) {
        Log.v("learntomaster", "Fadeout called");
        // Fades to half opacity over ten seconds, holds it through fillAfter and then removes the
        // view from the fretboard.
        Animation anim = new AlphaAnimation(1f, 0.5f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.v("learntomaster", "Fadeout onAnimationStart t:" + System.currentTimeMillis());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.v("learntomaster", "Fadeout onAnimationEnd t:" + System.currentTimeMillis());
                if (v != null && fretboardLayout != null)
                    fretboardLayout.removeView(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim.setFillAfter(true);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setStartOffset(0);//ms
        anim.setDuration(10000);//ms
        v.startAnimation(anim);
    }

    public void translateView(View view) {
        // setup small vertical shake animation
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.025f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.025f);

        // set duration and repeat
        anim.setDuration(100);
        // Shakes up and down by 2.5% of the view's height, 100 ms per run, reversing 20 times,
        // about 2.1 seconds in all.
        anim.setRepeatCount(20);
        anim.setRepeatMode(Animation.REVERSE);

        // Start animating the image
        view.startAnimation(anim);
    }

    /**
     * Plucks a string image by squashing its height from fromYScale back to 1 around a pivot near
     * the bottom while fading from 0.75 to full opacity over two seconds.
     */
    public void scaleWithOpacityView(View v) {
        float fromYScale;
        float pivotYValue;
        // The bigger-oscillation option doubles the start scale on the four thinner strings to 10
        // and uses 7.5 on A and low E.
        if (MenuActivity.isBiggerOscillations) {
            if (v.getId() == R.id.high_e_string) {
                pivotYValue = 0.97f;
                fromYScale = 10f;
            } else if (v.getId() == R.id.b_string) {
                pivotYValue = 0.99f;
                fromYScale = 10f;
            } else if (v.getId() == R.id.g_string) {
                pivotYValue = 0.993f;
                fromYScale = 10f;
            } else if (v.getId() == R.id.d_string) {
                pivotYValue = 0.995f;
                fromYScale = 10f;
            } else if (v.getId() == R.id.a_string) {
                pivotYValue = 0.993f;
                fromYScale = 7.5f;
            } else if (v.getId() == R.id.low_e_string) {
                pivotYValue = 0.991f;
                fromYScale = 7.5f;
            } else {
                pivotYValue = 0.97f;
                fromYScale = 5f;
            }
        } else {
            if (v.getId() == R.id.high_e_string) {
                pivotYValue = 0.970f;
                fromYScale = 5f;
            } else if (v.getId() == R.id.b_string) {
                pivotYValue = 0.99f;
                fromYScale = 5f;
            } else if (v.getId() == R.id.g_string) {
                pivotYValue = 0.993f;
                fromYScale = 5f;
            } else if (v.getId() == R.id.d_string) {
                pivotYValue = 0.995f;
                fromYScale = 5f;
            } else if (v.getId() == R.id.a_string) {
                pivotYValue = 0.993f;
                fromYScale = 5f;
            } else if (v.getId() == R.id.low_e_string) {
                pivotYValue = 0.991f;
                fromYScale = 5f;
            } else {
                pivotYValue = 0.97f;
                fromYScale = 5f;
            }
        }
        // Only Y scales; the pivot is a fraction of the view's own height measured from the top.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, fromYScale, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, pivotYValue);
        scale.setFillAfter(false);//No for scalings
        scale.setInterpolator(new DecelerateInterpolator());
        scale.setDuration(2000);

        AlphaAnimation alpha = new AlphaAnimation(0.75F, 1.0F);
        alpha.setDuration(2000);
        alpha.setFillAfter(false);

        // true shares one interpolator between the scale and alpha animations.
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(scale);
        as.addAnimation(alpha);
        v.startAnimation(as);
    }

    private ImageView getImageViewFromNote(Note note) {
        int[] fretPositions = note.getFretPosition();
        int stringIdx = fretPositions[1];
        if (stringIdx == 1)
            return stringHighE;
        if (stringIdx == 2)
            return stringB;
        if (stringIdx == 3)
            return stringG;
        if (stringIdx == 4)
            return stringD;
        if (stringIdx == 5)
            return stringA;
        if (stringIdx == 6)
            return stringLowE;
        // String numbers outside 1 to 6 fall back to the high E image.
        return stringHighE;
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp is pixels divided by density and then reduced to 90%: 2400 px at density 3
        // is 800 dp, giving 720.
        int adWidth = (int) (widthPixels/density);
        int adWidthWithin = (int)(0.9f*adWidth);
        Log.v("learntomaster", "getAdSize (int)(adWidth*0.9f):" + adWidthWithin);
        return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(this, adWidthWithin);
    }



    /**
     * Starts microphone pitch detection on a new thread and feeds it to the handler field. The
     * flag stops a second start, and a stop during the initial wait cancels the start.
     */
    private void startAudioRecording() {
        Log.v("learntomaster", "startAudioRecording called isInPitchDetectionMode:" + isInPitchDetectionMode);
        // Already active or starting, so nothing is done. After a failure the flag stays set until
        // stopAudioRecordingBGThread clears it.
        if (isInPitchDetectionMode)
            return;
        isInPitchDetectionMode = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The wait gives a stop request from an earlier session time to finish.
                try {
                    //short wait to let another session stop if needed
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A pause or stop during the wait has cleared the flag, so nothing is started.
                if (!isInPitchDetectionMode)
                    return;
                // Ends any earlier session that is still running before the dispatcher is
                // replaced.
                try {
                    //stop any PitchDetection session still in progress
                    if (MenuActivity.adp != null) {
                        MenuActivity.adp.stop();
                    }
                }catch(Exception e){
                    Log.e("learntomaster", "Exception caught init AudioDispatcher:" + e.getMessage());
                }
                Exception failure = null;
                try {
                    try {
                        // 22050 Hz with 1024-sample buffers and no overlap gives a pitch estimate
                        // about every 46 ms, roughly 21 per second.
                        int sampleRate = 22050;
                        int audioBufferSize = 1024;
                        int overlap = 0;
                        MenuActivity.adp = AudioDispatcherFactory.fromDefaultMicrophone(sampleRate, audioBufferSize, overlap);
                        // YIN is the estimation algorithm; results go to the handler field, which
                        // drops them once the mode flag is cleared.
                        MenuActivity.pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.YIN, sampleRate, audioBufferSize, handler);
                        //fall back to safer reading params when the faster ones fail
                    } catch (Exception e1) {
                        try {
                            Log.v("learntomaster", "Exception when trying faster PitchProcessor. Reverting to safe one:" + e1.getMessage());
                            // Second attempt with the device's sample rate and the smallest buffer
                            // AudioRecord allows for 16-bit PCM.
                            int sampleRate = AudioUtils.getSampleRate();
                            int audioBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
                            int overlap = 0;
                            MenuActivity.adp = AudioDispatcherFactory.fromDefaultMicrophone(sampleRate, audioBufferSize, overlap);
                            MenuActivity.pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.YIN, sampleRate, audioBufferSize, handler);
                        } catch (Exception e2) {
                            failure = e2;
                        }
                    }
                    if (failure == null) {
                        try {
                            MenuActivity.adp.addAudioProcessor(MenuActivity.pitchProcessor);
                            // run blocks this thread, processing buffers until stop is called on
                            // the dispatcher; a normal stop returns here.
                            MenuActivity.adp.run();//Run is blocking
                            return;
                        } catch (Exception e) {
                            failure = e;
                        }
                    }
                } catch (Throwable e) {
                    // Errors that escape the inner handlers switch the app to simulator mode and
                    // save way index 0, so detection is not tried on the next resume.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(RiffsActivity.this, "Can't start Pitch Detection. Use app as a Simulator", Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            wayIdx = 0;//fall back to simulator mode
                            editor.putInt("Key_Way_Idx", 0);
                            editor.commit();
                        }
                    });
                    Log.e("learntomaster", "Throwable:" + e.getMessage());
                    return;
                }
                // Exceptions from both setups or from run only show a toast; the stored way index
                // is kept.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(RiffsActivity.this, "Can't start Pitch Detection", Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("learntomaster", "Exception:" + failure.getMessage());
            }
        }).start();
    }

    /**
     * Places a detected pitch on the fretboard, flashes it for 100 ms and checks it against the
     * next expected note. Correct notes are appended and counted, while wrong pitches are ignored
     * so the user can retry the same note.
     */
    private void showFrequencyAndNote(double frequency, Note playedNote) {
        // Pitches are ignored while a result is shown, during playback and in the block window
        // after it.
        if (isResultDialogInView)
            return;
        if (isPlaying)
            return;
        if (isBlocking)//working on another estimate
            return;
        if(playedNote == null)
            return;

        // Places the note relative to chosenFret as 500 ms of sound, so highlights follow the
        // fretboard area chosen for the riff.
        Note closestNote = soundManager.getClosestNote(chosenFret, playedNote.getSoundName(), 500);//ms
        if (closestNote == null)
            return;
        int[] fretPositions = closestNote.getFretPosition();
        int[] highlightedPosition = getHighlightPosition(fretPositions[0], fretPositions[1]);
        int highlightedPosx = highlightedPosition[0];
        int highlightedPosY = highlightedPosition[1];
        int width = highlightedPosition[2];
        int height = highlightedPosition[3];
        if(noteNamesIdx ==1) {
            userPlayedHighlightView = new CustomDrawableView(this, highlightedPosx, highlightedPosY, width, height, closestNote.getSoundName(), 3, heightFactor,isLeftHanded);
        }
        else if(noteNamesIdx ==2) {
            userPlayedHighlightView = new CustomDrawableView(this, highlightedPosx, highlightedPosY, width, height, scalesManager.getSolfegeLabel(closestNote.getSoundName(), "C", soundManager, "Major"), 3, heightFactor,isLeftHanded);
        }
        else if(noteNamesIdx ==3) {
            userPlayedHighlightView = new CustomDrawableView(this, highlightedPosx, highlightedPosY, width, height, closestNote.getSoundName(), 3, heightFactor,isLeftHanded);
        }
        else {
            userPlayedHighlightView = new CustomDrawableView(this, highlightedPosx, highlightedPosY, width, height, closestNote.getTabName(), 3, heightFactor,isLeftHanded);
        }
        final CustomDrawableView tobeUnhighlightedView = userPlayedHighlightView;
        // Runs on the UI thread, as the handler posts this method there.
        fretboardLayout.addView(userPlayedHighlightView);
        new Thread(new Runnable() {
            public void run() {
                sendUnhighlight(tobeUnhighlightedView, 100);//ms
            }
        }).start();
        //Check the played note against the expected next note
        if (counterPlayedNotesByUser == -1) {
            counterPlayedNotesByUser = 0;
        }
        // The first detected note sets the index from -1 to 0; beyond the end of expectedNotes the
        // lookup returns "".
        String correctNextNoteInTune = getNoteFromStringBuffer(expectedNotes, counterPlayedNotesByUser);
        correctNextNoteInTune = correctNextNoteInTune.trim();
        boolean isCorrect = false;
        // The comparison uses the label style of the buffers, so correct notes must produce the
        // same text playTune wrote.
        if(RiffsActivity.noteNamesIdx==1) {
            isCorrect = correctNextNoteInTune != null && correctNextNoteInTune.equals(closestNote.getSoundName());
        }
        else if(RiffsActivity.noteNamesIdx==2) {
            isCorrect = correctNextNoteInTune != null && correctNextNoteInTune.equals(closestNote.getSolfegeName());
        }
        else if(RiffsActivity.noteNamesIdx==3) {
            isCorrect = correctNextNoteInTune != null && correctNextNoteInTune.equals(closestNote.getSoundName());
        }
        else {
            isCorrect = correctNextNoteInTune != null && correctNextNoteInTune.equals(closestNote.getTabName());
        }
        // Only correct notes are appended, so a wrong pitch leaves actualNotesPlayed unchanged.
        if (isCorrect) {
            if(closestNote != null){
                if(RiffsActivity.noteNamesIdx==1) {
                    actualNotesPlayed.append(" " + closestNote.getSoundName() + ",");
                }
                else if(RiffsActivity.noteNamesIdx==2) {
                    actualNotesPlayed.append(" " + closestNote.getSolfegeName() + ",");
                }
                else if(RiffsActivity.noteNamesIdx==3) {
                    actualNotesPlayed.append(" " + closestNote.getSoundName() + ",");
                }
                else {
                    actualNotesPlayed.append(" " + closestNote.getTabName() + ",");
                }
            }
            //Trace message to Users
            // 11th, 12th and 13th take "th".
            int remainder = (counterPlayedNotesByUser + selectedMinRangeSeekBarValue) % 100 / 10 == 1 ? 0 : (counterPlayedNotesByUser + selectedMinRangeSeekBarValue) % 10;
            // Ordinal suffix for the absolute note number: 1 gives "1st", 22 "22nd", and 11 to 13
            // or 111 give "th", since their tens digit is 1.
            final String fStep;
            if (remainder == 1)
                fStep = (counterPlayedNotesByUser + selectedMinRangeSeekBarValue) + "st";
            else if (remainder == 2)
                fStep = (counterPlayedNotesByUser + selectedMinRangeSeekBarValue) + "nd";
            else if (remainder == 3)
                fStep = (counterPlayedNotesByUser + selectedMinRangeSeekBarValue) + "rd";
            else
                fStep = (counterPlayedNotesByUser + selectedMinRangeSeekBarValue) + "th";
            runOnUiThread(new Runnable() {
                public void run() {
                    // The previous toast is cancelled so quick correct notes do not queue up.
                    if (correctToast != null)
                        correctToast.cancel();
                    correctToast = Toast.makeText(RiffsActivity.this, "Correct " + fStep + " note:" + closestNote.getSoundName(), Toast.LENGTH_LONG);
                    correctToast.show();
                }
            });
            //Check if is final note
            if (expectedNotes.toString().equals(actualNotesPlayed.toString())) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        checkTune();
                    }
                });
            }
            // displayedNoteCounter starts at 1 and is passed on before it is incremented, so
            // the display reads 1 after the first correct note.
            updateNoteCounter(displayedNoteCounter);
            displayedNoteCounter++;
            // The index moves only on a correct note, so the same expected note is checked until
            // it is hit.
            counterPlayedNotesByUser++;
        } else if (expectedNotes.toString().equals(actualNotesPlayed.toString())) {
            // A wrong pitch still ends the attempt if the notes already match in full.
            runOnUiThread(new Runnable() {
                public void run() {
                    checkTune();
                }
            });
        } else if (actualNotesPlayed.length() > expectedNotes.length()) {
            // A wrong pitch also ends the attempt when the user already has more notes than
            // expected.
            runOnUiThread(new Runnable() {
                public void run() {
                    checkTune();
                }
            });
        }
    }

    /**
     * Stops the pitch detection session on a background thread, because stopping the dispatcher
     * blocks until its loop ends. Called from onPause, onStop, onBackPressed and onDestroy.
     */
    private void stopAudioRecordingBGThread() {
        Log.v("learntomaster", "stopAudioRecordingBGThread executed");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once, as another stop thread may null them meanwhile.
                AudioDispatcher dispatcher = MenuActivity.adp;
                AudioProcessor processor = MenuActivity.pitchProcessor;
                //pitchProcessor is checked too since it can be set before adp is
                if (dispatcher != null && processor != null) {
                    // The processor is removed first, so no more pitch results reach the handler.
                    dispatcher.removeAudioProcessor(processor);
                    try{
                        // Only an active session is stopped and its statics cleared; otherwise the
                        // dispatcher and processor are left in place.
                        if (isInPitchDetectionMode) {
                            dispatcher.stop();//blocking call until loop ends
                            MenuActivity.adp=null;//in case called directly on exit before onstart called again
                            MenuActivity.pitchProcessor=null;//in case called directly on exit before onstart called again
                        }
                    }catch(IllegalStateException e){
                        Log.e("learntomaster", "Illegal State Exception caught. Don't kill the session!");
                    }catch(Exception e){
                        Log.e("learntomaster", "Exception stoppingAudioRecording:" + e.getMessage());
                    }
                }
                // Cleared whatever happened above, so a later startAudioRecording can begin a new
                // session.
                isInPitchDetectionMode = false;
            }
        }).start();
    }
}
