/*
 * Concrete GsonWrapper type whose content is a list of Nameid entries with ListMeta.
 */
package club.zallalix.android.io.model.gson;

import club.zallalix.android.io.model.ListMeta;
import club.zallalix.android.io.model.Nameid;

import java.util.List;

public class GsonGenresList extends GsonWrapper<ListMeta, List<Nameid>> {

}
