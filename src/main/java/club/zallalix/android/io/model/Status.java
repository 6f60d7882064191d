package club.zallalix.android.io.model;

/**
 * Status of a response, e.g. code 200 with message OK. Filled by Gson from the meta.
 */
public class Status {

    private int code;

    private String message;
}
