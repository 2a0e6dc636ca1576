/*
 * Checks every way a playing video is shared: the featured button, the player's Twitter and SMS
 * buttons, and the universal chooser, plus the leaderboard share count sent when the activity
 * pauses. install fakes four share apps through the shadow package manager. A leaderboard user id
 * is stored in preferences before start, then SearchTest's openSearch and play get a video
 * playing. Each click is read back as the next started intent, and the event hits recorded by the
 * test backend show the counted share.
 */
package com.belroto.partnerajdapekkanofficial.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;

import com.belroto.partnerajdapekkanofficial.AppTestCase;
import com.belroto.partnerajdapekkanofficial.R;
import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.utils.PrefsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a video. */
public class ShareTest extends AppTestCase {

    @Test
    public void shareButtonsSendLinkAndChannelTextAndCountForLeaderboardUser() throws Exception {
        // Saved before startApp so the app already holds a leaderboard user when the share is
        // made; the lbShare hit below depends on it.
        new PrefsManager(RuntimeEnvironment.getApplication()).save("leaderboard_userid", "u1");
        // Each fake app gets an ACTION_SEND text/plain filter, so lookups for text share targets
        // resolve to it.
        install("com.whatsapp", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        install("com.twitter.android", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        install("com.google.android.gm", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        install("com.example.mms", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        MainActivity activity = startApp();
        SearchTest.play(activity, SearchTest.openSearch(activity), 0, "Yakar Geçerim");
        // The base chooser text. Every per-app text below is this plus an s= tag naming the app,
        // except the tweet, which has its own form.
        String shared = "Yakar Geçerim - http://izl.sn/1002 - Ajda Pekkan Uygulamasını Indir: http://izl.sn/ajdapekkan";

        // The featured button follows the channel's shareButton setting, "whatsapp".
        activity.findViewById(R.id.imgbtnShareFeatured).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent from its own click.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // Unlike the chooser text, this one has no dash before the download line, and it tags the
        // app link with s=whatsapp.
        assertEquals("Yakar Geçerim - http://izl.sn/1002 Ajda Pekkan Uygulamasını Indir: http://izl.sn/ajdapekkan?s=whatsapp",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Leaving for the share app counts a leaderboard share.
        controller.pause();
        // Pausing stands for leaving to the share app. The hit is sent asynchronously, so the
        // recorded hits are polled rather than checked once, and the activity is resumed
        // afterwards for the next clicks.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.eventHits.toString().contains("m=lbShare");
            }
        });
        controller.resume();

        // The player's Twitter button mentions the handle of the channel's Twitter profile.
        View player = activity.findViewById(R.id.videoPlayer);
        // The share buttons of the player view are looked up inside the player, not in the
        // activity layout.
        player.findViewById(R.id.imgPlayerTwitter).performClick();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        // The tweet uses short links without a scheme, a download link on the test server's own
        // base url, and two handles at the end.
        String tweet = "Yakar Geçerim - izl.sn/1002 - Uygulamayı Indir: " + server.getBaseUrl() + "app?s=twitter @ajdapekkan @belroto";
        assertEquals(tweet, sent.getStringExtra(Intent.EXTRA_TEXT));

        // The universal button's chooser gives each share app its own text.
        activity.findViewById(R.id.imgbtnShare).performClick();
        sent = shadowOf(activity).getNextStartedActivity();
        // A chooser carries the default send intent in EXTRA_INTENT and the per-app intents in
        // EXTRA_INITIAL_INTENTS.
        assertEquals(shared, ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] targets = sent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // One target for each of the four fake apps installed above.
        assertEquals(4, targets.length);
        Map<String, String> texts = new HashMap<>();
        // Keying the targets by package means the checks do not depend on their order.
        for (Parcelable target : targets) {
            texts.put(((Intent) target).getComponent().getPackageName(), ((Intent) target).getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals(shared + "?s=whatsapp", texts.get("com.whatsapp"));
        assertEquals(shared + "?s=sms", texts.get("com.example.mms"));
        assertEquals(shared + "?s=gmail", texts.get("com.google.android.gm"));
        assertEquals(tweet, texts.get("com.twitter.android"));

        // A missing app gets a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves fails as it
        // would on a device. The SMS button's intent finds no activity here, so nothing starts and
        // a toast shows instead.
        player.findViewById(R.id.imgPlayerMMS).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("SMS bu cihazda aktif değil.", ShadowToast.getTextOfLatestToast());
    }

    /** Installs an app whose one activity takes the filter's intents. */
    static void install(String pkg, IntentFilter filter) {
        // The one activity is named after the package plus .Main. CATEGORY_DEFAULT is added to the
        // caller's filter because implicit intents given to startActivity only match filters with
        // that category.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addActivityIfNotPresent keeps a repeat install of the same package from adding a second
        // activity; the filter is still added on each call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
