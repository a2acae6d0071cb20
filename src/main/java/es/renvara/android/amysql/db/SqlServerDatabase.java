/*
 * A JdbcDatabase subclass that passes its config and connection manager to the parent constructor.
 * Every override shown either returns null or has an empty body. Callers therefore get null where
 * SQL text, collation lists, events, privileges or schema information would come, and the drop
 * operations change nothing.
 */
package es.renvara.android.amysql.db;

import android.content.Context;

import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Event;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;

import java.util.ArrayList;
import java.util.Hashtable;

public class SqlServerDatabase extends JdbcDatabase {
	/**
	 * @param conf DatabaseConfig
	 * @param connectionManager ConnectionManager
	 */
	public SqlServerDatabase(DatabaseConfig conf,
			ConnectionManager connectionManager) {
		// Adds no state of its own; all connection handling stays in JdbcDatabase.
		super(conf, connectionManager);
	}
	@Override
	public String createChangePrivilegeSql(Context context,
			UserPrivilege changedPriv) throws DatabaseException {
		return null;
	}
	@Override
	public String createModifySql(Table original, Table changed) {
		return null;
	}
	@Override
	public String createTableSql(Table newTable) {
		return null;
	}
	/**
	 * The body is empty, so no statement is sent, the schema stays in place and no
	 * DatabaseException is thrown.
	 */
	@Override
	public void dropSchema(Schema schemaToDelete) throws DatabaseException {
	}
	/**
	 * Likewise sends nothing, so the user and their privileges are left unchanged.
	 */
	@Override
	public void dropUser(PrivilegeEntity privilegeEntity)
			throws DatabaseException {
	}
	/**
	 * The three show-create methods return null for any entity, whatever its name or schema.
	 */
	@Override
	public String getShowCreateFunction(Entity entry) {
		return null;
	}
	@Override
	public String getShowCreateProcedure(Entity entry) {
		return null;
	}
	@Override
	public String getShowCreateView(Entity entry) {
		return null;
	}
	@Override
	public String getStoredProcedureCode(String name) throws DatabaseException {
		return null;
	}
	@Override
	public ArrayList<String> loadCollationList() throws DatabaseException {
		return null;
	}
	@Override
	public ArrayList<Event> loadEvents() {
		return null;
	}
	/**
	 * Returns null whatever table, privilege type or where clause is passed.
	 */
	@Override
	public ArrayList<PrivilegeEntity> loadPrivileges(String table, Class privilegeType, String whereClause)
			throws DatabaseException {
		return null;
	}
	@Override
	public Hashtable<String, String> loadSchemaInformation() {
		return null;
	}
	

}
