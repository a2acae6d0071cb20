/*
 * Models a server account, user at host, with its global privileges, which use the widest grant
 * list here. It also holds an optional password and a list of per-database privilege entries that
 * the caller attaches. An entry is built either empty, for an account not yet created, or from a
 * result set row holding Host and User. getName gives the display form of the account and
 * getQuotedName the SQL form.
 */
package es.renvara.android.amysql.db.model.privileges;

import android.util.Log;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Grants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class UserPrivilege extends PrivilegeEntity {

	//Constants
	private int[] AVAILABLE_GRANTS = new int[] {
			R.id.checkBoxSelect,
			R.id.checkBoxInsert,
			R.id.checkBoxUpdate,
			R.id.checkBoxDelete,
			R.id.checkBoxFile,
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
			R.id.checkBoxGrant,
			R.id.checkBoxSuper,
			R.id.checkBoxProcess,
			R.id.checkBoxReload,
			R.id.checkBoxShutdown,
			R.id.checkBoxShowDatabases,
			R.id.checkBoxLockTables,
			R.id.checkBoxReferences,
			R.id.checkBoxReplicationClient,
			R.id.checkBoxReplicationSlave,
			R.id.checkBoxCreateUser,
	};

	private String host;
	private String user;
	private String password;
	private ArrayList<PrivilegeEntity> databasePrivileges;

	public UserPrivilege() {
		super();
		actualGrants = new Grants(AVAILABLE_GRANTS.length - 1);
		newGrants = new Grants(AVAILABLE_GRANTS.length - 1);
	}

	public UserPrivilege(ResultSet resultSet) {
		super(resultSet);
		actualGrants = new Grants(resultSet, AVAILABLE_GRANTS.length - 1);
		newGrants = new Grants(resultSet, AVAILABLE_GRANTS.length - 1);
        // Failures while reading Host or User are logged and leave those fields null.
        try {
	        // Find all values 
			host = resultSet.getString("Host");  //$NON-NLS-1$
			user = resultSet.getString("User");  //$NON-NLS-1$
			isNew = false;
		} catch (SQLException e) {
			Log.e("ProSQL", "UserPrivilege::UserPrivilege()", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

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
	/**
	 * Shows "new user" only when both user and host are null. Otherwise it concatenates, so bob
	 * and localhost give bob@localhost, and a single null part prints as "null".
	 */
	@Override
	public String getName() {
		return (user == null && host == null) ? "new user" : user + "@" + host;
	}
	/**
	 * Backtick-quotes each part separately, giving `bob`@`localhost`.
	 */
	@Override
	public String getQuotedName() {
		return "`" + user + "`@`" + host + "`";
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Stays null until setDatabasePrivileges is called, because neither constructor fills it.
	 */
	public ArrayList<PrivilegeEntity> getDatabasePrivileges() {
		return databasePrivileges;
	}

	public void setDatabasePrivileges(ArrayList<PrivilegeEntity> databasePrivileges) {
		this.databasePrivileges = databasePrivileges;
	}

	@Override
	public int[] getAvailableGrants() {
		return AVAILABLE_GRANTS;
	}

}
