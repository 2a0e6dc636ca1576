package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the channel's backend (its HTTP API is not available here): serves every URL that
 * utils/API builds, answering with the JSON the app's parsers read. All answers are computed from
 * one data file (stubs/backend/data.json, or the system property backend.data), read again on
 * each request, in which "{base}" stands for this server's own base URL; a video streams as "mp4"
 * unless it names its "method", and its "urlHD" defaults to its "url". Images (solid-colour
 * PNGs), video files (an MP4 header holding the duration) and the live HLS playlist are generated
 * per request. Contact forms, device registrations and player-event hits are kept in the public
 * lists and appended to the log file named by backend.log (default target/backend-hits.log).
 */
public class BackendServer implements HttpHandler {

    public final List<String> eventHits = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> contactForms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Users made by saveUserAuth for tokens the data file does not know, by token. */
    final Map<String, JSONObject> newUsers = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

    HttpServer server;
    String logPath = System.getProperty("backend.log", "target/backend-hits.log");

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b);
        b.server.setExecutor(Executors.newCachedThreadPool());
        b.server.start();
        return b;
    }

    /** The data file, named again at each request so that a run may point at another one. */
    static String dataPath() {
        return System.getProperty("backend.data", "stubs/backend/data.json");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(Integer.parseInt(System.getProperty("backend.port", "8080")));
        System.out.println("Backend serving " + dataPath() + " at " + b.getBaseUrl());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawQuery();
            Map<String, String> q = parseForm(raw);
            if (ex.getRequestMethod().equals("POST"))
                q.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath())), StandardCharsets.UTF_8)
                    .replace("{base}", getBaseUrl()));
            Object out = route(p, q, raw, data);
            if (out instanceof byte[])
                send(ex, 200, p[0].equals("img") ? "image/png" : p[0].equals("media") ? "video/mp4" : "application/vnd.apple.mpegurl", (byte[]) out);
            else if (out != null)
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    Object route(String[] p, Map<String, String> q, String raw, JSONObject data) throws Exception {
        JSONObject channel = data.getJSONObject("channel");
        int size = data.getInt("pageSize");
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        if (p[0].equals("channels") && p.length > 1) {
            if (!p[1].equals(channel.getString("id")))
                return null;
            if (p.length == 2)
                return channel;
            switch (p[2]) {
                case "widget":
                    return widget(data, q.get("idsort"), page, size);
                case "search":
                    JSONArray results = new JSONArray();
                    JSONArray videos = data.getJSONArray("videos");
                    for (int i = 0; i < videos.length(); i++)
                        if (videos.getJSONObject(i).getString("title").toLowerCase().contains(q.get("q").toLowerCase()))
                            results.put(item(videos.getJSONObject(i)));
                    return new JSONObject().put("results", results);
                case "live":
                    return data.getJSONObject("live");
                case "social":
                    return slice(data.getJSONArray("social"), page, size);
                case "leaderboard":
                    return p.length < 4 ? null : timeline(data.getJSONObject("leaderboard"), p[3], page, size, q.get("user"));
            }
        } else if (p[0].equals("playlists") && p.length > 1) {
            JSONObject list = data.getJSONObject("playlists").optJSONObject(p[1]);
            if (list == null)
                return null;
            int n = p.length > 2 ? Integer.parseInt(p[2]) : 1;
            JSONArray ids = list.getJSONArray("videos");
            return new JSONObject().put("name", list.getString("name"))
                    .put("next", n * size < ids.length() ? p[1] + "/" + (n + 1) : "null")
                    .put("videos", items(data, slice(ids, n, size)));
        } else if (p[0].equals("videos") && p.length > 1) {
            JSONObject v = video(data, p[1]);
            if (v == null)
                return null;
            if (p.length == 2)
                return details(data, v);
            JSONArray similars = new JSONArray();
            JSONArray videos = data.getJSONArray("videos");
            for (int i = 0; i < videos.length() && similars.length() < size; i++)
                if (!videos.getJSONObject(i).getString("id").equals(p[1]) && videos.getJSONObject(i).getString("catId").equals(v.getString("catId")))
                    similars.put(item(videos.getJSONObject(i)));
            return similars;
        } else if (p[0].equals("leaderboard") && p.length > 1 && p[1].equals("activities")) {
            return data.getJSONObject("leaderboard").getJSONArray("activities");
        } else if (p[0].equals("player") && p.length > 1 && p[1].equals("events")) {
            return data.getJSONObject("playerEvents");
        } else if (p[0].equals("users") && p.length > 1 && p[1].equals("auth")) {
            return auth(data.getJSONObject("leaderboard").getJSONArray("users"), q);
        } else if (p[0].equals("contact")) {
            contactForms.add(q);
            log("contact " + q);
            return new JSONObject().put("error", "false");
        } else if (p[0].equals("devices")) {
            registrations.add(q);
            log("register " + q);
            return new JSONObject().put("error", "false");
        } else if (p[0].equals("event")) {
            eventHits.add(raw);
            log("event " + raw);
            return new JSONObject().put("error", "false");
        } else if (p[0].equals("img") && p.length > 1) {
            return png(Integer.parseInt(p[1].replace(".png", ""), 16), 32, 32);
        } else if (p[0].equals("media") && p.length > 1) {
            JSONObject v = video(data, p[1].replaceAll("(-hd)?\\.mp4$", ""));
            return v == null ? null : mp4(v.getLong("seconds") * 1000);
        } else if (p[0].equals("live") && p.length > 1 && p[1].endsWith(".m3u8")) {
            long seq = System.currentTimeMillis() / 6000;
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
            for (long s = seq; s < seq + 3; s++)
                m3u8.append("#EXTINF:6.0,\n").append(p[1].replace(".m3u8", "")).append("-").append(s).append(".ts\n");
            return m3u8.toString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /** A widget id selects that widget's list; "-path.to.field" lists all videos by that field, largest first. */
    JSONArray widget(JSONObject data, String idSort, int page, int size) throws JSONException {
        JSONArray ids = new JSONArray();
        if (idSort.startsWith("-")) {
            final String[] path = idSort.substring(1).split("\\.");
            List<JSONObject> all = new ArrayList<>();
            JSONArray videos = data.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++)
                all.add(videos.getJSONObject(i));
            Collections.sort(all, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(field(b, path), field(a, path));
                }
            });
            for (JSONObject v : all)
                ids.put(v.getString("id"));
        } else if (data.getJSONObject("widgets").has(idSort)) {
            ids = data.getJSONObject("widgets").getJSONArray(idSort);
        }
        return items(data, slice(ids, page, size));
    }

    static double field(JSONObject o, String[] path) {
        for (int i = 0; i < path.length - 1; i++)
            o = o.optJSONObject(path[i]);
        return o == null ? 0 : o.optDouble(path[path.length - 1], 0);
    }

    static JSONArray slice(JSONArray all, int page, int size) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.length() && i < page * size; i++)
            out.put(all.get(i));
        return out;
    }

    static JSONObject video(JSONObject data, String id) throws JSONException {
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++)
            if (videos.getJSONObject(i).getString("id").equals(id))
                return videos.getJSONObject(i);
        return null;
    }

    static JSONArray items(JSONObject data, JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++)
            out.put(item(video(data, ids.getString(i))));
        return out;
    }

    /** The short form used by lists, search and similars. */
    static JSONObject item(JSONObject v) throws JSONException {
        return new JSONObject().put("id", v.getString("id")).put("title", v.getString("title"))
                .put("thumbnail", v.getString("thumbnail")).put("date", v.getString("date"))
                .put("duration", formatted(v.getInt("seconds")));
    }

    static String formatted(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    static JSONObject details(JSONObject data, JSONObject v) throws JSONException {
        JSONObject defaults = data.getJSONObject("videoDefaults");
        String id = v.getString("id");
        JSONObject params = new JSONObject(defaults.getJSONObject("params").toString())
                .put("catid", v.getString("catId")).put("duration", v.getString("seconds"))
                .put("userid", data.getJSONObject("uploader").getString("id")).put("videoid", id);
        long views = 0;
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++)
            views += videos.getJSONObject(i).getJSONObject("count").getLong("views");
        JSONObject user = new JSONObject(data.getJSONObject("uploader").toString())
                .put("videoCount", videos.length()).put("viewCount", views);
        String shareUrl = defaults.getString("shareUrl").replace("{id}", id);
        return new JSONObject().put("adcatid", defaults.getString("adcatid")).put("addDate", v.getString("addDate"))
                .put("catId", v.getString("catId")).put("count", v.getJSONObject("count"))
                .put("description", v.getString("description")).put("durationFormatted", formatted(v.getInt("seconds")))
                .put("id", id).put("params", params).put("shareUrl", shareUrl)
                .put("streaming", new JSONObject().put("method", v.optString("method", "mp4")).put("url", v.getString("url"))
                        .put("urlHD", v.optString("urlHD", v.getString("url"))))
                .put("thumbnailB", v.getString("thumbnail")).put("thumbnailS", v.getString("thumbnail"))
                .put("title", v.getString("title")).put("user", user).put("videoUrl", shareUrl);
    }

    /** Finds the user of a token in the data file or among users made earlier, or makes one. */
    JSONObject auth(JSONArray users, Map<String, String> q) throws JSONException {
        String token = q.get("accessToken");
        if (token == null || token.isEmpty())
            return new JSONObject().put("error", "true").put("message", "accessToken missing").put("user", new JSONObject());
        JSONObject user = null;
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("token").equals(token))
                user = users.getJSONObject(i);
        synchronized (newUsers) {
            if (user == null && !newUsers.containsKey(token))
                newUsers.put(token, new JSONObject().put("id", "n" + (newUsers.size() + 1)).put("name", "New fan " + (newUsers.size() + 1))
                        .put("avatar", getBaseUrl() + "img/9e9e9e.png").put("token", token));
            if (user == null)
                user = newUsers.get(token);
        }
        return new JSONObject().put("error", "false").put("user", new JSONObject().put("id", user.getString("id"))
                .put("accessToken", token).put("name", user.getString("name")).put("avatar", user.getString("avatar")));
    }

    /** One page of a ranking, best first, plus the asking user's own row when the id is known. */
    JSONObject timeline(JSONObject board, String name, int page, int size, String userId) throws JSONException {
        JSONObject ranking = board.getJSONObject("rankings").optJSONObject(name);
        if (ranking == null)
            return new JSONObject().put("error", "true").put("leaderboard", new JSONArray());
        Map<String, JSONObject> users = new HashMap<>();
        JSONArray list = board.getJSONArray("users");
        for (int i = 0; i < list.length(); i++)
            users.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        synchronized (newUsers) {
            for (JSONObject u : newUsers.values())
                users.put(u.getString("id"), u);
        }
        List<String> ids = new ArrayList<>();
        for (Iterator<String> it = ranking.keys(); it.hasNext(); )
            ids.add(it.next());
        Collections.sort(ids, new Comparator<String>() {
            public int compare(String a, String b) {
                return Long.compare(ranking.optLong(b), ranking.optLong(a));
            }
        });
        JSONArray rows = new JSONArray();
        for (String id : ids)
            rows.put(new JSONObject().put("avatar", users.get(id).getString("avatar")).put("name", users.get(id).getString("name"))
                    .put("points", ranking.getString(id)));
        JSONObject out = new JSONObject().put("error", "false").put("leaderboard", slice(rows, page, size));
        if (userId != null && users.containsKey(userId)) {
            int position = ids.contains(userId) ? ids.indexOf(userId) + 1 : ids.size() + 1;
            out.put("user", new JSONObject().put("avatar", users.get(userId).getString("avatar")).put("name", users.get(userId).getString("name"))
                    .put("points", ranking.optString(userId, "0")).put("position", String.valueOf(position)));
        }
        return out;
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (s != null && !s.isEmpty())
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return out;
    }

    synchronized void log(String line) throws IOException {
        File f = new File(logPath);
        if (f.getAbsoluteFile().getParentFile() != null)
            f.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer w = new FileWriter(f, true)) {
            w.write(line + "\n");
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A solid-colour RGB PNG of w by h pixels. */
    static byte[] png(int rgb, int w, int h) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        d.writeInt(body.length);
        d.writeBytes(type);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** An MP4 made of an 'ftyp' box and a 'moov' box holding only a version 0 'mvhd'. */
    static byte[] mp4(long durationMs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(24);
        d.writeBytes("ftypisom");
        d.writeInt(0x200);
        d.writeBytes("isommp41");
        d.writeInt(8 + 108);
        d.writeBytes("moov");
        d.writeInt(108);
        d.writeBytes("mvhd");
        d.writeInt(0);          // version 0, no flags
        d.writeInt(0);          // creation time
        d.writeInt(0);          // modification time
        d.writeInt(1000);       // timescale
        d.writeInt((int) durationMs);
        d.writeInt(0x00010000); // rate 1.0
        d.writeShort(0x0100);   // volume 1.0
        d.write(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix)
            d.writeInt(m);
        d.write(new byte[24]);
        d.writeInt(2);          // next track id
        return out.toByteArray();
    }
}
