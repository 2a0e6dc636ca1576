package com.belroto.videoplayerforandroid.player;

import android.view.Surface;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the ExoPlayer engine for BelrotoVideoPlayer. A RendererBuilder tells it which media to
 * load, and state changes and errors are passed on to the listeners, all on the main thread.
 */
public class ExoPlayer implements com.google.android.exoplayer.ExoPlayer.Listener {

    /**
     * Hands the player the media to load through {@link ExoPlayer#load}.
     */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Errors that playback cannot recover from by itself, such as a media load that failed.
     */
    public interface InternalErrorListener {
        void onLoadError(IOException e);
    }

    public interface InfoListener {
        /**
         * Called once the media header is read, with its duration (-1 for live media).
         */
        void onLoadCompleted(long durationMs);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    private final com.google.android.exoplayer.ExoPlayer player;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private RendererBuilder rendererBuilder;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    public ExoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = com.google.android.exoplayer.ExoPlayer.Factory.newInstance();
        player.addListener(this);
    }

    public void setRendererBuilder(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /**
     * The engine reads no ID3 tags, so the metadata listener is never called.
     */
    public void setMetadataListener(Id3MetadataListener listener) {
    }

    public void prepare() {
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builders with the media to load and its kind (an engine MEDIA_* value).
     */
    void load(String url, String userAgent, int mediaType) {
        player.prepare(url, userAgent, mediaType);
    }

    /**
     * The engine renders no frames, so it never holds the surface: these three have nothing to do.
     */
    public void setSurface(Surface surface) {
    }

    public void blockingClearSurface() {
    }

    public void setBackgrounded(boolean backgrounded) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * @return true while the media is playing (ready and playWhenReady)
     */
    public boolean isPlaying() {
        return player.getPlayWhenReady() && player.getPlaybackState() == com.google.android.exoplayer.ExoPlayer.STATE_READY;
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == com.google.android.exoplayer.ExoPlayer.STATE_PREPARING && infoListener != null) {
            infoListener.onLoadCompleted(player.getDuration());
        }
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(IOException error) {
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(error);
        }
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }
}
