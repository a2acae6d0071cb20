/*
 * Opens the named schema and then calls loadSchemaInformation, which takes no schema name, so the
 * order matters. The first failure skips the rest and is kept in exception.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class OpenSchemaTask extends DatabaseTask {
	public static int TASK_ID = 14;

	String schemaName;
	
	public OpenSchemaTask(ConnectionManager cm, String schemaName) {
		super(TASK_ID, cm);
		this.schemaName = schemaName;
		setParameter(R.string.action_get_entities);
	}
	
	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().openSchema(schemaName);
			getConnectionManager().loadSchemaInformation();
		} catch (DatabaseException e) {
			this.exception = e;
		}
	};

}
