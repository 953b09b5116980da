// A small stand-in replacement for TarsosDSP's AudioEvent, written for this app.
package be.tarsos.dsp;

/**
 * One buffer of audio, as floats in [-1, 1], handed to each AudioProcessor in turn.
 */
public class AudioEvent {

    private final float[] floatBuffer;
    private final float sampleRate;

    /**
     * Takes a sample rate, where TarsosDSP's AudioEvent is built from a TarsosDSPAudioFormat.
     */
    public AudioEvent(float[] floatBuffer, float sampleRate) {
        this.floatBuffer = floatBuffer;
        this.sampleRate = sampleRate;
    }

    public float[] getFloatBuffer() {
        return floatBuffer;
    }

    public float getSampleRate() {
        return sampleRate;
    }
}
