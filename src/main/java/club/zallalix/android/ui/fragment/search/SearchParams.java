/*
 * Holds a search query and the ids of genres to include and exclude, and carries them between
 * fragments as a Parcelable. The two arrays travel in a map under fixed keys, followed by the
 * query string.
 */
package club.zallalix.android.ui.fragment.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Container for searh parameters.
 */
class SearchParams implements Parcelable {

    private int[] positiveGenres;
    private int[] negativeGenres;
    private String query;

    /**
     * All fields stay null until they are set.
     */
    SearchParams() {

    }

    /**
     * Reads in the order writeToParcel writes, the genre map first and then the query; changing
     * the order on one side only would misread the parcel. A missing key gives a null array.
     */
    private SearchParams(Parcel in) {
        Map<String, int[]> map = new HashMap<>();
        in.readMap(map, getClass().getClassLoader());
        positiveGenres = map.get(POSITIVE_GENRES_KEY);
        negativeGenres = map.get(NEGATIVE_GENRES_KEY);

        query = in.readString();
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int[] getPositiveGenres() {
        return positiveGenres;
    }

    public void setPositiveGenres(int[] positiveGenres) {
        this.positiveGenres = positiveGenres;
    }

    public int[] getNegativeGenres() {
        return negativeGenres;
    }

    public void setNegativeGenres(int[] negativeGenres) {
        this.negativeGenres = negativeGenres;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Map<String, int[]> map = new HashMap<>();
        map.put(POSITIVE_GENRES_KEY, positiveGenres);
        // Null arrays are put as well, so the map always holds both keys.
        map.put(NEGATIVE_GENRES_KEY, negativeGenres);
        dest.writeMap(map);

        dest.writeString(query);
    }

    public static final Parcelable.Creator<SearchParams> CREATOR
            = new Parcelable.Creator<SearchParams>() {
        @Override
        public SearchParams createFromParcel(Parcel source) {
            return new SearchParams(source);
        }

        @Override
        public SearchParams[] newArray(int size) {
            return new SearchParams[size];
        }
    };

    public static final String POSITIVE_GENRES_KEY = "club.zallalix.android.ui.fragment.search.SearchParams.positive.key";
    public static final String NEGATIVE_GENRES_KEY = "club.zallalix.android.ui.fragment.search.SearchParams.negative.key";
}
