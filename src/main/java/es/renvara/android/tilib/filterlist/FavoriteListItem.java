package es.renvara.android.tilib.filterlist;

/**
 * An entry of a FavoriteListAdapter; the favourite and recent lists keep it by its name.
 */
public interface FavoriteListItem {

	String getName();
}
