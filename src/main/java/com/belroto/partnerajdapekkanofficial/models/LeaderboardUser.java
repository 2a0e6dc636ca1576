package com.belroto.partnerajdapekkanofficial.models;

import java.util.HashMap;

/**
 * A leaderboard user: a ranked row (avatar, name, point, position) or the signed-in account
 * (userId, accessToken). pointsObject and positionObject hold the user's own values per timeline
 * under "points.<timeline>" and "position.<timeline>".
 */
public class LeaderboardUser {
    private String userId;
    private String accessToken;
    private String avatar;
    private String name;
    private String point;
    private int position;
    public HashMap<String, String> pointsObject = new HashMap<>();
    public HashMap<String, String> positionObject = new HashMap<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
