package club.zallalix.android.io.manager.http.query;

public enum GenreField{
    ID,
    NAME;

    /**
     * Returns the lowercased constant name, so NAME goes out as name.
     */
    @Override
    public String toString(){
        return name().toLowerCase();
    }
}
