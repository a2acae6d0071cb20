/*
 * PostgreSQL variant of JdbcDatabase. It quotes identifiers with double quotes, switches databases
 * by opening a new connection, and lists databases from pg_database. The base class builds its
 * DROP, TRUNCATE, CREATE and SELECT text through escape, so those statements get double-quoted
 * identifiers too. The remaining overrides do nothing or return null. Because openSchema swaps the
 * connection through setConnection, later statements from getStatement run against the newly
 * chosen database.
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

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class PostgresqlDatabase extends JdbcDatabase {

    public PostgresqlDatabase(DatabaseConfig config, ConnectionManager connectionManager) {
        super(config, connectionManager);
    }

    /**
     * Quotes an identifier the SQL way; PostgreSQL knows no backticks.
     */
    @Override
    protected String escape(String data) {
        // Doubling an embedded double quote keeps it inside the name: my"t becomes "my""t".
        return "\"" + data.replace("\"", "\"\"") + "\"";
    }

    /**
     * A PostgreSQL connection can't change its database: connects again, to the chosen one.
     */
    @Override
    public void openSchema(String name) throws DatabaseException {
        String url = getConfig().getConnectionString().replaceFirst("/[^/?]*\\?", "/" + name + "?");
        // The same password rule as in tryConnect applies: a temporal password replaces the stored
        // one.
        String pwd = getConfig().hasTemporalPassword() ? getConfig().getTemporalPassword() : getConfig().getPassword();
        try {
            // The new connection is opened before the old one is closed, so a failed connect
            // leaves the current connection and statement untouched.
            Connection newConnection = DriverManager.getConnection(url, getConfig().getUser(), pwd);
            close();
            setConnection(newConnection);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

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
    public ArrayList<PrivilegeEntity> loadPrivileges(String tableName, Class entityClass, String where)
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

    @Override
    public Hashtable<String, String> loadSchemaInformation() {
        return null;
    }

    /**
     * {@inheritDoc}.
     */

    @Override
    public ArrayList<Schema> getCatalogList() throws DatabaseException {

        ArrayList<Schema> schemasList = new ArrayList<Schema>();

        try {
            // The query runs on its own statement rather than the shared openStatement. It skips
            // the template databases template0 and template1 and returns one Schema per remaining
            // database name.
            ResultSet rs = getConnection().createStatement().executeQuery(
                    "select datname from pg_catalog.pg_database where datname not in('template0','template1')");
            if (rs == null) {
                throw new DatabaseException("Can't get schema list");
            }

            while (rs.next()) {
                Schema s = new Schema();
                s.setName(rs.getString(1));
                schemasList.add(s);
            }

            return schemasList;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }
}
