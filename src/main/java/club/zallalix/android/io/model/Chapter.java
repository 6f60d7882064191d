/*
 * Holds one chapter's reading state: the owning manga, the id of the next chapter, the page being
 * read, a stored page count, the chapter number and the name. Only the current page, the saved
 * flag and the page list have setters. The page list is kept out of Cupboard persistence.
 */
package club.zallalix.android.io.model;

import java.util.List;

import nl.qbusict.cupboard.annotation.Ignore;

public class Chapter {

    protected boolean saved;

    protected int id;

    protected int manga_id;

    protected int next_chapter_id;

    protected int current_page;

    protected int pages_count;

    protected String chapter_name;

    protected float chapter_number;

    /**
     * Skipped by Cupboard, so a chapter read back from the database has a null list until setPages
     * is called.
     */
    @Ignore
    protected List<Page> pages;

    public int getId() {
        return id;
    }

    public int getMangaId() {
        return manga_id;
    }

    public int getNextChapterId() {
        return next_chapter_id;
    }

    /**
     * Prefers the size of the loaded list. For example, 12 loaded pages give 12 even if
     * pages_count holds 10; with no list, the stored pages_count is returned.
     */
    public int getPagesCount() {
        return pages != null ? pages.size() : pages_count;
    }

    public int getCurrentPage() {
        return current_page;
    }

    public void setCurrentPage(int current) {
        current_page = current;
    }

    public float getChapterNumber() {
        return chapter_number;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getChapterName() {
        return chapter_name;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }
}
