/*
 * Registered on the wrapper player as its state, info and internal-error listener, it writes one
 * log line per callback, each stamped by getSessionTimeString. startSession should run before
 * playback: until then sessionStartTimeMs is 0, so the stamps count from device boot. Only
 * onLoadError reaches the optional Listener; onError, though also an error, is only logged.
 */
package com.belroto.videoplayerforandroid;

import android.os.SystemClock;
import android.util.Log;

import com.belroto.videoplayerforandroid.player.ExoPlayer;

import java.io.IOException;
import java.util.Locale;

import static com.google.android.exoplayer.ExoPlayer.STATE_BUFFERING;
import static com.google.android.exoplayer.ExoPlayer.STATE_ENDED;
import static com.google.android.exoplayer.ExoPlayer.STATE_IDLE;
import static com.google.android.exoplayer.ExoPlayer.STATE_PREPARING;
import static com.google.android.exoplayer.ExoPlayer.STATE_READY;

/**
 * Logs the player's events with the time since the session started, and passes internal errors on
 * to its listener.
 */
public class EventLogger implements ExoPlayer.Listener, ExoPlayer.InfoListener, ExoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    public interface Listener {
        void onInternalError();
    }

    private Listener listener;
    /**
     * Set by startSession from elapsedRealtime, which keeps counting through deep sleep and does
     * not move when the wall clock is changed.
     */
    private long sessionStartTimeMs;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    /**
     * @return the seconds since startSession, such as "12.34"
     */
    public String getSessionTimeString() {
        // For example, 1500 ms elapsed gives 1500 / 1000f = 1.5, printed as "1.50". Locale.US
        // keeps the dot as the separator on devices whose locale uses a comma.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }

    /**
     * @return I, P, B, R or E for the states idle, preparing, buffering, ready and ended
     */
    public String getStateString(int state) {
        switch (state) {
            case STATE_IDLE:
                return "I";
            case STATE_PREPARING:
                return "P";
            case STATE_BUFFERING:
                return "B";
            case STATE_READY:
                return "R";
            case STATE_ENDED:
                return "E";
            default:
                // Any value outside the five engine states is logged as "?" rather than failing.
                return "?";
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + getStateString(playbackState) + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onLoadCompleted(long durationMs) {
        Log.d(TAG, "loadCompleted [" + getSessionTimeString() + ", " + durationMs + "]");
    }

    @Override
    public void onLoadError(IOException e) {
        Log.e(TAG, "loadError [" + getSessionTimeString() + "]", e);
        // The listener is optional; with none set, a load error is only logged.
        if (listener != null) {
            listener.onInternalError();
        }
    }
}
