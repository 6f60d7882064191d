/*
 * Concrete GsonWrapper type holding one Manga with plain Meta, which has no counts.
 */
package club.zallalix.android.io.model.gson;

import club.zallalix.android.io.model.Manga;
import club.zallalix.android.io.model.Meta;

public class GsonManga extends GsonWrapper<Meta, Manga> {

}
