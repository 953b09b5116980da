package com.soldador.learntomaster.gsajf.ui.managers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.Tune;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the riffs shipped in res/xml. The titles are read once when the singleton is made (the
 * splash does this on a background thread); the notes of a riff are read on demand by readXml.
 *
 * A riff file looks like:
 * <pre>
 * &lt;tune title="Ode to Joy"&gt;
 *     &lt;note name="E4" duration="400"/&gt;
 *     &lt;note name="G4" duration="250" stacatto="true"/&gt;
 * &lt;/tune&gt;
 * </pre>
 */
public class TuneManager {

    private static final String LOG_TAG = "learntomaster";

    private static final int DEFAULT_DURATION_MS = 500;

    /**
     * Every riff, in the order it is listed. Position 1 in the riffs map is the first entry.
     */
    private static final int[] RIFF_XML_IDS = {
        R.xml.riff_01,
        R.xml.riff_02,
        R.xml.riff_03,
        R.xml.riff_04,
        R.xml.riff_05,
        R.xml.riff_06,
        R.xml.riff_07,
        R.xml.riff_08,
        R.xml.riff_09,
        R.xml.riff_10,
        R.xml.riff_11,
        R.xml.riff_12,
        R.xml.riff_13,
        R.xml.riff_14,
        R.xml.riff_15
    };

    private static TuneManager instance;

    private volatile Context context;

    /**
     * 1-based position in the list -> xml resource id.
     */
    private final Map<Integer, Integer> riffs;
    private final String[] tuneTitles;

    private TuneManager(Context context) {
        this.context = context;

        Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
        tuneTitles = new String[RIFF_XML_IDS.length];
        for (int i = 0; i < RIFF_XML_IDS.length; i++) {
            map.put(i + 1, RIFF_XML_IDS[i]);
            String title = readTitle(RIFF_XML_IDS[i]);
            tuneTitles[i] = (title != null) ? title : "Riff " + (i + 1);
        }
        riffs = Collections.unmodifiableMap(map);
        Log.v(LOG_TAG, "TuneManager loaded " + tuneTitles.length + " riffs");
    }

    public static synchronized TuneManager getInstance(Context context) {
        Context appContext = toAppContext(context);
        if (instance == null) {
            instance = new TuneManager(appContext);
        } else if (appContext != null) {
            // Keep the newest context, so a stale one is not used to reach the resources.
            instance.context = appContext;
        }
        return instance;
    }

    /**
     * Titles of all riffs, in list order. Every riff is listed whatever the group.
     */
    public String[] populateTuneNamesIdx(int groupIdx) {
        return tuneTitles.clone();
    }

    /**
     * Map of 1-based list position to the riff's xml resource id. Every riff is listed whatever
     * the group.
     */
    public Map<Integer, Integer> getTunesFromSelectedGroup(int groupIdx) {
        return riffs;
    }

    /**
     * Reads a riff from res/xml. A missing id or a broken file gives a tune with the notes read so
     * far (possibly none) rather than an exception.
     */
    public Tune readXml(Integer id) {
        String title = null;
        List<Note> notes = new ArrayList<Note>();
        if (id == null) {
            Log.e(LOG_TAG, "TuneManager readXml called with no resource id");
            return new Tune("", notes);
        }

        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(id);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("tune".equals(name)) {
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
            Log.e(LOG_TAG, "TuneManager readXml failed for id:" + id, e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "TuneManager readXml failed for id:" + id, e);
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "TuneManager readXml no such resource id:" + id, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return new Tune(title != null ? title : "", notes);
    }

    private String readTitle(int id) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(id);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "tune".equals(parser.getName())) {
                    return parser.getAttributeValue(null, "title");
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG, "TuneManager could not read title of id:" + id, e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "TuneManager could not read title of id:" + id, e);
        } catch (Resources.NotFoundException e) {
            Log.e(LOG_TAG, "TuneManager no such resource id:" + id, e);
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
        int durationMS = parseDuration(parser.getAttributeValue(null, "duration"));
        boolean isStacatto = "true".equalsIgnoreCase(parser.getAttributeValue(null, "stacatto"));
        return new Note(soundName, durationMS, isStacatto);
    }

    private static int parseDuration(String value) {
        if (value == null) {
            return DEFAULT_DURATION_MS;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_DURATION_MS;
        }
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
