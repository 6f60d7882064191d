/*
 * Builds the genre, manga, chapter and page records the API serves from one JSON object, and fails
 * with IllegalStateException on a duplicate id, an unknown genre, a page count outside 1 to 99 or
 * an image size outside 1 to 2000. Each cover and page image URL is the image_host value plus a
 * path built from ids, and that path is also the key of the size table that imageSize reads, with
 * default_image_size filling any gap. Page ids are the chapter id times 100 plus the page number,
 * so the second page of chapter 11 is 1102. Once a manga's chapters are read, they are sorted by
 * number (ties by id), and each one's nextChapterId is set to the id of the chapter after it, or 0
 * for the last. search filters the manga list in data order, and chapters filters one manga's
 * sorted chapters.
 */
package stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's data, read once from "/stub-api-data.json" on the class path, with the
 * rules that turn it into what the API serves (see the comment at the top of ApiStubServer for
 * the file's schema and rules). Read-only after loading, so one instance can serve many threads.
 */
final class StubData {
    static final String RESOURCE = "/stub-api-data.json";

    static final class Genre {
        int id;
        String name;
    }

    static final class Manga {
        int id;
        String firstName;
        String secondName;
        int[] genreIds;
        String genres;
        String authors;
        String description;
        String image;
        boolean complete;
        long lastModified;
        /** Sorted by chapter number, lowest first. */
        final List<Chapter> chapters = new ArrayList<Chapter>();

        int firstChapterId() {
            return chapters.isEmpty() ? 0 : chapters.get(0).id;
        }

        boolean hasGenre(int genreId) {
            for (int g : genreIds) {
                if (g == genreId) return true;
            }
            return false;
        }
    }

    static final class Chapter {
        int id;
        Manga manga;
        float number;
        String name;
        int nextChapterId;
        final List<Page> pages = new ArrayList<Page>();
    }

    static final class Page {
        int id;
        int chapterId;
        int number;
        String image;
        String advertising;
    }

    final List<Genre> genres = new ArrayList<Genre>();
    final List<Manga> manga = new ArrayList<Manga>();
    private final Map<Integer, Manga> mangaById = new HashMap<Integer, Manga>();
    private final Map<Integer, Chapter> chapterById = new HashMap<Integer, Chapter>();
    /** Image URL path (e.g. /images/page-1101-2.png) to {width, height}. */
    private final Map<String, int[]> imageSizes = new HashMap<String, int[]>();
    final int[] defaultImageSize;

    static StubData load() {
        InputStream in = StubData.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException(RESOURCE + " is not on the class path");
        }
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return new StubData(new Gson().fromJson(reader, JsonObject.class));
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
    }

    private StubData(JsonObject root) {
        String host = root.get("image_host").getAsString();
        defaultImageSize = size(root.get("default_image_size"));

        Map<Integer, Genre> genreById = new LinkedHashMap<Integer, Genre>();
        for (JsonElement e : root.getAsJsonArray("genres")) {
            JsonObject o = e.getAsJsonObject();
            Genre g = new Genre();
            g.id = o.get("id").getAsInt();
            g.name = o.get("name").getAsString();
            check(genreById.put(g.id, g) == null, "duplicate genre id " + g.id);
            genres.add(g);
        }

        Map<Integer, Page> pageById = new HashMap<Integer, Page>();
        for (JsonElement e : root.getAsJsonArray("manga")) {
            JsonObject o = e.getAsJsonObject();
            Manga m = new Manga();
            m.id = o.get("id").getAsInt();
            check(mangaById.put(m.id, m) == null, "duplicate manga id " + m.id);
            m.firstName = o.get("first_name").getAsString();
            m.secondName = string(o, "second_name");
            m.authors = string(o, "authors");
            m.description = string(o, "description");
            m.complete = o.has("status_complete") && o.get("status_complete").getAsBoolean();
            m.lastModified = o.has("last_modified_date") ? o.get("last_modified_date").getAsLong() : 0L;

            JsonArray ids = o.getAsJsonArray("genres");
            m.genreIds = new int[ids.size()];
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                m.genreIds[i] = ids.get(i).getAsInt();
                Genre g = genreById.get(m.genreIds[i]);
                check(g != null, "manga " + m.id + " names unknown genre " + m.genreIds[i]);
                if (i > 0) names.append(", ");
                names.append(g.name);
            }
            m.genres = names.toString();

            String coverPath = "/images/cover-" + m.id + ".png";
            m.image = host + coverPath;
            imageSizes.put(coverPath, o.has("cover_size") ? size(o.get("cover_size")) : defaultImageSize);

            for (JsonElement ce : o.getAsJsonArray("chapters")) {
                JsonObject co = ce.getAsJsonObject();
                Chapter c = new Chapter();
                c.id = co.get("id").getAsInt();
                check(chapterById.put(c.id, c) == null, "duplicate chapter id " + c.id);
                c.manga = m;
                c.number = co.get("number").getAsFloat();
                c.name = co.get("name").getAsString();
                int count = co.get("pages").getAsInt();
                check(count >= 1 && count <= 99, "chapter " + c.id + " has a bad page count");
                JsonObject sizes = co.has("page_sizes") ? co.getAsJsonObject("page_sizes") : new JsonObject();
                JsonObject ads = co.has("ads") ? co.getAsJsonObject("ads") : new JsonObject();
                for (int n = 1; n <= count; n++) {
                    Page p = new Page();
                    p.id = c.id * 100 + n;
                    check(pageById.put(p.id, p) == null, "duplicate page id " + p.id);
                    p.chapterId = c.id;
                    p.number = n;
                    String path = "/images/page-" + c.id + "-" + n + ".png";
                    p.image = host + path;
                    String key = Integer.toString(n);
                    imageSizes.put(path, sizes.has(key) ? size(sizes.get(key)) : defaultImageSize);
                    p.advertising = ads.has(key) ? ads.get(key).getAsString() : null;
                    c.pages.add(p);
                }
                m.chapters.add(c);
            }
            Collections.sort(m.chapters, BY_NUMBER);
            for (int i = 0; i < m.chapters.size(); i++) {
                m.chapters.get(i).nextChapterId = i + 1 < m.chapters.size() ? m.chapters.get(i + 1).id : 0;
            }
            manga.add(m);
        }
    }

    static final Comparator<Chapter> BY_NUMBER = new Comparator<Chapter>() {
        @Override
        public int compare(Chapter a, Chapter b) {
            int byNumber = Float.compare(a.number, b.number);
            return byNumber != 0 ? byNumber : Integer.compare(a.id, b.id);
        }
    };

    Manga manga(int id) {
        return mangaById.get(id);
    }

    Chapter chapter(int id) {
        return chapterById.get(id);
    }

    /** {width, height} for an image path under /images/; unknown paths get the default size. */
    int[] imageSize(String path) {
        int[] size = imageSizes.get(path);
        return size != null ? size : defaultImageSize;
    }

    /**
     * Catalog search: text as a case-insensitive substring of either name (null or empty matches
     * all), every positive genre present, no negative genre present. Data order.
     */
    List<Manga> search(String text, Set<Integer> positive, Set<Integer> negative) {
        String needle = lower(text);
        List<Manga> result = new ArrayList<Manga>();
        for (Manga m : manga) {
            if (needle.length() > 0 && !lower(m.firstName).contains(needle) && !lower(m.secondName).contains(needle)) {
                continue;
            }
            boolean ok = true;
            for (int g : positive) {
                if (!m.hasGenre(g)) ok = false;
            }
            for (int g : negative) {
                if (m.hasGenre(g)) ok = false;
            }
            if (ok) result.add(m);
        }
        return result;
    }

    /** A manga's chapters whose name contains text (case-insensitive), by number asc or desc. */
    static List<Chapter> chapters(Manga m, String text, boolean descending) {
        String needle = lower(text);
        List<Chapter> result = new ArrayList<Chapter>();
        for (Chapter c : m.chapters) {
            if (needle.length() == 0 || lower(c.name).contains(needle)) result.add(c);
        }
        if (descending) Collections.reverse(result);
        return result;
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int[] size(JsonElement e) {
        JsonArray a = e.getAsJsonArray();
        int[] wh = {a.get(0).getAsInt(), a.get(1).getAsInt()};
        check(wh[0] > 0 && wh[1] > 0 && wh[0] <= 2000 && wh[1] <= 2000, "bad image size " + e);
        return wh;
    }

    private static void check(boolean ok, String problem) {
        if (!ok) throw new IllegalStateException(RESOURCE + ": " + problem);
    }
}
