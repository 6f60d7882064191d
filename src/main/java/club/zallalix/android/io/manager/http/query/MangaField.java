package club.zallalix.android.io.manager.http.query;

public enum MangaField{
    ID,
    NAME,
    GENRES,
    AUTHORS,
    DESCRIPTION,
    IMAGE,
    LAST_MODIFIED_DATE;

    /**
     * Returns the lowercased constant name, e.g. LAST_MODIFIED_DATE becomes last_modified_date.
     */
    @Override
    public String toString(){
        return name().toLowerCase();
    }
}
