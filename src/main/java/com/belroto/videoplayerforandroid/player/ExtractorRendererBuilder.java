package com.belroto.videoplayerforandroid.player;

import android.content.Context;
import android.net.Uri;

/**
 * Plays a progressive MP4 file; its duration comes from the movie header box.
 */
public class ExtractorRendererBuilder implements ExoPlayer.RendererBuilder {

    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(ExoPlayer player) {
        player.load(uri.toString(), userAgent, com.google.android.exoplayer.ExoPlayer.MEDIA_MP4);
    }
}
