package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import com.soldador.learntomaster.gsajf.models.Tune;
import com.soldador.learntomaster.gsajf.ui.managers.ScalesManager;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Riff player screen. Most state is static, so it outlives any one instance and is shared with
 * code that reads these fields directly. playTune sleeps between notes, so every view change it
 * makes is posted with runOnUiThread.
 */
public class RiffsActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
    SeekBar.OnSeekBarChangeListener, View.OnTouchListener, RangeSeekBar.OnRangeSeekBarChangeListener {

  private static int       wayIdx                        = 0;
  public static int       noOfCredits;

  private SoundManager    soundManager;
  private ScalesManager   scalesManager;

  public static int       playAlongVolume               = 100;
  public static int       playAlongSpeed                = 100;
  public static boolean   isHighlightFirstNoteOn        = false;
  public static boolean   isHighlightAllNotesOn         = true;

  private static Tune     tune                          = null;

  public static Resources resources;

  private static int       tuneNamesIdx                   = 0;

  private static boolean  isResultDialogInView           = false;
  private StringBuffer    expectedNotes                  = new StringBuffer();
  private StringBuffer    actualNotesPlayed              = new StringBuffer();

  public static Timer     stacattoTimer1                 = null;
  public static Timer     stacattoTimer2                 = null;
  public static Timer     stacattoTimer3                 = null;

  public static String    hapticSetting                  = "Light";

  public static boolean   isLeftHanded                   = false;
  private static String[] tuneNames;

  private TextView        headerText;

  public static boolean   isPlaying                      = false;
  public static boolean   isStopDesired                  = false;
  public static boolean   isSongListActivityWanted       = false;
  private int             chosenFret                     = 7;
  public static boolean   isSustain                      = true;

  private static CustomDrawableView userPlayedHighlightView     = null;
  private static CustomDrawableView lastTuneHighlightView       = null;
  private static int       noOfNotesPlayed               = 0;
  private static int       counterPlayedNotesByUser      = -1;
  public static int       noteNamesIdx                  = 1;

  public static boolean   isSlideBetweenStrings         = true;

  private RelativeLayout  fretboardLayout;

  private static SharedPreferences sharedPrefs;
  private static boolean  isBlocking                    = false;
  public static boolean   isShowIncorrectNotesEarly     = true;

  public static boolean   isAdmobGotInventory           = true;
  private AdView          admobAdView;

  public static float     DENSITY                       = 1.0f;
  private static float    heightFactor                  = 0.56f;
  private static float    widthFactor                   = 0.67f;

  /**
   * Inclusive 1-based range of tune notes to play. The defaults 1..400 cover the whole tune unless
   * the tune is longer than 400 notes.
   */
  private static int     selectedMinRangeSeekBarValue = 1;
  private static int     selectedMaxRangeSeekBarValue = 400;
  /**
   * Semitone offset handed to SoundManager.transposeNote for every note before playback.
   */
  private static int      transposeValue               = 0;

  private void loadGoogleAds() {

    List<String> testDeviceIds = new ArrayList<>();
    testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
    testDeviceIds.add("7B9BA3010D6EE61D05230C95B811A6D9");
    testDeviceIds.add("C4A7668EC313004FD32B8F4CF3D14F1D");
    testDeviceIds.add("87DD5CB370D68890B98618274554A8CB");
    testDeviceIds.add("611787C219159B96BB99ED4447F43227");
    testDeviceIds.add("F63AC9054CF8AE661E55BD6F0ABFC73C");
    RequestConfiguration configuration =
        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
    MobileAds.setRequestConfiguration(configuration);

    Bundle extras = new Bundle();
    AdRequest  admobadRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();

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

        public void onAdFailedToLoad(LoadAdError errorCode) {
          Log.v("learntomaster", "Admob onFailedToReceiveAd called ErrorCode:" + errorCode.toString());
          // Records that the last ad request came back empty.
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

  public void setImmersiveStickyMode() {
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  /**
   * System bars can come back while focus is lost, so immersive mode is applied again each time
   * focus returns.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    Log.v("learntomaster", "onWindowFocusChanged called");

    List<Note> fConstrainedNotesOne = tune.getNotes();
    final List<Note> fConstrainedNotes = new ArrayList<Note>();
    // Only notes inside the range selection are passed on, and only to pick the fret to scroll to.
    // Playback builds its own list.
    for (int i = 0; i < fConstrainedNotesOne.size() && i < selectedMaxRangeSeekBarValue; i++) {
      if (i > selectedMinRangeSeekBarValue) {
        fConstrainedNotes.add(fConstrainedNotesOne.get(i-1));
      }
    }

    // scrollToChosenFret works on views, so it is run on the UI thread.
    this.runOnUiThread(new Runnable() {
      public void run() {
        chosenFret = scrollToChosenFret(fConstrainedNotes);
      }
    });

    if (hasFocus) {
      setImmersiveStickyMode();
    }
  }

  private void bringInDefaultPrefs() {

    isPlaying = false;
    isStopDesired = false;
    isSongListActivityWanted = false;
    // Volume and speed are stored as strings, so a non-numeric stored value makes parseInt throw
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
    widthFactor = Float.parseFloat(sharedPrefs.getString("Key_Fretboard_Width",
        MenuActivity.defaultFretboardWidth));

    isLeftHanded = sharedPrefs.getBoolean("Key_Left_Handed", MenuActivity.defaultLeftHanded);

    noOfCredits = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits);
    tuneNamesIdx = sharedPrefs.getInt("Riff_Titles_Idx", MenuActivity.defaultRiffTitlesIdx);

    isSlideBetweenStrings =
        sharedPrefs.getBoolean("Key_Slide_Between_Strings", MenuActivity.defaultIsSlideBetweenStrings);
    hapticSetting = sharedPrefs.getString("Key_Haptic_Feedback", MenuActivity.defaultHapticFeedback);
    isSustain = sharedPrefs.getBoolean("Key_Sustain", MenuActivity.defaultIsSustain);
    noteNamesIdx = sharedPrefs.getInt("Key_Note_Names_Idx", MenuActivity.defaultNoteNamesIdx);
    if (noteNamesIdx == 4) {
      noteNamesIdx = 1; // Index 4 falls back to note names here
    }

    wayIdx = sharedPrefs.getInt("Key_Way_Idx", 0);
    isShowIncorrectNotesEarly =
        sharedPrefs.getBoolean("Key_Show_Incorrect_Notes_Early", MenuActivity.defaultShowIncorrectNotesEarly);

    MenuActivity.isLockLandscape =
        sharedPrefs.getBoolean("Key_Lock_Landscape", MenuActivity.defaultIsLockLandscape);

    // A locked screen stays in one landscape orientation. Otherwise the sensor may flip between
    // the two landscape orientations.
    if (MenuActivity.isLockLandscape) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet) {
      heightFactor = Float.parseFloat(sharedPrefs.getString("Key_Fretboard_Height",
          MenuActivity.defaultFretboardHeight));
    } else { // Set phones default heightFactor
      // Phones fit the fretboard into the height left over after the ad, its border, the 32dp
      // header and the spacer. DENSITY is only refreshed on this path.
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
      
      // Premium phones only reserve 25dp for the ad area instead of 50dp.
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
      // Example at density 2.0 on a 720 px tall screen: 100 + 2 + 64 + 2 = 168 px reserved, 552 px
      // left, 1000 px image, so the factor is 0.552. A premium phone reserves 118 px and gets
      // 0.602.
      heightFactor = heightForFretboardPixels / fretboardImageHeightPixels;
      // Capped so the fretboard is never drawn taller than its base image.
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
    // Cleared first so items are not added again each time the menu is prepared.
    menu.clear();
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.play_game_menu, menu);

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    if (item.getItemId() == R.id.options) {
      showOptions();
    } else if (item.getItemId() == R.id.help) {
      showHelp();
    }
    // Every item counts as handled, including ones that match neither id.
    return true;
  }

  private void showPremium() {
    // Leaving for the shop also resets the selection to the first tune.
    tuneNamesIdx = 0;
    if (tuneNames.length > 0) {
      String tuneTitle = tuneNames[0];
      headerText.setText(tuneTitle); // Switch to the first tune
    }
    if (SplashScreenActivity.mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString("origin", "RiffsActivity");
      SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
    }
    Intent intent = new Intent(RiffsActivity.this, ShopActivity.class);
    startActivity(intent);
  }

  /**
   * Blocks for the whole tune through Thread.sleep. Per-run counters and note buffers are reset
   * first.
   */
  private void playTune() {
    Log.v("learntomaster", "playTune called");
    isResultDialogInView = false;
    noOfNotesPlayed = 0;
    counterPlayedNotesByUser = -1;
    expectedNotes = new StringBuffer();
    actualNotesPlayed = new StringBuffer();


    // Plays are counted per riff under "riff_" plus the title. On the free version a riff with no
    // recorded plays opens the shop and nothing is played.
    int riffPlays = sharedPrefs.getInt("riff_" + tuneNames[tuneNamesIdx], 0);
    if (!MenuActivity.isPremiumVersion && riffPlays == 0) {
      (this).runOnUiThread(new Runnable() {
        public void run() {
          showPremium();
        }
      });
      return;
    }
    sendUnhighlight(userPlayedHighlightView, 0);

    if (SplashScreenActivity.mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString("playTune", tune.getTitle());
      SplashScreenActivity.mFirebaseAnalytics.logEvent("RiffsActivity", bundle);
    }
    
    // Transposition is applied to every note before the range is taken, so the range counts notes
    // of the transposed list.
    List<Note>notesBeforeTransposing = tune.getNotes();
    List<Note>notes  = new ArrayList<>();
    for(Note note: notesBeforeTransposing){
      notes.add(soundManager.transposeNote(note, transposeValue));
    }

    List<Note>fConstrainedNotesOne = notes;
    final List<Note>fConstrainedNotes = new ArrayList<>();
    for(int i = 0; i < fConstrainedNotesOne.size() && i < selectedMaxRangeSeekBarValue; i++){
      if(i > selectedMinRangeSeekBarValue){
        fConstrainedNotes.add(fConstrainedNotesOne.get(i-1));
      }
    }

    this.runOnUiThread(new Runnable() {
      public void run() {
        chosenFret = scrollToChosenFret(fConstrainedNotes);
      }
    });

    CustomDrawableView firstNoteHighlightView = null;
    int noteNumber = 0;
    // noteNumber is 1-based and both range ends are inclusive. Example: min 3, max 5 plays notes
    // 3, 4 and 5, which sit at list indexes 2 to 4.
    for (noteNumber = 1;
         noteNumber <= notes.size() && noteNumber <= selectedMaxRangeSeekBarValue;
         noteNumber++) {
      if(noteNumber >= selectedMinRangeSeekBarValue) {
        // A stop request is only seen between notes, so the current note finishes first. Its
        // highlight is then removed.
        if (isStopDesired) {
          sendUnhighlight(lastTuneHighlightView, 0);
          break;
        }
        noOfNotesPlayed++;
        Note note = notes.get(noteNumber - 1);
        int duration = note.getDurationMS(); // Play the duration of the sound
        Note playedNote = null;
        // Fret 0 falls back to the scale-based lookup.
        if (chosenFret != 0) {
          playedNote = soundManager.getClosestNote(chosenFret, note.getSoundName(),
              duration, note.isStacatto());
        } else {
          playedNote = soundManager.getClosestNoteForScale(chosenFret, note.getSoundName(),
              duration, note.isStacatto());
        }

        // A note with no fretboard match is logged and skipped rather than ending playback.
        if (playedNote == null) {
          if (SplashScreenActivity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("playTune", "Closest note is null");
            SplashScreenActivity.mFirebaseAnalytics.logEvent("DefensiveHandling", bundle);
          }

          continue;
        }
        int[] chosenFretPosition = playedNote.getFretPosition();
        int fretX = chosenFretPosition[0];
        int fretY = chosenFretPosition[1];

        final Note fPlayedNote = playedNote;
        String soundName = playedNote.getSoundName();
        duration = playedNote.getDurationMS();
        int[] pos = getHighlightPosition(fretX, fretY);

        int left = pos[0];
        int top = pos[1];
        int right = pos[2];
        int bottom = pos[3];

        final CustomDrawableView customDrawableView;
        // Indexes 1 and 3 both label with the sound name, 2 with solfege relative to C major, and
        // anything else with the tab name.
        if (noteNamesIdx == 1) { // Note names
          customDrawableView =
              new CustomDrawableView(this, left, top, right, bottom, playedNote.getSoundName(),
                  3, heightFactor, this.isLeftHanded);
        } else if (noteNamesIdx == 2) { // Solfege
          customDrawableView =
              new CustomDrawableView(this, left, top, right, bottom,
                  scalesManager.getSolfegeLabel(playedNote.getSoundName(), "C", soundManager, "Major"),
                  3, heightFactor, this.isLeftHanded);
        } else if (noteNamesIdx == 3) {
          customDrawableView =
              new CustomDrawableView(this, left, top, right, bottom,
                  playedNote.getSoundName(), 3, heightFactor, this.isLeftHanded);
        } else { // TabNames
          customDrawableView =
              new CustomDrawableView(this, left, top, right, bottom, playedNote.getTabName(),
                  3, heightFactor, this.isLeftHanded);
        }
        lastTuneHighlightView = customDrawableView;

        // The first-note highlight needs noteNumber 1, so it only applies when the range starts at
        // note 1.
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

        // Volume is a percentage. 80 becomes a gain of 0.8.
        soundManager.playSound(fPlayedNote, playAlongVolume / (float) 100, true);

        // Earlier timers are cancelled so fades left over from the previous staccato note do not
        // act on this one. The three steps drop to 0.7, 0.5 and 0.3 at 0, 200 and 400 ms.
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
            ImageView imageView = getImageViewFromNote(fPlayedNote);
            RiffsActivity.this.scaleWithOpacityView(imageView);
          }
        });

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

        final int fNoteNumber = noteNumber;
        updateNoteCounter(fNoteNumber);
        // The highlight is held for 80% of the note and the rest is a gap. Both parts are scaled
        // by 100 / speed. Example: a 500 ms note at speed 100 gives 400 + 100 ms, at speed 50
        // gives 800 + 200 ms, and at speed 200 gives 200 + 50 ms.
        try {
          // Sleep most of duration of note
          float f1 = playedNote.getDurationMS() * (float) 0.80 * (float) (100 / (float) playAlongSpeed);
          Thread.sleep((long) f1);
        } catch (InterruptedException e) {
          // Do nothing
        }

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
          float f2 = playedNote.getDurationMS() * (float) 0.2 * (float) (100 / (float) playAlongSpeed);
          Thread.sleep((long) f2);
        } catch (InterruptedException e) {
          fretboardLayout.removeView(customDrawableView);
        }
      }
    }

    // After playback the first note is highlighted again as a reminder of where to start. It is
    // handed to sendUnhighlight with 3000 ms on its own thread, so this method carries on at once.
    if (isHighlightFirstNoteOn && fretboardLayout != null && firstNoteHighlightView != null) {
      final CustomDrawableView finalFirstNoteHighlightView = firstNoteHighlightView;
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          (RiffsActivity.this).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              fretboardLayout.addView(finalFirstNoteHighlightView);
            }
          });

          sendUnhighlight(finalFirstNoteHighlightView, 3000);
        }
      });
      thread.start();
    }

    (this).runOnUiThread(new Runnable() {
      public void run() {
        isBlocking = true;
        // Created inside runOnUiThread, so the Handler binds to the main looper. isBlocking stays
        // true for 1000 ms after playback ends.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          public void run() {
            isBlocking = false;
          }
        }, 1000);
      }
    });
  }
}
