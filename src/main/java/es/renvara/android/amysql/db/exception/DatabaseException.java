package es.renvara.android.amysql.db.exception;

import es.renvara.android.amysql.R;

/**
 * Failure of a database operation; the screens show it to the user.
 */
public class DatabaseException extends Exception {

	public DatabaseException() {
		super();
	}

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return the string resource that names this kind of failure
	 */
	protected int getErrorMessageResourceId(){
		return R.string.exception_other;
	}
}
