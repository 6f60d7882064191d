package club.zallalix.android.io.manager.http.query;

import club.zallalix.android.io.manager.http.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QueryUrlTest {
    private static final String BASE = HttpManager.BASE_URL;

    /** Catalog (job 4): limit and the genres go out joined, offset 0 and a null query are left out, text is lowercased. */
    @Test
    public void searchUrl() {
        assertEquals("http://manga.example/api/v1/manga?token=t&limit=20&genres_negative=9%2c12%2c32",
                new MangaSearchQuery.Builder(BASE).setLimit(20).setOffset(0).setQuery(null)
                        .putPositiveGenres((int[]) null).putNegativeGenres(new int[]{9, 12, 32})
                        .build().getUrl("t"));
        assertEquals("http://manga.example/api/v1/manga?token=t&limit=20&offset=20&query=kitsune"
                        + "&genres_positive=3%2c4",
                new MangaSearchQuery.Builder(BASE).setLimit(20).setOffset(20).setQuery("Kitsune")
                        .putPositiveGenres(new int[]{3, 4}).putNegativeGenres((int[]) null)
                        .build().getUrl("t"));
    }

    /** Chapters page (job 5): manga/{id}/chapters with limit, offset, query and the sort sent lowercased, unset ones left out. */
    @Test
    public void chaptersListUrl() {
        assertEquals("http://manga.example/api/v1/manga/101/chapters?token=t&limit=20",
                new ChaptersListQuery.Builder(101, BASE).setLimit(20).setOffset(0).build().getUrl("t"));
        assertEquals("http://manga.example/api/v1/manga/101/chapters?token=t&limit=20&offset=20"
                        + "&query=%d1%82%d1%83%d1%80%d0%bd%d0%b8%d1%80&sort=desc",
                new ChaptersListQuery.Builder(101, BASE).setLimit(20).setOffset(20).setQuery("турнир")
                        .setSort(Sort.DESC).build().getUrl("t"));
    }

    /** Manga card, reader and filter pane (jobs 4-6): the detail and genre URLs put the id in the path. */
    @Test
    public void detailUrls() {
        assertEquals("http://manga.example/api/v1/manga/101?token=t",
                new MangaQuery.Builder(101, BASE).build().getUrl("t"));
        assertEquals("http://manga.example/api/v1/chapter/1101?token=t",
                new ChapterQuery.Builder(1101, BASE).build().getUrl("t"));
        assertEquals("http://manga.example/api/v1/genres?token=t",
                new GenresListQuery.Builder(BASE).build().getUrl("t"));
    }
}
