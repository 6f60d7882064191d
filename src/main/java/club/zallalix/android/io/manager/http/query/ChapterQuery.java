/*
 * Builds the request URL for one chapter's details. A Builder collects the chapter id, the base
 * URL and the fields to return, and build wraps that Builder. getUrl assembles the path and query
 * parameters from it on every call, using the caller's token. The query keeps the Builder itself,
 * so fields put after build still appear in later URLs.
 */
package club.zallalix.android.io.manager.http.query;

import android.net.Uri;

import club.zallalix.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ChapterQuery implements HttpDetailsQuery{
    private final Builder builder;

    private ChapterQuery(Builder builder){
        this.builder = builder;
    }

    @Override
    public String getUrl(String token) {
        // Field names come lowercased from ChapterField, so they go out as id or pages_count.
        return builder.getUri(token).toString();
    }

    @Override
    public int getId() {
        // Comes straight from the Builder's constructor argument, and nothing checks it.
        return builder.id;
    }

    public static class Builder{
        public static final String CHAPTER_PATH = "chapter";

        private final int id;
        private final String baseUrl;
        private final List<String> fields;

        public Builder(int id, String url){
            this.id = id;
            this.baseUrl = url;
            this.fields = new ArrayList<>();
        }

        public Builder putField(ChapterField field){
            // Duplicates are kept, so putting ID twice sends id,id.
            fields.add(field.toString());
            return this;
        }

        public Builder putFields(List<ChapterField> fields){
            for(ChapterField f : fields) this.fields.add(f.toString());
            return this;
        }

        public Builder putFields(ChapterField[] fields){
            for(ChapterField f : fields) this.fields.add(f.toString());
            return this;
        }

        private Uri.Builder getUri(String token){
            Uri.Builder uri = Uri.parse(baseUrl).buildUpon();
            //Path
            uri.appendPath(CHAPTER_PATH);
            // With id 5 the path becomes <base path>/chapter/5, after any segments already in the
            // base URL.
            uri.appendPath(Integer.toString(id));
            //Queries
            uri.appendQueryParameter("token", token);
            // Without fields the parameter is left out entirely rather than sent empty.
            if(!fields.isEmpty()) uri.appendQueryParameter("fields", Util.join(fields, ","));

            return uri;
        }

        public ChapterQuery build(){
            return new ChapterQuery(this);
        }
    }
}
