/*
 * Loads the structure of the given entity's table by name and passes it on as task data, marked as
 * created.
 */
package es.renvara.android.amysql.task;

import android.util.Log;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Table;

public class LoadTableStructureTask extends DatabaseTask {

	public static int TASK_ID = 13;
	private final Entity entity;
	
	public LoadTableStructureTask(ConnectionManager cm, Entity entity) {
		super(TASK_ID, cm);
		this.entity = entity;
	}

	@Override
	protected void doYourTask() {
		// A null entity or a null connection manager ends the task with neither data nor
		// exception, leaving only a log entry.
		if (entity == null) {
			Log.e("ProSQL", "LoadTableStructure::doYourTask() Entity is NULL");
			return;
		}
		if (getConnectionManager() == null) {
			Log.e("ProSQL", "LoadTableStructure::doYourTask() connectionManager is NULL");
			return;
		}
		
		try {
			Table table = getConnectionManager().loadTableInformation(entity.getName());
			// Marked created because the structure was just read from an existing table in the
			// database.
			table.setCreated(true);
			setData(table);
		} catch (DatabaseException e) {
			this.exception = e;
		}
	}
	
}
