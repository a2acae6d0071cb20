/*
 * Models the privileges one account holds on a single database, as a PrivilegeEntity whose grant
 * sets are sized from a list of checkbox ids. A new entry is built from just a database name, and
 * an existing one from a result set row with Host, User and Db columns. Both Grants objects are
 * built from the same source, so the actual and new sets start out equal.
 */
package es.renvara.android.amysql.db.model.privileges;

import android.util.Log;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Grants;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabasePrivilege extends PrivilegeEntity {

	//Constants
	private int[] AVAILABLE_GRANTS = new int[] {
			R.id.checkBoxSelect,
			R.id.checkBoxInsert,
			R.id.checkBoxUpdate,
			R.id.checkBoxDelete,
			R.id.checkBoxCreate,
			R.id.checkBoxAlter,
			R.id.checkBoxIndex,
			R.id.checkBoxDrop,
			R.id.checkBoxCreateTemporaryTables,
			R.id.checkBoxShowView,
			R.id.checkBoxCreateRoutine,
			R.id.checkBoxAlterRoutine,
			R.id.checkBoxExecute,
			R.id.checkBoxCreateView,
			R.id.checkBoxEvent,
			R.id.checkBoxTrigger,
			R.id.checkBoxLockTables,
			R.id.checkBoxReferences
	};
	
	private String host;
	private String user;
	private String database;

	public DatabasePrivilege(String database) {
		super();
		actualGrants = new Grants(AVAILABLE_GRANTS.length);
		newGrants = new Grants(AVAILABLE_GRANTS.length);
		this.database = database;
	}
	
	protected DatabasePrivilege(ResultSet resultSet) {
		super(resultSet);
		actualGrants = new Grants(resultSet, AVAILABLE_GRANTS.length);
		newGrants = new Grants(resultSet, AVAILABLE_GRANTS.length);
		// A failed column read is only logged, which leaves host, user or database null.
		try {
			// Find all values 
			host = resultSet.getString("Host");  //$NON-NLS-1$
			user = resultSet.getString("User");  //$NON-NLS-1$
			database = resultSet.getString("Db");  //$NON-NLS-1$
		} catch (SQLException e) {
			Log.e("ProSQL", "DatabasePrivilege::UserPrivilege()", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}
	
	@Override
	public String getName() {
		return database;
	}

	/**
	 * Builds the database-wide target of a grant, so database shop gives `shop`.*
	 */
	@Override
	public String getQuotedName() {
		return "`" + database + "`.*"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the database
	 */
	public String getDatabase() {
		return database;
	}

	/**
	 * @param database the database to set
	 */
	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public int[] getAvailableGrants() {
		return AVAILABLE_GRANTS;
	}

}
