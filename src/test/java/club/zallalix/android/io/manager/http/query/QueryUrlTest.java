package club.zallalix.android.io.manager.http.query;

import club.zallalix.android.io.manager.http.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QueryUrlTest {
    private static final String BASE = HttpManager.BASE_URL;

    /** Catalog: limit and the genres go out joined, offset 0 and a null query are left out, token and text as given. */
    @Test
    public void searchUrl() {
        assertEquals("http://manga.example/api/v1/manga?token=t&limit=20&genres_negative=9%2C12%2C32",
                new MangaSearchQuery.Builder(BASE).setLimit(20).setOffset(0).setQuery(null)
                        .putPositiveGenres((int[]) null).putNegativeGenres(new int[]{9, 12, 32})
                        .build().getUrl("t"));
        assertEquals("http://manga.example/api/v1/manga?token=Tk&limit=20&offset=20&query=Kitsune"
                        + "&genres_positive=3%2C4",
                new MangaSearchQuery.Builder(BASE).setLimit(20).setOffset(20).setQuery("Kitsune")
                        .putPositiveGenres(new int[]{3, 4}).putNegativeGenres((int[]) null)
                        .build().getUrl("Tk"));
    }

    /** Chapters page: manga/{id}/chapters with limit, offset, query as given and the sort sent lowercased, unset ones left out. */
    @Test
    public void chaptersListUrl() {
        assertEquals("http://manga.example/api/v1/manga/101/chapters?token=t&limit=20",
                new ChaptersListQuery.Builder(101, BASE).setLimit(20).setOffset(0).build().getUrl("t"));
        assertEquals("http://manga.example/api/v1/manga/101/chapters?token=Tk&limit=20&offset=20"
                        + "&query=%D0%A2%D1%83%D1%80%D0%BD%D0%B8%D1%80&sort=desc&fields=id%2Cpages_count",
                new ChaptersListQuery.Builder(101, BASE).setLimit(20).setOffset(20).setQuery("Турнир")
                        .setSort(Sort.DESC).putField(ChapterField.ID).putField(ChapterField.PAGES_COUNT)
                        .build().getUrl("Tk"));
    }

    /** Manga card, reader and filter pane: the detail and genre URLs put the id in the path, the token as given. */
    @Test
    public void detailUrls() {
        assertEquals("http://manga.example/api/v1/manga/101?token=Tk&fields=last_modified_date",
                new MangaQuery.Builder(101, BASE).putField(MangaField.LAST_MODIFIED_DATE).build().getUrl("Tk"));
        assertEquals("http://manga.example/api/v1/chapter/1101?token=Tk",
                new ChapterQuery.Builder(1101, BASE).build().getUrl("Tk"));
        assertEquals("http://manga.example/api/v1/genres?token=Tk&fields=name",
                new GenresListQuery.Builder(BASE).putField(GenreField.NAME).build().getUrl("Tk"));
    }
}
