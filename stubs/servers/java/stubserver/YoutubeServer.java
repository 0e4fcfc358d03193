// Stand-in for the YouTube Data API v3 search (normally https://www.googleapis.com/youtube/v3/): searches,
// sorts and pages a small video catalogue, checks the API key against the content server's key.json,
// and serves one thumbnail image for every catalogue video.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YoutubeServer {
    private static final String PREFIX = "/youtube/v3/";
    private final HttpServer server;
    private final ContentServer content;
    private final Path dataDir;

    /** dataDir holds youtube/catalogue.json and youtube/thumbnail.png; the valid key is read from content's key.json. */
    public YoutubeServer(Path dataDir, ContentServer content, int port) throws IOException {
        this.dataDir = dataDir;
        this.content = content;
        // Handler failures answer 500 with the content server's status/message body rather than
        // the Google error shape that error() writes.
        server = ContentServer.start(port, PREFIX, this::handle);
    }

    public int port() { return server.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + port() + PREFIX; }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        Path dir = dataDir.resolve("youtube");
        List<JsonObject> catalogue = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(Files.readString(dir.resolve("catalogue.json"))).getAsJsonArray()) {
            catalogue.add(e.getAsJsonObject());
        }
        if (path.equals("search")) {
            search(ex, catalogue);
        } else if (path.startsWith("thumbnails/") && path.endsWith(".png")
                && catalogue.stream().anyMatch(v -> path.equals("thumbnails/" + text(v, "videoId") + ".png"))) {
            ContentServer.send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("thumbnail.png")));
        } else {
            error(ex, 404, "Not found.");
        }
    }

    private void search(HttpExchange ex, List<JsonObject> catalogue) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
        }
        String key = validKey();
        // The real search also requires a part parameter, which this stub ignores along with any
        // other parameter it does not read.
        if (key == null || !key.equals(q.get("key"))) {
            error(ex, 400, "API key not valid. Please pass a valid API key.");
            return;
        }
        String[] words = Arrays.stream(q.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+"))
                .filter(w -> !w.isEmpty()).toArray(String[]::new);
        Comparator<JsonObject> order = switch (q.getOrDefault("order", "relevance")) {
            // Relevance here is only how often the query words occur in the title, not YouTube's
            // own ranking.
            case "relevance" -> Comparator.comparingInt(v -> -count(text(v, "title"), words));
            case "viewCount" -> Comparator.comparingDouble(v -> -v.get("viewCount").getAsDouble());
            case "rating" -> Comparator.comparingDouble(v -> -v.get("rating").getAsDouble());
            case "date" -> Comparator.comparing((JsonObject v) -> text(v, "publishedAt")).reversed();
            default -> null;
        };
        String maxText = q.getOrDefault("maxResults", "5"), token = q.getOrDefault("pageToken", "");
        // A maxResults of 0 is rejected here, though the real API accepts 0 to 50.
        if (order == null || !maxText.matches("\\d{1,2}") || Integer.parseInt(maxText) < 1 || Integer.parseInt(maxText) > 50) {
            error(ex, 400, "Invalid order or maxResults.");
            return;
        }
        // Page tokens here are a plain P plus an offset; real tokens are opaque strings.
        if (!token.isEmpty() && !token.matches("P\\d{1,6}")) {
            error(ex, 400, "Invalid page token.");
            return;
        }
        int max = Integer.parseInt(maxText), offset = token.isEmpty() ? 0 : Integer.parseInt(token.substring(1));
        List<JsonObject> matches = catalogue.stream()
                .filter(v -> Arrays.stream(words).allMatch(w -> count(text(v, "title") + "\n" + text(v, "description"), new String[] {w}) > 0))
                .sorted(order).toList();
        // The answer has no kind, etag or pageInfo, and each item has only a medium thumbnail,
        // unlike the real response.
        JsonObject answer = new JsonObject();
        if (offset + max < matches.size()) answer.addProperty("nextPageToken", "P" + (offset + max)); // none on the last page
        if (offset > 0) answer.addProperty("prevPageToken", "P" + Math.max(0, offset - max));
        JsonArray items = new JsonArray();
        for (JsonObject v : matches.subList(Math.min(offset, matches.size()), Math.min(offset + max, matches.size()))) {
            JsonObject id = new JsonObject(), snippet = new JsonObject(), thumbs = new JsonObject(), medium = new JsonObject(), item = new JsonObject();
            id.addProperty("videoId", text(v, "videoId"));
            medium.addProperty("url", base() + "thumbnails/" + text(v, "videoId") + ".png");
            thumbs.add("medium", medium);
            snippet.addProperty("title", text(v, "title"));
            snippet.addProperty("description", text(v, "description"));
            snippet.add("thumbnails", thumbs);
            item.add("id", id);
            item.add("snippet", snippet);
            items.add(item);
        }
        answer.add("items", items);
        ContentServer.send(ex, 200, ContentServer.JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The "key" of the content server's current key.json, or null if it cannot be read. */
    private String validKey() {
        try {
            Path f = content.getDataDir().resolve("content").resolve("key.json");
            return JsonParser.parseString(Files.readString(f)).getAsJsonObject().get("key").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /** How often the (lower-case) words occur in text, case-insensitively. */
    private static int count(String text, String[] words) {
        String t = text.toLowerCase(Locale.ROOT);
        int n = 0;
        for (String w : words) {
            for (int i = t.indexOf(w); i >= 0; i = t.indexOf(w, i + w.length())) n++;
        }
        return n;
    }

    private static String text(JsonObject v, String name) { return v.get(name).getAsString(); }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        String body = "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
        ContentServer.send(ex, code, ContentServer.JSON, body.getBytes(StandardCharsets.UTF_8));
    }
}
