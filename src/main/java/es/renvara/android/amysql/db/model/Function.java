package es.renvara.android.amysql.db.model;

/**
 * A stored function or procedure.
 */
public class Function extends Entity {
	private String comments;
	private boolean isFunction;

	@Override
	public String getEntityType() {
		return "SP";
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return true for a function, false for a procedure
	 */
	public boolean isFunction() {
		return isFunction;
	}

	public void setFunction(boolean isFunction) {
		this.isFunction = isFunction;
	}
}
