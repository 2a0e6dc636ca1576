package com.belroto.videoplayerforandroid.player;

import android.content.Context;

/**
 * Plays an HLS playlist; without #EXT-X-ENDLIST it is a live stream with no duration.
 */
public class HlsRendererBuilder implements ExoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(ExoPlayer player) {
        player.load(url, userAgent, com.google.android.exoplayer.ExoPlayer.MEDIA_HLS);
    }
}
