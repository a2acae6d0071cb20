/*
 * Fetches the source code of one stored procedure from the active database in the background and
 * exposes it through getCode.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.Database;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class GetProcedureTask extends DatabaseTask {
	public static int TASK_ID = 7;
	/**
	 * Stays null until the task succeeds, and also when the fetch throws.
	 */
	private String code;
	/**
	 * Null when the task is built with the single-argument constructor.
	 */
	private String procedureName;

	public GetProcedureTask(ConnectionManager cm) {
		super(TASK_ID, cm);
	}

	public GetProcedureTask(ConnectionManager cm, String procedureName) {
		super(TASK_ID, cm);
		this.procedureName = procedureName;
	}

	@Override
	protected void doYourTask() {
		try {
			Database db = getConnectionManager().getActiveDatabase();
			code = db.getStoredProcedureCode(procedureName);
		} catch (DatabaseException e) {
			this.exception = e;
		}
	};

	public String getCode() {
		return code;
	}

}
