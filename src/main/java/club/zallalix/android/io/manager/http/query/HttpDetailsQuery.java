/*
 * A query that also reports the id of the single item it fetches.
 */
package club.zallalix.android.io.manager.http.query;

public interface HttpDetailsQuery extends HttpQuery {
    int getId();
}
