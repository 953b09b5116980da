package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import com.soldador.learntomaster.gsajf.models.Tune;
import com.soldador.learntomaster.gsajf.ui.managers.HapticManager;
import com.soldador.learntomaster.gsajf.ui.managers.ScalesManager;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;
import java.util.List;

public class RiffsActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnLongClickListener,
        RangeSeekBar.OnRangeSeekBarChangeListener, View.OnTouchListener {

    public static boolean isStopDesired = false;
    public static Resources resources;
    public static boolean isLeftHanded = false;
    public static int noteNamesIdx = 1;
    public static String hapticSetting = "Light";
    public static boolean isShowIncorrectNotesEarly = true;
    public static boolean isSongListActivityWanted;
    private static boolean isResultDialogInView;
    private static View resultDialogView;
    private static SharedPreferences sharedPrefs;
    private static int transposeValue;
    private static Tune tune;
    private StringBuffer expectedNotes = new StringBuffer();
    private StringBuffer actualNotesPlayed = new StringBuffer();
    private static int fret_twelve = 12;
    private static int fret_fifteen = 15;
    private static int fret_seven = 7;

    private SoundManager soundManager;
    private ScalesManager scalesManager;
    private SeekBar seekBar;
    private RelativeLayout fretboardLayout;


    private HapticManager mHapticManager;


    /**
     * Picks a starting fret for the tune and moves the fretboard seek bar to match. The fret is
     * returned at once, but the seek bar update is handed to the UI thread.
     */
    private int scrollToChosenFret(List<Note> tuneNotes) {
        boolean hasString7 = false;
        boolean firstNoteIsF = false;
        boolean firstNoteIsFSharp = false;
        boolean firstNoteIsG = false;
        boolean firstNoteIsGSharp = false;
        boolean firstNoteIsA = false;
        boolean firstNoteIsASharp = false;
        float totalNoOfNotes = 0;
        float noOfNotesAt2 = 0;
        float noOfNotesAt4 = 0;
        float noOfNotesAt5or6 = 0;

        for (Note thisNote : tuneNotes) {
            totalNoOfNotes++;
            String theSoundName = thisNote.getSoundName();
            // Buckets go by which octave digit appears in the sound name. A name with no 2, 3 or 4
            // lands in the 5-or-6 bucket.
            if (theSoundName.contains("2") || theSoundName.contains("3")) {
                noOfNotesAt2++;
            } else if (theSoundName.contains("4")) {
                noOfNotesAt4++;
            } else {
                noOfNotesAt5or6++;
            }

            // Stops counting at the first E2, so the bucket counts stay partial. That is harmless
            // because E2 or F2 anywhere forces fret 0 below.
            if (theSoundName.equals("E2")) {
                hasString7 = true;
                break;
            } else if (theSoundName.equals("F2")) {
                // These flags are set by any note in the tune, not only the first. The checks
                // below take the lowest matching note, in order F#2, G2, G#2, A2, A#2.
                firstNoteIsF = true;
            } else if (theSoundName.equals("F#2")) {
                firstNoteIsFSharp = true;
            } else if (theSoundName.equals("G2")) {
                firstNoteIsG = true;
            } else if (theSoundName.equals("G#2")) {
                firstNoteIsGSharp = true;
            } else if (theSoundName.equals("A2")) {
                firstNoteIsA = true;
            } else if (theSoundName.equals("A#2")) {
                firstNoteIsASharp = true;
            }
        }
        int returnFret = fret_seven;
        int progress = 50;

        if (!hasString7 && !firstNoteIsF) {
            if (firstNoteIsFSharp) {
                returnFret = 2;
                progress = 0;
            } else if (firstNoteIsG) {
                returnFret = 3;
                progress = 15;
            } else if (firstNoteIsGSharp) {
                returnFret = 4;
                progress = 20;
            } else if (firstNoteIsA) {
                returnFret = 5;
                progress = 25;
            } else if (firstNoteIsASharp) {
                returnFret = 6;
                progress = 30;
            } else {
                // An empty list gives 0/0, which is NaN in float. Both comparisons are then false,
                // so it falls through to fret 7 at progress 50. Example: 6 of 10 notes in the
                // 5-or-6 bucket gives 0.6 > 0.53, so fret 15 at progress 96.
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
            progress = 0;
            returnFret = 0;
        }

        Log.v("learntomaster", "scrollToChosenFret progress:" + progress + " returnFret:" + returnFret + " totalNoOfNotes:" + totalNoOfNotes + "noOfNotesAt2Or3:" + noOfNotesAt2 + "noOfNotesAt4:" + noOfNotesAt4 + "noOfNotesAt5or6:" + noOfNotesAt5or6);

        final int finalProgress;
        // Left-handed mode mirrors the seek bar, so 96 becomes 4.
        if (isLeftHanded) {
            finalProgress = 100 - progress;
        } else {
            finalProgress = progress;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(finalProgress);
                // The listener is invoked directly with fromUser false so the fretboard follows
                // the new position.
                onProgressChanged(seekBar, finalProgress, false);
            }
        });

        return returnFret;
    }

    private Button transposeOKButton;
    private Button transposeCancelButton;
    private ImageView transposePlusImageView;
    private ImageView transposeMinusImageView;
    private TextView transposeValueTextView;

    private void checkTune() {
        if (expectedNotes != null) {
            if (expectedNotes.length() == 0) {
                Toast.makeText(RiffsActivity.this, "No notes have been played yet!", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Each entry is appended as " name,", so this strips the trailing comma before comparing.
        // It runs on every check, so each call shortens the buffers by one character.
        if (expectedNotes.length() > 1) {
            expectedNotes.delete(expectedNotes.length() - 1, expectedNotes.length());
        }

        if (actualNotesPlayed.length() > 1) {
            actualNotesPlayed.delete(actualNotesPlayed.length() - 1, actualNotesPlayed.length());
        }
        //validate expected result against actual played notes
        if (expectedNotes.toString().equals(actualNotesPlayed.toString())) {
            AlertDialog alert11 = createResultDialog(true);
            if(!isFinishing()){

                // The result view is reused between dialogs. A view can have only one parent, so
                // it is detached from the previous dialog before showing.
                if (RiffsActivity.resultDialogView.getParent() != null) {
                    ((ViewGroup) resultDialogView.getParent()).removeView(resultDialogView);
                }

                alert11.show();
                alert11.getWindow().setBackgroundDrawable(MenuActivity.getRoundedBackgroundShape());
                // The size is applied after show(). Example: 1080 px wide gives 972 px.
                int newWidth = (int) (resources.getDisplayMetrics().widthPixels*0.90f);
                alert11.getWindow().setLayout(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            AlertDialog alert11 = createResultDialog(false);
            if(!isFinishing()){
                if (RiffsActivity.resultDialogView.getParent() != null) {
                    ((ViewGroup) resultDialogView.getParent()).removeView(resultDialogView);
                }
                alert11.show();
                alert11.getWindow().setBackgroundDrawable(MenuActivity.getRoundedBackgroundShape());
                int newWidth = (int) (resources.getDisplayMetrics().widthPixels*0.90f);
                alert11.getWindow().setLayout(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private Button rangeOKButton;
    private Button rangeOneToFiveButton;
    private Button rangeAllButton;
    private AlertDialog rangeOfNotesDialog;
    private AlertDialog.Builder rangeSeekBarBuilder;
    private RangeSeekBar<Integer> rangeSeekBar;
    private ImageView plusButtonFrom;
    private ImageView plusButtonTo;
    private ImageView minusButtonFrom;
    private ImageView minusButtonTo;
    private TextView rangeFromTextView;
    private TextView rangeToTextView;
    private static int absoluteMaxRangeValue = 400;
    private static int selectedMinRangeSeekBarValue = 1;
    private static int selectedMaxRangeSeekBarValue = absoluteMaxRangeValue;

    /**
     * Zero-based position of the latest played note. It is pre-incremented, so it starts at -1.
     */
    private static int counterPlayedNotesByUser = -1;
    /**
     * One-based running count shown to the user.
     */
    private static int counterNotesPlayedByUsed = 1;

    private void setRangeOfNotes() {
        Log.v("learntomaster", "setRangeOfNotes called");
        View view = View.inflate(this, R.layout.range_of_notes_dialog, null);

        rangeFromTextView = (TextView) view.findViewById(R.id.from_note);
        rangeToTextView = (TextView) view.findViewById(R.id.to_note);
        plusButtonFrom = (ImageView) view.findViewById(R.id.plus_button_from);
        plusButtonTo = (ImageView) view.findViewById(R.id.plus_button_to);
        minusButtonFrom = (ImageView) view.findViewById(R.id.minus_button_from);
        minusButtonTo = (ImageView) view.findViewById(R.id.minus_button_to);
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

        // 250 dp in pixels. At density 2.0 this is 500 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, resources.getDisplayMetrics());
        // The bar's bounds are 1 to 400 and match the default selected range.
        rangeSeekBar = new RangeSeekBar<Integer>(1, absoluteMaxRangeValue, this);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);

        updateRangeOfNoteDialogValues();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(40, -10, 40, -10);


        rangeSeekBar.setLayoutParams(params);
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
        // The cast holds because the bar is built with Integer bounds. The values are kept in
        // static fields shared by all instances.
        selectedMinRangeSeekBarValue = (Integer) minValue;
        selectedMaxRangeSeekBarValue = (Integer) maxValue;

        rangeFromTextView.setText(getIntWithPrefix(selectedMinRangeSeekBarValue));
        rangeToTextView.setText(getIntWithPrefix(selectedMaxRangeSeekBarValue));
    }

    private static int maxPositiveTransposeAmount = 0;
    private static int maxNegativeTransposeAmount = 0;
    private AlertDialog transposeAlertDialog;
    private AlertDialog.Builder transposeBuilder;

    private void setTranspose() {
        Log.v("learntomaster", "setTranspose called");

        int maxNotePosInTune = 0;
        // The valid note positions are 0 to 30 + 16 = 46. Min starts at the top and max at the
        // bottom, so any note narrows them. An empty tune allows +46 and -46.
        int minNotePosInTune = 30 + 16;

        List<Note> tuneNotes = RiffsActivity.tune.getNotes();
        for (Note note : tuneNotes) {
            int thisNotePos = soundManager.getNotePosition(note);
            if (thisNotePos > maxNotePosInTune) {
                maxNotePosInTune = thisNotePos;
            }
            if (thisNotePos < minNotePosInTune) {
                minNotePosInTune = thisNotePos;
            }
        }
        // Example: notes spanning positions 10 to 20 allow 26 semitone steps up and 10 down.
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
        updateTransposeDialogValue();
        transposeAlertDialog = transposeBuilder.create();
        if(!isFinishing()){
            transposeAlertDialog.show();
        }
    }

    /**
     * Left-pads to three characters so the range labels line up: 5 becomes "  5", 42 becomes "
     * 42", 400 stays "400".
     */
    private String getIntWithPrefix(int number) {
        String returnString = "";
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
        isSongListActivityWanted = true;
        Intent tuneActivityIntent = new Intent(RiffsActivity.this, SoloSongListActivity.class);
        startActivity(tuneActivityIntent);
    }

    private void showHelp() {
        // Set before leaving the screen so that playback stops.
        isStopDesired = true;
        Intent helpIntent = new Intent(RiffsActivity.this, RiffsHelpActivity.class);
        startActivity(helpIntent);
    }

    private void showOptions() {
        isStopDesired = true;
        Intent optionsIntent = new Intent(RiffsActivity.this, SettingsActivity.class);
        startActivity(optionsIntent);
    }

    private static float heightFactor = (0.56f);

    private static CustomDrawableView userPlayedHighlightView;

    private void playNoteByUser(final Note note, final float pressureFactor, final boolean playOn) {

        // The one-based count shown to the user, separate from the zero-based index below.
        updateNoteCounter(counterNotesPlayedByUsed);
        counterNotesPlayedByUsed++;
        if (note != null) {
            // Must use the same label style as the expected notes, or the string comparison fails.
            // Styles 1 and 3 both use the sound name, 2 uses solfege relative to C major, and
            // anything else uses the tab name.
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

        // Playback runs off the UI thread. The highlight and haptic work are sent back to the UI
        // thread.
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

                                HapticManager.setHapticEffect(hapticSetting, note);

                                mHapticManager.playHapticEffect();

                            } catch (Exception e) {
                                // On any haptic failure, the error is logged and reported when
                                // analytics is available. The off value is then written to
                                // preferences.
                                Log.e("learntomaster", "Exception playing haptic: " + e.getMessage());

                                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Exception", e.getMessage());
                                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Haptic", bundle);
                                }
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

        // Starts at -1, so the first call gives index 0. This is the zero-based index of the
        // latest entry in both note buffers. It advances even when the note is null and nothing is
        // appended.
        counterPlayedNotesByUser++;
        if (note != null) {
            int[] notePosition = note.getFretPosition();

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
            // The static field is overwritten by the next note, so the removal thread captures
            // this copy.
            final CustomDrawableView tobeUnhighlightedView = userPlayedHighlightView;
            fretboardLayout.addView(tobeUnhighlightedView);
            Thread unhighlightThread = new Thread() {
                @Override
                public void run() {
                    // Each highlight stays on the fretboard for 3000 ms.
                    sendUnhighlight(tobeUnhighlightedView, 3000);
                }
            };
            unhighlightThread.start();
        }

        // Checks early when no result dialog is up. It checks when the current note differs from
        // the expected one, when everything matches, or when more notes were played than expected.
        // The first and third cases apply only if early display of incorrect notes is on.
        if (!isResultDialogInView) {

            if (expectedNotes != null && expectedNotes.length() != 0) {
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

    private Note lastPlayedUserNote = null;

    public void sendUnhighlight(final CustomDrawableView tobeUnhighlightedView, long delay) {

        // Blocks the calling thread for the whole delay, so it must not be called on the UI
        // thread. An interrupt only cuts the wait short, and the view is still removed.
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
}
