// A small stand-in replacement for TarsosDSP's PitchDetectionResult, written for this app.
package be.tarsos.dsp.pitch;

public class PitchDetectionResult {

    private final float pitch;
    private final float probability;

    public PitchDetectionResult(float pitch, float probability) {
        this.pitch = pitch;
        this.probability = probability;
    }

    /**
     * The pitch in Hz, or -1 when none was found.
     */
    public float getPitch() {
        return pitch;
    }

    /**
     * How sure the estimate is, from 0 to 1 (0 when no pitch was found).
     */
    public float getProbability() {
        return probability;
    }
}
