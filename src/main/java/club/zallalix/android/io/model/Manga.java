/*
 * Plain data holder for one manga: its first and last chapter ids, a last-modified timestamp, two
 * names, genres, authors, description, image, and favorite and completion flags. The snake_case
 * fields match the keys that field-based Gson deserialization through GsonManga and GsonMangaList
 * fills in. Only the last chapter id and the favorite flag can be changed afterwards.
 */
package club.zallalix.android.io.model;

public class Manga {

    private int id;

    private int last_chapter_id;

    private int first_chapter_id;

    private long last_modified_date;

    private String first_name;

    private String second_name;

    private String genres;

    private String authors;

    private String description;

    private String image;

    private boolean favorite;

    private boolean status_complete;

    public int getId() {
        return id;
    }

    public int getLastChapterId() {
        return last_chapter_id;
    }

    public void setLastChapterId(int id) {
        last_chapter_id = id;
    }

    public int getFirstChapterId() {
        return first_chapter_id;
    }

    public long getLastModifiedDate() {
        return last_modified_date;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getSecondName() { return second_name; }

    public String getGenres() {
        return genres;
    }

    public String getAuthors() {
        return authors;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isStatusComplete() {
        return status_complete;
    }

    /**
     * Returns first_name alone, so a text rendering of the object shows that name, or null if it
     * was never set.
     */
    @Override
    public String toString() {
        return first_name;
    }
}
