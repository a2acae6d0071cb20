/*
 * Runs an SQL script against the active database in the background. The text is turned into a
 * reader and executed by SqlExecutor through a DatabaseStatementExecutor, and its result list
 * becomes the task data.
 */
package es.renvara.android.amysql.task;

import android.util.Log;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.Database;
import es.renvara.android.amysql.db.DatabaseStatementExecutor;
import es.renvara.android.amysql.db.SqlExecutor;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.tilib.logging.AndroidLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ExecuteScriptTask extends DatabaseTask {
	public static int TASK_ID = 5;
	/**
	 * A null script makes getBytes throw, and the catch-all wraps that in a DatabaseException.
	 */
	protected String sql;
	
	public ExecuteScriptTask(ConnectionManager cm) {
		super(TASK_ID, cm);
	}
	
	public ExecuteScriptTask(ConnectionManager cm, String sql) {
		super(TASK_ID, cm);
		this.sql = sql;
	}
	
	@Override
	protected void doYourTask() {
		try {
			Log.d("prosql", "ExecuteScriptTask::doYourTask() " + sql);

			Database db = getConnectionManager().getActiveDatabase();
			SqlExecutor executer = new SqlExecutor(new AndroidLogger("ProSQL"));
		    // getBytes and InputStreamReader both use the platform default charset, so the text
		    // decodes as it was encoded.
		    InputStream is = new ByteArrayInputStream(sql.getBytes());
			executer.executeScript(new DatabaseStatementExecutor(db), new InputStreamReader(is));
			setData(executer.getResultList());
			// The executor's last exception replaces exception, even after results were set.
			exception = executer.getLastException();
		} catch (Exception e) {
			exception = new DatabaseException(e);
		}
	}
}
