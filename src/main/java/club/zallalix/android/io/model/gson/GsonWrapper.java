/*
 * Generic response envelope with a meta object bounded by Meta and a content payload of any type,
 * both read-only. Subclasses fix M and C, so the field types are concrete at runtime.
 */
package club.zallalix.android.io.model.gson;

import club.zallalix.android.io.model.Meta;

public class GsonWrapper<M extends Meta, C> {

    private M meta;

    private C content;

    public M getMeta() {
        return meta;
    }

    public C getContent() {
        return content;
    }
}
