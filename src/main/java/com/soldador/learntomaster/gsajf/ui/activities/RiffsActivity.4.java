package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import com.soldador.learntomaster.gsajf.models.TextDrawableView;
import com.soldador.learntomaster.gsajf.models.Tune;
import com.soldador.learntomaster.gsajf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plays a riff on the fretboard, then checks the user's notes against it. It also handles the
 * note-range and transpose dialogs, and awards stars and credits for a correct attempt.
 */
public class RiffsActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, RangeSeekBar.OnRangeSeekBarChangeListener {

    private RelativeLayout fretboardLayout;
    private SeekBar seekBar;
    private SoundManager soundManager;

    //play/stop button
    private ImageView playStopView;

    private android.os.Handler mHandler;
    private Runnable isFromIncrementingRunnable, isFromDecrementingRunnable, isToIncrementingRunnable, isToDecrementingRunnable, isTransposeIncrementingRunnable, isTransposeDecrementingRunnable;

    //is the user incrementing or decrementing the number of notes from/to
    private boolean isFromIncrementing = false;
    private boolean isFromDecrementing = false;
    private boolean isToIncrementing = false;
    private boolean isToDecrementing = false;
    private boolean isTransposeIncrementing = false;
    private boolean isTransposeDecrementing = false;
    /**
     * Static state outlives this activity instance and is shared with any other instance in the
     * same process.
     */
    private static int noOfNotesPlayed = 0;
    private static boolean isResultDialogInView = false;
    private static View resultDialogView;

    //to calculate the amount of notes played by the user when testing
    private static int counterNotesPlayedByUsed = 1;
    private static int counterPlayedNotesByUser = -1;

    private static Drawable playingOff, playingOn;
    private static TextDrawableView textDrawableView;
    public static Resources resources;

    //counter position
    private static int selectedMinRangeSeekBarValue = 1;
    private static int selectedMaxRangeSeekBarValue = 400;
    private static int absoluteMaxRangeValue = 400;
    /**
     * Notes are kept comma-separated, which is the form extractNotes splits and the result
     * highlighting expects.
     */
    private StringBuffer expectedNotes = new StringBuffer();
    private StringBuffer actualNotesPlayed = new StringBuffer();

    //range of notes dialog
    private AlertDialog rangeOfNotesDialog;
    private TextView rangeFromTextView, rangeToTextView;
    private RangeSeekBar<Integer> rangeSeekBar;

    //transpose
    private static int transposeValue = 0;
    private static int maxNegativeTransposeAmount, maxPositiveTransposeAmount;
    private TextView transposeValueTextView;
    private AlertDialog transposeAlertDialog;

    //if in play mode or stopping playing
    public static boolean isPlaying = false, isStopDesired = false;

    //sharedPreferences for credits and unlocked tunes
    private static SharedPreferences sharedPrefs;

    //current tune
    private static Tune tune;
    private static String[] tuneNames;
    private static int tuneNamesIdx;

    /**
     * A release after a long press also lands here. Only the first active repeat in this order is
     * cancelled.
     */
    @Override
    public void onClick(View view) {
        //if a button was pressed stop increment range of notes
        if (isFromIncrementing) {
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
            rangeOfNotesDialog.dismiss();
        } else if (view.getId() == R.id.range_first_five_button) {
            selectedMinRangeSeekBarValue = 1;
            selectedMaxRangeSeekBarValue = 5;
            updateRangeOfNoteDialogValues();
            rangeOfNotesDialog.dismiss();
        } else if (view.getId() == R.id.range_all_button) {
            selectedMinRangeSeekBarValue = 1;
            selectedMaxRangeSeekBarValue = absoluteMaxRangeValue;
            updateRangeOfNoteDialogValues();
            rangeOfNotesDialog.dismiss();
        } else if (view.getId() == R.id.transpose_ok_button) {
            transposeAlertDialog.dismiss();
            // Non-premium users can only keep a transpose of 0. A nonzero choice is reset and the
            // shop opens instead.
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
            // Cancel always returns to no transpose, for every user.
            transposeValue = 0;
            updateTransposeDialogValue();
            transposeAlertDialog.dismiss();
        } else if (view.getId() == R.id.transpose_plus_button) {
            incrementTranspose();
        } else if (view.getId() == R.id.transpose_minus_button) {
            decrementTranspose();
        }
    }

    /**
     * Each press rewinds the user counter to the 'from' bound. While playing, a press only asks
     * for a stop; the player thread clears both flags itself when playTune returns.
     */
    private void handlePlayTuneSelected() {
        counterNotesPlayedByUsed = selectedMinRangeSeekBarValue;
        if (isPlaying) {
            //try to stop playing
            isStopDesired = true;
            if (soundManager != null) {
                soundManager.stopSounds();
            }
        } else {
            //try to start playing
            isPlaying = true;
            playStopView.setImageDrawable(playingOn);
            // create the thread for the player
            Thread t = new Thread() {
                public void run() {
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
        // Returning false leaves the long press unconsumed, so releasing the button still calls
        // onClick, which stops the repeating runnable started here.
        return false;
    }

    private void incrementFromNoteCount() {
        // 'from' stays between 1 and 'to', so it stops rising once it equals 'to'.
        if (selectedMinRangeSeekBarValue < 1 || selectedMinRangeSeekBarValue >= selectedMaxRangeSeekBarValue) {
            return;
        }
        selectedMinRangeSeekBarValue++;

        updateRangeOfNoteDialogValues();
    }

    private void decrementFromNoteCount() {
        // 'from' never goes below 1.
        if (selectedMinRangeSeekBarValue <= 1 || selectedMinRangeSeekBarValue > selectedMaxRangeSeekBarValue) {
            return;
        }
        selectedMinRangeSeekBarValue--;

        updateRangeOfNoteDialogValues();

    }

    private void incrementToNoteCount() {
        // 'to' never goes above the riff length.
        if (selectedMaxRangeSeekBarValue >= absoluteMaxRangeValue || selectedMaxRangeSeekBarValue < selectedMinRangeSeekBarValue) {
            return;
        }
        selectedMaxRangeSeekBarValue++;

        updateRangeOfNoteDialogValues();
    }

    private void decrementToNoteCount() {
        // 'to' never drops below 'from'; it stops once the two are equal.
        if (selectedMinRangeSeekBarValue < 1 || selectedMinRangeSeekBarValue >= selectedMaxRangeSeekBarValue) {
            return;
        }
        selectedMaxRangeSeekBarValue--;
        updateRangeOfNoteDialogValues();
    }

    private void updateRangeOfNoteDialogValues() {
        rangeFromTextView.setText(getIntWithPrefix(selectedMinRangeSeekBarValue));
        rangeSeekBar.setSelectedMinValue(selectedMinRangeSeekBarValue);
        rangeToTextView.setText(getIntWithPrefix(selectedMaxRangeSeekBarValue));
        rangeSeekBar.setSelectedMaxValue(selectedMaxRangeSeekBarValue);
    }

    private void incrementTranspose() {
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

    private void updateTransposeDialogValue() {
        // Positive values get a "+". Zero and negative values already read correctly, such as "0"
        // and "-2".
        if (transposeValue > 0) {
            transposeValueTextView.setText("+" + transposeValue);
        } else {
            transposeValueTextView.setText("" + transposeValue);
        }
    }

    private void updateNoteCounter(final int noteCounter) {
        tune.getTitle();

        runOnUiThread(new Runnable() {
            public void run() {
                //remove old textDrawableView if it exists
                if (textDrawableView != null) {
                    // Only one counter marker is ever on the fretboard, so the previous marker is
                    // removed before a new one is added.
                    fretboardLayout.removeView(textDrawableView);
                }

                int screenwidth = resources.getDisplayMetrics().widthPixels;
                int setWith = fretboardLayout.getWidth();
                int maxWidth = seekBar.getMax();
                int progress = seekBar.getProgress();

                float fveps = 1.0f;
                // Multiplying by a float first makes this a float division; integer division would
                // give 0 for any progress below the maximum.
                float ratio = (progress * fveps) / maxWidth;
                // The seek bar fraction gives the scroll offset. For example, with screen 1000,
                // layout 3000, max 100 and progress 50: the ratio is 0.5 and the offset is 1000. A
                // size of 100 and a layout height of 500 give a margin of 50, so x = 1000 + 1000 -
                // 100 - 50 = 1850. That places the marker at the right edge of the visible part.
                float indicatorFloatPosition = ratio * (setWith - screenwidth);

                int size = (int) (screenwidth * 0.1);
                int height = (int) (fretboardLayout.getHeight() * 0.1);

                //create the view
                textDrawableView = new TextDrawableView(RiffsActivity.this, (int) (indicatorFloatPosition + screenwidth - size - height), height, size, size, "" + noteCounter);

                //add view
                fretboardLayout.addView(textDrawableView);

            }
        });
    }

    private AlertDialog createResultDialog(boolean isSuccess) {
        LinearLayout dialogLayout;
        String title;
        String instructions = "";
        // Cleared only by the two dialog buttons below.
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
            // With zero delay the sound is queued on this thread's message queue, so it starts
            // only after the dialog has been built.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer.create(RiffsActivity.this, R.raw.correct).start();
                }
            }, 0);

            // Stored stars are one higher than the stars shown: 2, 3 and 4 stand for 1, 2 and 3
            // stars, and 0 means none. The key is "riff_" plus the current tune name.
            int currentNumberOfStars = sharedPrefs.getInt("riff_" + tuneNames[tuneNamesIdx], 0);
            if (noOfNotesPlayed >= 5) {
                String improvedText = " You've improved.";
                String starsText = "";

                // Tiers: 50 or more notes, or the whole riff, earns 3 stars; 10 or more earns 2; 5
                // or more earns 1. The stored value and credits change only when this beats the
                // stored best. Otherwise the "improved" text is cleared.
                if (noOfNotesPlayed >= 50 || noOfNotesPlayed == absoluteMaxRangeValue) {
                    starsText = " 3 stars for outstanding playing.";
                    //record new best
                    if (currentNumberOfStars < 4) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("riff_" + tuneNames[tuneNamesIdx], 4);
                        editor.apply();

                        //firebase
                        if (SplashScreenActivity.mFirebaseAnalytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Stars_Awarded_3", tuneNames[tuneNamesIdx]);
                            SplashScreenActivity.mFirebaseAnalytics.logEvent("RiffsActivity", bundle);
                        }
                        // Credits go only to non-premium users and are added to the stored count,
                        // or to the default count if none is stored yet. 3 stars add 5, 2 stars
                        // add 3 and 1 star adds 1.
                        if (MenuActivity.isPremiumVersion == false) {
                            int noOfCredits = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits) + 5;
                            editor = sharedPrefs.edit();
                            editor.putInt("Key_Number_Of_Free_Choices", noOfCredits);
                            editor.apply();
                            starsText = " 3 stars for outstanding playing. Earned 5 credits.";
                        }
                    } else {
                        improvedText = "";
                    }
                } else if (noOfNotesPlayed >= 10) {
                    starsText = " 2 stars for excellent playing.";
                    //record new best
                    if (currentNumberOfStars < 3) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("riff_" + tuneNames[tuneNamesIdx], 3);
                        editor.apply();
                        //firebase
                        if (SplashScreenActivity.mFirebaseAnalytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Stars_Awarded_2", tuneNames[tuneNamesIdx]);
                            SplashScreenActivity.mFirebaseAnalytics.logEvent("RiffsActivity", bundle);
                        }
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
                } else if (noOfNotesPlayed >= 5) {
                    //record new best
                    if (currentNumberOfStars < 2) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("riff_" + tuneNames[tuneNamesIdx], 2);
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

                instructions = "Congratulations." + improvedText + starsText;

            } else {
                instructions = "Well done. Try it with more notes to unlock the next riff and win stars.";
            }

            //in range mode increment 'to' upto 5 times
            for (int i = 0; i < 5; i++) {
                // After a success the 'to' bound grows by up to 5 notes, capped at the riff
                // length. For example, 398 with a length of 400 becomes 400, and the next play
                // uses the wider range.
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

        String expectedText = "Should play:" + expectedNotes.toString();
        String actualText = " You played:" + actualNotesPlayed.toString();

        SpannableStringBuilder expectedSpannable = new SpannableStringBuilder(expectedText);
        SpannableStringBuilder actualSpannable = new SpannableStringBuilder(actualText);

        // Extract notes
        List<String> expectedNotesList = extractNotes(expectedNotes);
        List<String> actualNotesList = extractNotes(actualNotesPlayed);

        // Find mismatches
        List<Integer> mismatchIndices = compareNotes(expectedNotesList, actualNotesList);

        //find each played note in the text and colour the wrong ones
        int startSearchFrom = 12;
        // The search starts at 12, the length of " You played:", so the label itself is never
        // matched. After each hit it moves past the note and a two-character ", " separator, so a
        // repeated note such as "A, A" colours the copy at its own position. A note that is not
        // found leaves the search point where it was.
        for (int i = 0; i < actualNotesList.size(); i++) {
            String note = actualNotesList.get(i);
            int startIndex = actualText.indexOf(note, startSearchFrom);
            if (startIndex != -1) {
                int endIndex = startIndex + note.length();
                startSearchFrom = endIndex + 2;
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
        final AlertDialog resultDialog = builder.setTitle(title).setView(resultDialogView).create();

        //create the dialog buttons
        resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Play Riff", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                //reset note counters and dismiss the dialog
                isResultDialogInView = false;
                noOfNotesPlayed = 0;
                counterPlayedNotesByUser = -1;
                // Fresh buffers so the next attempt starts with no notes recorded.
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

                noOfNotesPlayed = 0;
                counterPlayedNotesByUser = -1;
                expectedNotes = new StringBuffer();
                actualNotesPlayed = new StringBuffer();
                resultDialog.dismiss();
            }
        });

        return resultDialog;
    }

    /**
     * Returns an empty list for blank input, because splitting "" would give one empty note.
     * Otherwise it splits on a comma plus any following spaces; the list is fixed-size.
     */
    private List<String> extractNotes(StringBuffer input) {
        String text = input.toString().trim();
        if (text.isEmpty()) return Collections.emptyList();
        return Arrays.asList(text.split(",\\s*"));
    }

    /**
     * Notes are compared by position, and a missing entry counts as "". Expected [A, B, C] against
     * actual [A, C] gives mismatches [1, 2], and extra played notes past the end are all
     * mismatches.
     */
    private List<Integer> compareNotes(List<String> expected, List<String> actual) {
        List<Integer> mismatches = new ArrayList<>();
        int max = Math.max(expected.size(), actual.size());

        for (int i = 0; i < max; i++) {
            String expectedNote = i < expected.size() ? expected.get(i).trim() : "";
            String actualNote = i < actual.size() ? actual.get(i).trim() : "";

            if (!expectedNote.equals(actualNote)) {
                mismatches.add(i); // index of the wrong note
            }
        }

        return mismatches;
    }
}
