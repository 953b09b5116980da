/*
 * Loads the bundled riff files once and serves their titles and resource ids by 1-based list
 * position. It also parses any riff or scale xml into a title and an ordered list of notes. The
 * constructor parses all fifteen riffs to cache their titles, so the first getInstance reads every
 * file. Later calls return the same instance and ignore their context, and the group index
 * arguments never change a result.
 */
package com.soldador.learntomaster.gsajf.ui.managers;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.soldador.learntomaster.gsajf.R;
import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.models.Tune;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the riffs shipped in res/xml, each such as
 * {@code <tune title="Ode to Joy"><note name="E4" duration="400"/>...</tune>}, with
 * {@code stacatto="true"} on a short note.
 */
public class TuneManager {

    private static final String LOG_TAG = "learntomaster";

    /** Every riff, in list order. */
    private static final int[] RIFF_XML_IDS = {
        R.xml.riff_01, R.xml.riff_02, R.xml.riff_03, R.xml.riff_04, R.xml.riff_05,
        R.xml.riff_06, R.xml.riff_07, R.xml.riff_08, R.xml.riff_09, R.xml.riff_10,
        R.xml.riff_11, R.xml.riff_12, R.xml.riff_13, R.xml.riff_14, R.xml.riff_15
    };

    private static TuneManager instance;

    private final Context context;
    /** 1-based list position -> xml resource id. */
    private final Map<Integer, Integer> riffs = new HashMap<>();
    private final String[] tuneTitles = new String[RIFF_XML_IDS.length];

    private TuneManager(Context context) {
        this.context = context.getApplicationContext();
        for (int i = 0; i < RIFF_XML_IDS.length; i++) {
            // Position i + 1 maps to the i-th id, so list position 1 is riff_01.
            riffs.put(i + 1, RIFF_XML_IDS[i]);
            tuneTitles[i] = readXml(RIFF_XML_IDS[i]).getTitle();
        }
    }

    public static synchronized TuneManager getInstance(Context context) {
        if (instance == null) {
            instance = new TuneManager(context);
        }
        return instance;
    }

    /** The riff titles in list order; every riff is listed, whatever the group. */
    public String[] populateTuneNamesIdx(int groupIdx) {
        // A copy, so a caller that edits the array leaves the cached titles unchanged.
        return tuneTitles.clone();
    }

    /** 1-based list position -> the riff's xml id; every riff, whatever the group. */
    public Map<Integer, Integer> getTunesFromSelectedGroup(int groupIdx) {
        // The manager's own map, the same object on every call.
        return riffs;
    }

    public Tune readXml(Integer id) {
        List<Note> notes = new ArrayList<>();
        String title = read(context, id, notes);
        return new Tune(title, notes);
    }

    /**
     * Reads a riff or scale file: returns its title and adds its notes, named with sharps, to the
     * list.
     */
    static String read(Context context, int id, List<Note> notes) {
        String title = null;
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            // Walks the pull events from the first one, so each note start tag adds one Note in
            // document order.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "note".equals(parser.getName())) {
                    String duration = parser.getAttributeValue(null, "duration");
                    // A missing duration means 500 ms, and a note is staccato only when the
                    // attribute reads exactly "true".
                    notes.add(new Note(Note.getNoteName(parser.getAttributeValue(null, "name")),
                            (duration == null) ? 500 : Integer.parseInt(duration),
                            "true".equals(parser.getAttributeValue(null, "stacatto"))));
                } else if (event == XmlPullParser.START_TAG) {
                    // Every other start tag overwrites the title with its title attribute, or with
                    // null when it has none, so the last such tag decides.
                    title = parser.getAttributeValue(null, "title");
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // After a parse or read error, the notes read so far stay in the list and the title
            // read so far is returned.
            Log.e(LOG_TAG, "Can't read xml " + id, e);
        } finally {
            // Runs on every path, error included.
            parser.close();
        }
        return title;
    }
}
