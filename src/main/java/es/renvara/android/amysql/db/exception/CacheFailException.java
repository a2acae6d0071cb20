/*
 * A DatabaseException subtype, with or without a cause, that reports the same cant-connect message
 * resource as CantConnectException.
 */
package es.renvara.android.amysql.db.exception;

import es.renvara.android.amysql.R;

public class CacheFailException extends DatabaseException{

	public CacheFailException() {
	}


	public CacheFailException(Throwable cause) {
		super(cause);
	}


	@Override
	protected int getErrorMessageResourceId(){
		return R.string.exception_cant_connect;
	}
	
}
