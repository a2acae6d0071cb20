/*
 * Loads privilege entries by passing the table name, entity class and where clause to the
 * connection manager's loadPrivileges. The returned list is both kept in userList and set as task
 * data, and errors go to exception.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;

import java.util.ArrayList;

public class LoadPrivilegesTask extends DatabaseTask {

	public static int TASK_ID = 74;

	private String table;
	private Class entityClass;
	private String whereClause;
	/**
	 * Public and mutable. Null until the task succeeds.
	 */
	public ArrayList<PrivilegeEntity> userList;

	public LoadPrivilegesTask(ConnectionManager cm, String table, Class entityClass,
			String whereClause) {
		super(TASK_ID, cm);

		this.table = table;
		this.entityClass = entityClass;
		this.whereClause = whereClause;
	}

	@Override
	protected void doYourTask() {
		try {
			userList = getConnectionManager().loadPrivileges(table, entityClass, whereClause);
			setData(userList);
		} catch (DatabaseException e) {
			this.exception = e;
		}
	}

	public ArrayList<PrivilegeEntity> getUserList() {
		return userList;
	}

}
