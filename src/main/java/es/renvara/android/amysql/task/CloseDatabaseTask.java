/*
 * Closes the given connection manager's connection as a background database task. A
 * DatabaseException is kept in exception instead of being thrown.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class CloseDatabaseTask extends DatabaseTask {

	public static int TASK_ID = 2;
	
	public CloseDatabaseTask(ConnectionManager cm) {
		super(TASK_ID, cm);
	}
	
	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().close();
		} catch (DatabaseException e) {
			this.exception = e;
		}
	};
		
}
