/*
 * Fetches a url and parses its JSON into the requested GsonWrapper class. Every failure comes out
 * as IOException: network errors, malformed JSON, an empty result, or a wrapper without meta.
 */
package club.zallalix.android.io.manager.http;

import club.zallalix.android.io.model.Meta;
import club.zallalix.android.io.model.gson.GsonWrapper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class MangaHttpLoader extends HttpManager {
    public static <T extends GsonWrapper<? extends Meta, ?>> T request(final String url, final Class<T> tClass) throws IOException {
        String json = json(url);

        Gson gson = new Gson();

        try {
            T wrapper = gson.fromJson(json, tClass);
            // Gson returns null for an empty body, which counts as a failure here.
            if (wrapper == null) {
                throw new IOException();
            }

            Meta meta = wrapper.getMeta();
            if (meta == null) {
                throw new IOException();
            }

            return wrapper;
        } catch (JsonSyntaxException error) {
            throw new IOException();
        }
    }
}
