/*
 * Loads the collation list through the connection manager in a background task labelled with the
 * connect action. Errors are kept in exception, and the task sets no data of its own.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class LoadCollationListTask extends DatabaseTask {

	public static int TASK_ID = 8;
	
	public LoadCollationListTask(ConnectionManager cm) {
		super(TASK_ID, cm);
		setParameter(R.string.action_connect);
	}
	
	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().loadCollationList();
		} catch (DatabaseException e) {
			this.exception = e;
		}
	}
}
