/*
 * Builds the URL for one manga's details by id. The Builder collects the id, the base URL and the
 * fields to return. getUrl turns them into a path ending in manga/<id>, plus token and fields
 * parameters. The query keeps the Builder, so the Builder's state when getUrl is called decides
 * the URL.
 */
package club.zallalix.android.io.manager.http.query;

import android.net.Uri;

import club.zallalix.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MangaQuery implements HttpDetailsQuery{
    private final Builder builder;

    /**
     * This constructor is public, so a query can be made directly from a Builder without calling
     * build.
     */
    public MangaQuery(Builder builder){
        this.builder = builder;
    }

    @Override
    public int getId() {
        return builder.id;
    }

    @Override
    public String getUrl(String token){
        // Rebuilt from the builder on every call.
        return builder.getUri(token).toString();
    }

    public static class Builder{
        public static final String MANGA_PATH = "manga";

        private final int id;
        private final String baseUrl;
        private final List<String> fields;

        public Builder(int id, String url){
            this.id = id;
            this.baseUrl = url;
            this.fields = new ArrayList<>();
        }

        public Builder putField(MangaField field){
            fields.add(field.toString());
            return this;
        }

        public Builder putFields(List<MangaField> fields){
            for(MangaField f : fields) this.fields.add(f.toString());
            return this;
        }

        public Builder putFields(MangaField[] fields){
            for(MangaField f : fields) this.fields.add(f.toString());
            return this;
        }

        private Uri.Builder getUri(String token){
            Uri.Builder uri = Uri.parse(baseUrl).buildUpon();
            //Path
            uri.appendPath(MANGA_PATH);
            // With id 42 the path becomes <base path>/manga/42.
            uri.appendPath(Integer.toString(id));
            //Queries
            uri.appendQueryParameter("token",token);
            // With NAME and IMAGE put, fields is sent as name,image.
            if(!fields.isEmpty()) uri.appendQueryParameter("fields", Util.join(fields, ","));

            return uri;
        }

        public MangaQuery build(){
            return new MangaQuery(this);
        }
    }
}
