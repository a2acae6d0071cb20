package es.renvara.android.tilib.filterlist;

/**
 * One tab of a FilteredListViewActivity: the filter id (see FavoriteListAdapter) and the tab's
 * title (string resource).
 */
public class FilterConfig {

	private final int id;
	private final int title;

	public FilterConfig(int id, int title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public int getTitle() {
		return title;
	}
}
