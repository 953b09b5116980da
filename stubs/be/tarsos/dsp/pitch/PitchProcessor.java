// A small stand-in replacement for TarsosDSP's PitchProcessor, written for this app.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

/**
 * Estimates the pitch of each buffer with YIN (de Cheveigne and Kawahara, 2002) and passes it to
 * a PitchDetectionHandler. The lowest pitch it can find is sampleRate / (bufferSize / 2).
 */
public class PitchProcessor implements AudioProcessor {

    public enum PitchEstimationAlgorithm {
        YIN
    }

    private static final float THRESHOLD = 0.20f;

    private final float sampleRate;
    private final PitchDetectionHandler handler;
    private final float[] yinBuffer;

    /**
     * The algorithm argument is ignored and YIN always runs. TarsosDSP's enum lists several
     * algorithms and picks the detector from it.
     */
    public PitchProcessor(PitchEstimationAlgorithm algorithm, float sampleRate, int bufferSize, PitchDetectionHandler handler) {
        if (bufferSize < 4) {
            throw new IllegalArgumentException("Buffer size too small: " + bufferSize);
        }
        this.sampleRate = sampleRate;
        this.handler = handler;
        this.yinBuffer = new float[bufferSize / 2];
    }

    @Override
    public boolean process(AudioEvent audioEvent) {
        handler.handlePitch(getPitch(audioEvent.getFloatBuffer()), audioEvent);
        return true;
    }

    @Override
    public void processingFinished() {
    }

    // Runs YIN on audio, which needs at least 2 * (bufferSize / 2) samples.
    private PitchDetectionResult getPitch(float[] audio) {
        int size = Math.min(yinBuffer.length, audio.length / 2);
        if (size < 3) {
            return new PitchDetectionResult(-1, 0);
        }
        difference(audio, size);
        cumulativeMeanNormalizedDifference(size);
        int tau = absoluteThreshold(size);
        if (tau == -1) {
            return new PitchDetectionResult(-1, 0);
        }
        float probability = 1 - yinBuffer[tau];
        float betterTau = parabolicInterpolation(tau, size);
        return new PitchDetectionResult(sampleRate / betterTau, probability);
    }

    // Step 2: d(tau) = sum over the first half of (x[i] - x[i + tau])^2.
    private void difference(float[] audio, int size) {
        yinBuffer[0] = 0;
        for (int tau = 1; tau < size; tau++) {
            float sum = 0;
            for (int i = 0; i < size; i++) {
                float delta = audio[i] - audio[i + tau];
                sum += delta * delta;
            }
            yinBuffer[tau] = sum;
        }
    }

    // Step 3: d'(tau) = d(tau) / ((1 / tau) * sum of d(1..tau)), with d'(0) = 1.
    private void cumulativeMeanNormalizedDifference(int size) {
        yinBuffer[0] = 1;
        float runningSum = 0;
        for (int tau = 1; tau < size; tau++) {
            runningSum += yinBuffer[tau];
            if (runningSum == 0) {
                yinBuffer[tau] = 1;
            } else {
                yinBuffer[tau] = yinBuffer[tau] * tau / runningSum;
            }
        }
    }

    // Step 4: the first dip below the threshold, followed down to its local minimum. A dip still
    // falling at the last lag belongs to a period too long for the buffer, so it gives -1.
    private int absoluteThreshold(int size) {
        for (int tau = 2; tau < size; tau++) {
            if (yinBuffer[tau] < THRESHOLD) {
                while (tau + 1 < size && yinBuffer[tau + 1] < yinBuffer[tau]) {
                    tau++;
                }
                // TarsosDSP's Yin keeps a dip that is still falling at the last lag, while this
                // stub rejects it.
                return tau + 1 < size ? tau : -1;
            }
        }
        return -1;
    }

    // Step 5: fits a parabola through tau and its neighbours and returns the vertex.
    private float parabolicInterpolation(int tau, int size) {
        if (tau < 1 || tau + 1 >= size) {
            return tau;
        }
        float s0 = yinBuffer[tau - 1];
        float s1 = yinBuffer[tau];
        float s2 = yinBuffer[tau + 1];
        float denominator = 2 * (2 * s1 - s2 - s0);
        if (denominator == 0) {
            return tau;
        }
        float shift = (s2 - s0) / denominator;
        if (shift < -1 || shift > 1) {
            return tau;
        }
        return tau + shift;
    }
}
