// A small stand-in replacement for TarsosDSP's AudioDispatcherFactory, written for this app.
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;

public class AudioDispatcherFactory {

    private AudioDispatcherFactory() {
    }

    /**
     * Opens the microphone as 16-bit mono PCM at sampleRate, starts recording and returns a
     * dispatcher giving audioBufferSize samples per buffer, bufferOverlap of them shared with the
     * previous buffer.
     *
     * @throws IllegalArgumentException if the sizes or the sample rate are not usable
     * @throws IllegalStateException if the microphone can't be opened or won't start recording
     */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        if (audioBufferSize <= 0 || bufferOverlap < 0 || bufferOverlap >= audioBufferSize) {
            throw new IllegalArgumentException("Bad buffer size " + audioBufferSize + " or overlap " + bufferOverlap);
        }
        int minBufferBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferBytes <= 0) {
            throw new IllegalArgumentException("Sample rate " + sampleRate + " is not supported");
        }
        // Uses the larger of the device minimum and two bytes per sample. TarsosDSP instead throws
        // IllegalArgumentException when audioBufferSize is below the minimum in samples.
        int bufferBytes = Math.max(minBufferBytes, audioBufferSize * 2);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferBytes);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IllegalStateException("Could not open the microphone at " + sampleRate + " Hz");
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            audioRecord.release();
            throw e;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            throw new IllegalStateException("Could not start recording (is the microphone in use?)");
        }
        return new AudioDispatcher(audioRecord, sampleRate, audioBufferSize, bufferOverlap);
    }
}
