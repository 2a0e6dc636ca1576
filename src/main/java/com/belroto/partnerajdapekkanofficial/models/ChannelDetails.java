package com.belroto.partnerajdapekkanofficial.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One channel's details as DataFetcher parses them. channelDetailsObject holds every top-level
 * value as text plus the flattened "settings.*" keys; menuDetailsObject holds the index-aligned
 * "menuTitles", "menuIDs" and "menuTypes" lists.
 */
public class ChannelDetails {
    public HashMap<String, String> channelDetailsObject = new HashMap<>();
    public HashMap<String, ArrayList<String>> menuDetailsObject = new HashMap<>();
}
