package com.belroto.partnerajdapekkanofficial.models;

/**
 * One live chat message with its sender's avatar and name. LiveActivity passes empty strings for
 * the id, date and platform it does not know.
 */
public class LiveChatItem {
    private String id;
    private String avatar;
    private String username;
    private String date;
    private String platform;
    private String message;

    public LiveChatItem(String id, String avatar, String username, String date, String platform, String message) {
        this.id = id;
        this.avatar = avatar;
        this.username = username;
        this.date = date;
        this.platform = platform;
        this.message = message;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }
}
