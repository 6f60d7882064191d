package club.zallalix.android.io.manager.http.query;

/**
 * Sent by name, lowercased, so ASC goes out as asc.
 */
public enum Sort{
    ASC,
    DESC;
}
