/*
 * Implements the Database operations on a plain JDBC Connection: it connects with the configured
 * credentials, reads schemas, tables, columns, keys, indexes, types and routines through
 * DatabaseMetaData, and runs DROP, TRUNCATE, CREATE DATABASE and paged SELECT statements. Most
 * operations first call checkIfConnectionIsOpen. That method validates the connection and, when
 * the check fails, reopens the SSH tunnel if one is configured, reconnects and restores the active
 * schema. The class keeps one shared Statement in openStatement. Getting a new statement or
 * testing the connection closes the previous one, and with it any result set read from it.
 * Subclasses can override identifier quoting and supply the remaining operations.
 */
package es.renvara.android.amysql.db;

import android.content.Context;
import android.util.Log;

import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;

import es.renvara.android.amysql.db.exception.CantConnectException;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ColumnFilter;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.ColumnType;
import es.renvara.android.amysql.db.model.DatabaseIndex;
import es.renvara.android.amysql.db.model.DatabaseRelation;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.db.model.TypeInfo;
import es.renvara.android.amysql.system.FlavorConfig;
import es.renvara.android.amysql.view.DisplayInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Class to access basic database methods (SELECT FROM ...) for testing the database
 * connections, loading schema information, ...
 */
public abstract class JdbcDatabase extends Database {
    /**
     * Shared by every method. It is replaced by tryConnect and setConnection. close() closes it
     * but keeps the reference, so a later check finds it invalid and reconnects.
     */
    protected Connection connection;
    /**
     * The one statement handed out at a time. getStatement, getWriteableStatement, testConnection
     * and close all close it before doing anything else.
     */
    protected Statement openStatement;


    public JdbcDatabase(DatabaseConfig config, ConnectionManager connectionManager) {
        super(config, connectionManager);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void checkIfConnectionIsOpen() throws DatabaseException {
        Log.d("ProSQL", "JdbcDatabase::checkIfConnectionIsOpen()");
        try {
            // Any failed test leads into the reconnect path, so the first check also makes the
            // first connection. This includes the NullPointerException thrown when no connection
            // has been opened yet.
            testConnection();
        } catch (Exception e) {
            Log.i("ProSQL", "JdbcDatabase::checkIfConnectionIsOpen() Connecting test failed, trying to reconnect" + e.toString());

            // The tunnel is reopened before connect() runs, so it exists again when the driver
            // opens the new connection.
            if (getConfig().isUseSsh()) {
                connectionManager.openSshTunnelToActiveConnection();
            }
            // A failure here reaches the caller directly as DatabaseException or
            // CantConnectException, and the second test below is skipped.
            connect();
            try {
                // A second failed test ends the attempt. There is no further retry.
                testConnection();
            } catch (Exception e2) {
                Log.d("ProSQL", "JdbcDatabase::checkIfConnectionIsOpen() Reconnecting failed, throwing exception");
                throw new DatabaseException(e2);
            }

            try {
                // A fresh connection does not carry over the schema that was open before, so the
                // active schema name is applied again with setCatalog. A null or empty name means
                // no schema had been chosen.
                String schema = connectionManager.getActiveSchemaName();
                if (schema != null && !"".equals(schema)) {
                    connection.setCatalog(schema);
                }
            } catch (Exception e2) {
                throw new DatabaseException(e2);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public synchronized void close() throws DatabaseException {
        if (connection != null) {
            try {
                // The shared statement is closed and cleared first, so the next getStatement does
                // not try to close it again.
                if (openStatement != null) {
                    openStatement.close();
                    openStatement = null;
                }
                connection.close();
            } catch (SQLException e) {
                throw new DatabaseException(e);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void connect() throws DatabaseException {
        try {
            // Connection failures reach the caller: CantConnectException for network failures,
            // DatabaseException for other SQL errors.
            tryConnect(null);
        } catch (CantConnectException e) {
            throw e;
        }
    }

    /**
     * Will try to connect with the connection string, user and password of the config.
     *
     * @param overrideHostname not used.
     */
    protected void tryConnect(String overrideHostname) throws DatabaseException {
        String connectString = getConfig().getConnectionString();
        String user, pwd;
        user = getConfig().getUser();
        pwd = getConfig().getPassword();
        // When a temporal password is present, it replaces the stored password for this attempt.
        if (getConfig().hasTemporalPassword())
            pwd = getConfig().getTemporalPassword();

        Log.d("ProSQL", "JdbcDatabase::connect()" + connectString);
        try {
            // setLoginTimeout is a global DriverManager setting in seconds. This 30-second limit
            // therefore applies to every driver in the process, not only to this connection.
            DriverManager.setLoginTimeout(30);
            connection = DriverManager.getConnection(connectString, user, pwd);
        } catch (CommunicationsException e) {
            throw new CantConnectException(e);
        } catch (SQLException e) {
            Log.e("ProSQL", "JdbcDatabase::connect() Exception", e);
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void createSchema(String name, String collation) throws DatabaseException {
        // Both the name and the collation are quoted as identifiers: sales with utf8_bin gives
        // CREATE DATABASE `sales` COLLATE `utf8_bin`. A null collation omits the COLLATE clause.
        String sql = "CREATE DATABASE " + escape(name);
        if (null != collation) {
            sql += " COLLATE " + escape(collation);
        }
        try {
            Statement stmnt = getStatement();
            executeAndLog(stmnt, sql, true);
            // After creation the connection switches to the new schema, so later unqualified
            // statements run in it.
            connection.setCatalog(name);
        } catch (SQLException e) {
            Log.e("ProSQL", "JdbcDatabase::createSchema() Exception", e);
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void dropEntity(Entity entityToDrop) throws DatabaseException {
        try {
            // TABLE is the default. A Function entity becomes FUNCTION or PROCEDURE according to
            // isFunction, and an entity whose type is VIEW becomes VIEW. For example, a procedure
            // named load gives DROP PROCEDURE `load`.
            String tp = "TABLE";
            if (entityToDrop instanceof Function) {
                Function f = (Function) entityToDrop;
                if (f.isFunction())
                    tp = "FUNCTION";
                else
                    tp = "PROCEDURE";
            } else if ("VIEW".equals(entityToDrop.getEntityType()))
                tp = "VIEW";
            Statement stmnt = getStatement();
            executeAndLog(stmnt, "DROP " + tp + " " + escape(entityToDrop.getName()), true);
            stmnt.close();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Wraps an identifier in backticks, escaping the backticks it contains.
     */
    protected String escape(String data) {
        // Doubling the backtick keeps it inside the identifier: a`b becomes `a``b`.
        data = data.replace("`", "``");
        return "`" + data + "`";
    }

    /**
     * Quotes a value.
     */
    protected String quote(String data) {
        // Doubling the single quote keeps it inside the literal: it's becomes 'it''s'.
        data = data.replace("'", "''");
        return "'" + data + "'";
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ArrayList<Schema> getCatalogList() throws DatabaseException {
        ArrayList<Schema> schemasList = new ArrayList<>();
        try {
            checkIfConnectionIsOpen();
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet rs = metaData.getCatalogs();
            if (rs == null) {
                throw new DatabaseException("Can't get schema list");
            }

            // The demo only lists a single schema whose name contains "test"
            while (rs.next() && (!FlavorConfig.isDEMO || schemasList.size() <= 0)) {
                if (FlavorConfig.isDEMO && !rs.getString(1).toLowerCase().contains("test")) {
                    continue;
                }
                Schema s = new Schema();
                s.setName(rs.getString(1));
                schemasList.add(s);
                Log.d("ProSQL", "JdbcDatabase::getCatalogList() Catalog:" + rs.getString(1));
            }
            return schemasList;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public Connection getConnection() {
        return connection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getForeignKeys(Table table) throws DatabaseException {

        checkIfConnectionIsOpen();
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Null catalog and schema arguments do not narrow the search. Each row describes one
            // foreign-key column of this table and the primary-key column it refers to.
            ResultSet rs = metaData
                    .getImportedKeys(null, null, table.getName());

            if (rs == null) {
                throw new DatabaseException("Can't get foreign key list");
            }

            ArrayList<DatabaseRelation> list = new ArrayList<>();

            while (rs.next()) {
                DatabaseRelation rel = new DatabaseRelation(rs);
                list.add(rel);
                Log.d("ProSQL", "JdbcDatabase::getIndexes() FK on:" + rel.getFkColumnName());
            }
            // The relation list is replaced as a whole, so calling again does not duplicate
            // entries. A table without foreign keys gets an empty list.
            table.setRelationList(list);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void getPrimaryKeys(Table table) throws DatabaseException {

        try {
            // Unlike in getIndexes, no list is cleared first. Each metadata row goes to
            // setPrimaryKeyColumn as it is read, so a composite key makes one call per key column.
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet rs = metaData.getPrimaryKeys(null, null, table.getName());

            if (rs == null) {
                throw new DatabaseException("Can't get primary key list");
            }

            while (rs.next()) {
                table.setPrimaryKeyColumn(rs);
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ArrayList<ColumnInfo> getAllPrimaryKeys() throws DatabaseException {
        return null;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void getIndexes(Table table) throws DatabaseException {
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet rs = metaData
                    .getIndexInfo(null, null, table.getName(), false, false);

            if (rs == null) {
                throw new DatabaseException("Can't get index list");
            }

            // Clearing first makes a reload replace the indexes instead of appending to them.
            table.getIndexList().clear();
            while (rs.next()) {
                DatabaseIndex index = new DatabaseIndex(rs);
                table.addKeyEntry(index);
                Log.d("ProSQL", "JdbcDatabase::getIndexes() Index:" + index.getColumnName());
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ArrayList<Schema> getSchemaList() throws DatabaseException {
        ArrayList<Schema> schemasList = new ArrayList<>();
        try {
            checkIfConnectionIsOpen();
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet rs = metaData.getSchemas();
            if (rs == null) throw new DatabaseException("Can't get schema list");

            // The demo only lists a single schema whose name contains "test"
            while (rs.next() && (!FlavorConfig.isDEMO || schemasList.size() <= 0)) {
                if (FlavorConfig.isDEMO && !rs.getString(1).toLowerCase().contains("test")) {
                    continue;
                }
                Schema s = new Schema();
                s.setName(rs.getString(1));
                schemasList.add(s);
                Log.d("ProSQL", "JdbcDatabase::getSchemaList() Schema:" + rs.getString(1));
            }
            return schemasList;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public synchronized Statement getStatement() throws DatabaseException {
        try {
            // Only one statement is kept open. Closing the previous one also closes any ResultSet
            // it produced, so callers must be done with earlier results before asking for a new
            // statement. A failure while closing is only logged.
            if (openStatement != null) {
                openStatement.close();
            }
        } catch (Exception e) {
            Log.e("ProSQL", "JdbcDatabase::getStatement()", e);
        }
        Log.d("ProSQL", "JdbcDatabase::getStatement()");
        // This check may reconnect, so the new statement is created on whichever connection is
        // current afterwards.
        checkIfConnectionIsOpen();
        try {
            openStatement = connection.createStatement();
            return openStatement;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<ColumnInfo> getTableInformation(String tableName)
            throws DatabaseException {
        Log.d("ProSQL", "JdbcDatabase::getTableInformation() for table [" + tableName + "]");
        checkIfConnectionIsOpen();
        ArrayList<ColumnInfo> cols = new ArrayList<>();
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Null catalog, schema and column patterns return every column of the tables matching
            // tableName. Because tableName is a metadata pattern, _ and % in it act as wildcards.
            ResultSet rs = metaData.getColumns(null, null, tableName, null);
            if (rs == null) throw new DatabaseException("Can't get table information");

            while (rs.next()) {
                ColumnInfo colInfo = new ColumnInfo(rs);
                cols.add(colInfo);
                Log.d("ProSQL", "JdbcDatabase::getTableInformation() Column:" + colInfo.getColumnName());
            }
            return cols;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<TypeInfo> getTypeInfoList() throws DatabaseException {
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            ArrayList<TypeInfo> list = new ArrayList<>();
            // Only TYPE_NAME is copied from each row. The other type metadata is not kept.
            ResultSet rs = metaData.getTypeInfo();
            if (rs == null) throw new DatabaseException("Can't get type info list");

            while (rs.next()) {
                TypeInfo info = new TypeInfo();
                info.setName(rs.getString("TYPE_NAME"));
                list.add(info);
            }
            return list;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Statement getWriteableStatement() throws DatabaseException {
        Log.d("ProSQL", "JdbcDatabase::getWriteableStatement()");
        try {
            if (openStatement != null) {
                openStatement.close();
            }
        } catch (Exception e) {
            Log.e("ProSQL", "JdbcDatabase::getStatement()", e);
        }
        checkIfConnectionIsOpen();
        try {
            // Scroll-sensitive and updatable lets the result set be scrolled and edited in place;
            // the driver may downgrade either setting when the query does not allow it. A fetch
            // size of 100 is a hint for how many rows to read per round trip.
            Statement s = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            s.setFetchSize(100);
            // Stored as openStatement, so the next statement request or connection check closes it
            // along with the result set built on it.
            openStatement = s;
            return s;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSetdataSource loadData(Entity entity, DisplayInfo info) throws DatabaseException {
        ResultSetdataSource rsds = null;
        // A null DisplayInfo, like a null entity below, is only logged, and the method returns
        // null instead of throwing.
        if (info == null) {
            Log.e("ProSQL", "JdbcDatabase::loadData() no DisplayInfo set.");
        } else {
            checkIfConnectionIsOpen();
            // Aplicar filtro
            StringBuffer whereClause = null;
            // Filters are joined with AND into a clause that starts with a space: name = bob and
            // age IS NULL give " `name` = 'bob' AND `age` IS NULL". IS NULL and IS NOT NULL take
            // no value. For any other comparator, a null or empty value becomes '' directly after
            // it, as in `name` =''.
            if (info.getFilter() != null && info.getFilter().size() > 0) {
                whereClause = new StringBuffer();
                for (ColumnFilter f : info.getFilter()) {
                    if (whereClause.length() != 0) {
                        whereClause.append(" AND");
                    }
                    whereClause.append(" ");
                    whereClause.append(escape(f.getColumnName()));
                    whereClause.append(" ");
                    whereClause.append(f.getComparator());
                    if ("IS NULL".equals(f.getComparator()) || "IS NOT NULL".equals(f.getComparator())) {
                        // "IS NULL" does not need a param
                    } else {
                        // It has one param
                        if (f.getValue() == null || f.getValue().length() <= 0) {
                            whereClause.append("\'\'");
                        } else {
                            whereClause.append(" ");
                            whereClause.append(quote(f.getValue()));
                        }
                    }
                }
            }
            if (entity != null) {
                String sql = "";
                if (whereClause != null) {
                    sql += " WHERE" + whereClause.toString();
                }
                if (info.getSortColumnName() != null) {
                    sql += " ORDER BY " + escape(info.getSortColumnName());
                    if (!info.isSortAsc()) {
                        sql += " DESC";
                    }
                }
                // OFFSET is page times page size, so pages count from zero: page 2 with 50 rows
                // per page gives LIMIT 50 OFFSET 100.
                String limit = " LIMIT " + info.getPageSize();
                limit += " OFFSET " + info.getPage() * info.getPageSize();

                try {
                    // Count
                    Statement stmnt = getStatement();
                    // The count uses the same filter and ordering but no LIMIT, so the total
                    // covers all matching rows across pages, not only this page.
                    ResultSet rs = executeQueryAndLog(stmnt, "SELECT count(*) FROM " + escape(entity.getName()) + sql, true);
                    // count(*) always returns exactly one row, so the result of next() needs no
                    // check.
                    rs.next();
                    int total = rs.getInt(1);
                    rs.close();
                    stmnt.close();

                    stmnt = getWriteableStatement();
                    // The page query runs on a writable statement that stays open as openStatement
                    // while the ResultSetdataSource holds its result set. The same SQL is saved,
                    // so reloadResultSet can run it again.
                    rs = executeQueryAndLog(stmnt, "SELECT * FROM " + escape(entity.getName()) + sql + limit, true);
                    rsds = new ResultSetdataSource(rs);
                    rsds.setSqlQuery("SELECT * FROM " + escape(entity.getName()) + sql + limit);
                    rsds.setTotalRows(total);
                } catch (SQLException e) {
                    Log.e("ProSQL", "JdbcDatabase::loadData()", e);
                    throw new DatabaseException(e);
                }
            } else {
                Log.e("ProSQL", "JdbcDatabase::loadData() entity is NULL");
            }
        }
        return rsds;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ArrayList<Function> loadFunctions() throws DatabaseException {
        Log.d("ProSQL", "JdbcDatabase::loadFunctions()");
        ArrayList<Function> functionList = new ArrayList<>();
        try {
            checkIfConnectionIsOpen();
            DatabaseMetaData metaData = connection.getMetaData();
            try {
                // Null patterns list every routine the driver reports.
                ResultSet rs = metaData.getProcedures(null, null, null);
                if (rs == null) throw new DatabaseException("Can't get Procedure list");

                while (rs.next()) {
                    Function func = new Function();
                    func.setName(rs.getString("PROCEDURE_NAME"));
                    func.setComments(rs.getString("REMARKS"));
                    // Only procedureReturnsResult marks a routine as a function. procedureNoResult
                    // and procedureResultUnknown both count as procedures.
                    func.setFunction(rs.getShort("PROCEDURE_TYPE") == DatabaseMetaData.procedureReturnsResult);
                    functionList.add(func);
                    Log.d("ProSQL", "JdbcDatabase::loadFunctions() Procedure:" + func.getName());
                }
            } catch (AbstractMethodError e) {
                // Hay drivers que no implementan "getProcedures"
                Log.d("ProSQL", "JdbcDatabase::loadFunctions() " + e.getMessage());
            } catch (SQLException e) {
                throw new DatabaseException(e);
            }
            return functionList;
        } catch (SQLException e1) {
            throw new DatabaseException(e1);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ArrayList<Table> loadTableList() throws DatabaseException {
        ArrayList<Table> tableList = new ArrayList<>();
        try {
            checkIfConnectionIsOpen();
            DatabaseMetaData metaData = connection.getMetaData();
            // All-null arguments return every table type the driver reports, views included. The
            // kind of each one is kept from TABLE_TYPE.
            ResultSet rs = metaData.getTables(null, null, null,
                    null);
            if (rs == null) {
                throw new DatabaseException("Can't get table list");
            }

            while (rs.next()) {
                Table table = new Table();
                table.setName(rs.getString("TABLE_NAME"));
                table.setComment(rs.getString("REMARKS"));
                table.setType(rs.getString("TABLE_TYPE"));
                tableList.add(table);
                Log.d("ProSQL", "JdbcDatabase::loadTableList() Table:" + table.getName());
            }
            return tableList;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void openSchema(String name) throws DatabaseException {
        try {
            checkIfConnectionIsOpen();
            // The check runs first, so a dropped connection is reopened before the catalog is
            // switched.
            connection.setCatalog(name);
        } catch (SQLException e) {
            Log.e("ProSQL", "JdbcDatabase::openSchema() Exception", e);
            throw new DatabaseException(e);
        }

    }

    /**
     * @param connection the connection to set
     */
    public final void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Tests the connection, waiting up to three seconds for the driver to validate it.
     */
    protected synchronized void testConnection() throws Exception {
        Log.d("ProSQL", "testing connection");
        try {
            // Closing the shared statement here means every connection check also closes any
            // result set obtained from getStatement or getWriteableStatement.
            if (openStatement != null) {
                openStatement.close();
            }
        } catch (Exception e) {
            Log.e("ProSQL", "JdbcDatabase::getStatement()", e);
        }
        // isValid waits at most 3 seconds. A closed connection reports false, and a null
        // connection throws NullPointerException; checkIfConnectionIsOpen treats both as a failure
        // and reconnects.
        if (!connection.isValid(3)) {
            Log.d("ProSQL", "JdbcDatabase::testConnection() Connection NOT VALID");
            throw new DatabaseException("INVALID CONNECTION");
        }
        Log.d("ProSQL", "JdbcDatabase::testConnection() Connection is OK");
        // The field is cleared only on success. After a failure it still refers to the closed
        // statement until the next request.
        openStatement = null;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void truncateTable(Table table) throws DatabaseException {
        try {
            Statement stmnt = getStatement();
            executeAndLog(stmnt, "TRUNCATE " + escape(table.getName()), true);
            stmnt.close();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ArrayList<ColumnType> getColumnTypes() {
        return null;
    }

    @Override
    public String humanizeException(Context context, Exception exception) {
        // The text is the exception's class name followed by its message; the context is not used.
        return exception.toString();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reloadResultSet(ResultSetdataSource resultSetdataSource) throws DatabaseException {
        checkIfConnectionIsOpen();
        try {
            // The returned statement is not used. The call closes the statement behind the old
            // result set and validates the connection before the query runs again.
            getStatement();
            // For a source built by loadData, the saved query includes its LIMIT and OFFSET, so
            // the same page is reloaded.
            String query = resultSetdataSource.getSqlQuery();

            Statement stmnt = getWriteableStatement();
            ResultSet rs = executeQueryAndLog(stmnt, query, true);
            resultSetdataSource.setResultSet(rs);
        } catch (SQLException e) {
            Log.e("ProSQL", "JdbcDatabase::loadData()", e);
            throw new DatabaseException(e);
        }

    }
}
