/*
 * Keeps one process-wide set of guitar samples in a SoundPool, plus a static table of every
 * fretboard position with its pitch, and turns pitch names into played streams or fretboard
 * positions. getInstance creates the singleton and starts loading. Loads finish asynchronously,
 * and the load-complete listener empties the pending set that areSoundsLoaded checks. The static
 * guitarType picks the acoustic or electric id array at each play, and whichSoundsLoaded decides
 * which electric set a full reload fetches. Started streams are kept until stopSounds, so
 * stacattoFade and stopSounds act on notes still sounding.
 */
package com.soldador.learntomaster.gsajf.ui.managers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.soldador.learntomaster.gsajf.models.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the fretboard's notes and plays their samples: one per pitch from E2 to D6 for the
 * acoustic guitar and for the electric guitar, clean or distorted.
 */
public class SoundManager {

    private static final String LOG_TAG = "learntomaster";
    /** MIDI numbers of the open strings, from string 1 (high E) to string 6 (low E). */
    private static final int[] OPEN_STRING_MIDI = {64, 59, 55, 50, 45, 40};
    /**
     * With HIGHEST_MIDI these give 47 slots per sample set (86 - 40 + 1), from the open low E to
     * the 22nd fret of the high E (64 + 22).
     */
    private static final int LOWEST_MIDI = 40;  // E2
    private static final int HIGHEST_MIDI = 86; // D6
    private static final int FRETS = 22;

    /**
     * The fretboard positions: (6 - string) * 22 + fret for frets 1 to 22, 133 + (6 - string)
     * for the open strings.
     */
    public static Map<Integer, Note> notes = new HashMap<>();
    public static String guitarType = "Electric";
    public static String whichSoundsLoaded = "CLEAN";

    private static SoundManager instance;

    private final Context context;
    private SoundPool soundPool;
    /** Sample ids by pitch, index 0 = E2. */
    private final int[] acousticSoundIds = new int[HIGHEST_MIDI - LOWEST_MIDI + 1];
    private final int[] electricSoundIds = new int[HIGHEST_MIDI - LOWEST_MIDI + 1];
    private final Set<Integer> pendingSoundIds = new HashSet<>();
    private final List<Integer> streamIds = new ArrayList<>();
    private boolean hasLoadStarted;

    static {
        for (int string = 1; string <= 6; string++) {
            for (int fret = 0; fret <= FRETS; fret++) {
                // Keys never collide: fretted keys run from 1 (string 6, fret 1) to 132 (string 1,
                // fret 22), and open keys from 133 (string 6) to 138 (string 1). For example,
                // string 3, fret 2 gets key 3 * 22 + 2 = 68 and pitch 55 + 2 = 57.
                int key = (fret == 0) ? 133 + (6 - string) : (6 - string) * FRETS + fret;
                notes.put(key, new Note(Note.getNoteName(OPEN_STRING_MIDI[string - 1] + fret), 500,
                        false, new int[]{fret, string}));
            }
        }
    }

    private SoundManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SoundManager getInstance(Context context) {
        return getInstance(context, false);
    }

    /**
     * @param loadSoundsNow true loads the samples now; otherwise they are loaded only when none
     *                      have been loaded yet.
     */
    public static synchronized SoundManager getInstance(Context context, boolean loadSoundsNow) {
        // The first call fixes the context, and later calls ignore theirs.
        if (instance == null) {
            instance = new SoundManager(context);
        }
        // A later call with false returns the instance untouched. A call with true always rebuilds
        // the pool and reloads both sets.
        if (loadSoundsNow || !instance.hasLoadStarted) {
            instance.loadSounds();
        }
        return instance;
    }

    public Map<Integer, Note> getNotes() {
        return notes;
    }

    private synchronized void loadSounds() {
        // Set before anything is queued, so that areSoundsLoaded can tell "nothing loaded yet"
        // from "all loaded".
        hasLoadStarted = true;
        // The pending ids and stream ids belonged to the released pool, so both are cleared with
        // it.
        if (soundPool != null) {
            soundPool.release();
        }
        pendingSoundIds.clear();
        streamIds.clear();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(12)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                synchronized (SoundManager.this) {
                    // Status 0 means success. A failed sample stays pending, so areSoundsLoaded
                    // keeps returning false until a later full reload.
                    if (status == 0) {
                        pendingSoundIds.remove(sampleId);
                    } else {
                        Log.e(LOG_TAG, "Sample " + sampleId + " failed to load, status:" + status);
                    }
                }
            }
        });
        loadSet("acoustic_", acousticSoundIds);
        // The electric set follows whichSoundsLoaded, so a reload keeps the clean or distorted
        // choice made by loadDirtySounds or loadCleanSounds.
        loadSet("DIRTY".equals(whichSoundsLoaded) ? "dirty_" : "clean_", electricSoundIds);
    }

    private synchronized void loadSet(String prefix, int[] soundIds) {
        for (int midi = LOWEST_MIDI; midi <= HIGHEST_MIDI; midi++) {
            // Builds resource names such as clean_as4 for A#4: the note name is lowercased and '#'
            // becomes 's'.
            String resourceName = prefix + Note.getNoteName(midi).toLowerCase().replace("#", "s");
            int resId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
            // A nonzero slot holds this set's previous sample, which is unloaded and no longer
            // awaited, so swapping clean and distorted sets replaces samples rather than adding to
            // them.
            if (soundIds[midi - LOWEST_MIDI] != 0) {
                soundPool.unload(soundIds[midi - LOWEST_MIDI]);
                pendingSoundIds.remove(soundIds[midi - LOWEST_MIDI]);
            }
            int soundId = soundPool.load(context, resId, 1);
            soundIds[midi - LOWEST_MIDI] = soundId;
            pendingSoundIds.add(soundId);
        }
    }

    /** True once every sample has reported loaded. */
    public synchronized boolean areSoundsLoaded() {
        return hasLoadStarted && pendingSoundIds.isEmpty();
    }

    /** Loads the distorted electric samples in place of the clean ones. */
    public void loadDirtySounds() {
        // Stored before loading, so that a later getInstance(context, true) reloads the same
        // electric set. Acoustic samples stay as they are.
        whichSoundsLoaded = "DIRTY";
        loadSet("dirty_", electricSoundIds);
    }

    /** Loads the clean electric samples in place of the distorted ones. */
    public void loadCleanSounds() {
        whichSoundsLoaded = "CLEAN";
        loadSet("clean_", electricSoundIds);
    }

    public void playSound(Note note, float volume, boolean stopOldNote) {
        playSound(note.getSoundName(), volume, stopOldNote);
    }

    /**
     * Plays the sample of that pitch for the guitar chosen; stopOldNote first stops the notes
     * still sounding.
     */
    public synchronized void playSound(String soundName, float volume, boolean stopOldNote) {
        int midi = Note.getMidiNumber(soundName);
        // Out-of-range pitches are dropped silently, which keeps the index between 0 and 46.
        if (midi < LOWEST_MIDI || midi > HIGHEST_MIDI) {
            return;
        }
        if (stopOldNote) {
            stopSounds();
        }
        // Chosen at each call, so changing guitarType takes effect on the next note without a
        // reload.
        int[] soundIds = "Acoustic".equals(guitarType) ? acousticSoundIds : electricSoundIds;
        // Both channels get the same volume, with priority 1, no loop and normal rate. A4 (MIDI
        // 69), for instance, plays slot 29.
        int streamId = soundPool.play(soundIds[midi - LOWEST_MIDI], volume, volume, 1, 0, 1f);
        // SoundPool returns 0 when it cannot start a stream, and such an id is not tracked.
        if (streamId != 0) {
            streamIds.add(streamId);
        }
    }

    /** Sets the volume of the note now sounding. */
    public synchronized void stacattoFade(float volume) {
        if (!streamIds.isEmpty()) {
            // The last id is the stream started most recently.
            int streamId = streamIds.get(streamIds.size() - 1);
            soundPool.setVolume(streamId, volume, volume);
        }
    }

    public synchronized void stopSounds() {
        for (int streamId : streamIds) {
            soundPool.stop(streamId);
        }
        streamIds.clear();
    }

    public Note getClosestNote(int fret, String soundName, int durationMS) {
        return getClosestNote(fret, soundName, durationMS, false);
    }

    /**
     * The fretboard position of that pitch nearest the fret, as a new note with that duration,
     * or null when the fretboard has no such pitch.
     */
    public Note getClosestNote(int fret, String soundName, int durationMS, boolean isStacatto) {
        Note closest = null;
        for (Note note : notes.values()) {
            // Keeps the smallest fret distance, and on a tie the lower string number, so map order
            // never matters. For fret 5 and E4 the candidates are string 1 fret 0, string 2 fret
            // 5, string 3 fret 9, string 4 fret 14 and string 5 fret 19, so string 2, fret 5 wins.
            if (note.getSoundName().equals(soundName) && (closest == null
                    || Math.abs(note.getFretPosition()[0] - fret) < Math.abs(closest.getFretPosition()[0] - fret)
                    || Math.abs(note.getFretPosition()[0] - fret) == Math.abs(closest.getFretPosition()[0] - fret)
                       && note.getFretPosition()[1] < closest.getFretPosition()[1])) {
                closest = note;
            }
        }
        return (closest == null) ? null
                : new Note(soundName, durationMS, isStacatto, closest.getFretPosition());
    }

    /**
     * The hand-position choice: frets fret to fret + 4 on the thinnest string that has the pitch
     * there, else the position with the lowest fret.
     */
    public Note getClosestNoteForScale(int fret, String soundName, int durationMS, boolean isStacatto) {
        int midi = Note.getMidiNumber(soundName);
        int[] position = null;
        // The loop stops at the first match, so the thinnest string in the window wins. For fret 5
        // and C4 (MIDI 60), strings 1 and 2 would need frets -4 and 1, so the result is fret 5 on
        // string 3.
        for (int string = 1; string <= 6 && position == null; string++) {
            int stringFret = midi - OPEN_STRING_MIDI[string - 1];
            if (stringFret >= fret && stringFret <= fret + 4) {
                position = new int[]{stringFret, string};
            }
        }
        // Fallback: among frets 0 to 22 the lowest fret wins, and the strict comparison keeps the
        // thinner string on equal frets. E2 asked for at fret 20 ends at fret 0 on string 6.
        if (position == null) {
            for (int string = 1; string <= 6; string++) {
                int stringFret = midi - OPEN_STRING_MIDI[string - 1];
                if (stringFret >= 0 && stringFret <= FRETS && (position == null || stringFret < position[0])) {
                    position = new int[]{stringFret, string};
                }
            }
        }
        return (position == null) ? null : new Note(soundName, durationMS, isStacatto, position);
    }

    /** The note that many semitones higher (or lower), or the note itself out of E2 to D6. */
    public Note transposeNote(Note note, int semitones) {
        int midi = Note.getMidiNumber(note.getSoundName()) + semitones;
        // Returns the same object. A shifted note is a new one without a fret position: A4 up 3
        // gives MIDI 72, C5, while D6 up 1 would be 87 and stays D6.
        if (semitones == 0 || midi < LOWEST_MIDI || midi > HIGHEST_MIDI) {
            return note;
        }
        return new Note(Note.getNoteName(midi), note.getDurationMS(), note.isStacatto());
    }

    /** E2 = 0 ... D6 = 46. */
    public int getNotePosition(Note note) {
        return Note.getMidiNumber(note.getSoundName()) - LOWEST_MIDI;
    }
}
