/*
 * Anything that can render its request URL for a given token.
 */
package club.zallalix.android.io.manager.http.query;

public interface HttpQuery {
    String getUrl(String token);
}
