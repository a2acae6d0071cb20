/*
 * A DatabaseException subtype with one no-argument constructor that calls its parent's.
 */
package es.renvara.android.amysql.db.exception;

public class AuthenticationFailedException extends DatabaseException {

	public AuthenticationFailedException() {
		super();
	}
}
