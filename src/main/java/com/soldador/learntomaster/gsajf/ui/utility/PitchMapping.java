/*
 * Turns a whole-hertz frequency into the nearest equal-tempered MIDI pitch and wraps it as a 500
 * ms Note, rejecting pitches off the guitar's range.
 */
package com.soldador.learntomaster.gsajf.ui.utility;

import com.soldador.learntomaster.gsajf.models.Note;

/**
 * Maps a detected frequency to the guitar note it is closest to, from E2 to D6, with A4 = 440 Hz
 * in equal temperament.
 */
public class PitchMapping {

    // MIDI note numbers: A4 is 69, E2 is 40 and D6 is 86.
    private static final int MIDI_A4 = 69;
    private static final int MIDI_LOWEST = 40;
    private static final int MIDI_HIGHEST = 86;

    private static final int NOTE_DURATION_MS = 500;

    private PitchMapping() {
    }

    /**
     * Returns the note within half a semitone of hz, or null when hz is not within half a
     * semitone of any note from E2 to D6.
     */
    public static Note getNoteFromFrequency(int hz) {
        // Zero and negative input have no logarithm.
        if (hz <= 0) {
            return null;
        }
        // Semitones from A4 are 12 * log2(hz / 440). For 82 Hz that is about -29.09, and 69 -
        // 29.09 rounds to 40, E2. 440 Hz gives 69.
        double semitonesFromA4 = 12 * Math.log(hz / 440.0) / Math.log(2);
        int midi = (int) Math.round(MIDI_A4 + semitonesFromA4);
        if (midi < MIDI_LOWEST || midi > MIDI_HIGHEST) {
            return null;
        }
        return new Note(Note.getNoteName(midi), NOTE_DURATION_MS);
    }
}
