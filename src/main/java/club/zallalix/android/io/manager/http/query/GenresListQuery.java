/*
 * Builds the URL for the full genre list, which needs no id. The Builder gathers the base URL and
 * the genre fields to return. getUrl appends the genres path and the token each time it is called.
 * The built query shares the Builder, so fields put afterwards still show up.
 */
package club.zallalix.android.io.manager.http.query;

import android.net.Uri;

import club.zallalix.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GenresListQuery implements HttpQuery {
    private final Builder builder;

    private GenresListQuery(Builder builder){
        this.builder = builder;
    }

    @Override
    public String getUrl(String token) {
        return builder.getUri(token).toString();
    }

    public static class Builder{
        public static final String GENRES_PATH = "genres";

        private final String baseUrl;
        private final List<String> fields;

        public Builder(String baseUrl){
            this.baseUrl = baseUrl;
            // Starts empty, so a query with no fields put is sent without a fields parameter.
            fields = new ArrayList<>();
        }

        public Builder putField(GenreField field){
            fields.add(field.toString());
            return this;
        }

        public Builder putFields(List<GenreField> fields){
            // Each entry is appended in list order, and duplicates are kept.
            for(GenreField f : fields) this.fields.add(f.toString());
            return this;
        }

        public Builder putFields(GenreField[] fields){
            for(GenreField f : fields) this.fields.add(f.toString());
            return this;
        }

        /**
         * Yields <base path>/genres with the token parameter. With ID and NAME put, fields becomes
         * id,name.
         */
        private Uri.Builder getUri(String token){
            Uri.Builder uri = Uri.parse(baseUrl).buildUpon();
            //Path
            uri.appendPath(GENRES_PATH);
            //Queries
            uri.appendQueryParameter("token", token);
            // Values are percent-encoded by appendQueryParameter, and without fields the parameter
            // is left out.
            if(!fields.isEmpty()) uri.appendQueryParameter("fields", Util.join(fields, ","));

            return uri;
        }

        public GenresListQuery build(){
            return new GenresListQuery(this);
        }
    }
}
