package club.zallalix.android.io.manager.http.query;

public enum GenreField{
    ID,
    NAME;

    /**
     * Returns the constant name. getUrl lowercases it, so NAME goes out as name.
     */
    @Override
    public String toString(){
        return name();
    }
}
