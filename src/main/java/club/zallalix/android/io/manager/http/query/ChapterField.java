package club.zallalix.android.io.manager.http.query;

public enum ChapterField{
    ID,
    MANGA_ID,
    NEXT_CHAPTER_ID,
    PAGES_COUNT,
    CHAPTER_NAME,
    PAGES;

    /**
     * The lowercased name, so MANGA_ID is sent as manga_id.
     */
    @Override
    public String toString(){
        return name().toLowerCase();
    }
}
