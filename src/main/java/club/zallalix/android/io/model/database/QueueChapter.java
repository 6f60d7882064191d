package club.zallalix.android.io.model.database;

import club.zallalix.android.io.model.Chapter;

/**
 * A chapter waiting in the download queue. Cupboard stores status as the constant name, the same
 * value DBManager.updateChapterQueueStatus writes, and current_load_page is the index of the last
 * page saved.
 */
public class QueueChapter extends SavedChapter {

    public enum Status {
        LOAD,
        PAUSE
    }

    private Status status;

    private int current_load_page;

    public QueueChapter() {

    }

    public QueueChapter(Chapter chapter) {
        super(chapter);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getCurrentLoadPage() {
        return current_load_page;
    }

    public void setCurrentLoadPage(int page) {
        current_load_page = page;
    }
}
