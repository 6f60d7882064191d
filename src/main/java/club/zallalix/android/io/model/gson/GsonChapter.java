/*
 * Fixes GsonWrapper to ListMeta metadata and a single Chapter as content.
 */
package club.zallalix.android.io.model.gson;

import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.io.model.ListMeta;

public class GsonChapter extends GsonWrapper<ListMeta, Chapter> {

}
