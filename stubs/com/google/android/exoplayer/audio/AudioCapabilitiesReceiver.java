package com.google.android.exoplayer.audio;

/**
 * Stand-in for ExoPlayer r1's AudioCapabilitiesReceiver (not served by any registry): only its
 * Listener, which the app's player implements, is needed.
 */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}
