package club.zallalix.android.io.model;

/**
 * An id with its name, as the genres list returns each genre.
 */
public class Nameid {

    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
