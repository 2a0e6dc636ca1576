/*
 * Exercises DataFetcher's parsing against a local BackendServer. The server answers from a
 * temporary copy of stubs/backend/data.json, so each test can edit the JSON and write it back to
 * change later answers. Every listener callback is captured through a dynamic proxy into a
 * blocking queue. next takes the oldest capture with a 30 s timeout and checks the method name, so
 * tests read results in the order they arrive. Each fetcher runs one HTTP request at a time, so
 * answers come back in the order the fetches were made. stop tears the server and file down after
 * each test.
 */
package com.belroto.partnerajdapekkanofficial.utils;

import com.belroto.partnerajdapekkanofficial.models.ChannelDetails;
import com.belroto.partnerajdapekkanofficial.models.LeaderboardUser;
import com.belroto.partnerajdapekkanofficial.models.LiveDetails;
import com.belroto.videoplayerforandroid.PlayerEvents;
import com.belroto.videoplayerforandroid.Video;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** DataFetcher's parsing rules, against the backend replacement on a data file each test edits. */
@RunWith(RobolectricTestRunner.class)
public class DataFetcherTest {

    /**
     * Shared by all fetchers a test creates, so all their calls land in one queue; each entry is
     * {method name, argument array}.
     */
    final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    File dataFile;
    BackendServer server;

    /** A backend on a copy of data.json; write() changes what it answers. */
    JSONObject serve() throws Exception {
        // The path is relative to the working directory, which must be the project root for the
        // file to be found.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        dataFile = File.createTempFile("data", ".json");
        write(data);
        // The server finds its data through this property, so it is set before the server starts.
        System.setProperty("backend.data", dataFile.getPath());
        server = BackendServer.start(0);
        // Points DataFetcher's static API.BASE at this server, so every fetch in the test goes
        // there.
        API.BASE = server.getBaseUrl();
        return data;
    }

    void write(JSONObject data) throws IOException {
        // Replaces the whole file. Requests made afterwards see the new content; answers already
        // given are unaffected.
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        // Every test must call serve first, since server and dataFile are only set there.
        server.stop();
        System.clearProperty("backend.data");
        dataFile.delete();
    }

    /** Its listener records each call's name and arguments; requests run one at a time, in order. */
    DataFetcher fetcher() {
        DataFetcher fetcher = new DataFetcher(RuntimeEnvironment.getApplication());
        // A proxy implements every Listener method with one handler, so no callback has to be
        // written out; returning null fits their void results.
        fetcher.setListener((DataFetcher.Listener) Proxy.newProxyInstance(DataFetcher.Listener.class.getClassLoader(),
                new Class<?>[]{DataFetcher.Listener.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(new Object[]{method.getName(), args});
                        return null;
                    }
                }));
        // One request at a time, so fetches queued back to back are answered in the order they
        // were made.
        fetcher.client.getDispatcher().setMaxRequests(1);
        return fetcher;
    }

    /** The arguments of the next listener call, which must be to method. */
    Object[] next(String method) throws InterruptedException {
        // On a timeout call is null. The assertEquals then fails with null as the actual name
        // rather than throwing a NullPointerException.
        Object[] call = calls.poll(30, TimeUnit.SECONDS);
        assertEquals(method, call == null ? null : call[0]);
        // For a method with no parameters the proxy passes null as the arguments.
        return (Object[]) call[1];
    }

    @Test
    public void menuPutsHomeFirstAndReportsJsonIndicesOrSentinels() throws Exception {
        JSONObject data = serve();
        fetcher().fetchChannelDetails();
        Object[] call = next("onChannelDetailsParsed");
        ChannelDetails cd = (ChannelDetails) call[0];
        // Home leads the titles, with -1 as its id in menuIDs.
        assertEquals(asList("Home", "Most Watched", "Video Clips", "On Stage", "Social", "Leaderboard"), cd.menuDetailsObject.get("menuTitles"));
        assertEquals(asList("-1", "-viewHistory.lastWeek", "301", "701", "feed", "leaderboard"), cd.menuDetailsObject.get("menuIDs"));
        assertEquals(asList("anasayfa", "mostWatchedWeeklyVideosWidget", "videosWidget", "playlist", "socialFeed", "leaderboard"),
                cd.menuDetailsObject.get("menuTypes"));
        // 3 and 4 are positions in the JSON menu array, as the test name says.
        assertEquals(3, call[1]);
        assertEquals(4, call[2]);

        JSONArray menu = data.getJSONObject("channel").getJSONArray("menu");
        // Index 4 is removed before 3 so that one removal does not shift the other. With both
        // entries gone, the two values become -10 and -15.
        menu.remove(4);
        menu.remove(3);
        write(data);
        fetcher().fetchChannelDetails();
        call = next("onChannelDetailsParsed");
        assertEquals(-10, call[1]);
        assertEquals(-15, call[2]);
    }

    @Test
    public void liveDetailsKeepEarlierValuesAndEveryResponseReachesTheListener() throws Exception {
        JSONObject data = serve();
        DataFetcher fetcher = fetcher();
        fetcher.fetchLiveDetails(true);
        LiveDetails first = (LiveDetails) next("onLiveEventsFetched")[0];
        assertEquals("active", first.getStatus());

        // This answer carries only error and status. Viewers, chat room and banner area still read
        // back, kept from the first answer.
        data.put("live", new JSONObject().put("error", false).put("status", "inactive"));
        write(data);
        fetcher.fetchLiveDetails(false);
        LiveDetails second = (LiveDetails) next("onLiveEventsFetched")[0];
        assertEquals("inactive", second.getStatus());
        assertEquals("1250", second.getViewers());
        assertEquals("ajdapekkan5001@conference.localhost", second.getChatValues().get("room"));
        assertEquals("all", second.getBannerValues().get("area"));

        // No error key this time. The listener is still called, and it gets the very same
        // LiveDetails object as the previous call.
        data.put("live", new JSONObject().put("status", "active"));
        write(data);
        fetcher.fetchLiveDetails(false);
        assertSame(second, next("onLiveEventsFetched")[0]);
    }

    @Test
    public void channelAndListsThatCannotBeReadReportWhatTheyAskedFor() throws Exception {
        serve();
        // With the server stopped every fetch fails to connect. Each failure callback names what
        // was asked for: 5001 for the channel request, and the widget or list id otherwise.
        server.stop();
        DataFetcher fetcher = fetcher();
        fetcher.fetchChannelDetails();
        assertEquals("5001", next("onVideoDataReadFailed")[0]);
        fetcher.fetchWidgetListData("301", 1);
        assertEquals("301", next("onVideoDataReadFailed")[0]);
        fetcher.fetchUserListData("701");
        assertEquals("701", next("onVideoDataReadFailed")[0]);
    }

    @Test
    public void eventSettingsKeepDefaultForNullGranularityAndTurnNumbersIntoText() throws Exception {
        JSONObject data = serve();
        JSONObject alive = data.getJSONObject("playerEvents").getJSONObject("events").getJSONObject("videoPlayback").getJSONObject("alive");
        // alive's o becomes [30, "duration"], a number and a string; both read back as the strings
        // "30" and "duration".
        alive.put("o", new JSONArray().put(30).put("duration"));
        write(data);
        fetcher().fetchEventDetails();
        PlayerEvents events = (PlayerEvents) next("onPlayerEventsFetched")[0];
        assertEquals(server.getBaseUrl() + "event", events.baseUrl);
        // Only the alive options were edited. The granularities read back as served, aliveGran as
        // null and bufferEmptyGran as h.
        assertNull(events.aliveGran);
        assertEquals(asList("30", "duration"), events.aliveOpt);
        assertEquals("h", events.bufferEmptyGran);
    }

    @Test
    public void dashVideoNeedsOnlyUrlOtherMethodsFailWithoutUrlHD() throws Exception {
        serve();
        // The answer is rewritten on its way in: a dash stream (urlHD still sent), then mp4 without urlHD.
        final String[] swap = {"\"method\":\"mp4\"", "\"method\":\"dash\""};
        DataFetcher fetcher = fetcher();
        fetcher.client.interceptors().add(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // A body can be read only once, so a new one is built from the rewritten text with
                // the original content type.
                String body = response.body().string().replace(swap[0], swap[1]);
                return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
            }
        });
        Video asked = new Video();
        asked.videoObjectsString.put("id", "1001");
        fetcher.fetchVideoDetails(asked);
        Object[] call = next("onVideoDataFetched");
        Video video = (Video) call[0];
        assertEquals(server.getBaseUrl() + "media/1001.mp4", video.videoObjectsString.get("url"));
        // As dash, the video keeps no urlHD, even though the answer still carries one.
        assertFalse(video.videoObjectsString.containsKey("urlHD"));
        // The second callback argument is the load time, which is also stored as text in
        // paramsObject.
        assertEquals(String.valueOf(call[1]), video.paramsObject.get("loadtime"));

        // Now the method stays mp4 and urlHD is renamed. The answer lacks urlHD, so parsing fails
        // and the callback reports the asked id.
        swap[0] = "\"urlHD\"";
        swap[1] = "\"urlSD\"";
        fetcher.fetchVideoDetails(asked);
        assertEquals("1001", next("onVideoDataParseFailed")[0]);
    }

    @Test
    public void timelineRanksRowsFromOneAndKeysMyRowByTimelineOnlyWithoutError() throws Exception {
        serve();
        DataFetcher fetcher = fetcher();
        // The year request is made first; the checks below read week keys from the first
        // onTimelineFetched that arrives.
        fetcher.fetchLeaderboardTimeline("year", 1, "u3");
        fetcher.fetchLeaderboardTimeline("week", 1, "u3");
        Object[] call = next("onTimelineFetched");
        @SuppressWarnings("unchecked")
        List<LeaderboardUser> rows = (List<LeaderboardUser>) call[0];
        assertEquals(5, rows.size());
        // Positions count from 1 in list order.
        for (int i = 0; i < rows.size(); i++)
            assertEquals(i + 1, rows.get(i).getPosition());
        assertEquals("Zeynep K.", rows.get(0).getName());
        assertEquals("95", rows.get(1).getPoint());
        LeaderboardUser me = (LeaderboardUser) call[1];
        // My row's points and position are keyed by the timeline name, here week.
        assertEquals("80", me.pointsObject.get("points.week"));
        assertEquals("3", me.positionObject.get("position.week"));
    }
}
