package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.RangeSeekBar;
import java.util.HashMap;
import java.util.Map;

public class RiffsActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, RangeSeekBar.OnRangeSeekBarChangeListener {

    public static Resources resources;

    private Note lastPlayedUserNote = null;
    private long mLastTouchTime = 0;
    private static int displayCutoutLengthPx;
    private static int navBarHeightPx;
    /**
     * Maps a string number to the note currently sounding on it. Fret positions are [fret, string]
     * throughout this class.
     */
    private Map<Integer, Note> currentNotesForStrings = new HashMap<>();
    private RelativeLayout fretboardLayout;

    /**
     * Static, so one highlight is shared across instances. It is removed from the fretboard at the
     * start of each new gesture.
     */
    private static CustomDrawableView userPlayedHighlightView;
    /**
     * Keyed by MotionEvent pointer id. An entry lives from the finger's down event until its up
     * event.
     */
    private Map<Integer, Note> activeTouches = new HashMap<Integer, Note>();
    /**
     * Holds the last fret each pointer touched, used to detect fret changes during a drag.
     */
    private Map<Integer, Integer> lastFretsForTouches = new HashMap<>();


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Scroll the fretboard in proportion to the seek bar position
        float percentage = (progress * 1.0f / seekBar.getMax());
        // This is the scroll distance that brings the fretboard's right edge into view, with the
        // nav bar and display cutout added to the screen width. For example, a 3000 px layout on a
        // 1080 px screen with a 120 px nav bar and no cutout gives 1800 px. At half progress that
        // scrolls 900 px.
        float scrollLengthToShowAllPx = fretboardLayout.getWidth() - (resources.getDisplayMetrics().widthPixels + (navBarHeightPx + displayCutoutLengthPx));
        float scrollAmount = percentage * scrollLengthToShowAllPx;
        fretboardLayout.scrollTo((int) scrollAmount, 0);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        int maskedAction = event.getActionMasked();
        // Touches on views other than an ImageView are consumed without playing anything.
        if (!(view instanceof ImageView)) {
            return true;
        }
        if (maskedAction == MotionEvent.ACTION_DOWN) {
            // First finger touching the fretboard
            if (userPlayedHighlightView != null) {
                // Remove any user played highlight view
                fretboardLayout.removeView(userPlayedHighlightView);
            }
            float x = event.getX();
            float y = event.getY();
            final float xPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, resources.getDisplayMetrics());
            final float yPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, resources.getDisplayMetrics());

            Note note = getNote(xPx, yPx);
            // Returning false on ACTION_DOWN tells Android this view does not want the gesture, so
            // its later move and up events are not delivered here.
            if (note == null) return false;

            int stringNum = note.getFretPosition()[1];
            int fretNum = note.getFretPosition()[0];

            // A fret at or below the one already sounding on this string is tracked but silent,
            // the way a finger behind the fretting finger makes no sound on a guitar. Lifting the
            // higher finger can then bring it in.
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

            Note note = getNote(xPx, yPx);

            if (note == null) {
                return false;
            }
            int stringNum = note.getFretPosition()[1];
            int fretNum = note.getFretPosition()[0];
            Integer lastFret = lastFretsForTouches.get(pointerId);
            // A note is replayed only when this pointer crosses onto a different fret, so small
            // drags within one fret do not retrigger it. A pointer with no recorded fret never
            // plays on a move.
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
            // Both maps drop this pointer before the searches below run, so the lifted note can
            // never be chosen as its own replacement.
            activeTouches.remove(pointerId);
            lastFretsForTouches.remove(pointerId);

            if (note != null) {
                int stringNum = note.getFretPosition()[1];
                Note currentNote = currentNotesForStrings.get(stringNum);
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
                    // The lifted finger was not the sounding note, but a held lower fret on the
                    // same string is sounded in its place.
                    Note nextLowerNote = findLowerNoteOnSameString(stringNum, note.getFretPosition()[0]);
                    if (nextLowerNote != null) {
                        Log.v("learntomaster", "onTouch playNoteByUser ACTION_UP lowerNote:" + nextLowerNote.getSoundName() + " else (currentNote != null && currentNote.equals(note)) {");

                        playNoteByUser(nextLowerNote, 1.0f, true);
                        currentNotesForStrings.put(stringNum, nextLowerNote);
                        lastPlayedUserNote = nextLowerNote;
                    }
                }
            }
            if (event.getPointerCount() == 0) {
                currentNotesForStrings.clear();
                activeTouches.clear();
                lastFretsForTouches.clear();
            }
        } else if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
            // ACTION_POINTER_DOWN is for non-primary fingers touching
            float x = event.getX(actionIndex);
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
                currentNotesForStrings.put(stringNumber, multitouchNote);
                return false;
            }

            Log.v("learntomaster", "onTouch playNoteByUser ACTION_POINTER_DOWN multitouchNote:" + multitouchNote.getSoundName());
            playNoteByUser(multitouchNote, 1.0f, true);

            lastPlayedUserNote = multitouchNote;
            activeTouches.put(pointerId, multitouchNote);
            lastFretsForTouches.put(pointerId, fretNum);
            currentNotesForStrings.put(stringNumber, multitouchNote);
        } else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
            // ACTION_POINTER_UP is for non-primary fingers lifted
            float xUp = event.getX(actionIndex);  // Get X coordinate for the lifted pointer
            float yUp = event.getY(actionIndex);  // Get Y coordinate for the lifted pointer

            float xUpPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xUp, resources.getDisplayMetrics());
            float yUpPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yUp, resources.getDisplayMetrics());

            Note liftedNote = getNote(xUpPx, yUpPx);
            activeTouches.remove(pointerId);
            lastFretsForTouches.remove(pointerId);

            if (liftedNote != null) {
                int stringNum = liftedNote.getFretPosition()[1];
                Note currentNote = currentNotesForStrings.get(stringNum);
                if (currentNote != null) {
                    Log.v("learntomaster", "onTouch playNoteByUser ACTION_POINTER_UP liftedNote:" + liftedNote.getSoundName() + " currentNote:" + currentNote.getSoundName());
                }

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
     * Returns the highest fret still held on the string, or null when no tracked touch remains on
     * it. Starting at -1 lets fret 0 qualify. Callers remove the lifted pointer from activeTouches
     * first.
     */
    private Note findNextHighestNoteOnSameString(int stringNum) {
        Note nextNote = null;
        int nextFret = -1;
        for (Note activeNote : activeTouches.values()) {
            if (activeNote != null) {
                int[] fretPosition = activeNote.getFretPosition();
                if (fretPosition[1] == stringNum) {  // Compare with int
                    int fretNum = fretPosition[0];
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
     * Returns the lowest held fret below currentFret, not the nearest one. With frets 2 and 5 held
     * and currentFret 7, fret 2 is returned. Returns null when nothing below currentFret is held
     * on that string.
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
     * Compares only against lastPlayedUserNote, not every held string. An equal fret counts as
     * lower, so a second finger on the same fret stays silent. Returns false when nothing has been
     * played yet.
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
     * An index past the last comma-separated entry returns an empty string instead of throwing.
     */
    private String getNoteFromStringBuffer(StringBuffer noteIds, int index) {
        String[] noteIdsArray = noteIds.toString().split(",");
        if (index >= noteIdsArray.length) return "";
        return noteIdsArray[index];
    }
}
