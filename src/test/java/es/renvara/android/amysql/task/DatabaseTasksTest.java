/*
 * Runs the app's database tasks one at a time against a live MariaDB server under Robolectric, the
 * way a screen would, and checks both what each task reports to its observer and what it leaves in
 * the database. setUp builds a schema with a parent and an item table, a foreign key, a unique
 * key, a view, a procedure, a function and an event, then connects a ConnectionManager through
 * ConnectToDatabaseTask. Most tests next open the schema, so that entity() can find objects in the
 * manager's lists. A separate JDBC connection creates the fixture and reads results directly.
 * tearDown closes the manager and drops every schema and user a test may create.
 */
package es.renvara.android.amysql.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.db.exception.CantConnectException;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ColumnFilter;
import es.renvara.android.amysql.db.model.DatabaseIndex;
import es.renvara.android.amysql.db.model.DatabaseRelation;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.ResultInfo;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.db.model.privileges.DatabasePrivilege;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;
import es.renvara.android.amysql.history.SqlHistoryEntry;
import es.renvara.android.amysql.history.SqlHistoryLogger;
import es.renvara.android.amysql.view.DisplayInfo;
import es.renvara.android.tilib.util.ObservedAsyncTask;
import es.renvara.android.tilib.util.TaskObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of the database layer, each through the tasks the screens run, against MariaDB on
 * 127.0.0.1:3306 in the schema i3test that each test creates and drops.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTasksTest {

    /**
     * Dropped and recreated around each test.
     */
    private static final String SCHEMA = "i3test";
    /**
     * Created only by the privileges test; tearDown drops it at localhost whether or not it
     * exists.
     */
    private static final String USER = "i3test_user";

    private Context context;
    private Connection setup;
    private ConnectionManager cm;

    /** Records what a task tells its observers. */
    static class Observer implements TaskObserver {
        boolean started;
        Object result;
        Exception error;

        public void onTaskStarted(int taskId, int taskParam) { started = true; }
        public void onProgress(int taskId, int taskParam, int value) { }
        public void onTaskFinished(int taskId, int taskParam, Object data) { result = data; }
        public void onTaskThrowError(int taskId, int taskParam, Exception e) { error = e; }
        public void onCanceled(int taskId) { }
    }

    /** Runs the task as a screen does and waits until its observers heard the end. */
    private static Observer run(ObservedAsyncTask task) throws Exception {
        // The observer is registered before execute, so the start notice is not missed. get blocks
        // for up to 60 seconds on the background work and throws a TimeoutException past that. The
        // idle then lets callbacks posted to the main thread reach the observer before started is
        // asserted.
        Observer observer = new Observer();
        task.registerTaskObserver(observer);
        task.execute();
        task.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(observer.started);
        return observer;
    }

    /**
     * On failure, the message is the reported error's text; String.valueOf keeps that message
     * non-null when there is no error.
     */
    private static Observer runOk(ObservedAsyncTask task) throws Exception {
        Observer observer = run(task);
        assertNull(String.valueOf(observer.error), observer.error);
        return observer;
    }

    /**
     * Port and password are parameters so tests can build managers that fail to log in or to
     * connect.
     */
    private static ConnectionManager manager(Context context, int port, String password) {
        DatabaseConfig config = new DatabaseConfig();
        config.setHost("127.0.0.1");
        config.setPort(port);
        config.setUser("root");
        config.setPassword(password);
        return new ConnectionManager(config, context);
    }

    private void sql(String... statements) throws Exception {
        try (Statement st = setup.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Class.forName("com.mysql.jdbc.Driver");
        setup = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
        // The schema collation is later read back as the default. The three items get ids 1 to 3:
        // apple 3 and avocado 5 under parent 1, banana 7 with no parent. The procedure inserts a
        // name only, and the event deletes rows whose qty is NULL.
        sql("DROP DATABASE IF EXISTS " + SCHEMA, "CREATE DATABASE " + SCHEMA + " COLLATE utf8mb4_general_ci",
                "USE " + SCHEMA,
                "CREATE TABLE parent (id INT PRIMARY KEY, title VARCHAR(20))",
                "CREATE TABLE item (id INT PRIMARY KEY AUTO_INCREMENT, name VARCHAR(20) NOT NULL, qty INT,"
                        + " parent_id INT, UNIQUE KEY uq_name_qty (name, qty), CONSTRAINT fk_parent"
                        + " FOREIGN KEY (parent_id) REFERENCES parent (id) ON DELETE CASCADE) ENGINE=InnoDB",
                "INSERT INTO parent VALUES (1, 'p')",
                "INSERT INTO item (name, qty, parent_id) VALUES ('apple', 3, 1), ('avocado', 5, 1), ('banana', 7, NULL)",
                "CREATE VIEW item_view AS SELECT name FROM item",
                "CREATE PROCEDURE add_item(IN n VARCHAR(20)) INSERT INTO item (name) VALUES (n)",
                "CREATE FUNCTION twice(x INT) RETURNS INT DETERMINISTIC RETURN x * 2",
                "CREATE EVENT cleanup ON SCHEDULE EVERY 1 DAY DO DELETE FROM item WHERE qty IS NULL");
        cm = manager(context, 3306, "");
        // Connecting happens in setUp, so a failed login fails every test here.
        runOk(new ConnectToDatabaseTask(cm, null));
    }

    @After
    public void tearDown() throws Exception {
        cm.close();
        // i3new_test is created by one test; dropping it here also covers a run that stops before
        // that test's own drop.
        sql("DROP DATABASE IF EXISTS " + SCHEMA, "DROP DATABASE IF EXISTS i3new_test",
                "DROP USER IF EXISTS '" + USER + "'@'localhost'");
        setup.close();
    }

    private void openSchema() throws Exception {
        runOk(new OpenSchemaTask(cm, SCHEMA));
    }

    /**
     * Looks in the table list first and then the function list; returns null if neither holds the
     * name.
     */
    private Entity entity(String name) throws Exception {
        for (Entity e : cm.getTableList()) {
            if (e.getName().equals(name)) return e;
        }
        for (Entity e : cm.getFunctionList()) {
            if (e.getName().equals(name)) return e;
        }
        return null;
    }

    @Test
    public void connectsAndReportsAWrongPasswordOrAClosedPort() throws Exception {
        // After connecting, the schema list holds exactly one entry, and its name contains "test".
        assertEquals(1, cm.getSchemaList().size());
        assertTrue(cm.getSchemaList().get(0).getName().contains("test"));

        ConnectionManager wrongPassword = manager(context, 3306, "wrong");
        // The wrong password comes back as a DatabaseException, which the active database turns
        // into the access-denied message.
        Exception e = run(new ConnectToDatabaseTask(wrongPassword, null)).error;
        assertTrue(e instanceof DatabaseException);
        assertEquals(context.getString(R.string.error_access_denied),
                wrongPassword.getActiveDatabase().humanizeException(context, e));

        // Nothing answers on port 1, so TestConnectionTask reports a CantConnectException with the
        // cannot-connect message.
        ConnectionManager closedPort = manager(context, 1, "");
        e = run(new TestConnectionTask(closedPort)).error;
        assertTrue(e instanceof CantConnectException);
        assertEquals(context.getString(R.string.error_cant_connect),
                closedPort.getActiveDatabase().humanizeException(context, e));
    }

    @Test
    public void createsASchemaWithACollationAndDropsIt() throws Exception {
        runOk(new LoadCollationListTask(cm));
        assertTrue(cm.getCollationList().contains("utf8mb4_bin"));

        // the demo lists the first schema whose name holds "test": i3new_test comes before i3test
        runOk(new CreateAndOpenSchemaTask(cm, "i3new_test", "utf8mb4_bin"));
        // Creating the schema also opens it, so the default collation becomes the one just given.
        assertEquals("utf8mb4_bin", cm.getDefaultCollation());
        // Clears the cached list so that LoadSchemaListTask reads the server again and sees the
        // new schema.
        cm.getActiveCache().clearSchemaList();
        runOk(new LoadSchemaListTask(cm));
        Schema created = cm.getSchemaList().get(0);
        assertEquals("i3new_test", created.getName());

        runOk(new DropSchemaTask(cm, created));
        // After the drop, i3test is the first listed entry again.
        assertEquals(SCHEMA, cm.getSchemaList().get(0).getName());
    }

    @Test
    public void opensASchemaAndListsWhatItHolds() throws Exception {
        openSchema();
        Table item = (Table) entity("item");
        // The identifier is the table type and the name, joined by '#'.
        assertEquals("BASE TABLE#item", item.getIdentifier());
        assertEquals("InnoDB", item.getEngine());
        assertTrue(item.isTableOrView());
        assertFalse(entity("item_view").isTableOrView());
        // The procedure is also a Function entity; isFunction separates it from the real function
        // twice.
        assertFalse(((Function) entity("add_item")).isFunction());
        assertTrue(((Function) entity("twice")).isFunction());
        assertEquals("cleanup", cm.loadEventList().get(0).getName());
        assertEquals("utf8mb4_general_ci", cm.getDefaultCollation());
    }

    @Test
    public void loadsColumnsKeysAndIndexesOfATable() throws Exception {
        openSchema();
        // The task's result is the Table with its structure loaded.
        Table table = (Table) runOk(new LoadTableStructureTask(cm, entity("item"))).result;
        assertEquals(4, table.getColumnList().size());
        assertTrue(table.getColumnInfo(0).isPrimaryKey());
        assertFalse(table.getColumnInfo(1).isPrimaryKey());

        DatabaseRelation fk = table.getRelationList().get(0);
        assertEquals("parent_id", fk.getFkColumnName());
        assertEquals("parent.id", fk.getPkTableName() + "." + fk.getPkColumnName());
        // The numeric delete rule is mapped back to its name.
        assertEquals("CASCADE", DatabaseRelation.getCascadeRuleName(fk.getDeleteRule()));

        List<String> indexes = new ArrayList<>();
        for (DatabaseIndex index : table.getIndexList()) {
            indexes.add(index.getTypeName() + " " + index.getName() + " " + index.getColumnNameList());
        }
        // Each index is rendered as "type name [columns]", so one contains check covers all three
        // parts.
        assertTrue(indexes.toString(), indexes.contains("primary PRIMARY [id]"));
        assertTrue(indexes.toString(), indexes.contains("unique uq_name_qty [name, qty]"));
    }

    @Test
    public void altersTheKeysChangedOnAnEditedCopyOfATable() throws Exception {
        openSchema();
        Table table = (Table) runOk(new LoadTableStructureTask(cm, entity("item"))).result;
        // createModifySql compares the original with this edited copy. The assertion after the run
        // shows the original's column 1 is unchanged by the edit.
        Table edited = new Table(table);
        // Making name, column 1, a key column and marking the unique key for deletion should give
        // a primary key on [id, name], with the unique index gone and two indexes left.
        edited.setPrimaryKey(edited.getColumnInfo(1));
        for (DatabaseIndex index : edited.getIndexList()) {
            if (index.getName().equals("uq_name_qty")) index.setMarkedForDelete(true);
        }
        runOk(new ExecuteScriptTask(cm, cm.getActiveDatabase().createModifySql(table, edited)));
        assertFalse(table.getColumnInfo(1).isPrimaryKey());

        // Cache and schema information are reloaded so the structure below comes from the server,
        // not from the edited objects.
        cm.getActiveCache().clear();
        runOk(new LoadSchemaInformation(cm));
        table = (Table) runOk(new LoadTableStructureTask(cm, entity("item"))).result;
        assertTrue(table.getColumnInfo(1).isPrimaryKey());
        assertEquals(2, table.getIndexList().size());
        assertEquals("[id, name]", table.getIndexList().get(0).getColumnNameList().toString());
    }

    @Test
    public void pagesSortsFiltersAndChangesRows() throws Exception {
        openSchema();
        Table item = (Table) entity("item");
        // Built with 1, the page holds 1 row of the 2 that match. LIKE 'a%' keeps apple and
        // avocado, and sorting qty descending puts avocado (5) before apple (3), so column 1 of
        // row 0 is avocado.
        DisplayInfo info = new DisplayInfo(1);
        info.setSortColumnName("qty");
        info.setSortAsc(false);
        info.addFilter(new ColumnFilter(1, "name", "LIKE", "a%"));
        ResultSetdataSource page = (ResultSetdataSource) runOk(new LoadDataPageTask(cm, item, info)).result;
        assertEquals(2, page.getTotalRows());
        assertEquals(1, page.getRows());
        assertEquals("avocado", page.getData(0, 1));

        info = new DisplayInfo();
        ResultSetdataSource data = (ResultSetdataSource) runOk(new LoadDataPageTask(cm, item, info)).result;
        // Row 2 is banana, whose parent_id (column 3) is NULL and shows as the text NULL.
        assertEquals("NULL", data.getData(2, 3));
        assertEquals(2, data.getEditType(2));

        // insert, as the row editor does with a new row
        SparseArray<Object> input = new SparseArray<>();
        SparseArray<CheckBox> nulls = new SparseArray<>();
        String[] values = { "", "cherry", "9", "" };
        for (int i = 0; i < values.length; i++) {
            input.append(i, values[i]);
            nulls.append(i, new CheckBox(context));
        }
        // A checked box writes NULL to parent_id, whatever the input holds.
        nulls.get(3).setChecked(true);
        runOk(new SaveResultSetTask(cm, data, input, nulls, true));
        // update the second row
        data.getResultSet().absolute(2);
        input.put(2, "50");
        runOk(new SaveResultSetTask(cm, data, input, nulls, false));
        // delete the first row
        runOk(new DeleteRowTask(cm, data.getResultSet(), 0));
        data.update();
        assertEquals(3, data.getRows());
        try (ResultSet rs = setup.createStatement().executeQuery(
                "SELECT GROUP_CONCAT(name, qty ORDER BY id) FROM item")) {
            rs.next();
            assertEquals("cherry50,banana7,cherry9", rs.getString(1));
        }

        // The truncate is run directly on the active database, not as a task; the next page load
        // then finds no rows.
        cm.getActiveDatabase().truncateTable(item);
        assertEquals(0, ((ResultSetdataSource) runOk(new LoadDataPageTask(cm, item, info)).result).getRows());
        runOk(new DropEntityTask(cm, item));
        runOk(new DropEntityTask(cm, entity("twice")));
        assertNull(entity("item"));
        assertNull(entity("twice"));
        // Dropping the function twice must leave the procedure add_item listed.
        assertNotNull(entity("add_item"));
    }

    @Test
    public void showsTheCreateTextOfAViewAProcedureAndAFunction() throws Exception {
        openSchema();
        assertTrue(((String) runOk(new ShowCreateStatement(cm, entity("item_view"))).result).contains("VIEW `item_view`"));
        assertTrue(((String) runOk(new ShowCreateStatement(cm, entity("add_item"))).result).contains("PROCEDURE `add_item`"));
        assertTrue(((String) runOk(new ShowCreateStatement(cm, entity("twice"))).result).contains("FUNCTION `twice`"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void runsAScriptStatementByStatement() throws Exception {
        openSchema();
        // The script holds a comment line, an UPDATE that matches apple and avocado (2 rows), a
        // misspelled statement and a SELECT. Execution goes on past the error, giving three
        // results. The second result carries the same exception the observer received. After the
        // update, apple's qty is 4.
        String script = "-- raise the stock\nUPDATE item SET qty = qty + 1 WHERE name LIKE 'a%';\n"
                + "SELEC nothing;\nSELECT name, qty FROM item ORDER BY id";
        ExecuteScriptTask task = new ExecuteScriptTask(cm, script);
        Observer observer = run(task);
        assertTrue(observer.error instanceof DatabaseException);
        // The result list is still returned even though an error reached the observer.
        ArrayList<ResultInfo> results = (ArrayList<ResultInfo>) task.get();
        assertEquals(3, results.size());
        assertEquals(2, results.get(0).getRowsUpdated());
        assertNotNull(results.get(1).getErrorMessage());
        assertEquals(observer.error, results.get(1).getException());
        ResultSetdataSource rows = new ResultSetdataSource(results.get(2).getResultSet());
        assertEquals(3, rows.getRows());
        assertEquals(4, rows.getData(0, 1));

        List<String> history = new ArrayList<>();
        for (SqlHistoryEntry entry : SqlHistoryLogger.getInstance().getSqlHistory()) {
            if (!entry.isSystemQuery()) history.add(entry.getCommand().trim());
        }
        // Three commands are logged; the leading comment is not part of the logged UPDATE, and
        // each statement keeps its text as written, including the semicolon.
        assertEquals(3, history.size());
        assertTrue(history.get(0).startsWith("UPDATE item"));
        assertEquals("SELEC nothing;", history.get(1));
        assertEquals("SELECT name, qty FROM item ORDER BY id", history.get(2));
    }

    @Test
    public void runsAQueryOnce() throws Exception {
        // @runs counts executions on the session, so a value of 1 shows the query ran only once.
        RunQueryTask task = new RunQueryTask(cm, "SELECT @runs := IFNULL(@runs, 0) + 1");
        runOk(task);
        assertEquals(1, ((Number) task.getResult().getData(0, 0)).intValue());
        // No schema was opened in this test, so the table is named with its schema. The fixture
        // connection already issued USE and can query item directly; apple's qty goes from 3 to 4.
        runOk(new RunQueryTask(cm, "UPDATE " + SCHEMA + ".item SET qty = qty + 1 WHERE name = 'apple'"));
        try (ResultSet rs = setup.createStatement().executeQuery("SELECT qty FROM item WHERE name = 'apple'")) {
            rs.next();
            assertEquals(4, rs.getInt(1));
        }
    }

    @Test
    public void reportsAFileThatCouldNotBeSavedOrLoaded() throws Exception {
        // The parent folders do not exist, so both saving and loading report a
        // FileNotFoundException.
        File noFolder = new File(context.getFilesDir(), "missing/folder/script.sql");
        assertTrue(run(new SaveToFileTask(noFolder, "SELECT 1;")).error instanceof FileNotFoundException);
        assertTrue(run(new LoadToTextViewTask(noFolder)).error instanceof FileNotFoundException);
    }

    @Test
    public void loadsAndChangesUsersAndTheirPrivileges() throws Exception {
        // a new user with a global and a schema privilege
        UserPrivilege user = new UserPrivilege();
        user.setUser(USER);
        user.setHost("localhost");
        user.setPassword("secret");
        user.getNewGrants().setSelectPriv(true);
        DatabasePrivilege onSchema = new DatabasePrivilege(SCHEMA);
        onSchema.getNewGrants().setInsertPriv(true);
        ArrayList<PrivilegeEntity> schemas = new ArrayList<>();
        schemas.add(onSchema);
        user.setDatabasePrivileges(schemas);
        runOk(new ExecuteScriptTask(cm, cm.getActiveDatabase().createChangePrivilegeSql(context, user)));

        user = loadUser();
        assertEquals("SELECT", user.getActualGrants().getSelectedPrivilegesAsString());
        DatabasePrivilege loaded = (DatabasePrivilege) loadSchemaPrivileges().get(0);
        assertEquals(SCHEMA, loaded.getDatabase());
        assertEquals("INSERT", loaded.getActualGrants().getSelectedPrivilegesAsString());

        // take SELECT away, give UPDATE and the grant option, drop the schema privileges
        user.getNewGrants().setSelectPriv(false);
        user.getNewGrants().setUpdatePriv(true);
        user.getNewGrants().setGrantPriv(true);
        user.setDatabasePrivileges(loadSchemaPrivileges());
        // Only one schema privilege exists, so marking the first one drops them all.
        user.getDatabasePrivileges().get(0).setMarkForDelete(true);
        runOk(new ExecuteScriptTask(cm, cm.getActiveDatabase().createChangePrivilegeSql(context, user)));
        user = loadUser();
        assertEquals("UPDATE, GRANT OPTION", user.getActualGrants().getSelectedPrivilegesAsString());
        assertEquals(0, loadSchemaPrivileges().size());

        runOk(new DropPrivilegeTask(cm, user));
        assertNull(loadUser());
    }

    private UserPrivilege loadUser() throws Exception {
        // Reads the "user" privilege table with no condition and returns the entry for USER, or
        // null once it has been dropped.
        Observer observer = runOk(new LoadPrivilegesTask(cm, "user", UserPrivilege.class, null));
        for (Object o : (ArrayList<?>) observer.result) {
            UserPrivilege user = (UserPrivilege) o;
            if (USER.equals(user.getUser())) return user;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<PrivilegeEntity> loadSchemaPrivileges() throws Exception {
        return (ArrayList<PrivilegeEntity>) runOk(
                new LoadPrivilegesTask(cm, "db", DatabasePrivilege.class, "User = '" + USER + "'")).result;
    }
}
