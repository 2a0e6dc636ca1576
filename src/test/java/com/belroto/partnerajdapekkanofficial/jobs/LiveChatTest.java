/*
 * Checks the live screen's chat over XMPP against a local server, and over Twitter through
 * LocalTwitter. The helpers build LiveActivity from the same extras the main screen sends, wait
 * until the feed poll has started the player, and add a second XMPP user whose incoming message
 * bodies are collected in received. The tests cover four cases: a guest reading the room and being
 * asked to log in to write, a signed-in user who is registered on first login and whose messages
 * reach others, a chat server that never answers not delaying the feed, and Twitter sign-in. For
 * Twitter it lists hashtag tweets, sends, and falls back to the composer for an over-long text.
 * After each test, cleanUp closes the activity and the second connection.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.LiveActivity;
import com.belroto.partnerajdapekkanofficial.models.LiveChatItem;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;
import com.belroto.videoplayerforandroid.BelrotoVideoPlayer;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.internal.LocalTwitter;
import com.twitter.sdk.android.core.models.Tweet;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** XMPP chat (against the Prosody on localhost) and Twitter chat in LiveActivity. */
public class LiveChatTest extends AppTestCase {

    /**
     * Shared by the intent and the second user so that both end up in the same multi-user room.
     */
    static final String ROOM = "ajdapekkan5001@conference.localhost";
    /**
     * A fresh suffix per test instance keeps account names, nicks and message texts unique on a
     * server that keeps accounts between runs. 100000 plus a value below 900000000 gives a number
     * of six to nine digits.
     */
    final String rnd = String.valueOf(100000 + new Random().nextInt(900000000));
    /**
     * Copy-on-write because Smack's listener adds from its own thread while the test thread reads
     * inside waitFor.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    ActivityController<LiveActivity> live;
    XMPPTCPConnection other;

    @After
    public void cleanUp() {
        // Each field may still be null when a test failed, or never needed it, before creating it.
        if (live != null) live.pause().stop().destroy();
        if (other != null) other.disconnect();
    }

    /** The intent MainActivity.goToLive makes for an active stream with an enabled chat. */
    ActivityController<LiveActivity> liveActivity(String platform) {
        // The controller is also stored in live so cleanUp can tear it down. Each caller chooses
        // how far to drive the lifecycle: setup at once, or create and start now and resume later.
        return live = Robolectric.buildActivity(LiveActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("streamStatus", "active").putExtra("viewers", "1250").putExtra("ttl", "30")
                .putExtra("liveUrl", server.getBaseUrl() + "live/5001.m3u8").putExtra("numOfComments", "50")
                .putExtra("chatStatus", "enabled").putExtra("chatPlatform", platform).putExtra("chatHashtag", "#AjdaLive")
                .putExtra("chatRoom", ROOM).putExtra("chatServer", "localhost"));
    }

    /** Runs until the first live-feed poll has been applied: the player it starts is ready. */
    LiveActivity playing() throws Exception {
        BelrotoVideoPlayer player = (BelrotoVideoPlayer) live.get().findViewById(R.id.videoPlayer);
        // Waiting for the player's state shows that the first feed poll has run and the chat set
        // up from it has started.
        waitFor(() -> player.getPlayerState());
        return live.get();
    }

    /** Another chat user (a new account) in the room; what it receives goes to received. */
    MultiUserChat otherUser(String nick) throws Exception {
        // Credentials are set before the account exists: after connect, createAccount registers
        // that name and password, and login then uses them.
        other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setUsernameAndPassword("other" + rnd, "pw")
                .setHost("localhost").setPort(5222).setServiceName("localhost").build());
        other.connect();
        AccountManager.getInstance(other).createAccount("other" + rnd, "pw");
        other.login();
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(other).getMultiUserChat(ROOM);
        // Every message body in the room, the app's included, is added to received.
        muc.addMessageListener(message -> received.add(message.getBody()));
        muc.join(nick);
        return muc;
    }

    static void send(EditText edit, String text) {
        // Setting the text alone does not send; the done editor action is what triggers the
        // screen's send.
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static boolean shows(View list, String text) {
        ListAdapter adapter = ((ListView) list).getAdapter();
        // A null adapter means nothing has been listed yet, so the loop ends at once and the
        // result is false.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Tweets come from the Twitter chat and LiveChatItem from XMPP; any other item type
            // would fail the cast. Matching is by substring, so a tweet with the hashtag appended
            // still matches its typed text.
            if ((item instanceof Tweet ? ((Tweet) item).text : ((LiveChatItem) item).getMessage()).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void guestJoinsTheRoomSeesOthersMessagesAndIsAskedToLogInToWrite() throws Exception {
        liveActivity("xmpp").setup();
        LiveActivity activity = playing();
        MultiUserChat muc = otherUser("777_Ayse");
        // Waits until the app's guest occupant is in the room, so the message sent next reaches
        // it.
        waitFor(() -> muc.getOccupants().contains(ROOM + "/guest"));
        muc.sendMessage("Merhaba " + rnd);
        waitFor(() -> shows(activity.findViewById(R.id.listViewMessages), "Merhaba " + rnd));

        send((EditText) activity.findViewById(R.id.editTextMessage), "Hi all");
        // For a guest, sending opens a login dialog instead, identified here by its Facebook
        // button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imgFB));
    }

    @Test
    public void signedInUserIsRegisteredOthersSeeWhatTheySendButNotTooShortMessages() throws Exception {
        // Facebook id, name and token in prefs make the app sign in. The nick waited for below is
        // rnd followed by "_testfan", which comes from the name "Test Fan".
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        prefs.save("facebook_id", rnd);
        prefs.save("facebook_name", "Test Fan");
        prefs.save("facebook_token", "fb-token-" + rnd);
        // The other user joins first, so its occupant list can show the app arriving under the
        // expected nick.
        MultiUserChat muc = otherUser(rnd + "0_Ayse");
        liveActivity("xmpp").setup();
        EditText edit = (EditText) playing().findViewById(R.id.editTextMessage);
        // A new account: its login fails, so LiveActivity registers it and logs in again.
        waitFor(() -> muc.getOccupants().contains(ROOM + "/" + rnd + "_testfan"));

        send(edit, "Hello from the app " + rnd);
        // Receipt by the other user proves the registered account's message went out to the room.
        waitFor(() -> received.contains("Hello from the app " + rnd));
        // A space and one letter must be refused with the toast below and not sent.
        send(edit, " a");
        assertEquals("Mesaj\u0131n\u0131z \u00e7ok k\u0131sa, l\u00fctfen tekrar deneyiniz!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatServerThatHasNotAnsweredYetDoesNotHoldUpTheScreen() throws Exception {
        JSONObject data = data();
        data.getJSONObject("live").put("viewers", "2500").getJSONObject("chat").put("server", "127.0.0.2");
        serve(data);
        try (ServerSocket silent = new ServerSocket(5222, 50, InetAddress.getByName("127.0.0.2"))) {
            // The lifecycle stops short of resume, so the timing starts just before the feed poll.
            liveActivity("xmpp").create().start().postCreate(null);
            long start = System.currentTimeMillis();
            live.resume().visible(); // polls the feed
            // The feed's count is the last thing the poll shows after starting the chat login.
            waitFor(() -> LiveTest.text(live.get(), R.id.txtLandscapeViewUserCount).equals("2.500"));
            // Finishing in under five seconds shows that the count was set without waiting for the
            // silent server to time out.
            assertTrue(System.currentTimeMillis() - start < 5000); // Smack's reply timeout
        }
    }

    @Test
    public void twitterSignInListsHashtagTweetsSendsAndFallsBackToComposer() throws Exception {
        JSONObject data = data();
        data.getJSONObject("live").getJSONObject("chat").put("platform", "twitter");
        serve(data);
        // A hashtag tweet is posted first so the timeline has one to list; the callback ignores
        // the result.
        LocalTwitter.post(LocalTwitter.signIn(), "Concert tonight #AjdaLive " + rnd, new Callback<Tweet>() {
            public void success(Result<Tweet> result) {
            }

            public void failure(TwitterException e) {
            }
        });
        // A tweet too long for the hashtag, typed before the feed's poll set the length limit.
        liveActivity("twitter").create().start().postCreate(null);
        EditText edit = (EditText) live.get().findViewById(R.id.editTextMessage);
        // new char[135] is filled with '\0', and replace turns it into 135 'x' characters.
        String tooLong = new String(new char[135]).replace('\0', 'x');
        edit.setText(tooLong);
        live.resume().visible();
        LiveActivity activity = playing();
        View list = activity.findViewById(R.id.listViewMessages);
        // Before sign-in, the Twitter login box is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.twitterLoginBox).getVisibility());

        activity.findViewById(R.id.imgTW).performClick();
        waitFor(() -> shows(list, "Concert tonight #AjdaLive " + rnd));

        // The 135-character text is sent and is too long, so the composer must open with the text
        // followed by " #AjdaLive ".
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity can read
        // it afterwards.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, composer.getAction());
        assertEquals(tooLong + " #AjdaLive ", composer.getStringExtra(Intent.EXTRA_TEXT));

        send(edit, "Great show " + rnd);
        // A normal-length message appears in the list with the hashtag appended.
        waitFor(() -> shows(list, "Great show " + rnd + " #AjdaLive"));
    }
}
