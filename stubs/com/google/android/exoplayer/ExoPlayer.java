package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r1's ExoPlayer interface (not served by any registry). The engine behind
 * it decodes nothing: it loads the media's header over HTTP to learn the duration, then moves
 * through the r1 playback states and keeps a position clock. Listener calls come on the main looper.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Duration of live or not yet loaded media. */
    long UNKNOWN_TIME = -1;

    /** Media kinds prepare understands: a DASH manifest, an HLS playlist, an MP4 file. */
    int MEDIA_DASH = 0;
    int MEDIA_HLS = 2;
    int MEDIA_MP4 = 3;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(IOException error);
    }

    final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance() {
            return new ExoPlayerImpl();
        }
    }

    void addListener(Listener listener);

    /**
     * Loads the header of the media at url on a background thread. The state reported next is
     * preparing (then buffering and ready) once it is read, or idle after an error.
     */
    void prepare(String url, String userAgent, int mediaType);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();
}
