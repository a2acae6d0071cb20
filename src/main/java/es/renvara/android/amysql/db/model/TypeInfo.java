package es.renvara.android.amysql.db.model;

/**
 * A data type the database offers.
 */
public class TypeInfo {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
