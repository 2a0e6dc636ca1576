/*
 * Groups per-event settings for the player as public mutable fields with no methods, so any code
 * holding an instance reads and writes them directly. Each of the 26 event names appears in
 * exactly three fields: a Gran string, a Req list, and a second list named Opt, User or Usr.
 * baseUrl is a single string for the whole object. Nothing here validates or fills the fields, so
 * their contents depend entirely on the callers.
 */
package com.belroto.videoplayerforandroid;

import java.util.ArrayList;

public class PlayerEvents {

    /**
     * Gran strings have no initializer, so each stays null until a caller assigns it, and readers
     * must allow for null.
     */
    public String launchGran;
    public String infoLoadGran;
    public String initBufferFullGran;
    public String loadStreamDataGran;
    public String startGran;
    public String completeGran;
    public String bufferEmptyGran;
    public String aliveGran;
    /**
     * The V_ events follow the same Gran, Req and Opt pattern as the named events above.
     */
    public String V_101Gran;
    public String V_102Gran;
    public String V_103Gran;
    public String V_301Gran;
    public String V_302Gran;
    public String V_110Gran;
    public String adDataLoadGran;
    public String adDataLoadTimeoutGran;
    public String adStartGran;
    public String adSkipClickGran;
    public String adVideoStartGran;
    public String adVideoStartTimeoutGran;
    public String adVastTimeoutGran;
    public String lbLaunchGran;
    public String lbLiveGran;
    public String lbNotificationGran;
    public String lbShareGran;
    public String lbWatchGran;

    /**
     * Every list starts empty rather than null, so callers can add to or iterate any of them right
     * after construction, and an unset event simply has zero entries.
     */
    public ArrayList<String> launchReq = new ArrayList<>();
    /**
     * Launch pairs its Req list with launchUser instead of an Opt list, unlike the other events
     * that are not prefixed lb.
     */
    public ArrayList<String> launchUser = new ArrayList<>();
    public ArrayList<String> infoLoadReq = new ArrayList<>();
    public ArrayList<String> infoLoadOpt = new ArrayList<>();
    public ArrayList<String> initBufferFullReq = new ArrayList<>();
    public ArrayList<String> initBufferFullOpt = new ArrayList<>();
    public ArrayList<String> loadStreamDataReq = new ArrayList<>();
    public ArrayList<String> loadStreamDataOpt = new ArrayList<>();
    public ArrayList<String> startReq = new ArrayList<>();
    public ArrayList<String> startOpt = new ArrayList<>();
    public ArrayList<String> completeReq = new ArrayList<>();
    public ArrayList<String> completeOpt = new ArrayList<>();
    public ArrayList<String> bufferEmptyReq = new ArrayList<>();
    public ArrayList<String> bufferEmptyOpt = new ArrayList<>();
    public ArrayList<String> aliveReq = new ArrayList<>();
    public ArrayList<String> aliveOpt = new ArrayList<>();
    public ArrayList<String> V_101Req = new ArrayList<>();
    public ArrayList<String> V_101Opt = new ArrayList<>();
    public ArrayList<String> V_102Req = new ArrayList<>();
    public ArrayList<String> V_102Opt = new ArrayList<>();
    public ArrayList<String> V_103Req = new ArrayList<>();
    public ArrayList<String> V_103Opt = new ArrayList<>();
    public ArrayList<String> V_301Req = new ArrayList<>();
    public ArrayList<String> V_301Opt = new ArrayList<>();
    public ArrayList<String> V_302Req = new ArrayList<>();
    public ArrayList<String> V_302Opt = new ArrayList<>();
    public ArrayList<String> V_110Req = new ArrayList<>();
    public ArrayList<String> V_110Opt = new ArrayList<>();
    public ArrayList<String> adDataLoadReq = new ArrayList<>();
    public ArrayList<String> adDataLoadOpt = new ArrayList<>();
    public ArrayList<String> adDataLoadTimeoutReq = new ArrayList<>();
    public ArrayList<String> adDataLoadTimeoutOpt = new ArrayList<>();
    public ArrayList<String> adStartReq = new ArrayList<>();
    public ArrayList<String> adStartOpt = new ArrayList<>();
    public ArrayList<String> adSkipClickReq = new ArrayList<>();
    public ArrayList<String> adSkipClickOpt = new ArrayList<>();
    public ArrayList<String> adVideoStartReq = new ArrayList<>();
    public ArrayList<String> adVideoStartOpt = new ArrayList<>();
    public ArrayList<String> adVideoStartTimeoutReq = new ArrayList<>();
    public ArrayList<String> adVideoStartTimeoutOpt = new ArrayList<>();
    public ArrayList<String> adVastTimeoutReq = new ArrayList<>();
    public ArrayList<String> adVastTimeoutOpt = new ArrayList<>();
    public ArrayList<String> lbLaunchReq = new ArrayList<>();
    /**
     * The lb events use a Usr list in place of Opt, spelled differently from launchUser, so code
     * that looks fields up by name must use these exact spellings.
     */
    public ArrayList<String> lbLaunchUsr = new ArrayList<>();
    public ArrayList<String> lbLiveReq = new ArrayList<>();
    public ArrayList<String> lbLiveUsr = new ArrayList<>();
    public ArrayList<String> lbNotificationReq = new ArrayList<>();
    public ArrayList<String> lbNotificationUsr = new ArrayList<>();
    public ArrayList<String> lbShareReq = new ArrayList<>();
    public ArrayList<String> lbShareUsr = new ArrayList<>();
    public ArrayList<String> lbWatchReq = new ArrayList<>();
    public ArrayList<String> lbWatchUsr = new ArrayList<>();
    /**
     * baseUrl also has no initializer and stays null until assigned, and it is one value for all
     * events rather than one per event.
     */
    public String baseUrl;
}
