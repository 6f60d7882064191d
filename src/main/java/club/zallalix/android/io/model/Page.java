/*
 * Describes one page of a chapter: id, owning chapter id, page number, image URL and advertising
 * text. MangaChapterLoaderService downloads the image and maps it to a file name.
 */
package club.zallalix.android.io.model;

/**
 * Model for manga page
 */
public class Page {

    private int id;

    private int chapter_id;

    private int page_number;

    private String image;

    private String advertising;

    public int getId() {
        return id;
    }

    public int getChapterId() {
        return chapter_id;
    }

    /**
     * The chapter id is the only field with a setter.
     */
    public void setChapterId(int id) {
        this.chapter_id = id;
    }

    public int getPageNumber() {
        return page_number;
    }

    public String getImage() {
        return image;
    }

    public String getAdvertising() {
        return advertising;
    }
}
