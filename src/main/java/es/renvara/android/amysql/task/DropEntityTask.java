/*
 * Drops an entity, then clears the cached entity list and reloads schema information so later
 * reads reflect the drop. A failure at any step skips the remaining steps and lands in exception.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Entity;

public class DropEntityTask extends DatabaseTask {

	public static int TASK_ID = 4;
    private final Entity entityToDrop;

	public DropEntityTask(ConnectionManager cm, Entity entityToDrop) {
		super(TASK_ID, cm);
		this.entityToDrop = entityToDrop;
	}
	
	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().dropEntity(entityToDrop);
			getConnectionManager().resetEntityListCache();
			getConnectionManager().loadSchemaInformation();
		} catch (DatabaseException e) {
			this.exception = e;
		}		
	}
	
}
