/*
 * A DatabaseException subtype with one no-argument constructor that calls its parent's.
 */
package es.renvara.android.amysql.db.exception;

public class HostnameNotFoundException extends DatabaseException {

	public HostnameNotFoundException() {
		super();
	}
}
