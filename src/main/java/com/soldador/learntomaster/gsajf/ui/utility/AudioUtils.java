/*
 * Probes microphone sample rates, highest first, so pitch detection records at the best rate the
 * device accepts.
 */
package com.soldador.learntomaster.gsajf.ui.utility;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Microphone helpers for pitch detection.
 */
public class AudioUtils {

    private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};

    private AudioUtils() {
    }

    /**
     * Returns the first of 44100, 22050, 16000, 11025 and 8000 Hz that the device can record in
     * 16-bit mono, or -1 if it can record none of them.
     */
    public static int getSampleRate() {
        for (int rate : SAMPLE_RATES) {
            int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for a rate or format the device
            // cannot record.
            if (bufferSize > 0) {
                return rate;
            }
        }
        return -1;
    }
}
