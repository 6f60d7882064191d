/*
 * Concrete GsonWrapper type whose content is a list of Chapter objects with ListMeta.
 */
package club.zallalix.android.io.model.gson;

import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.io.model.ListMeta;

import java.util.List;

public class GsonChaptersList extends GsonWrapper<ListMeta, List<Chapter>> {

}
