package es.renvara.android.amysql.db.model;

/**
 * A scheduled event of a schema.
 */
public class Event extends Entity {

	@Override
	public String getEntityType() {
		return "EVENT";
	}
}
