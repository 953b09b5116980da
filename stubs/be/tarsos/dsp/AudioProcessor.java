// A small stand-in replacement for TarsosDSP's AudioProcessor, written for this app.
package be.tarsos.dsp;

/**
 * Receives the buffers an AudioDispatcher reads.
 */
public interface AudioProcessor {

    /**
     * Handles one buffer. Returning false skips the processors after this one for this buffer.
     */
    boolean process(AudioEvent audioEvent);

    /**
     * Called once when the dispatcher has stopped.
     */
    void processingFinished();
}
