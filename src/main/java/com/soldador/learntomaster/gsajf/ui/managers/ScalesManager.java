/*
 * Loads the shipped scales and labels pitches in solfege. The singleton reads every scale resource
 * once when built, through TuneManager.read, to cache the titles in list order; readXml reads a
 * scale again in full whenever one is needed. Scale positions in the map are 1-based, while the
 * title array is 0-based.
 */
package com.soldador.learntomaster.gsajf.ui.managers;

import android.content.Context;

import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.Scale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the scales shipped in res/xml, each such as
 * {@code <scale title="Bb Major"><note name="F2"/><note name="Bb2"/>...</scale>} with every note
 * of the scale from E2 to D6, and names pitches in solfege.
 */
public class ScalesManager {

    /** Resource set of the jam screen's scale highlighting. */
    public static final int JAM_ACTIVITY_RESOURCES = 1;

    /** Every scale, in list order. */
    private static final int[] SCALE_XML_IDS = {
        R.xml.scale_01, R.xml.scale_02, R.xml.scale_03, R.xml.scale_04, R.xml.scale_05, R.xml.scale_06,
        R.xml.scale_07, R.xml.scale_08, R.xml.scale_09, R.xml.scale_10, R.xml.scale_11, R.xml.scale_12
    };

    /** Chromatic movable-do syllables, by semitones above the key. */
    private static final String[] SOLFEGE = {"Do", "Di", "Re", "Ri", "Mi", "Fa", "Fi", "Sol", "Si", "La", "Li", "Ti"};

    /**
     * Built on first getInstance and kept for the life of the process.
     */
    private static ScalesManager instance;

    private final Context context;
    /** 1-based list position -> xml resource id. */
    private final Map<Integer, Integer> scales = new HashMap<>();
    /**
     * Same order as SCALE_XML_IDS, so index i is list position i + 1.
     */
    private final String[] scaleTitles = new String[SCALE_XML_IDS.length];

    private ScalesManager(Context context) {
        this.context = context.getApplicationContext();
        for (int i = 0; i < SCALE_XML_IDS.length; i++) {
            // Positions start at 1, so scale_01 is key 1.
            scales.put(i + 1, SCALE_XML_IDS[i]);
            // Every scale is parsed here, so the first getInstance costs twelve reads.
            scaleTitles[i] = readXml(SCALE_XML_IDS[i], JAM_ACTIVITY_RESOURCES).getTitle();
        }
    }

    public static synchronized ScalesManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScalesManager(context);
        }
        return instance;
    }

    /** The scale titles in list order. */
    public String[] populateScalesNames(int resourcesType) {
        // A copy, so callers cannot change the cached titles.
        return scaleTitles.clone();
    }

    /** 1-based list position -> the scale's xml id. */
    public Map<Integer, Integer> getScales() {
        // The live map, not a copy.
        return scales;
    }

    public Scale readXml(Integer id, int resourcesType) {
        List<Note> notes = new ArrayList<>();
        // TuneManager.read fills notes and returns the title.
        String title = TuneManager.read(context, id, notes);
        return new Scale(title, notes);
    }

    /**
     * The chromatic movable-do syllable of the pitch in that key, octave dropped: in C major C is
     * Do, C# Di ... B Ti.
     */
    public static String getSolfegeLabel(String soundName, String key, SoundManager soundManager, String mode) {
        // The key gets octave 0 so only its pitch class counts; "Eb4" in C gives (63 - 12) % 12 =
        // 3, "Ri". Adding 12 before the second modulo keeps the index non-negative when the note
        // lies below the key's octave 0.
        return SOLFEGE[((Note.getMidiNumber(soundName) - Note.getMidiNumber(key + "0")) % 12 + 12) % 12];
    }
}
