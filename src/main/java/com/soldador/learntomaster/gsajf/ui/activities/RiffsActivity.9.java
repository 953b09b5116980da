package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchProcessor;
import com.google.android.gms.ads.AdSize;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import com.soldador.learntomaster.gsajf.ui.managers.ScalesManager;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;
import com.soldador.learntomaster.gsajf.ui.utility.AudioUtils;

// This file holds one section of the RiffsActivity class. It covers the riff
// screen's view animations, the pitch-detection start and stop logic, and the
// matching of played notes against the expected riff. Members used here but
// declared elsewhere in the class:
//   PitchDetectionHandler handler
//   private void checkTune()
//   public void sendUnhighlight(CustomDrawableView tobeUnhighlightedView, long l)
//   private void updateNoteCounter(int noteCounter)
//   private String getNoteFromStringBuffer(StringBuffer buffer, int i)
//   private int[] getHighlightPosition(int i, int i1)
public class RiffsActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, RangeSeekBar.OnRangeSeekBarChangeListener {

    private SoundManager soundManager;
    private StringBuffer expectedNotes = new StringBuffer();
    private StringBuffer actualNotesPlayed = new StringBuffer();

    private static CustomDrawableView userPlayedHighlightView;

    private static String[] tuneNames;
    private static int tuneNamesIdx;

    private ImageView stringHighE, stringB, stringG, stringD, stringA, stringLowE;
    private int chosenFret = 7;
    private static int counterNotesPlayedByUsed = 1;
    private static int counterPlayedNotesByUser = -1;



    public static boolean isLeftHanded;
    public static boolean isSongListActivityWanted;
    public static boolean isPlaying;
    private static boolean isBlocking;
    public static boolean isStopDesired;

    private RelativeLayout fretboardLayout;
    private ScalesManager scalesManager;

    private static boolean isResultDialogInView;
    private static int selectedMinRangeSeekBarValue = 1;


    //Audio Recording
    private static boolean isInPitchDetectionMode;
    private static SharedPreferences sharedPrefs;
    private static int wayIdx;
    public static int noteNamesIdx=1;

    private static Toast correctToast;
    private static float heightFactor = 0.56f;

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
     * Also persists the index under "Riff_Titles_Idx". sharedPrefs must already be set or this
     * throws a NullPointerException. apply() writes asynchronously.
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
        // Resetting to -1 lets the next session start matching from the first expected note.
        counterPlayedNotesByUser = -1;
        isStopDesired = true;
        if (soundManager != null)
            soundManager.stopSounds();
        stopAudioRecordingBGThread();
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        stopAudioRecordingBGThread();
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        Log.v("learntomaster", "onStop called.");
        //sounds keep going when the song list activity is wanted
        if (!isSongListActivityWanted) {
            isStopDesired = true;
            if (soundManager != null)
                soundManager.stopSounds();
        }
        // Recording stops in every case, even when sounds are kept going for the song list.
        stopAudioRecordingBGThread();
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.v("learntomaster", "onPause called.");
        //sounds keep going when the song list activity is wanted
        if (!isSongListActivityWanted) {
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
     * The index must lie within tuneNames.
     */
    public static String getTitle(int tuneNames_Idx) {
        return tuneNames[tuneNames_Idx];
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //nothing to do
    }


    /**
     * Fades the view to half opacity over 10 s, then removes it from fretboardLayout. fillAfter
     * keeps it at half opacity until the removal.
     */
    public void fadeoutView(final View v) {
        Log.v("learntomaster", "Fadeout called");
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

    /**
     * Shakes the view up and down by 2.5% of its own height. At 100 ms per pass, 20 reverse
     * repeats give 21 passes, about 2.1 s.
     */
    public void translateView(View view) {
        // setup small vertical shake animation
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.025f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.025f);

        // set duration and repeat
        anim.setDuration(100);
        anim.setRepeatCount(20);
        anim.setRepeatMode(Animation.REVERSE);

        // Start animating the image
        view.startAnimation(anim);
    }

    /**
     * Plucked-string effect: the view starts stretched vertically by fromYScale and settles to
     * normal size over 2 s while fading in from 75% opacity. The pivot is a fraction of the view's
     * height, placed near its bottom.
     */
    public void scaleWithOpacityView(View v) {
        float fromYScale;
        float pivotYValue;
        // With bigger oscillations the high E, B, G and D strings stretch 10x and the A and low E
        // strings 7.5x. Otherwise every string uses 5x. An unknown view id falls back to 5x.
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
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, fromYScale, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, pivotYValue);
        // fillAfter is off so the string returns to its resting size once the animation ends.
        scale.setFillAfter(false);//No for scalings
        scale.setInterpolator(new DecelerateInterpolator());
        scale.setDuration(2000);

        AlphaAnimation alpha = new AlphaAnimation(0.75F, 1.0F);
        alpha.setDuration(2000);
        alpha.setFillAfter(false);

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(scale);
        as.addAnimation(alpha);
        v.startAnimation(as);
    }

    /**
     * fretPosition holds the fret at index 0 and the string at index 1, numbered 1 for high E to 6
     * for low E. Any other string number falls back to high E.
     */
    private ImageView getImageViewFromNote(Note note) {
        int[] fretPositions = note.getFretPosition();
        int fretIdx = fretPositions[0];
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
        return stringHighE;
    }

    /**
     * Banner width in dp is pixels divided by density, then 90% of that. A 1080 px screen at
     * density 2.625 is 411 dp, giving a 369 dp ad.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels/density);
        int adWidthWithin = (int)(0.9f*adWidth);
        Log.v("learntomaster", "getAdSize (int)(adWidth*0.9f):" + adWidthWithin);
        AdSize adSize = AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(this, adWidthWithin);

        return adSize;
    }



    private void startAudioRecording() {
        Log.v("learntomaster", "startAudioRecording called isInPitchDetectionMode:" + isInPitchDetectionMode);
        // The flag is set before the thread starts, so a second call made while a session is
        // starting or running returns at once.
        if (isInPitchDetectionMode)
            return;
        isInPitchDetectionMode = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delay comes before the old dispatcher is stopped, so recording never begins
                // sooner than two seconds after this call.
                try {
                    //short wait to let another session stop if needed
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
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
                    // The first attempt uses a fixed 22050 Hz rate with 1024-sample buffers, so
                    // each YIN estimate covers about 46 ms of audio (1024 / 22050). Any exception
                    // here drops to the device-derived rate and minimum buffer size below.
                    try {
                        int sampleRate = 22050;
                        int audioBufferSize = 1024;
                        int overlap = 0;
                        MenuActivity.adp = AudioDispatcherFactory.fromDefaultMicrophone(sampleRate, audioBufferSize, overlap);
                        MenuActivity.pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.YIN, sampleRate, audioBufferSize, handler);
                        //fall back to safer reading params when the faster ones fail
                    } catch (Exception e1) {
                        try {
                            Log.v("learntomaster", "Exception when trying faster PitchProcessor. Reverting to safe one:" + e1.getMessage());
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
                            // run() blocks this thread until the dispatcher is stopped, and a
                            // normal return skips the failure toast at the end.
                            MenuActivity.adp.run();//Run is blocking
                            return;
                        } catch (Exception e) {
                            failure = e;
                        }
                    }
                } catch (Throwable e) {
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
                // Reached only when both setups failed or run() threw, so failure is non-null
                // here.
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
     * Matches one detected note against the next expected riff note. Nothing happens while a
     * result dialog is shown, while a sound is playing, while another estimate is in progress, or
     * when no note was detected.
     */
    private void showFrequencyAndNote(double frequency, Note playedNote) {
        if (isResultDialogInView)
            return;
        if (isPlaying)
            return;
        if (isBlocking)//working on another estimate
            return;
        if(playedNote == null)
            return;

        // The detected name is looked up relative to chosenFret, with 500 ms passed through. If no
        // note is found, nothing is drawn or counted.
        Note closestNote = soundManager.getClosestNote(chosenFret, playedNote.getSoundName(), 500);//ms
        if (closestNote == null)
            return;
        int[] fretPositions = closestNote.getFretPosition();
        int[] highlightedPosition = getHighlightPosition(fretPositions[0], fretPositions[1]);
        int highlightedPosx = highlightedPosition[0];
        int highlightedPosY = highlightedPosition[1];
        int width = highlightedPosition[2];
        int height = highlightedPosition[3];
        // Labels: 1 and 3 show the sound name, 2 shows a solfege label taken against C major, and
        // any other value shows the tab name. The same index picks the name compared and recorded
        // below.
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
        // A final copy goes to the unhighlight thread, because userPlayedHighlightView is static
        // and the next note replaces it.
        final CustomDrawableView tobeUnhighlightedView = userPlayedHighlightView;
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
        String correctNextNoteInTune = getNoteFromStringBuffer(expectedNotes, counterPlayedNotesByUser);
        correctNextNoteInTune = correctNextNoteInTune.trim();
        boolean isCorrect = false;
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
            int remainder = (counterPlayedNotesByUser + selectedMinRangeSeekBarValue) % 10;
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
                    // Any earlier "Correct" toast is cancelled so the newest result shows at once
                    // instead of queueing.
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
            // counterNotesPlayedByUsed starts at 1 and is passed on before it is incremented, so
            // the display reads 1 after the first correct note.
            updateNoteCounter(counterNotesPlayedByUsed);
            counterNotesPlayedByUsed++;
            counterPlayedNotesByUser++;
        } else if (expectedNotes.toString().equals(actualNotesPlayed.toString())) {
            runOnUiThread(new Runnable() {
                public void run() {
                    checkTune();
                }
            });
        } else if (actualNotesPlayed.length() > expectedNotes.length()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    checkTune();
                }
            });
        }
    }

    /**
     * Stopping runs on its own thread because adp.stop() blocks until the dispatch loop ends.
     * Lifecycle callers therefore return before recording has actually stopped.
     */
    private void stopAudioRecordingBGThread() {
        Log.v("learntomaster", "stopAudioRecordingBGThread executed");
        new Thread(new Runnable() {
            @Override
            public void run() {
                //pitchProcessor is checked too since it can be set before adp is
                if (MenuActivity.adp != null && MenuActivity.pitchProcessor != null) {
                    // The processor is detached first, so it is off the chain even if stop() then
                    // throws.
                    MenuActivity.adp.removeAudioProcessor(MenuActivity.pitchProcessor);
                    try{
                        if (isInPitchDetectionMode) {
                            MenuActivity.adp.stop();//blocking call until loop ends
                            MenuActivity.adp=null;//in case called directly on exit before onstart called again
                            MenuActivity.pitchProcessor=null;//in case called directly on exit before onstart called again
                        }
                    }catch(IllegalStateException e){
                        Log.e("learntomaster", "Illegal State Exception caught. Don't kill the session!");
                    }catch(Exception e){
                        Log.e("learntomaster", "Exception stoppingAudioRecording:" + e.getMessage());
                    }
                }
                // The flag is cleared even when nothing was running, which lets the next
                // startAudioRecording call go ahead.
                isInPitchDetectionMode = false;
            }
        }).start();
    }

}
