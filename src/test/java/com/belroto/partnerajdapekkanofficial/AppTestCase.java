package com.belroto.partnerajdapekkanofficial;

import android.content.Intent;
import android.os.Looper;

import com.belroto.partnerajdapekkanofficial.activities.MainActivity;
import com.belroto.partnerajdapekkanofficial.utils.API;
import com.belroto.partnerajdapekkanofficial.utils.Theme;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import host.AppHost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every job test starts from: the backend replacement in this process with the app's API base
 * pointed at it, and a fresh app process as Android gives one (a device id, a signed package, none
 * of MainActivity's statics left from an earlier launch).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    protected static BackendServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void freshProcess() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        server.eventHits.clear();
        server.contactForms.clear();
        server.registrations.clear();
        API.BASE = server.getBaseUrl();
        AppHost.prepareDevice("test0device0id01");
        Theme.DARK_VIBRANT_BACKGROUND = 0xFF212121;
        Theme.DARK_VIBRANT_TEXT = 0xFFEEEEEE;
        Theme.VIBRANT_BACKGROUND = 0xFF757575;
        Theme.VIBRANT_TEXT = 0xFFEEEEEE;
        MainActivity.pagePosition = 0;
        MainActivity.touchedPagePosition = 0;
        MainActivity.currentIndex = 0;
        MainActivity.weeklyMostWatchedPL = null;
        MainActivity.searchedVideosPL = null;
        MainActivity.similarVideosPL = null;
        MainActivity.dataFetcher = null;
        MainActivity.functions = null;
        MainActivity.CD = null;
        MainActivity.liveDetails = null;
        MainActivity.currentVideo = null;
        MainActivity.currentPlaylist = null;
    }

    @After
    public void closeActivity() {
        System.clearProperty("backend.data");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** data.json, for a test to change and serve. */
    protected static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
    }

    /** Makes the backend serve this data until the test ends. */
    protected static void serve(JSONObject data) throws Exception {
        File f = File.createTempFile("data", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", f.getPath());
    }

    /** Launches MainActivity and runs until the start chain has shown the channel's tabs. */
    protected MainActivity startApp() throws Exception {
        return startApp(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The same, for a launch with the given intent (a notification's, say). */
    protected MainActivity startApp(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.CD != null
                        && activity.findViewById(R.id.layoutSplash).getVisibility() == android.view.View.GONE;
            }
        });
        return activity;
    }

    /**
     * Runs the main looper (and its clock) while the app's network threads work, until the
     * condition holds; fails after 30 s of real time.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
