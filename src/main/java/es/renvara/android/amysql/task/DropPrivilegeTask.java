/*
 * Removes the user described by a PrivilegeEntity through the connection manager as a background
 * task. Any DatabaseException is kept in exception, and no cached data is refreshed afterwards.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;

public class DropPrivilegeTask extends DatabaseTask {
	public static int TASK_ID = 76;
	
	private PrivilegeEntity privilegeEntity;

	public DropPrivilegeTask(ConnectionManager cm, PrivilegeEntity entity) {
		super(TASK_ID, cm);
		this.privilegeEntity = entity;
	}

	@Override
	protected void doYourTask() {
		try {
			getConnectionManager().dropUser(privilegeEntity);
		} catch (DatabaseException e) {
			this.exception = e;
		}
	};

}
