/*
 * Shared HTTP helpers for subclasses: json fetches a response body as text and byteArray fetches
 * it as bytes. Both send the url through encode first and use a new OkHttpClient with a 25 second
 * connect timeout per call.
 */
package club.zallalix.android.io.manager.http;

import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class HttpManager {
    public static final String BASE_URL = "http://manga.example/api/v1/";
    public static final String ENDPOINT = "http://manga.example";

    public static final String USER_AGENT = "ZallaLix_v0.9.6";

    /**
     * Sends the fixed USER_AGENT; the full body is read into a string and returned whatever the
     * status code.
     */
    protected static String json(final String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        //set connect timeout
        client.setConnectTimeout(25, TimeUnit.SECONDS);

        Request request = new Request.Builder()
                .header("User-Agent", USER_AGENT)
                .url(encode(url))
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Same request flow as json, but the User-Agent comes from UserAgent.random() and the body is
     * returned as raw bytes.
     */
    protected static byte[] byteArray(final String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        //set connect timeout
        client.setConnectTimeout(25, TimeUnit.SECONDS);

        Request request = new Request.Builder()
                .header("User-Agent", UserAgent.random())
                .url(encode(url))
                .build();

        Response response = client.newCall(request).execute();

        return response.body().bytes();
    }

    // Rebuilds the url from its parts so that path segments and query values get encoded
    private static String encode(final String url) throws IOException {
        // An empty url, or one without a host, fails as an IOException, like a network error.
        if (url == null || url.isEmpty()) {
            throw new IOException();
        }

        Uri uri = Uri.parse(url);

        List<String> segments = uri.getPathSegments();
        StringBuilder stringBuilder = new StringBuilder();
        String scheme = uri.getScheme();

        if (scheme != null) {
            stringBuilder.append(uri.getScheme()).append("://");
        }

        String host = uri.getHost();
        if (host == null) {
            throw new IOException();
        }

        stringBuilder.append(host);

        int port = uri.getPort();
        if (port != -1) {
            stringBuilder.append(":").append(port);
        }

        // Only scheme, host and port carry over; user info and fragment are dropped.
        Uri.Builder builder = Uri.parse(stringBuilder.toString()).buildUpon();

        for (String element : segments) {
            builder.appendPath(element);
        }

        Set<String> keys = uri.getQueryParameterNames();
        for (String key : keys) {
            // getQueryParameter returns the first value, so a key repeated in the url keeps only
            // that value.
            builder.appendQueryParameter(key, uri.getQueryParameter(key));
        }

        return builder.toString();
    }
}
