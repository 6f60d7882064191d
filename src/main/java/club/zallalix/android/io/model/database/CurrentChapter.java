/*
 * Pairs a manga id with the id of one of its chapters. The fields can only be set through the
 * two-argument constructor.
 */
package club.zallalix.android.io.model.database;

public class CurrentChapter {

    private int manga_id;

    private int chapter_id;

    /**
     * Leaves both ids at 0.
     */
    public CurrentChapter() {

    }

    public CurrentChapter(int mangaId, int chapterId) {
        manga_id = mangaId;
        chapter_id = chapterId;
    }

    public int getMangaId() {
        return manga_id;
    }

    public int getChapterId() {
        return chapter_id;
    }
}
