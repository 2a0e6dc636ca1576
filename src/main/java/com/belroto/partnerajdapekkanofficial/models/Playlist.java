package com.belroto.partnerajdapekkanofficial.models;

import com.belroto.videoplayerforandroid.Video;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of videos with its own values ("id", "title", "next"). isUserList marks a user playlist
 * as opposed to a widget list.
 */
public class Playlist {
    public ArrayList<Video> videos = new ArrayList<>();
    public HashMap<String, String> playlistObjects = new HashMap<>();
    public boolean isUserList = false;
}
