/*
 * Stand-in for the video site's servers, for the tests and the start command: the Data API
 * (youtube/v3 search, videos, channels, playlists, playlistItems), search suggestions, video
 * information and the media it points to, the sign-in page and token endpoint, and the notice file.
 * Plain JDK HttpServer on 127.0.0.1; its data is stubs/data.json, changes are kept in memory.
 */
package com.belnefen.rsvideoplayer.stubs;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;

/**
 * Serves the data of one JSON file the way the video site's servers answer the app. Each answer is
 * worked out from the data (filters, order, paging, ownership); playlist writes change it.
 */
@SuppressWarnings("unchecked")
public class StubServer {

    private static final JacksonFactory JSON = JacksonFactory.getDefaultInstance();

    private final List<Map<String, Object>> channels, videos, playlists;
    private final List<Object> notice;
    private final String accountChannel;
    /** Tokens issued by the token endpoint; every one belongs to the one account. */
    private final Set<String> accessTokens = new HashSet<>(), refreshTokens = new HashSet<>();
    private final Random random = new Random();
    private int nextItem = 1;
    private HttpServer http;
    private ExecutorService executor;

    private StubServer(File data) throws IOException {
        Map<String, Object> d;
        try (InputStream in = new FileInputStream(data)) {
            d = JSON.fromInputStream(in, StandardCharsets.UTF_8, Map.class);
        }
        channels = (List<Map<String, Object>>) d.get("channels");
        videos = (List<Map<String, Object>>) d.get("videos");
        playlists = (List<Map<String, Object>>) d.get("playlists");
        notice = (List<Object>) d.get("notice");
        accountChannel = str((Map<String, Object>) d.get("account"), "channelId");
        for (Map<String, Object> p : playlists) {
            List<Object> items = new ArrayList<>();
            for (Object v : (List<Object>) p.remove("videoIds")) items.add(obj("id", itemId(p), "videoId", v, "publishedAt", p.get("publishedAt")));
            p.put("items", items);
        }
    }

    /** Starts the server on a free port of 127.0.0.1; a null path reads stubs/data.json. */
    public static StubServer start(String dataPath) throws IOException {
        StubServer s = new StubServer(dataPath != null ? new File(dataPath) : findData());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.http.createContext("/", s::handle);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        try { // started from a daemon thread, so the dispatcher thread is a daemon too and the JVM can end
            s.executor.submit(s.http::start).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
        return s;
    }

    /** stubs/data.json under the working directory or the nearest parent that has one. */
    private static File findData() throws FileNotFoundException {
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/data.json").isFile()) return new File(d, "stubs/data.json");
        }
        throw new FileNotFoundException("stubs/data.json not found from " + new File("").getAbsolutePath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** An error answer of the Data API. */
    private static class Fail extends RuntimeException {
        final int code;
        final String reason;
        Fail(int code, String reason, String message) { super(message); this.code = code; this.reason = reason; }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody(); // the API client gzips request bodies
            byte[] body = readAll("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in);
            synchronized (this) {
                route(ex, method, path, q, body);
            }
        } catch (Fail f) {
            json(ex, f.code, obj("error", obj("code", f.code, "message", f.getMessage(), "errors",
                    Arrays.asList(obj("domain", "youtube.api", "reason", f.reason, "message", f.getMessage())))));
        } catch (RuntimeException e) {
            json(ex, 500, obj("error", obj("code", 500, "message", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) throws IOException {
        if (path.startsWith("/youtube/v3/")) {
            Object answer = api(ex, method, path.substring(12), q, body);
            if (answer == null) send(ex, 204, null, null);
            else json(ex, 200, answer);
        } else if (path.equals("/complete/search")) {
            suggest(ex, q.getOrDefault("q", ""));
        } else if (path.equals("/get_video_info")) {
            send(ex, 200, "application/x-www-form-urlencoded; charset=UTF-8", videoInfo(q.get("video_id")));
        } else if (path.equals("/videoplayback")) {
            media(ex, find(videos, q.get("id")), q.get("itag"));
        } else if (path.matches("/vi/[^/]+/\\w+\\.png")) {
            thumbnail(ex, path.split("/")[2]);
        } else if (path.equals("/o/oauth2/auth")) {
            // This redirects back at once with a fresh code and no sign-in or consent step,
            // whereas Google's authorization endpoint first has the user sign in and approve the
            // app.
            ex.getResponseHeaders().set("Location", q.getOrDefault("redirect_uri", "http://localhost").replaceAll("/+$", "")
                    + "/?code=4/" + random(30) + "&state=" + url(q.getOrDefault("state", ""), true));
            send(ex, 302, null, null);
        } else if (path.equals("/o/oauth2/token") && method.equals("POST")) {
            token(ex, form(new String(body, StandardCharsets.UTF_8)));
        } else if (path.equals("/appNoticeFileName.txt")) {
            StringBuilder text = new StringBuilder();
            for (Object line : notice) text.append(line).append('\n');
            send(ex, 200, "text/plain; charset=UTF-8", bytes(text.toString()));
        } else {
            send(ex, 404, "text/plain", bytes("Not found: " + method + " " + path));
        }
    }

    // ---- Data API ----

    private Object api(HttpExchange ex, String method, String resource, Map<String, String> q, byte[] body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim()
                : q.containsKey("oauth_token") ? q.get("oauth_token") : q.get("access_token");
        // Only tokens that this server issued are checked. A key parameter is ignored, and a
        // request with no credentials at all is still served, whereas the Data API refuses a
        // request that carries neither an API key nor an OAuth token.
        if (token != null && !accessTokens.contains(token)) throw new Fail(401, "authError", "Invalid Credentials");
        String me = token != null ? accountChannel : null;
        if (!method.equals("DELETE") && !q.containsKey("part")) throw new Fail(400, "required", "Required parameter: part");
        switch (method + " " + resource) {
            case "GET search": return search(q);
            case "GET videos": return videos(q);
            case "GET channels": return channels(q, me);
            case "GET playlists": return playlists(q, me);
            case "GET playlistItems": return playlistItems(q, me);
            case "POST playlists": return insertPlaylist(q, parse(body), need(me));
            case "PUT playlists": return parts(playlistJson(edit(owned(str(parse(body), "id"), need(me)), parse(body))), q);
            case "POST playlistItems": return insertItem(q, parse(body), need(me));
            case "DELETE playlists":
                playlists.remove(owned(q.get("id"), need(me)));
                return null;
            case "DELETE playlistItems":
                deleteItem(q.get("id"), need(me));
                return null;
            default: throw new Fail(404, "notFound", "Unknown method " + method + " /youtube/v3/" + resource);
        }
    }

    /** One search result with the keys the orders sort on. */
    private static class Hit { double score; long views; String date; Map<String, Object> json; }

    private Object search(Map<String, String> q) {
        String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        List<String> types = Arrays.asList(q.getOrDefault("type", "video,channel,playlist").split(","));
        List<Hit> hits = new ArrayList<>();
        String channelId = q.get("channelId");
        if (types.contains("video")) for (Map<String, Object> v : videos) hit(hits, text, channelId, "video", v, views(v));
        if (types.contains("channel")) for (Map<String, Object> c : channels) hit(hits, text, channelId, "channel", c, channelViews(str(c, "id")));
        if (types.contains("playlist")) for (Map<String, Object> p : playlists) {
            if ("public".equals(str(p, "privacyStatus"))) hit(hits, text, channelId, "playlist", p, playlistViews(p));
        }
        Comparator<Hit> order;
        switch (q.getOrDefault("order", "relevance")) {
            case "date": order = (a, b) -> b.date.compareTo(a.date); break;
            case "viewCount": order = (a, b) -> Long.compare(b.views, a.views); break;
            case "relevance": order = (a, b) -> Double.compare(b.score, a.score); break;
            default: throw new Fail(400, "invalidSearchFilter", "Unknown order: " + q.get("order"));
        }
        hits.sort(order); // stable: ties keep the data's order
        List<Map<String, Object>> items = new ArrayList<>();
        for (Hit h : hits) items.add(h.json);
        return page("youtube#searchListResponse", items, q);
    }

    /** Adds m if it is in the channel and every word of text is in its title or description. */
    private void hit(List<Hit> hits, String text, String channelId, String kind, Map<String, Object> m, long views) {
        String id = str(m, "id"), owner = kind.equals("channel") ? id : str(m, "channelId");
        String title = str(m, "title"), t = title.toLowerCase(Locale.ROOT), d = str(m, "description").toLowerCase(Locale.ROOT);
        if (channelId != null && !channelId.equals(owner)) return;
        for (String word : text.split("\\s+")) if (!(t + " " + d).contains(word)) return;
        Hit h = new Hit();
        h.score = text.isEmpty() || t.startsWith(text) ? 4 : t.contains(text) ? 3 : d.contains(text) ? 2 : 1;
        h.views = views;
        h.date = str(m, "publishedAt");
        h.json = obj("kind", "youtube#searchResult", "id", obj("kind", "youtube#" + kind, kind + "Id", id),
                "snippet", obj("publishedAt", h.date, "channelId", owner, "title", title, "description", str(m, "description"),
                        "thumbnails", thumbs(kind.equals("playlist") ? firstVideo(m) : id),
                        "channelTitle", str(find(channels, owner), "title"), "liveBroadcastContent", "none"));
        hits.add(h);
    }

    private Object videos(Map<String, String> q) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Only chart=mostPopular is served. A videos request by id or by myRating gets this 400
        // here, while the Data API accepts either filter.
        if (!"mostPopular".equals(q.get("chart"))) throw new Fail(400, "missingRequiredParameter", "No filter selected: chart");
        String region = q.get("regionCode"), category = q.get("videoCategoryId");
        List<Map<String, Object>> chart = new ArrayList<>();
        for (Map<String, Object> v : videos) {
            if ((region == null || ((List<Object>) v.get("regions")).contains(region.toUpperCase(Locale.ROOT)))
                    && (category == null || category.equals(str(v, "categoryId")))) chart.add(v);
        }
        chart.sort((a, b) -> Long.compare(views(b), views(a)));
        for (Map<String, Object> v : chart) out.add(videoJson(v));
        return page("youtube#videoListResponse", out, q);
    }

    private Object channels(Map<String, String> q, String me) {
        List<String> ids = "true".equals(q.get("mine")) ? Arrays.asList(need(me))
                : q.containsKey("id") ? Arrays.asList(q.get("id").split(",")) : null;
        if (ids == null) throw new Fail(400, "missingRequiredParameter", "No filter selected: id or mine");
        List<Map<String, Object>> out = new ArrayList<>();
        for (String raw : ids) {
            String id = raw.trim();
            Map<String, Object> c = find(channels, id);
            if (c == null) continue;
            out.add(obj("kind", "youtube#channel", "id", id, "snippet", obj("title", str(c, "title"),
                    "description", str(c, "description"), "publishedAt", str(c, "publishedAt"), "thumbnails", thumbs(id))));
        }
        return page("youtube#channelListResponse", out, q);
    }

    /** By channelId, id or mine=true; others' private playlists stay hidden, unlisted ones show by id. */
    private Object playlists(Map<String, String> q, String me) {
        String channelId = "true".equals(q.get("mine")) ? need(me) : q.get("channelId");
        List<String> ids = q.containsKey("id") ? Arrays.asList(q.get("id").split(",")) : null;
        if (channelId == null && ids == null) throw new Fail(400, "missingRequiredParameter", "No filter selected: id, channelId or mine");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : playlists) {
            String owner = str(p, "channelId"), privacy = str(p, "privacyStatus");
            boolean visible = owner.equals(me) || "public".equals(privacy) || ("unlisted".equals(privacy) && ids != null);
            if (visible && (channelId == null || channelId.equals(owner)) && (ids == null || ids.contains(str(p, "id")))) out.add(playlistJson(p));
        }
        return page("youtube#playlistListResponse", out, q);
    }

    private Object playlistItems(Map<String, String> q, String me) {
        String id = q.getOrDefault("playlistId", "");
        Map<String, Object> p = find(playlists, id);
        if (p == null || ("private".equals(str(p, "privacyStatus")) && !str(p, "channelId").equals(me))) {
            throw new Fail(404, "playlistNotFound", "Playlist not found: " + id);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> items = (List<Object>) p.get("items");
        for (int i = 0; i < items.size(); i++) out.add(itemJson(p, (Map<String, Object>) items.get(i), i));
        return page("youtube#playlistItemListResponse", out, q);
    }

    private Object insertPlaylist(Map<String, String> q, Map<String, Object> body, String me) {
        Map<String, Object> p = edit(obj("id", "PL" + random(32), "channelId", me, "publishedAt", now(),
                "description", "", "privacyStatus", "public", "items", new ArrayList<Object>()), body);
        playlists.add(0, p);
        return parts(playlistJson(p), q);
    }

    /** Takes title (required), description and privacy from a Playlist body. */
    private static Map<String, Object> edit(Map<String, Object> p, Map<String, Object> body) {
        Map<String, Object> snippet = (Map<String, Object>) body.get("snippet");
        String title = str(snippet, "title"), privacy = str((Map<String, Object>) body.get("status"), "privacyStatus");
        if (title == null || title.trim().isEmpty()) throw new Fail(400, "playlistTitleRequired", "Playlist title required");
        p.put("title", title);
        // A description or privacy status left out of an update keeps its old value here; the Data
        // API's playlist update deletes an existing value that the request does not give.
        if (str(snippet, "description") != null) p.put("description", str(snippet, "description"));
        if (privacy != null) p.put("privacyStatus", privacy);
        return p;
    }

    private Object insertItem(Map<String, String> q, Map<String, Object> body, String me) {
        Map<String, Object> snippet = (Map<String, Object>) body.getOrDefault("snippet", new HashMap<String, Object>());
        Map<String, Object> p = owned(str(snippet, "playlistId"), me);
        String videoId = str((Map<String, Object>) snippet.get("resourceId"), "videoId");
        if (find(videos, videoId) == null) throw new Fail(404, "videoNotFound", "Video not found: " + videoId);
        List<Object> items = (List<Object>) p.get("items");
        Object position = snippet.get("position");
        int at = position == null ? items.size() : Math.min(((Number) position).intValue(), items.size());
        Map<String, Object> item = obj("id", itemId(p), "videoId", videoId, "publishedAt", now());
        items.add(at, item);
        return parts(itemJson(p, item, at), q);
    }

    private void deleteItem(String id, String me) {
        for (Map<String, Object> p : playlists) {
            for (Object item : (List<Object>) p.get("items")) {
                if (str((Map<String, Object>) item, "id").equals(id)) {
                    ((List<Object>) owned(str(p, "id"), me).get("items")).remove(item);
                    return;
                }
            }
        }
        throw new Fail(404, "playlistItemNotFound", "Playlist item not found: " + id);
    }

    /** The playlist with this id, which the signed-in account must own. */
    private Map<String, Object> owned(String id, String me) {
        Map<String, Object> p = find(playlists, id);
        if (p == null) throw new Fail(404, "playlistNotFound", "Playlist not found: " + id);
        if (!me.equals(str(p, "channelId"))) throw new Fail(403, "playlistForbidden", "Not the owner of " + id);
        return p;
    }

    private static String need(String me) {
        if (me == null) throw new Fail(401, "required", "Login Required");
        return me;
    }

    /** One page: maxResults (default 5, at most 50) from the offset that pageToken holds. */
    private static Map<String, Object> page(String kind, List<Map<String, Object>> all, Map<String, String> q) {
        int max = Integer.parseInt(q.getOrDefault("maxResults", "5"));
        if (max < 0 || max > 50) throw new Fail(400, "invalidParameter", "maxResults must be 0 to 50");
        String token = q.getOrDefault("pageToken", "");
        int from = token.matches("CA\\d{1,6}") ? Integer.parseInt(token.substring(2)) : token.isEmpty() ? 0 : -1;
        if (from < 0 || from > all.size()) throw new Fail(400, "invalidPageToken", "Invalid page token: " + token);
        int to = Math.min(all.size(), from + max);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> m : all.subList(from, to)) items.add(parts(m, q));
        return obj("kind", kind, "nextPageToken", to < all.size() ? "CA" + to : null, "pageInfo", obj("totalResults", all.size(), "resultsPerPage", max), "items", items);
    }

    /** Keeps kind, id and the parts asked for. */
    private static Map<String, Object> parts(Map<String, Object> r, Map<String, String> q) {
        List<String> want = Arrays.asList(q.getOrDefault("part", "").replace(" ", "").split(","));
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.entrySet()) if (e.getKey().matches("kind|id") || want.contains(e.getKey())) out.put(e.getKey(), e.getValue());
        return out;
    }

    private Map<String, Object> videoJson(Map<String, Object> v) {
        String id = str(v, "id");
        return obj("kind", "youtube#video", "id", id, "snippet", obj("publishedAt", str(v, "publishedAt"),
                "channelId", str(v, "channelId"), "title", str(v, "title"), "description", str(v, "description"),
                "thumbnails", thumbs(id), "channelTitle", str(find(channels, str(v, "channelId")), "title"),
                "categoryId", str(v, "categoryId"), "liveBroadcastContent", "none"));
    }

    private Map<String, Object> playlistJson(Map<String, Object> p) {
        return obj("kind", "youtube#playlist", "id", str(p, "id"), "snippet", obj("publishedAt", str(p, "publishedAt"),
                "channelId", str(p, "channelId"), "title", str(p, "title"), "description", str(p, "description"),
                "thumbnails", thumbs(firstVideo(p)), "channelTitle", str(find(channels, str(p, "channelId")), "title")),
                "status", obj("privacyStatus", str(p, "privacyStatus")));
    }

    private Map<String, Object> itemJson(Map<String, Object> p, Map<String, Object> item, int position) {
        String videoId = str(item, "videoId");
        Map<String, Object> v = find(videos, videoId);
        return obj("kind", "youtube#playlistItem", "id", str(item, "id"), "snippet", obj("publishedAt",
                str(item, "publishedAt"), "channelId", str(p, "channelId"), "title", str(v, "title"),
                "description", str(v, "description"), "thumbnails", thumbs(videoId),
                "channelTitle", str(find(channels, str(p, "channelId")), "title"), "playlistId", str(p, "id"),
                "position", position, "resourceId", obj("kind", "youtube#video", "videoId", videoId)),
                "contentDetails", obj("videoId", videoId, "videoPublishedAt", str(v, "publishedAt")));
    }

    private Map<String, Object> thumbs(String id) {
        Map<String, Object> t = new LinkedHashMap<>();
        for (String size : new String[] {"default", "medium", "high", "standard"}) t.put(size, obj("url", baseUrl() + "/vi/" + id + "/" + size + ".png"));
        return t;
    }

    private static String firstVideo(Map<String, Object> p) {
        List<Object> items = (List<Object>) p.get("items");
        return items.isEmpty() ? str(p, "id") : str((Map<String, Object>) items.get(0), "videoId");
    }

    private static long views(Map<String, Object> v) {
        return Long.parseLong(str(v, "viewCount"));
    }

    private long channelViews(String channelId) {
        long sum = 0;
        for (Map<String, Object> v : videos) if (channelId.equals(str(v, "channelId"))) sum += views(v);
        return sum;
    }

    private long playlistViews(Map<String, Object> p) {
        long sum = 0;
        for (Object item : (List<Object>) p.get("items")) sum += views(find(videos, str((Map<String, Object>) item, "videoId")));
        return sum;
    }

    // ---- suggestions, video information, media, sign-in ----

    /** ["typed",[video titles that start with it, then those that contain it]], at most 10. */
    private void suggest(HttpExchange ex, String typed) throws IOException {
        String t = typed.toLowerCase(Locale.ROOT).trim();
        List<String> starts = new ArrayList<>(), contains = new ArrayList<>();
        // Suggestions are drawn only from the data's video titles, whereas the real suggestion
        // service offers popular search queries.
        for (Map<String, Object> v : t.isEmpty() ? Collections.<Map<String, Object>>emptyList() : videos) {
            String title = str(v, "title"), lower = title.toLowerCase(Locale.ROOT);
            if (lower.startsWith(t)) starts.add(title);
            else if (lower.contains(t)) contains.add(title);
        }
        starts.addAll(contains);
        json(ex, 200, Arrays.asList(typed, starts.subList(0, Math.min(10, starts.size()))));
    }

    private byte[] videoInfo(String id) {
        Map<String, Object> v = find(videos, id);
        if (v == null) return bytes("status=fail&errorcode=150&reason=" + url("This video is unavailable.", true));
        List<String> streams = new ArrayList<>();
        for (int i = 0; i < VIDEO_ITAGS.size(); i++) {
            streams.add(format(id, VIDEO_ITAGS.get(i), "video/mp4", "&quality_label=" + QUALITY_LABELS.get(i)));
        }
        return bytes("status=ok&video_id=" + id + "&title=" + url(str(v, "title"), true)
                + "&author=" + url(str(find(channels, str(v, "channelId")), "title"), true) + "&view_count=" + str(v, "viewCount")
                + "&url_encoded_fmt_stream_map=" + url(String.join(",", streams), true)
                + "&adaptive_fmts=" + url(format(id, "140", "audio/mp4", "&bitrate=128000"), true));
    }

    private String format(String id, String itag, String type, String extra) {
        return "itag=" + itag + "&type=" + url(type, true) + extra
                + "&url=" + url(baseUrl() + "/videoplayback?id=" + id + "&itag=" + itag, true);
    }

    /** The video streams' itags and quality labels: one per quality that the app's setting offers. */
    private static final List<String> VIDEO_ITAGS = Arrays.asList("22", "18", "36", "17");
    private static final List<String> QUALITY_LABELS = Arrays.asList("720p", "360p", "240p", "144p");

    /** A video itag: a small MP4 box sequence; itag 140: a one-second WAV tone, pitched by video id. */
    private void media(HttpExchange ex, Map<String, Object> v, String itag) throws IOException {
        byte[] tag = bytes("stand-in video " + str(v, "id") + " itag " + itag);
        if (v != null && VIDEO_ITAGS.contains(itag)) {
            ByteBuffer b = ByteBuffer.allocate(32 + tag.length);
            // Only an ftyp box and a free box holding the tag text are sent, with no moov or mdat
            // box, so unlike a real stream the file carries no playable track.
            b.putInt(24).put(bytes("ftypisom")).putInt(512).put(bytes("isommp41")).putInt(8 + tag.length).put(bytes("free")).put(tag);
            send(ex, 200, "video/mp4", b.array());
        } else if (v != null && "140".equals(itag)) {
            int rate = 8000;
            double pitch = 220 + Math.abs(str(v, "id").hashCode() % 8) * 55;
            ByteBuffer b = ByteBuffer.allocate(44 + 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
            b.put(bytes("RIFF")).putInt(36 + 2 * rate).put(bytes("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put(bytes("data")).putInt(2 * rate);
            for (int i = 0; i < rate; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * pitch * i / rate)));
            // The body is 16-bit mono PCM WAV at 8000 Hz, although it is labelled audio/mp4; the
            // site's itag 140 stream is AAC audio in an MP4 container.
            send(ex, 200, "audio/mp4", b.array());
        } else {
            send(ex, 404, "text/plain", bytes("No such media"));
        }
    }

    /** A small PNG in a colour taken from the id. */
    private void thumbnail(HttpExchange ex, String id) throws IOException {
        // Thumbnails here are PNG images drawn on request, whereas the site serves its video
        // thumbnails as JPEG files.
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = id.hashCode() & 0x7f7f7f;
        for (int y = 0; y < 90; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb + (y / 2 << 8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** Any non-empty code, or a refresh token issued here, gets tokens for the one account. */
    private void token(HttpExchange ex, Map<String, String> f) throws IOException {
        String grant = f.get("grant_type"), code = f.get("code"), refresh = f.get("refresh_token");
        // Any non-empty code is accepted, with no check of client, secret, redirect URI or earlier
        // use, unlike Google's token endpoint, which takes a code only if it issued it and only
        // once.
        if ("authorization_code".equals(grant) && code != null && !code.isEmpty()) {
            refresh = "1//" + random(40);
            refreshTokens.add(refresh);
            json(ex, 200, tokens(refresh));
        } else if ("refresh_token".equals(grant) && refreshTokens.contains(refresh)) {
            json(ex, 200, tokens(null));
        } else {
            boolean known = "authorization_code".equals(grant) || "refresh_token".equals(grant);
            json(ex, 400, obj("error", known ? "invalid_grant" : "unsupported_grant_type"));
        }
    }

    private Map<String, Object> tokens(String refresh) {
        String access = "ya29." + random(48);
        // Access tokens stay valid for the life of this server, although expires_in says 3600
        // seconds; Google's access tokens stop working once that time has passed.
        accessTokens.add(access);
        return obj("access_token", access, "refresh_token", refresh, "expires_in", 3600, "token_type", "Bearer");
    }

    // ---- small helpers ----

    private String itemId(Map<String, Object> p) {
        return "PLI" + str(p, "id").substring(2, 10) + "." + nextItem++;
    }

    private String random(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(62)));
        return s.toString();
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) if (str(m, "id").equals(id)) return m;
        return null;
    }

    private static String str(Map<String, Object> m, String key) {
        return m == null || m.get(key) == null ? null : m.get(key).toString();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> parse(byte[] body) {
        try {
            return JSON.fromInputStream(new ByteArrayInputStream(body), StandardCharsets.UTF_8, Map.class);
        } catch (IOException | IllegalArgumentException e) {
            throw new Fail(400, "parseError", "Request body is not a JSON object");
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) m.put(url(eq < 0 ? pair : pair.substring(0, eq), false), eq < 0 ? "" : url(pair.substring(eq + 1), false));
        }
        return m;
    }

    /** URL-encodes (or decodes) as UTF-8. */
    private static String url(String s, boolean encode) {
        try {
            return encode ? URLEncoder.encode(s, "UTF-8") : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", bytes(JSON.toString(o)));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) ex.getResponseBody().write(body);
    }
}
