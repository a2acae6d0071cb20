/*
 * Exercises PostgreSQL, Oracle and SQL Server connections through the same screens a user goes
 * through. A connection is saved through ConfigurationManager and tested from its edit form; it is
 * then picked in the connection list, its schema opened from the schema list, and a table clicked
 * in the entity list. setUp makes AsyncTasks run inline and recreates a two-row PostgreSQL table,
 * and tearDown closes the shared connection manager and drops that table. The helpers chain
 * together: open() yields the entity list that click() works on, the intent click() returns builds
 * the browse screen, and editor() feeds SqlEditorActivityTest.run.
 */
package es.renvara.android.amysql.db;

import static es.renvara.android.amysql.schema.SchemaListActivityTest.idle;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.names;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.connection.EditConnectionActivity;
import es.renvara.android.amysql.db.DatabaseConfig.DatabaseType;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.entitylist.EntityListActivity;
import es.renvara.android.amysql.schema.SchemaListActivity;
import es.renvara.android.amysql.sqleditor.ShowResultActivity;
import es.renvara.android.amysql.sqleditor.SqlEditorActivity;
import es.renvara.android.amysql.sqleditor.SqlEditorActivityTest;
import es.renvara.android.amysql.tableview.BrowseDataActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * PostgreSQL on 127.0.0.1:5432 (trust), and Oracle and SQL Server on their stand-in
 * (standin.DatabaseServerStandIn), each reached from the connection list as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherDatabasesTest {

    /**
     * Created in setUp and dropped in tearDown, so each PostgreSQL test starts from the rows 1
     * 'apple' and 2 'pear'.
     */
    private static final String TABLE = "z13test_items";
    private static final String PG = "jdbc:postgresql://127.0.0.1:5432/test";

    /**
     * Opens its own JDBC connection, runs the statements in order on one Statement and closes
     * both, so setup and checks don't go through the code under test.
     */
    private static void sql(String url, String user, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection(url, user, "secret"); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Background work of every AsyncTask now runs synchronously on the calling thread; idle()
        // then delivers the results posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sql(PG, "postgres", "DROP TABLE IF EXISTS " + TABLE,
                "CREATE TABLE " + TABLE + " (id INT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO " + TABLE + " VALUES (1, 'apple'), (2, 'pear')");
    }

    @After
    public void tearDown() throws Exception {
        // The connection manager is static and exists only once a test has connected; the spinner
        // test never connects, hence the null check.
        if (ProSqlActivity.getConnectionManager() != null) {
            ProSqlActivity.getConnectionManager().close();
        }
        sql(PG, "postgres", "DROP TABLE IF EXISTS " + TABLE);
    }

    private static void save(DatabaseType type, String user) {
        DatabaseConfig conf = new DatabaseConfig();
        // The name combines the type and the user, so the two PostgreSQL entries stay distinct;
        // the tests address entries by the order they were saved, starting at 0.
        conf.setConnectionName("z13 " + type + " " + user);
        conf.setDatabaseType(type);
        conf.setHost("127.0.0.1");
        // The default port of each type is also what the Oracle and SQL Server test builds its
        // expected schema name from.
        conf.setPort(type.getDefaultPort());
        conf.setUser(user);
        conf.setPassword("secret");
        ConfigurationManager.getInstance().save(conf);
    }

    /** Tests the saved connection from its form and returns what the dialog says. */
    private static String test(int index) {
        // The edit screen loads the saved connection picked by the "index" extra.
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class,
                new Intent().putExtra("index", index)).setup().get();
        shadowOf(edit).clickMenuItem(R.id.item_test);
        // idle() lets the connection attempt finish and its dialog appear before the message is
        // read.
        idle();
        return message(edit);
    }

    private static String message(FragmentActivity activity) {
        // The result dialog is found by its "dialog" tag; if none was shown this throws a
        // NullPointerException and the test fails.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks the saved connection and opens the schema of that name, as the schema list does. */
    private static EntityListActivity open(int index, String schema) {
        ConnectionListActivity start = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        ((GridView) start.findViewById(R.id.connectionGrid)).performItemClick(null, index, 0);
        // After the click and idle(), next(start) is the intent the connection list started for
        // the schema list.
        idle();
        SchemaListActivity schemas = Robolectric.buildActivity(SchemaListActivity.class, next(start)).setup().get();
        GridView grid = schemas.findViewById(R.id.connectionGrid);
        // names() joins the grid's names with commas, so the index in that list is the grid
        // position to click; the assertion message prints the list when the schema is missing.
        int position = java.util.Arrays.asList(names(grid).split(",")).indexOf(schema);
        assertTrue(names(grid), position >= 0);
        grid.performItemClick(null, position, 0);
        EntityListActivity entities = Robolectric.buildActivity(EntityListActivity.class, next(schemas)).setup().get();
        idle();
        return entities;
    }

    /** Clicks the table in the entity list and returns the screen that click leads to. */
    private static Intent click(EntityListActivity entities, String table) {
        GridView grid = entities.findViewById(R.id.entityListView);
        // Names are compared with equals, so case matters; the first match is clicked and the
        // intent it started is returned.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (table.equals(((Entity) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, 0);
                return next(entities);
            }
        }
        // Reaching here means no entry had that name, and the error names the table.
        throw new AssertionError(table + " not listed");
    }

    private static SqlEditorActivity editor(String sql) {
        return SqlEditorActivityTest.editor(new Intent().putExtra(SqlEditorActivity.EXTRA_SQL, sql));
    }

    @Test
    public void theTypeSpinnerOffersEachTypeAtItsOrdinalWithItsDefaultPortAsHint() {
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class).setup().get();
        Spinner types = edit.findViewById(R.id.spinnerDbmSelect);
        SpinnerAdapter adapter = types.getAdapter();
        // Each DatabaseType value must sit at its own ordinal, so a spinner position and an enum
        // ordinal can be used interchangeably.
        for (DatabaseType type : DatabaseType.values()) {
            assertEquals(type, adapter.getItem(type.ordinal()));
        }
        // SQLite is listed but disabled, while PostgreSQL can be picked.
        assertFalse(((android.widget.ListAdapter) adapter).isEnabled(DatabaseType.SQLite.ordinal()));
        assertTrue(((android.widget.ListAdapter) adapter).isEnabled(DatabaseType.PostgreSQL.ordinal()));
        types.setSelection(DatabaseType.PostgreSQL.ordinal());
        idle();
        // Picking PostgreSQL changes the port field's hint to that type's default port, 5432.
        assertEquals("5432", ((EditText) edit.findViewById(R.id.editPort)).getHint().toString());
    }

    @Test
    public void postgresqlTestsConnectsOpensADatabaseBrowsesAndRunsSql() throws Exception {
        // Connection 0 uses a role the server doesn't know and connection 1 uses postgres, so one
        // test must fail and the other succeed.
        save(DatabaseType.PostgreSQL, "z13nobody");
        save(DatabaseType.PostgreSQL, "postgres");
        // The failing test must show the server's own error text about the missing role, not just
        // a generic failure.
        assertTrue(test(0), test(0).contains("role \"z13nobody\" does not exist"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.test_ok), test(1));

        Intent browse = click(open(1, "test"), TABLE);
        assertEquals(BrowseDataActivity.class.getName(), browse.getComponent().getClassName());
        BrowseDataActivity rows = Robolectric.buildActivity(BrowseDataActivity.class, browse).setup().get();
        idle();
        ListView list = rows.findViewById(R.id.listViewScroll);
        assertEquals(2, list.getAdapter().getCount());
        // getView(1) builds the second row, 'pear'; in the row layout the name value is the child
        // at index 2.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals("pear", ((TextView) row.getChildAt(2)).getText().toString());

        // Two statements in one run: the UPDATE must take effect on the server, because a separate
        // JDBC connection reads it back below, and the SELECT makes the editor open
        // ShowResultActivity.
        Intent results = SqlEditorActivityTest.run(editor("UPDATE " + TABLE + " SET name = 'plum' WHERE id = 2;\n"
                + "SELECT name FROM " + TABLE + ";"));
        assertEquals(ShowResultActivity.class.getName(), results.getComponent().getClassName());
        try (Connection c = DriverManager.getConnection(PG, "postgres", "");
             ResultSet rs = c.createStatement().executeQuery("SELECT name FROM " + TABLE + " WHERE id = 2")) {
            rs.next();
            assertEquals("plum", rs.getString(1));
        }
    }

    @Test
    public void oracleAndSqlServerRunOnTheirStandIns() throws Exception {
        // Class.forName initialises standin.DatabaseServerStandIn, running its static initialiser
        // before any of the URLs below are used.
        Class.forName("standin.DatabaseServerStandIn");
        DatabaseType[] types = { DatabaseType.Oracle, DatabaseType.SQLServer };
        for (int i = 0; i < types.length; i++) {
            save(types[i], "scott");
            // The URL comes from the saved config, so the table is created on the server the app
            // will reach; get(i) matches the save order because this test saves nothing else.
            String url = ConfigurationManager.getInstance().getConnectionList().get(i).getConnectionString();
            sql(url, "scott", "CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(20))",
                    "INSERT INTO items VALUES (1, 'apple')");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.test_ok), test(i));

            // The expected schema name is "TEST_", then the host with underscores instead of dots,
            // then the default port of the type.
            String server = "TEST_127_0_0_1_" + types[i].getDefaultPort();
            EntityListActivity entities = open(i, server);
            // browsing pages with LIMIT, which neither server knows: the server's error is shown
            BrowseDataActivity rows = Robolectric.buildActivity(BrowseDataActivity.class, click(entities, "ITEMS"))
                    .setup().get();
            idle();
            // Browsing the table must fail, and the dialog must carry the server's error text
            // containing "Syntax error".
            assertTrue(message(rows), message(rows).contains("Syntax error"));

            // A plain SELECT run in the editor opens BrowseDataActivity instead, with 'apple' at
            // row 0, column 0 of the shared data source.
            Intent browse = SqlEditorActivityTest.run(editor("SELECT name FROM items"));
            assertEquals(BrowseDataActivity.class.getName(), browse.getComponent().getClassName());
            assertEquals("apple", ProSqlActivity.getConnectionManager().getDataSource().getData(0, 0));
            // items is dropped on each server, so the next iteration or a later run starts from an
            // empty server.
            sql(url, "scott", "DROP TABLE items");
        }
    }
}
