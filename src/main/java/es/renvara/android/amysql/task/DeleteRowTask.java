/*
 * Deletes one row of a JDBC result set in the background. An SQLException is kept in exception.
 */
package es.renvara.android.amysql.task;

import android.util.Log;

import es.renvara.android.amysql.db.ConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DeleteRowTask extends DatabaseTask {

	public static int TASK_ID = 912;
	private final ResultSet resultSet;
	private final int position;
	
	public DeleteRowTask(ConnectionManager cm, ResultSet rs, int position) {
		super(TASK_ID, cm);
		this.resultSet = rs;
		this.position = position;
	}
	
	@Override
	protected void doYourTask() {
	    // The position is set as data before deleting, so it is available even when the delete
	    // fails.
	    setData(position);
	    
		try {
			// set the result set to the correct position
			resultSet.absolute(position +1);
			resultSet.deleteRow();

		} catch (SQLException e) {
			Log.e("amysql", "FragmentEditRow:showRow()", e);
			exception = e;
		}
	}
}
