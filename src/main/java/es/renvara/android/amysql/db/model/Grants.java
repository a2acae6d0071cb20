package es.renvara.android.amysql.db.model;

import android.util.Log;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The privileges of a user at one level (global, or on a schema), as the
 * <code>*_priv</code> columns of mysql.user and mysql.db hold them.
 */
public class Grants {

	// Index of each privilege in PRIV_COLUMNS, PRIV_NAMES and privileges
	private static final int SELECT = 0, INSERT = 1, UPDATE = 2, DELETE = 3, FILE = 4, CREATE = 5, ALTER = 6,
			INDEX = 7, DROP = 8, CREATE_TMP_TABLE = 9, SHOW_VIEW = 10, CREATE_ROUTINE = 11, ALTER_ROUTINE = 12,
			EXECUTE = 13, CREATE_VIEW = 14, EVENT = 15, TRIGGER = 16, GRANT = 17, SUPER = 18, PROCESS = 19,
			RELOAD = 20, SHUTDOWN = 21, SHOW_DB = 22, LOCK_TABLES = 23, REFERENCES = 24, REPL_CLIENT = 25,
			REPL_SLAVE = 26, CREATE_USER = 27;

	private static final String[] PRIV_COLUMNS = { "Select_priv", "Insert_priv", "Update_priv", "Delete_priv",
			"File_priv", "Create_priv", "Alter_priv", "Index_priv", "Drop_priv", "Create_tmp_table_priv",
			"Show_view_priv", "Create_routine_priv", "Alter_routine_priv", "Execute_priv", "Create_view_priv",
			"Event_priv", "Trigger_priv", "Grant_priv", "Super_priv", "Process_priv", "Reload_priv",
			"Shutdown_priv", "Show_db_priv", "Lock_tables_priv", "References_priv", "Repl_client_priv",
			"Repl_slave_priv", "Create_user_priv" };

	private static final String[] PRIV_NAMES = { "SELECT", "INSERT", "UPDATE", "DELETE", "FILE", "CREATE",
			"ALTER", "INDEX", "DROP", "CREATE TEMPORARY TABLES", "SHOW VIEW", "CREATE ROUTINE", "ALTER ROUTINE",
			"EXECUTE", "CREATE VIEW", "EVENT", "TRIGGER", "GRANT OPTION", "SUPER", "PROCESS", "RELOAD",
			"SHUTDOWN", "SHOW DATABASES", "LOCK TABLES", "REFERENCES", "REPLICATION CLIENT", "REPLICATION SLAVE",
			"CREATE USER" };

	private final boolean[] privileges = new boolean[PRIV_COLUMNS.length];

	/**
	 * The number of privileges of this level, GRANT OPTION not counted: all of them
	 * make ALL PRIVILEGES.
	 */
	private final int privilegeCount;

	/**
	 * @param privilegeCount the number of privileges of the level, GRANT OPTION not counted
	 */
	public Grants(int privilegeCount) {
		this.privilegeCount = privilegeCount;
	}

	/**
	 * Reads the privileges of the current row; a privilege without column stays unset.
	 * @param privilegeCount the number of privileges of the level, GRANT OPTION not counted
	 */
	public Grants(ResultSet resultSet, int privilegeCount) {
		this(privilegeCount);
		try {
			ResultSetMetaData metaData = resultSet.getMetaData();
			HashSet<String> columns = new HashSet<String>();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				columns.add(metaData.getColumnName(i).toLowerCase());
			}
			for (int i = 0; i < PRIV_COLUMNS.length; i++) {
				if (columns.contains(PRIV_COLUMNS[i].toLowerCase())) {
					privileges[i] = "Y".equalsIgnoreCase(resultSet.getString(PRIV_COLUMNS[i]));
				}
			}
		} catch (SQLException e) {
			Log.e("ProSQL", "Grants::Grants()", e);
		}
	}

	/**
	 * @return the SQL names of the privileges set, for GRANT and REVOKE
	 */
	public ArrayList<String> getSelectedPrivilegeList() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < privileges.length; i++) {
			if (privileges[i]) {
				list.add(PRIV_NAMES[i]);
			}
		}
		return list;
	}

	/**
	 * @return the privileges joined by commas, as GRANT and REVOKE take them
	 */
	public String createGrantString(ArrayList<String> privilegeList) {
		StringBuilder sb = new StringBuilder();
		for (String privilege : privilegeList) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(privilege);
		}
		return sb.toString();
	}

	/**
	 * @return the privileges set, to show: ALL PRIVILEGES when every privilege of the level is set
	 */
	public String getSelectedPrivilegesAsString() {
		ArrayList<String> list = getSelectedPrivilegeList();
		int count = list.size() - (privileges[GRANT] ? 1 : 0);
		if (privilegeCount > 0 && count >= privilegeCount) {
			return privileges[GRANT] ? "ALL PRIVILEGES, GRANT OPTION" : "ALL PRIVILEGES";
		}
		return createGrantString(list);
	}

	/**
	 * Unsets every privilege.
	 */
	public void removeAll() {
		for (int i = 0; i < privileges.length; i++) {
			privileges[i] = false;
		}
	}

	/**
	 * Sets every privilege.
	 */
	public void selectAll() {
		for (int i = 0; i < privileges.length; i++) {
			privileges[i] = true;
		}
	}

	public boolean isSelectPriv() { return privileges[SELECT]; }
	public void setSelectPriv(boolean value) { privileges[SELECT] = value; }
	public boolean isInsertPriv() { return privileges[INSERT]; }
	public void setInsertPriv(boolean value) { privileges[INSERT] = value; }
	public boolean isUpdatePriv() { return privileges[UPDATE]; }
	public void setUpdatePriv(boolean value) { privileges[UPDATE] = value; }
	public boolean isDeletePriv() { return privileges[DELETE]; }
	public void setDeletePriv(boolean value) { privileges[DELETE] = value; }
	public boolean isFilePriv() { return privileges[FILE]; }
	public void setFilePriv(boolean value) { privileges[FILE] = value; }
	public boolean isCreatePriv() { return privileges[CREATE]; }
	public void setCreatePriv(boolean value) { privileges[CREATE] = value; }
	public boolean isAlterPriv() { return privileges[ALTER]; }
	public void setAlterPriv(boolean value) { privileges[ALTER] = value; }
	public boolean isIndexPriv() { return privileges[INDEX]; }
	public void setIndexPriv(boolean value) { privileges[INDEX] = value; }
	public boolean isDropPriv() { return privileges[DROP]; }
	public void setDropPriv(boolean value) { privileges[DROP] = value; }
	public boolean isCreateTmpTablePriv() { return privileges[CREATE_TMP_TABLE]; }
	public void setCreateTmpTablePriv(boolean value) { privileges[CREATE_TMP_TABLE] = value; }
	public boolean isShowViewPriv() { return privileges[SHOW_VIEW]; }
	public void setShowViewPriv(boolean value) { privileges[SHOW_VIEW] = value; }
	public boolean isCreateRoutinePriv() { return privileges[CREATE_ROUTINE]; }
	public void setCreateRoutinePriv(boolean value) { privileges[CREATE_ROUTINE] = value; }
	public boolean isAlterRoutinePriv() { return privileges[ALTER_ROUTINE]; }
	public void setAlterRoutinePriv(boolean value) { privileges[ALTER_ROUTINE] = value; }
	public boolean isExecutePriv() { return privileges[EXECUTE]; }
	public void setExecutePriv(boolean value) { privileges[EXECUTE] = value; }
	public boolean isCreateViewPriv() { return privileges[CREATE_VIEW]; }
	public void setCreateViewPriv(boolean value) { privileges[CREATE_VIEW] = value; }
	public boolean isEventPriv() { return privileges[EVENT]; }
	public void setEventPriv(boolean value) { privileges[EVENT] = value; }
	public boolean isTriggerPriv() { return privileges[TRIGGER]; }
	public void setTriggerPriv(boolean value) { privileges[TRIGGER] = value; }
	public boolean isGrantPriv() { return privileges[GRANT]; }
	public void setGrantPriv(boolean value) { privileges[GRANT] = value; }
	public boolean isSuperPriv() { return privileges[SUPER]; }
	public void setSuperPriv(boolean value) { privileges[SUPER] = value; }
	public boolean isProcessPriv() { return privileges[PROCESS]; }
	public void setProcessPriv(boolean value) { privileges[PROCESS] = value; }
	public boolean isReloadPriv() { return privileges[RELOAD]; }
	public void setReloadPriv(boolean value) { privileges[RELOAD] = value; }
	public boolean isShutdownPriv() { return privileges[SHUTDOWN]; }
	public void setShutdownPriv(boolean value) { privileges[SHUTDOWN] = value; }
	public boolean isShowDbPriv() { return privileges[SHOW_DB]; }
	public void setShowDbPriv(boolean value) { privileges[SHOW_DB] = value; }
	public boolean isLockTablesPriv() { return privileges[LOCK_TABLES]; }
	public void setLockTablesPriv(boolean value) { privileges[LOCK_TABLES] = value; }
	public boolean isReferencesPriv() { return privileges[REFERENCES]; }
	public void setReferencesPriv(boolean value) { privileges[REFERENCES] = value; }
	public boolean isReplClientPriv() { return privileges[REPL_CLIENT]; }
	public void setReplClientPriv(boolean value) { privileges[REPL_CLIENT] = value; }
	public boolean isReplSlavePriv() { return privileges[REPL_SLAVE]; }
	public void setReplSlavePriv(boolean value) { privileges[REPL_SLAVE] = value; }
	public boolean isCreateUserPriv() { return privileges[CREATE_USER]; }
	public void setCreateUserPriv(boolean value) { privileges[CREATE_USER] = value; }
}
