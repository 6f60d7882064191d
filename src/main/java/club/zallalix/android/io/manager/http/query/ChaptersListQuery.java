/*
 * Builds the URL that lists a manga's chapters, with optional paging, text search, sort order and
 * field selection. Setters on the Builder only store values, and build wraps the Builder. getUrl
 * reads the current values each time it is called, so later setter calls change the URL of a query
 * that is already built. Parameters left at 0 or null are omitted.
 */
package club.zallalix.android.io.manager.http.query;

import android.net.Uri;

import club.zallalix.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ChaptersListQuery implements HttpQuery {
    private final Builder builder;

    private ChaptersListQuery(Builder builder){
        this.builder = builder;
    }

    @Override
    public String getUrl(String token) {
        return builder.getUri(token).toString();
    }

    public static class Builder{
        public final static String MANGA_PATH = "manga";
        public final static String CHAPTERS_PATH = "chapters";

        private final int id;
        private final String baseUrl;
        private final List<String> fields;
        /**
         * Zero, the default, means unset, so a limit or offset of 0 is never sent.
         */
        private int limit;
        private int offset;
        private String query;
        private Sort sort;

        public Builder(int id, String url){
            this.id = id;
            this.baseUrl = url;
            this.fields = new ArrayList<>();
        }

        public Builder setLimit(int limit){
            this.limit = limit;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setSort(Sort sort) {
            this.sort = sort;
            return this;
        }

        public Builder putField(ChapterField field){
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
            uri.appendPath(MANGA_PATH);
            // The id here is the manga's, giving <base path>/manga/12/chapters for id 12.
            uri.appendPath(Integer.toString(id));
            uri.appendPath(CHAPTERS_PATH);
            //Queries
            uri.appendQueryParameter("token", token);
            // Only 0 is skipped, so a negative limit or offset is sent as given.
            if(limit != 0) uri.appendQueryParameter("limit", Integer.toString(limit));
            if(offset != 0) uri.appendQueryParameter("offset", Integer.toString(offset));
            // A null query is omitted, but an empty string is still sent as an empty value.
            if(query != null) uri.appendQueryParameter("query", query);
            // Enum name, lowercased, so DESC goes out as desc.
            if(sort != null) uri.appendQueryParameter("sort", sort.name().toLowerCase());
            // Fields go last, so with ID and CHAPTER_NAME put, fields becomes id,chapter_name.
            if(!fields.isEmpty()) uri.appendQueryParameter("fields", Util.join(fields, ","));

            return uri;
        }

        public ChaptersListQuery build(){
            return new ChaptersListQuery(this);
        }
    }
}
