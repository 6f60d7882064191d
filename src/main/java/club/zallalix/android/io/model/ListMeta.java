/*
 * Adds a count and a total_count, both read-only, to Meta for list wrappers.
 */
package club.zallalix.android.io.model;

public class ListMeta extends Meta {

    private int count;

    private int total_count;

    public int getCount() {
        return count;
    }

    public int getTotalCount() {
        return total_count;
    }
}
