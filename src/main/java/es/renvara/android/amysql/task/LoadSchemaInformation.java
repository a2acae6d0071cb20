/*
 * Calls the connection manager's loadSchemaInformation in a background task labelled with the
 * get-entities action. A DatabaseException goes to exception, and the task sets no data.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class LoadSchemaInformation extends DatabaseTask {

	public static int TASK_ID = 44;
	
	public LoadSchemaInformation(ConnectionManager cm) {
		super(TASK_ID, cm);
		setParameter(R.string.action_get_entities);
	}
	
	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().loadSchemaInformation();
		} catch (DatabaseException e) {
			this.exception = e;
		}
	}
}
