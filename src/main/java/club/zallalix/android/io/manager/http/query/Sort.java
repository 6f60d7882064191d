package club.zallalix.android.io.manager.http.query;

/**
 * Sent by name and lowercased by getUrl, so ASC goes out as asc.
 */
public enum Sort{
    ASC,
    DESC;
}
