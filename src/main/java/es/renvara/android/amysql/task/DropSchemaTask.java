/*
 * Drops a schema, then resets the cached schema list before reloading it, so the reload follows
 * the reset. Any failure stops the sequence and is kept in exception.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Schema;

public class DropSchemaTask extends DatabaseTask {

	public static int TASK_ID = 4;
    private final Schema schemaToDelete;

	public DropSchemaTask(ConnectionManager cm, Schema schemaToDelete) {
		super(TASK_ID, cm);
		this.schemaToDelete = schemaToDelete;
	}
	
	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().dropSchema(schemaToDelete);
			getConnectionManager().resetSchemaListCache();
			getConnectionManager().loadSchemaList();
		} catch (DatabaseException e) {
			this.exception = e;
		}		
	}
	
}
