package com.belroto.videoplayerforandroid.player;

import android.content.Context;

import com.belroto.videoplayerforandroid.WidevineTestMediaDrmCallback;

/**
 * Plays a DASH manifest; its duration comes from mediaPresentationDuration. The engine plays no
 * protected streams, so the DRM callback is never asked for a key.
 */
public class DashRendererBuilder implements ExoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;

    public DashRendererBuilder(Context context, String userAgent, String url, WidevineTestMediaDrmCallback drmCallback) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(ExoPlayer player) {
        player.load(url, userAgent, com.google.android.exoplayer.ExoPlayer.MEDIA_DASH);
    }
}
