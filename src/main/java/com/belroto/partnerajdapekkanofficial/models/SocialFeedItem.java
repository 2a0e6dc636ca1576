/*
 * Holds one post's values exactly as passed to the constructor; with no setters they never change
 * afterwards. A missing image or content has to be tested by comparing with the text "null", not
 * with a null reference.
 */
package com.belroto.partnerajdapekkanofficial.models;

/**
 * One social feed post. Missing image or content arrive as the text "null".
 */
public class SocialFeedItem {
    private String date;
    private String platform;
    private String image;
    private String name;
    private String url;
    private String content;

    public SocialFeedItem(String date, String platform, String image, String name, String url, String content) {
        this.date = date;
        this.platform = platform;
        this.image = image;
        this.name = name;
        this.url = url;
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public String getPlatform() {
        return platform;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
