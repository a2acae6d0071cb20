/*
 * Executes one SQL statement on the active database and wraps any result set in a
 * ResultSetdataSource. The result is read through getResult rather than setData.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.Database;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ResultSetdataSource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RunQueryTask extends DatabaseTask {
	public static int TASK_ID = 100;
	protected ResultSetdataSource result;
	/**
	 * Null unless it is given to the constructor or set by a subclass.
	 */
	protected String sql;

	public RunQueryTask(ConnectionManager cm) {
		super(TASK_ID, cm);
	}

	public RunQueryTask(ConnectionManager connectionManager, String sql) {
		super(TASK_ID, connectionManager);
		this.sql = sql;
	}

	/**
	 * Lets subclasses reuse the query logic under their own task id.
	 */
	public RunQueryTask(int id, ConnectionManager cm) {
		super(id, cm);
	}

	@Override
	protected void doYourTask() {
		try {
			Database db = getConnectionManager().getActiveDatabase();
			
	        Statement stmnt = db.getStatement();

	        // execute and yet log statement
	        getConnectionManager().getActiveDatabase().executeAndLog(stmnt, sql, true);

	        // create result set from statement
	        ResultSet rs = stmnt.getResultSet();
	        // getResultSet returns null for update counts or statements without rows, which leaves
	        // result null.
	        result = rs == null ? null : new ResultSetdataSource(rs);
		} catch (DatabaseException e) {
			this.exception = e;
		} catch (SQLException e) {
			this.exception = new DatabaseException(e);
		} catch (OutOfMemoryError e) {
			this.exception = new DatabaseException(e);
		}
	}

	public final ResultSetdataSource getResult() {
		return result;
	}

}
