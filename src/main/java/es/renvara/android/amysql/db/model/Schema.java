package es.renvara.android.amysql.db.model;

import es.renvara.android.tilib.filterlist.FavoriteListItem;

/**
 * A schema (catalog) of the server; schemas sort by name.
 */
public class Schema implements Comparable<Schema>, FavoriteListItem {
	private String name;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(Schema other) {
		return name.compareToIgnoreCase(other.getName());
	}
}
