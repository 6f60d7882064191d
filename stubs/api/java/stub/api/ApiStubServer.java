/*
 * ApiStubServer: a stand-in for the manga API server the app talks to, for the tests and the
 * launcher. It computes every answer from its data file (stub-api-data.json on the class path)
 * and the request; nothing is canned per URL. start() points the JVM's HTTP proxy at it, so the
 * app's requests for any host (manga.example, img.manga.example, ...) arrive here with an
 * absolute URI and are served by path alone, whatever host they name.
 *
 * Paths (all under /api/v1/ need a non-empty token parameter):
 *   manga?limit&offset&query&genres_positive&genres_negative  catalog search; query is a
 *       case-insensitive substring of first_name or second_name, genres_positive (comma-separated
 *       ids) must all be present, genres_negative none; then offset (default 0, negative = 0) and
 *       limit (default or <= 0: all). Data order. fields and sort are ignored.
 *   manga/{id}                       one manga, plain meta (no counts)
 *   manga/{id}/chapters?limit&offset&query&sort  its chapters; query is a case-insensitive
 *       substring of chapter_name, sort asc (default) or desc by chapter_number; no pages
 *   chapter/{id}                     the chapter with its pages
 *   genres                           all genres (limit and offset ignored)
 *   geo?repeat                       always refuses: template "a8147528aa967d649ec6nc33f9f3c175a56ec102"
 *                                    (the value the splash screen takes as refused), content null
 *   /images/...                      (no token) a solid-colour PNG of the size the data gives that
 *                                    image (default size for paths it doesn't know); colour from
 *                                    the path
 * JSON answers are {"meta": {"status": {"code", "message"}, "template", ["count", "total_count"]},
 * "content": ...}; count (items in this answer) and total_count (all matches) only on lists.
 * A missing or empty token, an unknown id or an unknown path gives HTTP 404 with the same
 * envelope: status code 404, a message, content null.
 *
 * Data file rules (stub-api-data.json):
 *   image_host            host prefix of every image URL (http://img.manga.example)
 *   default_image_size    [width, height] of covers and pages without their own size
 *   genres                [{id, name}]; the manga JSON's "genres" is the names of its genre ids
 *                         joined with ", " in the order listed
 *   manga                 [{id, first_name, second_name?, genres: [ids], authors, description,
 *                         status_complete, last_modified_date (Unix seconds), cover_size?,
 *                         chapters}] ; cover URL = image_host + /images/cover-{mangaId}.png
 *   chapters              [{id, number, name, pages (count), page_sizes? {"n": [w, h]},
 *                         ads? {"n": link}}]; chapter ids unique over all manga
 * Computed: page n of chapter c has id c*100+n, page_number n, image
 * image_host + /images/page-{c}-{n}.png and advertising only where ads has n; a manga's
 * first_chapter_id is its chapter with the lowest number; next_chapter_id is the chapter with the
 * next higher number in the same manga, 0 for the last. Loading checks ids for uniqueness and
 * genre references, and fails loudly otherwise.
 */
package stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ApiStubServer {
    /** The geo answer the app's splash screen takes as "refused"; the only one this stub gives. */
    static final String GEO_REFUSED = "a8147528aa967d649ec6nc33f9f3c175a56ec102";

    private static final String API_PREFIX = "/api/v1/";
    private static final String IMAGES_PREFIX = "/images/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String PNG_TYPE = "image/png";
    private static final String PROXY_HOST = "http.proxyHost";
    private static final String PROXY_PORT = "http.proxyPort";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final StubData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;
    private boolean stopped;

    private ApiStubServer(StubData data, HttpServer server, ExecutorService executor) {
        this.data = data;
        this.server = server;
        this.executor = executor;
        this.port = server.getAddress().getPort();
    }

    /**
     * Starts the stub on 127.0.0.1:port (0 picks a free port) and sets http.proxyHost and
     * http.proxyPort so that plain-HTTP requests for any host in this JVM reach it.
     */
    public static ApiStubServer start(int port) {
        StubData data = StubData.load();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the API stub to 127.0.0.1:" + port, e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stub-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        final ApiStubServer stub = new ApiStubServer(data, server, executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
        System.setProperty(PROXY_HOST, "127.0.0.1");
        System.setProperty(PROXY_PORT, Integer.toString(stub.port));
        return stub;
    }

    public int getPort() {
        return port;
    }

    /**
     * Stops the server and clears http.proxyHost and http.proxyPort (when they still point here),
     * so later requests fail to connect as with no network. Calling it again does nothing.
     */
    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        server.stop(0);
        executor.shutdownNow();
        if (Integer.toString(port).equals(System.getProperty(PROXY_PORT))) {
            System.clearProperty(PROXY_HOST);
            System.clearProperty(PROXY_PORT);
        }
    }

    /** Runs the stub by hand: java stub.api.ApiStubServer [port]; stops on Ctrl-C. */
    public static void main(String[] args) throws InterruptedException {
        final ApiStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stub on 127.0.0.1:" + stub.getPort()
                + " (use it as an HTTP proxy, e.g. curl -x 127.0.0.1:" + stub.getPort()
                + " 'http://manga.example/api/v1/genres?token=t')");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                stub.stop();
            }
        });
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Answer answer;
            try {
                String path = exchange.getRequestURI().getPath();
                if (path == null) path = "/";
                if (path.startsWith(IMAGES_PREFIX)) {
                    answer = image(path);
                } else {
                    answer = api(path, query(exchange.getRequestURI().getRawQuery()));
                }
            } catch (RuntimeException e) {
                answer = json(500, envelope(error(500, "Internal error: " + e), JsonNull.INSTANCE));
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(answer.status, head ? -1 : answer.body.length);
            if (!head) {
                OutputStream out = exchange.getResponseBody();
                out.write(answer.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** Decoded query parameters; the first value of a repeated name wins. */
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(name)) params.put(name, value);
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- API

    private Answer api(String path, Map<String, String> params) {
        if (!path.startsWith(API_PREFIX)) {
            return notFound("Unknown path " + path);
        }
        List<String> segments = new ArrayList<String>();
        for (String s : path.substring(API_PREFIX.length()).split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        String token = params.get("token");
        if (token == null || token.isEmpty()) {
            return notFound("Token is missing");
        }
        int n = segments.size();
        String first = n > 0 ? segments.get(0) : "";
        if (first.equals("manga") && n == 1) {
            return mangaList(params);
        }
        if (first.equals("manga") && n == 2) {
            StubData.Manga m = data.manga(id(segments.get(1)));
            if (m == null) return notFound("No manga " + segments.get(1));
            return json(200, envelope(meta("manga"), manga(m)));
        }
        if (first.equals("manga") && n == 3 && segments.get(2).equals("chapters")) {
            StubData.Manga m = data.manga(id(segments.get(1)));
            if (m == null) return notFound("No manga " + segments.get(1));
            return chapterList(m, params);
        }
        if (first.equals("chapter") && n == 2) {
            StubData.Chapter c = data.chapter(id(segments.get(1)));
            if (c == null) return notFound("No chapter " + segments.get(1));
            JsonObject chapter = chapter(c);
            JsonArray pages = new JsonArray();
            for (StubData.Page p : c.pages) {
                pages.add(page(p));
            }
            chapter.add("pages", pages);
            return json(200, envelope(meta("chapter"), chapter));
        }
        if (first.equals("genres") && n == 1) {
            JsonArray list = new JsonArray();
            for (StubData.Genre g : data.genres) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("name", g.name);
                list.add(o);
            }
            return json(200, envelope(listMeta("genres_list", list.size(), list.size()), list));
        }
        if (first.equals("geo") && n == 1) {
            JsonObject meta = status(200, "OK");
            meta.addProperty("template", GEO_REFUSED);
            return json(200, envelope(meta, JsonNull.INSTANCE));
        }
        return notFound("Unknown path " + path);
    }

    private Answer mangaList(Map<String, String> params) {
        List<StubData.Manga> found = data.search(params.get("query"),
                ids(params.get("genres_positive")), ids(params.get("genres_negative")));
        List<StubData.Manga> page = page(found, params);
        JsonArray list = new JsonArray();
        for (StubData.Manga m : page) {
            list.add(manga(m));
        }
        return json(200, envelope(listMeta("manga_list", page.size(), found.size()), list));
    }

    private Answer chapterList(StubData.Manga m, Map<String, String> params) {
        boolean descending = "desc".equalsIgnoreCase(params.get("sort"));
        List<StubData.Chapter> found = StubData.chapters(m, params.get("query"), descending);
        List<StubData.Chapter> page = page(found, params);
        JsonArray list = new JsonArray();
        for (StubData.Chapter c : page) {
            list.add(chapter(c));
        }
        return json(200, envelope(listMeta("chapters_list", page.size(), found.size()), list));
    }

    /** offset (missing, bad or negative: 0) then limit (missing, bad or <= 0: all). */
    private static <T> List<T> page(List<T> all, Map<String, String> params) {
        int offset = Math.max(0, number(params.get("offset"), 0));
        int limit = number(params.get("limit"), 0);
        int from = Math.min(offset, all.size());
        int to = limit <= 0 ? all.size() : (int) Math.min((long) from + limit, all.size());
        return all.subList(from, to);
    }

    private static JsonObject manga(StubData.Manga m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("first_chapter_id", m.firstChapterId());
        o.addProperty("last_modified_date", m.lastModified);
        o.addProperty("first_name", m.firstName);
        if (m.secondName != null) o.addProperty("second_name", m.secondName);
        o.addProperty("genres", m.genres);
        o.addProperty("authors", m.authors);
        o.addProperty("description", m.description);
        o.addProperty("image", m.image);
        o.addProperty("status_complete", m.complete);
        return o;
    }

    /** A chapter without its pages (as in lists); chapter/{id} adds them. */
    private static JsonObject chapter(StubData.Chapter c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("manga_id", c.manga.id);
        o.addProperty("next_chapter_id", c.nextChapterId);
        o.addProperty("pages_count", c.pages.size());
        o.addProperty("chapter_name", c.name);
        o.addProperty("chapter_number", c.number);
        return o;
    }

    private static JsonObject page(StubData.Page p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("chapter_id", p.chapterId);
        o.addProperty("page_number", p.number);
        o.addProperty("image", p.image);
        if (p.advertising != null) o.addProperty("advertising", p.advertising);
        return o;
    }

    private static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject meta = new JsonObject();
        meta.add("status", status);
        return meta;
    }

    private static JsonObject meta(String template) {
        JsonObject meta = status(200, "OK");
        meta.addProperty("template", template);
        return meta;
    }

    private static JsonObject listMeta(String template, int count, int totalCount) {
        JsonObject meta = meta(template);
        meta.addProperty("count", count);
        meta.addProperty("total_count", totalCount);
        return meta;
    }

    private static JsonObject error(int code, String message) {
        JsonObject meta = status(code, message);
        meta.addProperty("template", "error");
        return meta;
    }

    private static JsonObject envelope(JsonObject meta, JsonElement content) {
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("content", content);
        return o;
    }

    private Answer notFound(String message) {
        return json(404, envelope(error(404, "Not Found: " + message), JsonNull.INSTANCE));
    }

    private Answer json(int status, JsonObject body) {
        return new Answer(status, JSON_TYPE, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A positive decimal id, or -1 (which no data entry has). */
    private static int id(String s) {
        int value = number(s, -1);
        return value > 0 ? value : -1;
    }

    private static int number(String s, int fallback) {
        if (s == null) return fallback;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Comma-separated genre ids; pieces that are not numbers are skipped. */
    private static Set<Integer> ids(String s) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        if (s == null) return ids;
        for (String piece : s.split(",")) {
            try {
                ids.add(Integer.parseInt(piece.trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- images

    private Answer image(String path) {
        int[] size = data.imageSize(path);
        return new Answer(200, PNG_TYPE, png(size[0], size[1], colour(path)));
    }

    /** A colour that varies with the path, never very dark or very light. */
    static int colour(String path) {
        int h = path.hashCode() * 0x9E3779B9;
        h ^= h >>> 15;
        int r = 40 + ((h & 0xFF) * 180 / 255);
        int g = 40 + (((h >>> 8) & 0xFF) * 180 / 255);
        int b = 40 + (((h >>> 16) & 0xFF) * 180 / 255);
        return (r << 16) | (g << 8) | b;
    }

    /** A solid-colour 8-bit RGB PNG, encoded by hand (signature, IHDR, IDAT, IEND). */
    static byte[] png(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3]; // filter byte 0 (none), then RGB triples
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream(row.length * height);
        for (int y = 0; y < height; y++) {
            raw.write(row, 0, row.length);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write('\r');
        out.write('\n');
        out.write(0x1A);
        out.write('\n');
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, width);
        int32(ihdr, height);
        ihdr.write(8); // bit depth
        ihdr.write(2); // colour type: truecolour RGB
        ihdr.write(0); // compression
        ihdr.write(0); // filter method
        ihdr.write(0); // no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] payload) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        int32(out, payload.length);
        out.write(typeBytes, 0, 4);
        out.write(payload, 0, payload.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(payload);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
