/*
 * Reloads the schema list and then the type info list. If the schema list fails, type info is not
 * loaded and the error is kept in exception.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class LoadSchemaListTask extends DatabaseTask {

	public static int TASK_ID = 12;
	
	public LoadSchemaListTask(ConnectionManager cm) {
		super(TASK_ID, cm);
	}
	
	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().loadSchemaList();
			getConnectionManager().loadTypeInfoList();
		} catch (DatabaseException e) {
			this.exception = e;
		}
	}
}
