/*
 * Oracle variant of JdbcDatabase. Connecting, schema and table listing, data loading, drops and
 * truncation all come from the inherited JDBC code, and identifiers keep the inherited backtick
 * quoting. Every operation overridden here either does nothing or returns null, so Oracle
 * connections get no collations, events, privileges or generated DDL.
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

public class OracleDatabase extends JdbcDatabase {

    public OracleDatabase(DatabaseConfig config, ConnectionManager connectionManager) {
        super(config, connectionManager);
    }

    /**
     * No statement is executed, so the schema stays in place and no error is raised.
     */
    @Override
    public void dropSchema(Schema schemaToDelete) throws DatabaseException {

    }

    @Override
    public String getStoredProcedureCode(String procedureName) throws DatabaseException {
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

    @Override
    public ArrayList<PrivilegeEntity> loadPrivileges(String tableName, Class entityClass, String whereClause)
            throws DatabaseException {
        return null;
    }

    @Override
    public void dropUser(PrivilegeEntity privilegeEntity) throws DatabaseException {

    }

    @Override
    public String createChangePrivilegeSql(Context context, UserPrivilege privilegeEntity) throws DatabaseException {
        return null;
    }

    @Override
    public String createModifySql(Table original, Table changed) {
        return null;
    }

    @Override
    public String getShowCreateProcedure(Entity entity) {
        return null;
    }

    @Override
    public String getShowCreateFunction(Entity entity) {
        return null;
    }

    @Override
    public String getShowCreateView(Entity entity) {
        return null;
    }

    @Override
    public String createTableSql(Table newTable) {
        return null;
    }

    /**
     * Returns null rather than an empty table, so callers must check for null.
     */
    @Override
    public Hashtable<String, String> loadSchemaInformation() {
        return null;
    }

}
