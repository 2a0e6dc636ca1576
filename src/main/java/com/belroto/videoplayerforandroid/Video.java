/*
 * Holds per-video data as three empty string-to-string maps and a banner flag that starts false.
 */
package com.belroto.videoplayerforandroid;

import java.util.HashMap;

public class Video {

    public HashMap<String, String> videoObjectsString = new HashMap<>();
    public HashMap<String, String> userObject = new HashMap<>();
    public HashMap<String, String> paramsObject = new HashMap<>();
    public boolean bannerStatus = false;


}
