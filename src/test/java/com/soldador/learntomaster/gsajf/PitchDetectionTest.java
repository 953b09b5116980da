/*
 * Checks the TarsosDSP YIN pitch detector and PitchMapping's nearest-note rule at the app's
 * microphone settings. detect() runs one 1024-sample buffer through a PitchProcessor and keeps the
 * result its handler receives, and tone() generates that buffer. The first test needs YIN to find
 * each guitar pitch within 0.5% with high probability, and to report nothing in silence. The
 * second test probes the edges of the note mapping with integer frequencies.
 */
package com.soldador.learntomaster.gsajf;

import static org.junit.Assert.*;

import com.soldador.learntomaster.gsajf.models.Note;
import com.soldador.learntomaster.gsajf.ui.utility.PitchMapping;

import org.junit.Test;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

/**
 * YIN on generated tones, at the app's microphone settings (22050 Hz, 1024 samples), and the
 * nearest-note rule that turns its pitch into a note.
 */
public class PitchDetectionTest {

    private static final int RATE = 22050;
    private static final int SIZE = 1024;

    private static PitchDetectionResult detect(float[] audio) {
        // A one-element array, because the lambda cannot assign a local variable; the handler runs
        // inside process(), so the result is set by the time process() returns.
        PitchDetectionResult[] result = new PitchDetectionResult[1];
        new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.YIN, RATE, SIZE, (r, e) -> result[0] = r)
                .process(new AudioEvent(audio, RATE));
        return result[0];
    }

    /** A sine at hz, plus weaker 2nd and 3rd harmonics (as a plucked string has) when harmonics. */
    private static float[] tone(double hz, boolean harmonics) {
        float[] audio = new float[SIZE];
        for (int i = 0; i < SIZE; i++) {
            // The phase offset of 0.7 is the same for every tone, so the buffer never starts with
            // a zero sample.
            double t = 2 * Math.PI * hz * i / RATE + 0.7;
            // The amplitudes add up to at most 0.5 + 0.25 + 0.12 = 0.87, which keeps the samples
            // inside the float audio range of -1 to 1.
            audio[i] = (float) (0.5 * Math.sin(t) + (harmonics ? 0.25 * Math.sin(2 * t) + 0.12 * Math.sin(3 * t) : 0));
        }
        return audio;
    }

    @Test
    public void yinFindsGuitarPitchesFromE2ToD6AndNoneInSilence() {
        String[] names = {"E2", "A2", "E3", "B3", "A4", "E5", "C#6", "D6"};
        for (String name : names) {
            // E2, near 82.4 Hz, repeats about every 268 samples, so the 1024-sample window holds
            // under four of its periods.
            double hz = 440 * Math.pow(2, (Note.getMidiNumber(name) - 69) / 12.0);
            for (boolean harmonics : new boolean[]{false, true}) {
                PitchDetectionResult result = detect(tone(hz, harmonics));
                // The tolerance scales with pitch, e.g. 2.2 Hz at A4's 440 Hz.
                assertEquals(name, hz, result.getPitch(), hz * 0.005);
                // the riffs screen takes only pitches this sure
                assertTrue(name + " probability " + result.getProbability(), result.getProbability() >= 0.9);
                // getNoteFromFrequency takes whole hertz, so the detected pitch is rounded first.
                assertEquals(name, PitchMapping.getNoteFromFrequency(Math.round(result.getPitch())).getSoundName());
            }
        }
        PitchDetectionResult silence = detect(new float[SIZE]);
        // All-zero input finds no period, so YIN reports a pitch of -1 with probability 0.
        assertEquals(-1, silence.getPitch(), 0);
        assertEquals(0, silence.getProbability(), 0);
    }

    @Test
    public void frequenciesMapToTheNearestNoteOnlyWithinE2ToD6() {
        // Half a semitone below E2 is 80.06 Hz, above D6 1209.1 Hz; A4/A#4 split at 452.9 Hz and
        // B3/C4 (where the octave number changes) at 254.2 Hz.
        int[] hz = {80, 81, 254, 255, 440, 452, 453, 1209, 1210, 0, -440};
        String[] expected = {null, "E2", "B3", "C4", "A4", "A4", "A#4", "D6", null, null, null};
        for (int i = 0; i < hz.length; i++) {
            // Null means the frequency is outside the guitar's range, which is also the case for 0
            // and negative values.
            Note note = PitchMapping.getNoteFromFrequency(hz[i]);
            assertEquals(hz[i] + " Hz", expected[i], note == null ? null : note.getSoundName());
        }
    }
}
