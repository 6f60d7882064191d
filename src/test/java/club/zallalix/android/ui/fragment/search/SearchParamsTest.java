/*
 * Writes SearchParams into a Parcel and reads them back through CREATOR. It does this once with
 * both genre arrays and a query set, and once with nothing set. Each field must come back equal to
 * what was written, or null when it was never set.
 */
package club.zallalix.android.ui.fragment.search;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SearchParamsTest {

    /** Catalog filter: the genres and the text query survive a Parcel; unset ones stay null. */
    @Test
    public void survivesParcel() {
        SearchParams params = new SearchParams();
        params.setPositiveGenres(new int[]{3, 4});
        params.setNegativeGenres(new int[]{9, 12, 32});
        params.setQuery("лис");
        SearchParams copy = throughParcel(params);
        assertArrayEquals(new int[]{3, 4}, copy.getPositiveGenres());
        assertArrayEquals(new int[]{9, 12, 32}, copy.getNegativeGenres());
        assertEquals("лис", copy.getQuery());

        SearchParams empty = throughParcel(new SearchParams());
        assertNull(empty.getPositiveGenres());
        assertNull(empty.getNegativeGenres());
        assertNull(empty.getQuery());
    }

    /**
     * setDataPosition(0) rewinds the parcel so that CREATOR reads from the start rather than from
     * the end of the written data. recycle is called only after the copy has been built.
     */
    private static SearchParams throughParcel(SearchParams params) {
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SearchParams copy = SearchParams.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
