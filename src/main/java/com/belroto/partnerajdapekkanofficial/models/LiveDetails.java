/*
 * Holds one live feed response as parsed, with every value kept as text, so viewers and ttl must
 * be parsed by the caller before use as numbers. It is filled once through the constructor and has
 * no setters, but the getters return the stored maps themselves, so changing a returned map
 * changes this object.
 */
package com.belroto.partnerajdapekkanofficial.models;

import java.util.HashMap;

/**
 * The live feed's state: error and status flags, viewer count, poll interval (ttl) and the
 * chat, settings, stream and banner values, each a map of text values.
 */
public class LiveDetails {
    private HashMap<String, String> chatValues;
    private String error;
    private HashMap<String, String> settingsValues;
    private String status;
    private HashMap<String, String> streamValues;
    private String viewers;
    private String ttl;
    private HashMap<String, String> bannerValues;

    /**
     * Arguments are kept as given, with no copying or null check; a null argument makes its getter
     * return null.
     */
    public LiveDetails(HashMap<String, String> chatValues, String error, HashMap<String, String> settingsValues, String status,
                       HashMap<String, String> streamValues, String viewers, String ttl, HashMap<String, String> bannerValues) {
        this.chatValues = chatValues;
        this.error = error;
        this.settingsValues = settingsValues;
        this.status = status;
        this.streamValues = streamValues;
        this.viewers = viewers;
        this.ttl = ttl;
        this.bannerValues = bannerValues;
    }

    public HashMap<String, String> getChatValues() {
        return chatValues;
    }

    public String getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }

    public HashMap<String, String> getStreamValues() {
        return streamValues;
    }

    public String getViewers() {
        return viewers;
    }

    public String getTtl() {
        return ttl;
    }

    public HashMap<String, String> getBannerValues() {
        return bannerValues;
    }
}
