package es.renvara.android.amysql.db.model;

/**
 * What a schema holds: a table or view, a function or procedure, an event.
 * Entities sort by name.
 */
public abstract class Entity implements Comparable<Entity> {
	private String name;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the kind of entity: the table type ("BASE TABLE", "VIEW", ...) or "SP" for stored code
	 */
	public abstract String getEntityType();

	/**
	 * @return "&lt;type&gt;#&lt;name&gt;", the form in which the export names its entities
	 */
	public String getIdentifier() {
		return getEntityType() + "#" + getName();
	}

	/**
	 * @return true for a table whose rows can be browsed, false for views and stored code
	 */
	public boolean isTableOrView() {
		return false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int compareTo(Entity other) {
		return getName().compareToIgnoreCase(other.getName());
	}
}
