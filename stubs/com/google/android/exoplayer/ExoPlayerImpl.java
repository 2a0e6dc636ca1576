/*
 * Takes a URL and fetches the media itself, where ExoPlayer r1's prepare is given track renderers
 * that load and decode. Errors reach listeners as plain IOExceptions, where r1 reports
 * ExoPlaybackException.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer r1's playback engine (not served by any registry). prepare fetches the
 * media on a background thread and reads its duration from the header: an MP4's 'mvhd' box, a
 * DASH manifest's mediaPresentationDuration, or the #EXTINF sum of an HLS playlist (live, without
 * a duration, when #EXT-X-ENDLIST is missing). The state stays silent while loading, then goes
 * preparing, buffering and, BUFFER_MS later, ready; a failed load reports the error and idle.
 * While ready with playWhenReady, the position follows SystemClock.elapsedRealtime(), and at the
 * duration the state becomes ended.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private static final long BUFFER_MS = 200;
    private static final int TIMEOUT_MS = 8000;
    private static final int BOX_MOOV = 0x6d6f6f76;
    private static final int BOX_MVHD = 0x6d766864;
    private static final Pattern MPD_DURATION = Pattern.compile("mediaPresentationDuration\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern ISO_DURATION =
            Pattern.compile("P(?:\\d+Y)?(?:\\d+M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:\\s*(\\d+(?:\\.\\d+)?)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    // The position is positionMs plus, while playing, the time since clockStartMs.
    private long positionMs;
    private long clockStartMs;
    // Bumped by prepare so that results of an older load are dropped.
    private int loadId;

    private final Runnable readyRunnable = () -> {
        setState(STATE_READY);
        startClock();
    };

    private final Runnable endRunnable = () -> {
        positionMs = durationMs;
        setState(STATE_ENDED);
    };

    ExoPlayerImpl() {
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final String url, final String userAgent, final int mediaType) {
        final int id = ++loadId;
        handler.removeCallbacks(readyRunnable);
        handler.removeCallbacks(endRunnable);
        state = STATE_IDLE;
        durationMs = UNKNOWN_TIME;
        positionMs = 0;
        new Thread(() -> {
            long duration;
            try {
                duration = load(url, userAgent, mediaType);
            } catch (IOException e) {
                handler.post(() -> {
                    if (id == loadId) {
                        for (Listener listener : listeners) {
                            listener.onPlayerError(e);
                        }
                        setState(STATE_IDLE);
                    }
                });
                return;
            }
            handler.post(() -> {
                if (id == loadId) {
                    durationMs = duration;
                    setState(STATE_PREPARING);
                    setState(STATE_BUFFERING);
                    handler.postDelayed(readyRunnable, BUFFER_MS);
                }
            });
        }, "ExoPlayerLoad").start();
    }

    /**
     * Changing playWhenReady tells no listener here, while ExoPlayer r1 calls onPlayerStateChanged
     * with the new flag. The change shows only through getPlayWhenReady and the position clock.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        stopClock();
        this.playWhenReady = playWhenReady;
        startClock();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    /**
     * A seek only moves the clock and leaves the state as it is. From ended it therefore stays
     * ended, and the clock does not restart because startClock acts only while ready. ExoPlayer r1
     * instead passes through buffering after a seek.
     */
    @Override
    public void seekTo(long positionMs) {
        stopClock();
        this.positionMs = Math.max(0, positionMs);
        startClock();
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        long position = positionMs + SystemClock.elapsedRealtime() - clockStartMs;
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    private void startClock() {
        if (isPlaying()) {
            clockStartMs = SystemClock.elapsedRealtime();
            handler.removeCallbacks(endRunnable);
            if (durationMs != UNKNOWN_TIME) {
                handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
            }
        }
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        handler.removeCallbacks(endRunnable);
    }

    private void setState(int state) {
        this.state = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Fetches the media and returns its duration in milliseconds, or UNKNOWN_TIME for live. */
    private static long load(String url, String userAgent, int mediaType) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            try {
                if (mediaType == MEDIA_MP4) {
                    return mp4Duration(new DataInputStream(in));
                }
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return mediaType == MEDIA_DASH ? dashDuration(text) : hlsDuration(text);
            } finally {
                in.close();
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** Walks the boxes, stepping into 'moov', up to 'mvhd' (versions 0 and 1). */
    private static long mp4Duration(DataInputStream in) throws IOException {
        try {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long headerSize = 8;
                if (size == 1) {
                    size = in.readLong();
                    headerSize = 16;
                }
                if (type == BOX_MVHD) {
                    int version = in.readUnsignedByte();
                    in.skipNBytes(version == 1 ? 3 + 16 : 3 + 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    if (timescale == 0) {
                        throw new IOException("mvhd has no timescale");
                    }
                    return duration * 1000 / timescale;
                }
                if (type != BOX_MOOV) {
                    if (size == 0) {
                        break;
                    }
                    in.skipNBytes(size - headerSize);
                }
            }
        } catch (EOFException e) {
            // Falls through to the error below.
        }
        throw new IOException("No MP4 movie header (moov/mvhd) found");
    }

    private static long dashDuration(String manifest) throws IOException {
        if (!manifest.contains("<MPD")) {
            throw new IOException("Not a DASH manifest");
        }
        Matcher matcher = MPD_DURATION.matcher(manifest);
        if (!matcher.find()) {
            return UNKNOWN_TIME;
        }
        Matcher iso = ISO_DURATION.matcher(matcher.group(1).trim());
        if (!iso.matches()) {
            throw new IOException("Bad mediaPresentationDuration " + matcher.group(1));
        }
        return number(iso.group(1)) * 86400000L + number(iso.group(2)) * 3600000L
                + number(iso.group(3)) * 60000L + Math.round(Double.parseDouble(iso.group(4) == null ? "0" : iso.group(4)) * 1000);
    }

    private static long hlsDuration(String playlist) throws IOException {
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist");
        }
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return UNKNOWN_TIME;
        }
        double seconds = 0;
        Matcher matcher = EXTINF.matcher(playlist);
        while (matcher.find()) {
            seconds += Double.parseDouble(matcher.group(1));
        }
        return Math.round(seconds * 1000);
    }

    private static long number(String digits) {
        return digits == null ? 0 : Long.parseLong(digits);
    }
}
