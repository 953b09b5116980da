// A small stand-in replacement for TarsosDSP's PitchDetectionHandler, written for this app.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;

/**
 * Told the pitch of every buffer a PitchProcessor handles, on the dispatcher's thread.
 */
public interface PitchDetectionHandler {

    void handlePitch(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent);
}
