/*
 * Holds one note's name, duration, staccato flag and optional {fret, string} place, and converts
 * between note names and MIDI numbers. getMidiNumber parses a sharp or flat name into a number,
 * and getNoteName and getScaleNoteName spell that number back with sharps or flats, so "Db4"
 * reaches "C#4" through 61. Solfege labels come from ScalesManager, always in C major.
 */
package com.soldador.learntomaster.gsajf.models;

import com.soldador.learntomaster.gsajf.ui.managers.ScalesManager;

/**
 * A note of a riff or of the fretboard: its sound name ("E2" ... "D6", sharps such as "C#4"),
 * its duration and, for a fretboard note, its position as {fret, string} with string 1 the high
 * E and fret 0 the open string.
 */
public class Note {

    /**
     * Indexed by MIDI number modulo 12, so index 0 is C and the octave is added separately.
     */
    private static final String[] SHARP_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private static final String[] FLAT_NAMES  = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};

    private final String soundName;
    private int durationMS;
    private final boolean isStacatto;
    private final int[] fretPosition;

    public Note(String soundName, int durationMS) {
        this(soundName, durationMS, false);
    }

    public Note(String soundName, int durationMS, boolean isStacatto) {
        this(soundName, durationMS, isStacatto, null);
    }

    public Note(String soundName, int durationMS, boolean isStacatto, int[] fretPosition) {
        this.soundName = soundName;
        this.durationMS = durationMS;
        this.isStacatto = isStacatto;
        this.fretPosition = fretPosition;
    }

    public String getSoundName() {
        return soundName;
    }

    public int getDurationMS() {
        return durationMS;
    }

    public void setDurationMS(int durationMS) {
        this.durationMS = durationMS;
    }

    /**
     * {fret, string}; null for a note that is not placed on the fretboard.
     */
    public int[] getFretPosition() {
        return fretPosition;
    }

    public boolean isStacatto() {
        return isStacatto;
    }

    /**
     * String and fret, such as "6-3" for the third fret of the low E string.
     */
    public String getTabName() {
        // Reads both cells of fretPosition, so it needs a placed note; {3, 6} gives "6-3".
        return fretPosition[1] + "-" + fretPosition[0];
    }

    public String getSolfegeName() {
        // The key is fixed at C, so C is always Do whatever key the riff is in.
        return ScalesManager.getSolfegeLabel(soundName, "C", null, "Major");
    }

    /**
     * The name spelled as the scale spells it: with flats in a flat key, such as "Db4".
     */
    public String getScaleNoteName(String scaleTitle) {
        if (!isAFlatScale(scaleTitle)) {
            return soundName;
        }
        int midi = getMidiNumber(soundName);
        // For "C#4": midi 61, 61 % 12 = 1 gives "Db", 61 / 12 - 1 = 4, so "Db4".
        return FLAT_NAMES[midi % 12] + (midi / 12 - 1);
    }

    /**
     * The sound name, with sharps, of a name spelled with sharps or flats: "Db4" gives "C#4".
     */
    public static String getNoteName(String name) {
        return getNoteName(getMidiNumber(name));
    }

    /**
     * The sound name of a MIDI number: 40 gives "E2".
     */
    public static String getNoteName(int midiNumber) {
        // 40 % 12 = 4 picks "E" and 40 / 12 - 1 = 2 gives the octave.
        return SHARP_NAMES[midiNumber % 12] + (midiNumber / 12 - 1);
    }

    /**
     * True when the key that starts the title is spelled with a flat, as in "Bb Major".
     */
    public static boolean isAFlatScale(String title) {
        // A word boundary must follow the 'b', so "Bb Major" matches but "B Major" and "Bbm" do
        // not.
        return title != null && title.matches("[A-G]b\\b.*");
    }

    /**
     * MIDI number of a name such as "C#4" or "Bb3" (C4 = 60).
     */
    public static int getMidiNumber(String name) {
        // The letter's index in this spaced string is its semitone above C: C 0, D 2, E 4, F 5, G
        // 7, A 9, B 11.
        int semitone = "C D EF G A B".indexOf(name.charAt(0));
        int i = 1;
        // Each '#' raises and each 'b' lowers by one semitone; for "Bb3" B gives 11, then 10.
        while (name.charAt(i) == '#' || name.charAt(i) == 'b') {
            semitone += (name.charAt(i) == '#') ? 1 : -1;
            i++;
        }
        int octave = Integer.parseInt(name.substring(i));
        // "Bb3" gives (3 + 1) * 12 + 10 = 58.
        return (octave + 1) * 12 + semitone;
    }
}
