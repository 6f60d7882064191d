/*
 * Builds the manga search URL from paging, a free-text query, a sort string, genres to include and
 * exclude, and the fields to return. Builder setters and put methods only record values. On each
 * call, getUrl reads those values and appends every non-empty one after the token. The built query
 * holds the same Builder, so changes made after build reach its URLs. Genre ids are stored as
 * strings so they can be joined straight into the parameters.
 */
package club.zallalix.android.io.manager.http.query;

import android.net.Uri;

import club.zallalix.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MangaSearchQuery implements HttpQuery{
    private final Builder builder;

    private MangaSearchQuery(Builder builder){
        this.builder = builder;
    }

    @Override
    public String getUrl(String token){
        return builder.getUri(token).toString();
    }

    public static class Builder{
        public static final String MANGA_PATH = "manga";

        private final String baseUrl;
        private final List<String> fields;
        /**
         * Holds the genre ids to include, sent as genres_positive, while negativeGenres holds
         * those to exclude, sent as genres_negative.
         */
        private final List<String> positiveGenres;
        private final List<String> negativeGenres;
        private int limit;
        private int offset;
        private String query;
        private String sort;

        public Builder(String baseUrl){
            this.baseUrl = baseUrl;
            fields = new ArrayList<>();
            positiveGenres = new ArrayList<>();
            // Both genre lists start empty, so no genre parameter is sent until one is put.
            negativeGenres = new ArrayList<>();
        }

        public Builder setLimit(int limit){
            this.limit = limit;
            return this;
        }

        public Builder setOffset(int offset){
            this.offset = offset;
            return this;
        }

        public Builder putPositiveGenre(int genre){
            // A genre id of 0 is dropped, so passing an unset id adds nothing.
            if(genre != 0) {
                positiveGenres.add(Integer.toString(genre));
            }
            return this;
        }

        public Builder putPositiveGenres(List<Integer> genres) {
            // A null list adds nothing, and otherwise every element is added in order, duplicates
            // included.
            if (genres!= null) {
                for (int g : genres)
                    positiveGenres.add(Integer.toString(g));
            }
            return this;
        }

        public Builder putPositiveGenres(int[] genres) {
            if (genres != null) {
                for (int g : genres)
                    positiveGenres.add(Integer.toString(g));
            }
            return this;
        }

        public Builder putNegativeGenre(int genre){
            if(genre != 0){
                negativeGenres.add(Integer.toString(genre));
            }
            return this;
        }

        public Builder putNegativeGenres(List<Integer> genres) {
            if (genres != null) {
                for (int g : genres)
                    negativeGenres.add(Integer.toString(g));
            }
            return this;
        }

        public Builder putNegativeGenres(int[] genres) {
            // A null array adds nothing, and otherwise every element is added in order.
            if (genres != null) {
                for (int g : genres)
                    negativeGenres.add(Integer.toString(g));
            }
            return this;
        }

        public Builder setQuery(String query){
            this.query = query;
            return this;
        }

        /**
         * Free text, sent as given, unlike the Sort enum used for chapters.
         */
        public Builder setSort(String sort){
            this.sort = sort;
            return this;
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
            //Manga Path
            uri.appendPath(MANGA_PATH);
            //Queries
            uri.appendQueryParameter("token", token);

            // Zero is treated as unset and omitted, and any other value, negative included, is
            // sent.
            if(limit != 0) uri.appendQueryParameter("limit", Integer.toString(limit));
            if(offset != 0) uri.appendQueryParameter("offset", Integer.toString(offset));
            // A null query is omitted, but an empty string is still sent.
            if(query != null) uri.appendQueryParameter("query", query);
            if(sort != null) uri.appendQueryParameter("sort", sort);

            // With genres 3 and 7 put as positive, this sends genres_positive with the value 3,7.
            if(!positiveGenres.isEmpty()) uri.appendQueryParameter("genres_positive", Util.join(positiveGenres, ","));
            if(!negativeGenres.isEmpty()) uri.appendQueryParameter("genres_negative", Util.join(negativeGenres, ","));

            // Fields are appended last, after both genre parameters.
            if(!fields.isEmpty()) uri.appendQueryParameter("fields", Util.join(fields, ","));

            return uri;
        }

        public MangaSearchQuery build(){
            return new MangaSearchQuery(this);
        }
    }
}
