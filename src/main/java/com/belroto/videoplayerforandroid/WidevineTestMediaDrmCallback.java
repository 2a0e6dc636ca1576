package com.belroto.videoplayerforandroid;

/**
 * DRM callback handed to the DASH renderer builder for the given content id. The player plays no
 * protected streams, so it sends no key or provisioning requests.
 */
public class WidevineTestMediaDrmCallback {

    private final String contentId;

    public WidevineTestMediaDrmCallback(String contentId) {
        this.contentId = contentId;
    }
}
