/*
 * Implements the MySQL side of JdbcDatabase in two ways. It reads server metadata through SHOW
 * commands and information_schema queries, and it builds DDL and privilege scripts as plain text
 * that it does not run. Each query method gets a statement from getStatement, runs it through
 * executeQueryAndLog, maps the rows into model objects and rethrows any SQLException as a
 * DatabaseException. createModifySql compares an original Table with its edited copy position by
 * position across columns, indexes and relations. It folds every difference into a single ALTER
 * TABLE, and a shared clause counter decides where commas go. humanizeException turns driver and
 * connection failures into localized messages.
 */
package es.renvara.android.amysql.db;

import android.content.Context;
import android.util.Log;

import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.exception.CantConnectException;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.ColumnType;
import es.renvara.android.amysql.db.model.DatabaseIndex;
import es.renvara.android.amysql.db.model.DatabaseRelation;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Event;
import es.renvara.android.amysql.db.model.Grants;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

public class MysqlDatabase extends JdbcDatabase {

	public MysqlDatabase(DatabaseConfig databaseConfig, ConnectionManager connectionManager) {
		super(databaseConfig, connectionManager);
	}

	/**
	 * Example: the value C:\tmp becomes C:\\tmp before the inherited quote wraps it, so the server
	 * reads back a single backslash.
	 */
	@Override
	protected String quote(String data) {
		// MySQL reads a backslash in a string literal as an escape character
		return super.quote(data.replace("\\", "\\\\"));
	}

	@Override
	public void dropSchema(Schema schemaToDelete) throws DatabaseException {
		// The statement is closed only after the DROP succeeds; an SQLException from any step is
		// rethrown wrapped in a DatabaseException.
		try {
			Statement statement = getStatement();
			executeAndLog(statement, "DROP DATABASE " + escape(schemaToDelete.getName()), true);
			statement.close();

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}
	}

	/**
	 * Execute one of the SHOW commands an return an string.
	 *
	 * @param showCommand the SHOW command to execute.
	 * @return the third column of the result of the SHOW command or null if no one
	 * @throws DatabaseException
	 */
	public String getShowCommand(String showCommand) throws DatabaseException {
		// Column 3 suits SHOW CREATE FUNCTION and SHOW CREATE PROCEDURE, whose rows are name,
		// sql_mode and then the CREATE text.
		return getShowCommand(showCommand, 3);
	}

	/**
	 * Execute one of the SHOW commands an return an string.
	 *
	 * @param showCommand the SHOW command to execute.
	 * @param columnId    the number of the column return by the show command to return.
	 * @return the requested column of the result of the SHOW command or null if no one
	 * @throws DatabaseException
	 */
	public String getShowCommand(String showCommand, int columnId) throws DatabaseException {
		// Stays null when the command returns no rows, so callers must handle a null result.
		String result = null;
		try {
			Statement statement = getStatement();
			ResultSet rs = executeQueryAndLog(statement, showCommand, true);

			if (rs == null) {
				throw new DatabaseException("Failed to get the collation list.");
			}

			// Only the first row is read; any further rows are ignored.
			if (rs.next()) {
				// JDBC column indexes are 1-based, so columnId 2 is the second column of the row.
				result = rs.getString(columnId);
			}
			rs.close();
			statement.close();

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}
		return result;
	}

	@Override
	public String getShowCreateFunction(Entity entity) throws DatabaseException {
		// The name is wrapped in backticks directly rather than passed through escape.
		return getShowCommand("SHOW CREATE FUNCTION `" + entity.getName() + "`");
	}

	@Override
	public String getShowCreateProcedure(Entity entity) throws DatabaseException {
		return getShowCommand("SHOW CREATE PROCEDURE `" + entity.getName() + "`");
	}

	@Override
	public String getShowCreateView(Entity entity) throws DatabaseException {
		// SHOW CREATE VIEW returns the view name and then its definition, so the definition is in
		// column 2, not the default 3.
		return getShowCommand("SHOW CREATE VIEW `" + entity.getName() + "`", 2);
	}

	@Override
	public String getStoredProcedureCode(String procedureName) throws DatabaseException {
		String code = null;
		try {
			Statement statement = getStatement();
			ResultSet rs = executeQueryAndLog(statement, "SHOW CREATE PROCEDURE " + escape(procedureName), true);

			if (rs == null) {
				throw new DatabaseException("Can't load stored procedure");
			}
			if (rs.next()) {
				// Read by column label instead of position, unlike getShowCommand; returns null
				// when the procedure does not exist and no row comes back.
				code = rs.getString("Create Procedure");
			}
			rs.close();
			statement.close();

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}

		return code;
	}

	@Override
	public ArrayList<String> loadCollationList() throws DatabaseException {
		ArrayList<String> collationList = new ArrayList<>();
		try {
			Statement statement = getStatement();
			ResultSet rs = executeQueryAndLog(statement, "SHOW COLLATION", true);

			if (rs == null) {
				throw new DatabaseException("Failed to get the collation list.");
			}

			// Each row adds one collation name, taken from the Collation column.
			while (rs.next()) {
				String collation = rs.getString("Collation");
				Log.d("ProSQL", "MysqlDatabase::loadCollationList() [" + collation + "]");
				collationList.add(collation);
			}
			rs.close();
			statement.close();

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}

		// Ordering collation list:
		Collections.sort(collationList);
		return collationList;
	}

	@Override
	public ArrayList<Event> loadEvents() throws DatabaseException {
		ArrayList<Event> eventList = new ArrayList<>();
		try {
			Statement statement = getStatement();
			// SHOW EVENTS lists the events of the connection's current database, and only the Name
			// column is copied into each Event.
			ResultSet rs = executeQueryAndLog(statement, "SHOW EVENTS", true);

			if (rs == null) {
				throw new DatabaseException("Can't get table list");
			}
			while (rs.next()) {
				Event event = new Event();
				event.setName(rs.getString("Name"));
				eventList.add(event);
				Log.d("ProSQL", "MysqlDatabase::loadEvents() event:" + event.getName());
			}
			rs.close();
			statement.close();

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}
		return eventList;
	}

	@Override
	public ArrayList<PrivilegeEntity> loadPrivileges(String table, Class entityClass, String where) throws DatabaseException {
		ArrayList<PrivilegeEntity> userList = new ArrayList<>();
		try {
			// The table name goes through escape, but the where argument is added to the SQL as
			// given; null means no filter. The rows are always ordered by the User column.
			String sql = "SELECT * from mysql." + escape(table);
			if (where != null) {
				sql += " WHERE " + where;
			}
			sql += " ORDER BY User";

			Statement statement = getStatement();
			ResultSet rs = executeQueryAndLog(statement, sql, true);

			while (rs.next()) {
				// createInstance builds an object of the requested entityClass from the current
				// row.
				PrivilegeEntity entity = PrivilegeEntity.createInstance(entityClass, rs);
				userList.add(entity);
				Log.d("ProSQL", "MysqlDatabase::loadPrivileges() event:" + entity.getName());
			}
			rs.close();
			statement.close();
		} catch (SQLException e) {
			throw new DatabaseException(e);
		}
		return userList;
	}

	@Override
	public void dropUser(PrivilegeEntity privilegeEntity) throws DatabaseException {
		try {
			// Precondition: the entity must be a UserPrivilege; any other subclass throws
			// ClassCastException, which is not caught here because only SQLException is wrapped.
			UserPrivilege user = (UserPrivilege) privilegeEntity;
			Statement statement = getStatement();
			// Produces user@host with each part escaped on its own, matching how MySQL identifies
			// an account.
			executeAndLog(statement, "DROP USER " + escape(user.getUser()) + "@" + escape(user.getHost()), true);
			statement.close();

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}
	}

	@Override
	public String createChangePrivilegeSql(Context context, UserPrivilege userPrivilege) throws DatabaseException {
		StringBuffer sql = new StringBuffer();

		String user = userPrivilege.getQuotedName();
		if (AppConfig.isCommentSQL(context)) {
			AppConfig.addDefaultSqlHeader(context, sql);
		}

		// Changing password & creating user (if necessary)
		if (userPrivilege.isNew()) {
			// A new account gets CREATE USER, with IDENTIFIED BY only when the password is
			// non-empty. An existing account gets SET PASSWORD only when a non-empty password was
			// entered, so a blank field leaves the current password untouched.
			sql.append("CREATE USER ");
			sql.append(user);
			if (userPrivilege.getPassword() != null && userPrivilege.getPassword().length() > 0) {
				sql.append(" IDENTIFIED BY ");
				sql.append(quote(userPrivilege.getPassword()));
			}
			sql.append(";\n");

		} else if (userPrivilege.getPassword() != null && userPrivilege.getPassword().length() > 0) {
			// If a new password was given
			sql.append("SET PASSWORD FOR ");
			sql.append(user);
			sql.append(" = PASSWORD(");
			sql.append(quote(userPrivilege.getPassword()));
			sql.append(");\n");
		}

		// Global permissions:
		appendGrantsChanges(sql, user, "*.*", userPrivilege.getActualGrants(), userPrivilege.getNewGrants());

		for (PrivilegeEntity entity : userPrivilege.getDatabasePrivileges()) {
			String privilegeLevel = entity.getQuotedName();
			// An entity marked for deletion loses every privilege at its level in one REVOKE ALL;
			// any other entity gets only the difference between its old and new grants.
			if (entity.isMarkForDelete()) {
				// Remove all the privileges
				sql.append("REVOKE ");
				sql.append("ALL PRIVILEGES ON");
				sql.append(privilegeLevel);
				sql.append(" FROM ");
				sql.append(user);
				sql.append(";\n");
			} else {
				appendGrantsChanges(sql, user, privilegeLevel, entity.getActualGrants(), entity.getNewGrants());
			}
		}
		return sql.toString();
	}

	/**
	 * Emits at most one REVOKE and one GRANT for a level. Example: old {SELECT, INSERT} and new
	 * {SELECT, UPDATE} give REVOKE INSERT ON lvl FROM user; then GRANT UPDATE ON lvl TO user. A
	 * null oldPermissions means nothing is revoked and every selected privilege is granted.
	 * newPermissions is read unconditionally, so it must not be null.
	 */
	protected void appendGrantsChanges(StringBuffer sb, String userName, String privLevel, Grants oldPermissions, Grants newPermissions) {
		if (oldPermissions != null) {
			// Revoking permissions...
			ArrayList<String> permissionsToDrop = new ArrayList<>();
			for (String permission : oldPermissions.getSelectedPrivilegeList()) {
				if (!newPermissions.getSelectedPrivilegeList().contains(permission)) {
					// This permission can be dropped:
					permissionsToDrop.add(permission);
				}
			}
			// When the two sets are equal, both lists are empty and nothing is appended.
			if (permissionsToDrop.size() > 0) {
				sb.append("REVOKE ");
				sb.append(newPermissions.createGrantString(permissionsToDrop));
				sb.append(" ON ");
				sb.append(privLevel);
				sb.append(" FROM ");
				sb.append(userName);
				sb.append(";\n");
			}
		}

		// Adding new permissions
		ArrayList<String> permissionsToAdd = new ArrayList<>();
		for (String permission : newPermissions.getSelectedPrivilegeList()) {
			if (oldPermissions == null || !oldPermissions.getSelectedPrivilegeList().contains(permission)) {
				permissionsToAdd.add(permission);
			}
		}
		if (permissionsToAdd.size() > 0) {
			sb.append("GRANT ");
			sb.append(newPermissions.createGrantString(permissionsToAdd));
			sb.append(" ");
			sb.append(" ON ");
			sb.append(privLevel);
			sb.append(" TO ");
			sb.append(userName);

			// The grant option is added only when it changes from off to on. It is attached to the
			// GRANT statement, so it is emitted only when at least one privilege is also being
			// added.
			if (newPermissions.isGrantPriv() && (oldPermissions == null || !oldPermissions.isGrantPriv())) {
				sb.append(" WITH GRANT OPTION");
			}
			sb.append(";\n");
		}
	}

	@Override
	public String createModifySql(Table origTable, Table newTable) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("-- Altering table [" + origTable.getName() + "]\n");
		buffer.append("\n");
		buffer.append("ALTER TABLE ");
		buffer.append(escape(origTable.getName()));

		// Counts the clauses appended so far; every clause after the first is prefixed with a
		// comma so the statement stays one comma-separated list.
		int opCount = 0;
		// Table options
		if (!origTable.getEngine().equalsIgnoreCase(newTable.getEngine())) {
			buffer.append(" ENGINE ");
			buffer.append(newTable.getEngine());
			opCount++;
		}

		if (!origTable.getCollation().equalsIgnoreCase(newTable.getCollation())) {
			buffer.append(" COLLATE ");
			buffer.append(newTable.getCollation());
			opCount++;
		}

		if (!origTable.getName().equals(newTable.getName())) {
			// A rename is a regular clause, so it needs a comma only when ENGINE or COLLATE came
			// before it.
			buffer.append(opCount > 0 ? ", RENAME TO " : " RENAME TO ");
			buffer.append(escape(newTable.getName()));
			opCount++;
		}
		buffer.append("\n");

		ColumnInfo originalColumnInfo, newColumnInfo;
		int iNewCol = 0;
		// Columns are matched by position: original column i is paired with edited column i. This
		// assumes the edited list keeps the original columns in place and appends new ones after
		// them, so it is at least as long as the original list.
		for (int iCol = 0; iCol < origTable.getColumnList().size(); iCol++, iNewCol++) {
			originalColumnInfo = origTable.getColumnList().get(iCol);
			newColumnInfo = newTable.getColumnInfo(iNewCol);

			// Only columns that already existed on the server are dropped; a column created and
			// deleted in the same edit needs no statement.
			if (newColumnInfo.isMarkForDelete() && !newColumnInfo.isNew()) {
				if (opCount > 0) {
					buffer.append(",");
				}
				// Drop column:
				buffer.append("DROP " + escape(originalColumnInfo.getColumnName()) + "\n");
				opCount++;

			} else {
				// ColumnInfo.equals decides whether the column changed. createModifyColumn then
				// chooses CHANGE for a rename or MODIFY otherwise.
				if (!originalColumnInfo.equals(newColumnInfo)) {
					if (opCount > 0) {
						buffer.append(",");
					}

					buffer.append(createModifyColumn(originalColumnInfo, newColumnInfo));
					opCount++;
				}
			}
		}
		// iNewCol now equals the original column count, so the remaining edited columns are the
		// new ones. Those not marked for deletion are appended as ADD clauses.
		for (int i = iNewCol; i < newTable.getColumnList().size(); i++) {
			// Add new columns at the end of the table
			newColumnInfo = newTable.getColumnInfo(i);
			if (!newColumnInfo.isMarkForDelete()) {
				if (opCount > 0) {
					buffer.append(",");
				}
				buffer.append("ADD " + createFullColumnDefinition(newColumnInfo) + "\n");
				opCount++;
			}
		}

		DatabaseIndex origIndex, newIndex;
		int iNewInd = 0;
		// Indexes use the same positional pairing. A changed index is rebuilt as a drop followed
		// by an add; for example, idx(a) edited to idx(a,b) gives DROP INDEX idx and then ADD
		// INDEX idx(a,b).
		for (int iInd = 0; iInd < origTable.getIndexList().size(); iInd++, iNewInd++) {
			origIndex = origTable.getIndexList().get(iInd);
			newIndex = newTable.getIndexList().get(iNewInd);

			boolean index_changed = false;
			if (newIndex.isMarkedForDelete() && !newIndex.isNew()) {
				index_changed = true;
			} else if (!origIndex.equals(newIndex)) {
				index_changed = true;
			}
			if (index_changed) {
				// If the index has been deleted, modified, or the index order has changed.
				if (opCount > 0) {
					buffer.append(",");
				}

				// The drop form is chosen by the edited index's primary-key flag, because a
				// primary key is dropped without a name.
				if (newIndex.isPrimaryKey()) {
					buffer.append("DROP PRIMARY KEY\n");
				} else {
					buffer.append("DROP INDEX " + escape(origIndex.getName()) + "\n");
				}
				opCount++;

				if (!newIndex.isMarkedForDelete()) {
					// The index was not deleted, so will create the index.
					if (opCount > 0) {
						buffer.append(",");
					}
					buffer.append("ADD ");
					addCreateIndex(buffer, newIndex);
					opCount++;
				}
			}
		}
		for (; iNewInd < newTable.getIndexList().size(); iNewInd++) {
			// Add new indexs at the end of the table
			newIndex = newTable.getIndexList().get(iNewInd);
			if (!newIndex.isMarkedForDelete()) {
				if (opCount > 0) {
					buffer.append(",");
				}
				buffer.append("ADD ");
				addCreateIndex(buffer, newIndex);
				opCount++;
			}
			Log.d("ProSQL", "MysqlDatabase::createModifySql() new index [" + (iNewInd + 1) + "]");
		}

		// Relation cursor
		DatabaseRelation origRel, newRel;
		int iNewRel = 0;
		// Relations are paired by position as well. A changed relation is dropped by its original
		// foreign key name and re-added under the name that addCreateForeignKey builds.
		for (int iRel = 0; iRel < origTable.getRelationList().size(); iRel++, iNewRel++) {
			origRel = origTable.getRelationList().get(iRel);
			newRel = newTable.getRelationList().get(iNewRel);

			boolean relation_changed = false;
			if (newRel.isMarkForDelete() && !newRel.isNew()) {
				relation_changed = true;
			} else if (!origRel.equals(newRel)) {
				relation_changed = true;
			}
			if (relation_changed) {
				// If the relation is not the same or has been deleted...
				if (opCount > 0) {
					buffer.append(",");
				}
				buffer.append("DROP FOREIGN KEY " + escape(origRel.getFkName()) + "\n");
				opCount++;

				if (!newRel.isMarkForDelete()) {
					// The relation was not deleted, so will create the relation.
					if (opCount > 0) {
						buffer.append(",");
					}
					buffer.append("ADD ");
					// The counter is bumped before the clause body is written; nothing reads it in
					// between, so the comma logic is unaffected.
					opCount++;
					addCreateForeignKey(buffer, newRel);
				}
			}
		}
		// Relations beyond the original count are new ones; those not marked for deletion are
		// added.
		for (; iNewRel < newTable.getRelationList().size(); iNewRel++) {
			// Add new relations at the end of the table
			newRel = newTable.getRelationList().get(iNewRel);
			if (!newRel.isMarkForDelete()) {
				if (opCount > 0) {
					buffer.append(",");
				}
				buffer.append("ADD ");
				opCount++;
				addCreateForeignKey(buffer, newRel);
			}
		}

		return buffer.toString();
	}

	protected void addCreateIndex(StringBuffer sql, DatabaseIndex index) {

		// The name primary, in any case, always becomes PRIMARY KEY whatever its unique flag.
		// Other indexes become UNIQUE KEY or INDEX with their escaped name.
		if (index.getName().equalsIgnoreCase("primary")) {
			sql.append("PRIMARY KEY(");
		} else if (index.isUnique()) {
			sql.append("UNIQUE KEY " + escape(index.getName()) + "(");
		} else {
			sql.append("INDEX " + escape(index.getName()) + "(");
		}
		int colCtr = 0;
		// Column names are escaped and joined with commas in list order, which sets the order of
		// the key's columns.
		for (String columnName : index.getColumnNameList()) {
			if (colCtr > 0) {
				sql.append(",");
			}
			sql.append(escape(columnName));
			colCtr++;
		}
		sql.append(")\n");
	}

	protected void addCreateForeignKey(StringBuffer sql, DatabaseRelation relation) {
		// CONSTRAINT FOREIGN KEY `user_id-id`
		// (`user_id`)
		// REFERENCES `usuario` (`id`)
		// ON DELETE CASCADE
		// ON UPDATE NO ACTION,
		String keyname = relation.getFkColumnName() + "_" + relation.getPkTableName() + "_" + relation.getPkColumnName();
		sql.append("CONSTRAINT FOREIGN KEY ");
		sql.append(escape(keyname));

		sql.append(" ( ");
		sql.append(escape(relation.getFkColumnName()));
		sql.append(")");

		sql.append(" REFERENCES ");
		sql.append(escape(relation.getPkTableName()));
		sql.append(" ( ");
		sql.append(escape(relation.getPkColumnName()));
		sql.append(")");

		// Both referential actions are written out as the SQL phrases that
		// DatabaseRelation.getCascadeRuleName returns for the stored rule values.
		sql.append(" ON DELETE " + DatabaseRelation.getCascadeRuleName(relation.getDeleteRule()));
		sql.append(" ON UPDATE " + DatabaseRelation.getCascadeRuleName(relation.getUpdateRule()));

		sql.append("\n");
	}

	/**
	 * Creates the SQL to create a new table using the new table information.
	 * The new table must have at least one column, otherwise null is returned.
	 *
	 * @param newTable
	 * @return SQL to create the new table.
	 */
	@Override
	public String createTableSql(Table newTable) {
		String createSql;
		// A table with no columns yields null instead of SQL.
		if (newTable.getColumnList().size() == 0) {
			createSql = null;

		} else {
			StringBuffer buffer = new StringBuffer();
			// Layout is the columns, then the indexes, then the foreign keys, each separated by a
			// comma and newline, followed by the ENGINE and COLLATE options. Indexes and relations
			// always take a leading separator, which is valid because at least one column comes
			// before them.
			buffer.append("CREATE TABLE " + escape(newTable.getName()) + " (\n");
			int columnPos = 0;
			for (ColumnInfo columnInfo : newTable.getColumnList()) {
				if (columnPos > 0) {
					buffer.append(",\n");
				}
				buffer.append(createFullColumnDefinition(columnInfo));
				columnPos++;
			}

			// Indexes:
			for (DatabaseIndex databaseIndex : newTable.getIndexList()) {
				buffer.append(",\n");
				addCreateIndex(buffer, databaseIndex);
			}

			// Relations:
			for (DatabaseRelation relation : newTable.getRelationList()) {
				buffer.append(",\n");
				addCreateForeignKey(buffer, relation);
			}

			buffer.append("\n");
			buffer.append(")");

			buffer.append(" ENGINE ");
			buffer.append(newTable.getEngine());
			buffer.append(" COLLATE ");
			buffer.append(newTable.getCollation());
			createSql = buffer.toString();
		}

		return createSql;
	}

	/**
	 * Create parte de un ALTER TABLE, que modifica una columna.
	 *
	 * @param origColumnInfo
	 * @param newColumnInfo
	 * @return
	 */
	protected String createModifyColumn(ColumnInfo origColumnInfo, ColumnInfo newColumnInfo) {

		// CHANGE takes the old name and a full new definition, which is what a rename needs;
		// MODIFY keeps the name and redefines the rest.
		if (!origColumnInfo.getColumnName().equals(newColumnInfo.getColumnName())) {
			return "CHANGE " + escape(origColumnInfo.getColumnName()) + " " + createFullColumnDefinition(newColumnInfo) + "\n";

		} else {
			return "MODIFY " + createFullColumnDefinition(newColumnInfo) + "\n";
		}

	}

	/**
	 * Writes the parts in a fixed order: escaped name, full type, attributes, NOT NULL, DEFAULT,
	 * AUTO_INCREMENT, COMMENT. Example: a non-null BIGINT named id with attributes UNSIGNED and
	 * auto increment gives name BIGINT UNSIGNED, then NOT NULL AUTO_INCREMENT, with a doubled
	 * space before NOT NULL.
	 */
	protected String createFullColumnDefinition(ColumnInfo columnInfo) {
		StringBuilder builder = new StringBuilder();

		// <colname> BIGINT UNSIGNED NOT NULL AUTO_INCREMENT
		builder.append(escape(columnInfo.getColumnName()));
		builder.append(" ");
		builder.append(columnInfo.getFullTypeName());
		builder.append(" ");

		if (columnInfo.getAttributes() != null) {
			builder.append(columnInfo.getAttributes());
			builder.append(" ");
		}
		if (!columnInfo.isNullable()) {
			builder.append(" NOT NULL");
		}
		if (columnInfo.getColumnDef() != null && !"".equals(columnInfo.getColumnDef())) {
			// CURRENT_TIMESTAMP is left unquoted so MySQL reads it as the function; any other
			// non-empty default is wrapped in single quotes as a literal.
			if ("CURRENT_TIMESTAMP".equals(columnInfo.getColumnDef())) {
				// Adding default CURRENT_TIMESTAMP
				builder.append(" DEFAULT " + columnInfo.getColumnDef());
			} else {
				// Adding quoted default
				builder.append(" DEFAULT '" + columnInfo.getColumnDef() + "'");
			}
		}
		if (columnInfo.isAutoIncrement()) {
			builder.append(" AUTO_INCREMENT");
		}

		// The remark goes through quote, so any backslashes in it are doubled as well.
		if (columnInfo.getRemarks() != null && !columnInfo.getRemarks().equals("")) {
			// Adding a remark to this column
			builder.append(" COMMENT " + quote(columnInfo.getRemarks()));
		}
		return builder.toString();
	}

	@Override
	public ArrayList<ColumnType> getColumnTypes() {
		ArrayList<ColumnType> columnTypes = new ArrayList<>();

		// Numeric
		columnTypes.add(new ColumnType("INTEGER", Integer.class, false));
		columnTypes.add(new ColumnType("INT", Integer.class, false));
		columnTypes.add(new ColumnType("SMALLINT", Integer.class, false));
		columnTypes.add(new ColumnType("TINYINT", Integer.class, false));
		columnTypes.add(new ColumnType("MEDIUMINT", Integer.class, false));
		columnTypes.add(new ColumnType("BIGINT", Long.class, false));
		columnTypes.add(new ColumnType("DECIMAL", BigDecimal.class, false));
		columnTypes.add(new ColumnType("NUMERIC", BigDecimal.class, false));
		columnTypes.add(new ColumnType("FLOAT", Float.class, false));
		columnTypes.add(new ColumnType("DOUBLE", Double.class, false));
		columnTypes.add(new ColumnType("BIT", Double.class, false));

		// Date/Time
		columnTypes.add(new ColumnType("DATE", Date.class, false));
		columnTypes.add(new ColumnType("DATETIME", Date.class, false));
		columnTypes.add(new ColumnType("TIMESTAMP", Date.class, false));
		columnTypes.add(new ColumnType("TIME", Date.class, false));
		columnTypes.add(new ColumnType("YEAR", Integer.class, false));

		// Texto:
		columnTypes.add(new ColumnType("CHAR", Integer.class, true));
		columnTypes.add(new ColumnType("VARCHAR", Integer.class, true));

		// Blobs
		columnTypes.add(new ColumnType("BINARY", Integer.class, false));
		columnTypes.add(new ColumnType("VARBINARY", Integer.class, false));
		columnTypes.add(new ColumnType("TINYBLOB", Integer.class, false));
		columnTypes.add(new ColumnType("BLOB", Integer.class, false));
		columnTypes.add(new ColumnType("MEDIUMBLOB", Integer.class, false));
		columnTypes.add(new ColumnType("LONGBLOB", Integer.class, false));
		columnTypes.add(new ColumnType("TINYTEXT", Integer.class, false));
		columnTypes.add(new ColumnType("TEXT", Integer.class, false));
		columnTypes.add(new ColumnType("MEDIUMTEXT", Integer.class, false));
		columnTypes.add(new ColumnType("LONGTEXT", Integer.class, false));
		columnTypes.add(new ColumnType("ENUM", Integer.class, false));
		columnTypes.add(new ColumnType("SET", Integer.class, false));
		return columnTypes;
	}

	@Override
	public Hashtable<String, String> loadSchemaInformation() throws DatabaseException {
		try {
			Statement statement = getStatement();
			String schema = connectionManager.getActiveSchemaName();
			// The active schema name is used as a LIKE pattern, so any _ or % characters in it act
			// as wildcards.
			ResultSet rs = executeQueryAndLog(statement,
					"SELECT * FROM information_schema.SCHEMATA" +
							" WHERE SCHEMA_NAME like '" + schema + "'",
					true);

			if (rs == null) {
				throw new DatabaseException("Can't load schema information");
			}
			Hashtable<String, String> schemaInfo = null;
			if (rs.next()) {
				schemaInfo = new Hashtable<>();
				schemaInfo.put("DEFAULT_CHARACTER_SET_NAME",
						rs.getString("DEFAULT_CHARACTER_SET_NAME"));
				schemaInfo.put("DEFAULT_COLLATION_NAME",
						rs.getString("DEFAULT_COLLATION_NAME"));
			} else {
				rs.close();
				statement.close();
			}
			return schemaInfo;

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}
	}

	@Override
	public ArrayList<Table> loadTableList() throws DatabaseException {

		ArrayList<Table> tableList = new ArrayList<>();
		try {
			// Makes sure the connection is open before a statement is requested.
			checkIfConnectionIsOpen();

			Statement statement = getStatement();
			String schema = connectionManager.getActiveSchemaName();
			// Reads views as well as base tables; TABLE_TYPE, copied below, tells them apart.
			ResultSet rs = executeQueryAndLog(statement,
					"select * from information_schema.TABLES" +
							" where TABLE_SCHEMA like '" + schema + "'",
					true);

			if (rs == null) {
				throw new DatabaseException("Can't load list of tables");
			}
			while (rs.next()) {
				Table table = new Table();

				table.setName(rs.getString("TABLE_NAME"));
				table.setComment(rs.getString("TABLE_COMMENT"));
				table.setType(rs.getString("TABLE_TYPE"));
				table.setEngine(rs.getString("ENGINE"));
				table.setTableRows(rs.getLong("TABLE_ROWS"));
				table.setDataLength(rs.getLong("DATA_LENGTH"));
				table.setCollation(rs.getString("TABLE_COLLATION"));
				// Tables read from the server are flagged as already created, unlike tables built
				// in the editor.
				table.setCreated(true);
				tableList.add(table);
				Log.d("ProSQL", "MysqlDatabase::loadTableList() Table:" + table.getName());
			}

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}

		return tableList;
	}

	@Override
	public ArrayList<ColumnInfo> getAllPrimaryKeys() throws DatabaseException {
		ArrayList<ColumnInfo> primaryKeyList = new ArrayList<>();
		try {
			checkIfConnectionIsOpen();

			Statement statement = getStatement();
			String schema = connectionManager.getActiveSchemaName();
			// Returns one entry per primary-key column across every table in the active schema, so
			// a composite key gives several entries for the same table.
			ResultSet rs = executeQueryAndLog(statement,
					"select * from information_schema.COLUMNS" +
							" where TABLE_SCHEMA like '" + schema + "'" +
							" and COLUMN_KEY = 'PRI'",
					true);

			if (rs == null) {
				throw new DatabaseException("Can't load list of tables");
			}
			while (rs.next()) {
				ColumnInfo columnInfo = ColumnInfo.createPrimaryKeyColumnInfo(rs);
				primaryKeyList.add(columnInfo);
			}

		} catch (SQLException e) {
			throw new DatabaseException(e);
		}

		return primaryKeyList;
	}

	@Override
	public String humanizeException(Context context, Exception exception) {
		if (exception.getCause() instanceof MySQLSyntaxErrorException) {
			return humanizeSyntaxErrorException(context, (MySQLSyntaxErrorException) exception.getCause());
		} else if (exception instanceof DatabaseException) {
			return humanizeDatabaseException(context, (DatabaseException) exception);
		}
		return exception.toString();
	}

	private String humanizeSyntaxErrorException(Context context, MySQLSyntaxErrorException ex) {
		String exceptionStr = ex.toString();
		// The match is on the message text, so only the denied SELECT case gets the localized
		// no-permission text; other syntax errors return the driver message.
		if (exceptionStr.contains("SELECT command denied to user")) {
			return context.getResources().getString(R.string.error_no_permission);
		}
		return ex.getMessage();
	}

	private String humanizeDatabaseException(Context context, DatabaseException ex) {
		// A CantConnectException is checked first. Otherwise a cause whose text contains Access
		// denied gets the localized message, and everything else keeps its own message.
		if (ex instanceof CantConnectException) {
			return context.getResources().getString(R.string.error_cant_connect);
		} else if (ex.getCause() != null && ex.getCause().toString().contains("Access denied")) {
			return context.getResources().getString(R.string.error_access_denied);
		}
		return ex.getMessage();
	}
}
