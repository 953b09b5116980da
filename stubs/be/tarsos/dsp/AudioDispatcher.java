// A small stand-in replacement for TarsosDSP's AudioDispatcher, written for this app.
package be.tarsos.dsp;

import android.media.AudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads 16-bit mono PCM from an AudioRecord that is already recording and hands each buffer, as
 * floats in [-1, 1], to its processors until stop() is called. Consecutive buffers share
 * bufferOverlap samples, so each read brings in bufferSize - bufferOverlap new samples. When the
 * loop ends the recorder is stopped and released.
 */
public class AudioDispatcher implements Runnable {

    // How long stop() waits for a running loop to end before it returns anyway.
    private static final long STOP_WAIT_MS = 2000;

    private static final int NEW = 0;
    private static final int RUNNING = 1;
    private static final int DONE = 2;

    private final AudioRecord audioRecord;
    private final float sampleRate;
    private final int bufferSize;
    private final int stepSize;
    private final List<AudioProcessor> audioProcessors = new CopyOnWriteArrayList<>();

    private final Object lock = new Object();
    private int state = NEW;
    private Thread runThread;
    private volatile boolean stopped;

    /**
     * Takes the AudioRecord and a sample rate directly, where TarsosDSP's constructor takes a
     * TarsosDSPAudioInputStream with the buffer size and overlap.
     */
    public AudioDispatcher(AudioRecord audioRecord, int sampleRate, int bufferSize, int bufferOverlap) {
        if (bufferSize <= 0 || bufferOverlap < 0 || bufferOverlap >= bufferSize) {
            throw new IllegalArgumentException("Bad buffer size " + bufferSize + " or overlap " + bufferOverlap);
        }
        this.audioRecord = audioRecord;
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
        this.stepSize = bufferSize - bufferOverlap;
    }

    public void addAudioProcessor(AudioProcessor audioProcessor) {
        audioProcessors.add(audioProcessor);
    }

    public void removeAudioProcessor(AudioProcessor audioProcessor) {
        audioProcessors.remove(audioProcessor);
    }

    /**
     * Reads and dispatches buffers until stop() is called or the recorder gives no more data.
     * Blocks the calling thread. Does nothing if stop() came first or run() was already called.
     */
    @Override
    public void run() {
        synchronized (lock) {
            if (state != NEW) {
                return;
            }
            state = RUNNING;
            runThread = Thread.currentThread();
        }
        try {
            float[] window = new float[bufferSize];
            short[] samples = new short[bufferSize];
            // The first buffer is read whole; after that the window slides by stepSize.
            int toRead = bufferSize;
            while (!stopped) {
                if (!readFully(samples, toRead)) {
                    break;
                }
                int keep = bufferSize - toRead;
                if (keep > 0) {
                    System.arraycopy(window, toRead, window, 0, keep);
                }
                for (int i = 0; i < toRead; i++) {
                    window[keep + i] = samples[i] / 32768f;
                }
                AudioEvent audioEvent = new AudioEvent(window, sampleRate);
                for (AudioProcessor audioProcessor : audioProcessors) {
                    if (!audioProcessor.process(audioEvent)) {
                        break;
                    }
                }
                toRead = stepSize;
            }
        } finally {
            stopped = true;
            releaseRecorder();
            for (AudioProcessor audioProcessor : audioProcessors) {
                // processingFinished runs here, on the loop's thread, when run() ends. TarsosDSP's
                // stop() calls it itself, on the caller's thread.
                audioProcessor.processingFinished();
            }
            synchronized (lock) {
                state = DONE;
                lock.notifyAll();
            }
        }
    }

    /**
     * Ends the loop and waits (up to two seconds) until run() has returned. Called before run(),
     * it just releases the recorder.
     */
    public void stop() {
        synchronized (lock) {
            stopped = true;
            if (state == NEW) {
                releaseRecorder();
                state = DONE;
                lock.notifyAll();
                return;
            }
            if (Thread.currentThread() == runThread) {
                return;
            }
            // Waits up to STOP_WAIT_MS for the loop to end, whereas TarsosDSP's stop() returns
            // without waiting once it has closed its stream.
            long end = System.currentTimeMillis() + STOP_WAIT_MS;
            while (state != DONE) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    // Reads count samples into the start of samples. False when stopped or the recorder fails.
    private boolean readFully(short[] samples, int count) {
        int total = 0;
        while (total < count) {
            if (stopped) {
                return false;
            }
            int read = audioRecord.read(samples, total, count - total);
            if (read <= 0) {
                return false;
            }
            total += read;
        }
        return true;
    }

    private void releaseRecorder() {
        try {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED
                    && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        } catch (IllegalStateException e) {
            // already stopped or released
        }
        audioRecord.release();
    }
}
