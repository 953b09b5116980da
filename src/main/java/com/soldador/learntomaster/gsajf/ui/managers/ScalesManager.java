package com.soldador.learntomaster.gsajf.ui.managers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.Scale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Knows the scales shipped in res/xml and names pitches in solfege.
 *
 * A scale file lists every note of the scale from E2 to D6, lowest first. Names may be spelled
 * with sharps or flats; they are stored with the canonical sharp spelling, so that
 * Note.getScaleNoteName gives the same spelling for a scale note as for a fretboard note.
 * <pre>
 * &lt;scale title="Bb Major"&gt;
 *     &lt;note name="F2"/&gt;
 *     &lt;note name="Bb2"/&gt;
 * &lt;/scale&gt;
 * </pre>
 */
public class ScalesManager {

    private static final String LOG_TAG = "learntomaster";

    /**
     * Resource set of the jam screen's scale highlighting. It is the only set there is.
     */
    public static final int JAM_ACTIVITY_RESOURCES = 1;

    private static final int DEFAULT_DURATION_MS = 500;

    /**
     * Every scale, in the order it is listed. Position 1 in the scales map is the first entry.
     */
    private static final int[] SCALE_XML_IDS = {
        R.xml.scale_01,
        R.xml.scale_02,
        R.xml.scale_03,
        R.xml.scale_04,
        R.xml.scale_05,
        R.xml.scale_06,
        R.xml.scale_07,
        R.xml.scale_08,
        R.xml.scale_09,
        R.xml.scale_10,
        R.xml.scale_11,
        R.xml.scale_12
    };

    /**
     * Chromatic movable-do syllables, indexed by semitones above the tonic.
     */
    private static final String[] SOLFEGE = {
        "Do", "Di", "Re", "Ri", "Mi", "Fa", "Fi", "Sol", "Si", "La", "Li", "Ti"
    };

    /**
     * Semitones above C of the natural notes A to G.
     */
    private static final int[] LETTER_PITCHES = { 9, 11, 0, 2, 4, 5, 7 };

    private static ScalesManager instance;

    private volatile Context context;

    /**
     * 1-based list position -> xml resource id.
     */
    private final Map<Integer, Integer> scales;
    private final String[] scaleTitles;

    private ScalesManager(Context context) {
        this.context = context;

        Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
        scaleTitles = new String[SCALE_XML_IDS.length];
        for (int i = 0; i < SCALE_XML_IDS.length; i++) {
            map.put(i + 1, SCALE_XML_IDS[i]);
            String title = readTitle(SCALE_XML_IDS[i]);
            scaleTitles[i] = (title != null) ? title : "Scale " + (i + 1);
        }
        scales = Collections.unmodifiableMap(map);
    }

    public static synchronized ScalesManager getInstance(Context context) {
        Context appContext = toAppContext(context);
        if (instance == null) {
            instance = new ScalesManager(appContext);
        } else if (appContext != null) {
            // Keep the newest context, so a stale one is not used to reach the resources.
            instance.context = appContext;
        }
        return instance;
    }

    /**
     * Titles of all scales, in list order. Index i of the result belongs to key i + 1 of
     * getScales().
     */
    public String[] populateScalesNames(int resourcesType) {
        return scaleTitles.clone();
    }

    /**
     * Map of 1-based list position to the scale's xml resource id.
     */
    public Map<Integer, Integer> getScales() {
        return scales;
    }

    /**
     * Reads a scale from res/xml. A missing id or a broken file gives a scale with the notes read
     * so far (possibly none) rather than an exception.
     */
    public Scale readXml(Integer id, int resourcesType) {
        String title = null;
        List<Note> notes = new ArrayList<Note>();
        if (id == null) {
            Log.e(LOG_TAG, "ScalesManager readXml called with no resource id");
            return new Scale("", notes);
        }

        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(id);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("scale".equals(name)) {
                        title = parser.getAttributeValue(null, "title");
                    } else if ("note".equals(name)) {
                        Note note = readNote(parser);
                        if (note != null) {
                            notes.add(note);
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG, "ScalesManager readXml failed for id:" + id, e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "ScalesManager readXml failed for id:" + id, e);
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "ScalesManager readXml no such resource id:" + id, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return new Scale(title != null ? title : "", notes);
    }

    /**
     * The chromatic movable-do syllable of soundName in the given key, octave ignored. In C major
     * C is Do, C# Di, D Re ... B Ti; in G major G is Do. Sharp and flat spellings are both read
     * ("C#4", "Db4"). In a minor mode the tonic is La (la-based minor). An unreadable key counts
     * as C; an unreadable sound name is returned as it is. Static, since Note.getSolfegeName calls
     * it without an instance; the activities call it through theirs.
     */
    public static String getSolfegeLabel(String soundName, String key, SoundManager soundManager, String mode) {
        int pitch = pitchClass(soundName);
        if (pitch < 0) {
            return soundName != null ? soundName : "";
        }
        int doPitch = pitchClass(key);
        if (doPitch < 0) {
            doPitch = 0;
        }
        if (mode != null && mode.trim().toLowerCase(Locale.US).startsWith("min")) {
            // The minor tonic is La, so Do sits a minor third above it.
            doPitch = (doPitch + 3) % 12;
        }
        return SOLFEGE[(pitch - doPitch + 12) % 12];
    }

    /**
     * Semitones above C (0 to 11) of a note name such as "E", "F#3" or "Bb4", or -1 if it does
     * not start with a note letter.
     */
    private static int pitchClass(String name) {
        if (name == null) {
            return -1;
        }
        name = name.trim();
        if (name.length() == 0) {
            return -1;
        }
        char letter = Character.toUpperCase(name.charAt(0));
        if (letter < 'A' || letter > 'G') {
            return -1;
        }
        int pitch = LETTER_PITCHES[letter - 'A'];
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '#' || c == '\u266F') {
                pitch++;
            } else if (c == 'b' || c == '\u266D') {
                pitch--;
            } else {
                break;
            }
        }
        return ((pitch % 12) + 12) % 12;
    }

    private String readTitle(int id) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(id);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "scale".equals(parser.getName())) {
                    return parser.getAttributeValue(null, "title");
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG, "ScalesManager could not read title of id:" + id, e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "ScalesManager could not read title of id:" + id, e);
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "ScalesManager no such resource id:" + id, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }

    /**
     * The note at the parser's current note tag, with its name in the canonical sharp spelling,
     * or null if it has no name.
     */
    private static Note readNote(XmlResourceParser parser) {
        String name = parser.getAttributeValue(null, "name");
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        name = name.trim();
        String soundName = toSoundName(name);
        int durationMS = DEFAULT_DURATION_MS;
        String duration = parser.getAttributeValue(null, "duration");
        if (duration != null) {
            try {
                durationMS = Integer.parseInt(duration.trim());
            } catch (NumberFormatException e) {
                durationMS = DEFAULT_DURATION_MS;
            }
        }
        return new Note(soundName, durationMS);
    }

    /**
     * The canonical sharp spelling of a name spelled with sharps or flats ("Bb3" gives "A#3"), or
     * the name itself if Note cannot read it.
     */
    private static String toSoundName(String name) {
        try {
            String soundName = Note.getNoteName(name);
            return soundName != null ? soundName : name;
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Unreadable note name:" + name, e);
            return name;
        }
    }

    private static Context toAppContext(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }
}
