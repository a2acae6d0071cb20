/*
 * A DatabaseException subtype, with or without a cause, that overrides the message resource with
 * the cant-connect string.
 */
package es.renvara.android.amysql.db.exception;

import es.renvara.android.amysql.R;

public class CantConnectException extends DatabaseException {

	public CantConnectException() {
	}


	public CantConnectException(Throwable cause) {
		super(cause);
	}


	@Override
	protected int getErrorMessageResourceId(){
		return R.string.exception_cant_connect;
	}
}
