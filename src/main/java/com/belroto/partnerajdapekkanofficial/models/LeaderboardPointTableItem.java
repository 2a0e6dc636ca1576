package com.belroto.partnerajdapekkanofficial.models;

/**
 * One row of the leaderboard point table: what earns points, its image and how many points.
 */
public class LeaderboardPointTableItem {
    private String description;
    private String image;
    private String points;

    public LeaderboardPointTableItem(String description, String image, String points) {
        this.description = description;
        this.image = image;
        this.points = points;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPoints() {
        return points;
    }
}
