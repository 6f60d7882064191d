/*
 * Base metadata holding a status and a template, bound as M in GsonWrapper.
 */
package club.zallalix.android.io.model;

public class Meta {

    private Status status;

    private String template;

    public Status getStatus() {
        return status;
    }

    public String getTemplate() {
        return template;
    }
}
