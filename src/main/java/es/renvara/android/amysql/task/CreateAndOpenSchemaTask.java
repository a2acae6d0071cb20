/*
 * Creates a schema with the given name and collation through the connection manager in a
 * background task. It neither opens the schema nor refreshes any cached list. Failures are kept in
 * exception.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class CreateAndOpenSchemaTask extends DatabaseTask {

	public static int TASK_ID = 3;
	
	private final String schemaName;
	private final String collation;
	
	public CreateAndOpenSchemaTask(ConnectionManager cm, String name, String collation) {
		super(TASK_ID, cm);
		this.schemaName = name;
		this.collation = collation;
	}
	
	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().createSchema(schemaName, collation);
		} catch (DatabaseException e) {
			this.exception = e;
		}		
	}
	
}
