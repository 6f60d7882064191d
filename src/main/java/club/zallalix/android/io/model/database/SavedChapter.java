/*
 * Chapter subtype for storage that adds the manga's first name. Its copy constructor fills every
 * inherited field from an existing Chapter.
 */
package club.zallalix.android.io.model.database;

import club.zallalix.android.io.model.Chapter;

/**
 * Class model for saving in database
 */
public class SavedChapter extends Chapter {

    private String first_manga_name;

    public SavedChapter() {

    }

    /**
     * pages_count takes getPagesCount(), so a source with 8 loaded pages stores 8. The pages
     * reference is shared with the source rather than duplicated, and first_manga_name stays null
     * until setFirstMangaName is called.
     */
    public SavedChapter(Chapter chapter) {
        this.id = chapter.getId();
        this.manga_id = chapter.getMangaId();
        this.next_chapter_id = chapter.getNextChapterId();
        this.pages_count = chapter.getPagesCount();
        this.chapter_name = chapter.getChapterName();
        this.current_page = chapter.getCurrentPage();
        this.chapter_number = chapter.getChapterNumber();
        this.saved = chapter.isSaved();
        this.pages = chapter.getPages();
    }

    public String getFirstMangaName() {
        return first_manga_name;
    }

    public void setFirstMangaName(String firstMangaName) {
        first_manga_name = firstMangaName;
    }
}
