/*
 * Concrete GsonWrapper type whose content is a list of Manga objects with ListMeta.
 */
package club.zallalix.android.io.model.gson;

import club.zallalix.android.io.model.ListMeta;
import club.zallalix.android.io.model.Manga;

import java.util.List;

public class GsonMangaList extends GsonWrapper<ListMeta, List<Manga>> {

}
