/*
 * Pairs a chapter id with a page position in that chapter. The fields are set only through the
 * two-argument constructor.
 */
package club.zallalix.android.io.model.database;

public class CurrentPage {

    private int chapter_id;

    private int current_page;

    /**
     * Leaves both values at 0.
     */
    public CurrentPage() {

    }

    public CurrentPage(int id, int page) {
        chapter_id = id;
        current_page = page;
    }

    public int getChapterId() {
        return chapter_id;
    }

    public int getCurrentPage() {
        return current_page;
    }

}
