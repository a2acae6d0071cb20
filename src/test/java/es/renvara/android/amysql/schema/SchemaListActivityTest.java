/*
 * Tests of the schema list, plus static helpers that other tests can share. setUpApp makes
 * AsyncTasks run inline on the calling thread and recreates the test schema over a separate root
 * JDBC connection. After that, connect walks the user's path: save a connection, tap it in the
 * connection list, confirm the password dialog, and build SchemaListActivity from the intent that
 * was started. Because tasks run inline, their posted UI work only runs when idle drains the main
 * looper, so the helpers call idle after each tap. tearDownApp closes the app's connection and
 * drops every schema and user that the tests create.
 */
package es.renvara.android.amysql.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.entitylist.EntityListActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The schema list as a user reaches it: connection list, connect, schema list; against MariaDB on
 * 127.0.0.1:3306 with the schema aaa6test (the first "test" schema, the one the demo lists).
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaListActivityTest {

    /**
     * Tests derive further names from this one: SCHEMA+"new", `SCHEMA$1` and the user SCHEMA_user,
     * all removed in tearDownApp.
     */
    public static final String SCHEMA = "aaa6test";

    /** Runs SQL as root, outside the app. */
    public static void sql(String... statements) throws Exception {
        // The root account with an empty password and the test schema in the URL; the driver class
        // is loaded by setUpApp before the first call.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
             Statement st = c.createStatement()) {
            // The statements run in order on one Statement, and the first failure throws, so the
            // rest do not run.
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    public static void idle() {
        // Runs everything queued on the main looper, such as dialogs being shown and results that
        // finished tasks post to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tasks run as soon as they start; what they post to the screen runs on idle(). */
    public static void setUpApp() throws Exception {
        // With Runnable::run as executor, a task's background work runs synchronously the moment
        // it is executed, so the tests need no polling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Class.forName("com.mysql.jdbc.Driver");
        // The "new" schema is dropped as well, so a leftover from an earlier create test cannot
        // disturb the lists.
        sql("DROP DATABASE IF EXISTS " + SCHEMA, "DROP DATABASE IF EXISTS " + SCHEMA + "new", "CREATE DATABASE " + SCHEMA);
    }

    public static void tearDownApp() throws Exception {
        // The connection manager is null when a test never connected, so closing is skipped then.
        if (ProSqlActivity.getConnectionManager() != null) {
            ProSqlActivity.getConnectionManager().close();
        }
        // The dollar-sign schema is quoted with backticks here; the user is the one the
        // empty-state test creates.
        sql("DROP DATABASE IF EXISTS " + SCHEMA, "DROP DATABASE IF EXISTS " + SCHEMA + "new",
                "DROP DATABASE IF EXISTS `" + SCHEMA + "$1`", "DROP USER IF EXISTS '" + SCHEMA + "_user'@'%'");
    }

    /** The first column of the first row (null for none) of a query with one parameter. */
    public static String query(String select, String parameter) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
             PreparedStatement st = c.prepareStatement(select)) {
            // Exactly one placeholder is bound, at index 1.
            st.setString(1, parameter);
            ResultSet rs = st.executeQuery();
            // Only the first column of the first row is read; any further rows are ignored.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** From the app's start: saves a connection, picks it, answers the password dialog. */
    public static SchemaListActivity connect(String user) {
        DatabaseConfig conf = new DatabaseConfig();
        conf.setConnectionName("i6 " + user);
        conf.setHost("127.0.0.1");
        conf.setPort(3306);
        conf.setUser(user);
        ConfigurationManager.getInstance().save(conf);
        ConnectionListActivity start = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        ((GridView) start.findViewById(R.id.connectionGrid)).performItemClick(null, 0, 0);
        // Idling lets the password dialog appear before its button is looked up.
        idle();
        // Confirms the password dialog, found by its fragment tag "dialog", without typing a
        // password.
        button(start, "dialog", DialogInterface.BUTTON_POSITIVE);
        // Building from the started intent gives the schema list the same extras that the app
        // would pass it.
        return Robolectric.buildActivity(SchemaListActivity.class, next(start)).setup().get();
    }

    public static void button(FragmentActivity activity, String tag, int which) {
        // A dialog with this tag must be showing, otherwise the lookup yields null and the cast
        // chain throws.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) f.getDialog()).getButton(which).performClick();
        // The click's handlers may post work, so idling makes their effects visible to the caller.
        idle();
    }

    public static Intent next(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call without a new
        // start returns null; the create test relies on this with assertNull.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Long-presses the row and picks the item of its context menu. */
    public static void contextMenu(AdapterView<?> grid, int position, int itemId) {
        // Selecting first scrolls the row into view, because the grid only has child views for
        // visible rows.
        grid.setSelection(position);
        idle();
        // Children are indexed from the first visible row: position 5 with first visible 3 is
        // child 2.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).performLongClick();
        // The long press shows the context menu as an AlertDialog, the most recently shown dialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by id rather than by index, so the menu's order does not matter.
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reaching this line means the menu lacked the item, and the test fails with its id.
        fail("no menu item " + itemId);
    }

    /** The names of the rows that the list shows, comma separated. */
    public static String names(AdapterView<?> grid) {
        // Pending list updates are run first so the names reflect the latest state.
        idle();
        StringBuilder s = new StringBuilder();
        // A grid that is not visible, as in the empty state, yields an empty string; the check is
        // repeated on every pass.
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            // A comma goes only between names, so two rows give "a,b" with no trailing comma.
            s.append(s.length() > 0 ? "," : "").append(((TextView) v.findViewById(R.id.labelName)).getText());
        }
        return s.toString();
    }

    @Before
    public void setUp() throws Exception {
        setUpApp();
    }

    @After
    public void tearDown() throws Exception {
        tearDownApp();
    }

    @Test
    public void listsTheSchemasWithFavouritesRecentAndSearch() throws Exception {
        // Root sees at least SCHEMA, and the first assertion expects it to be the only name
        // listed.
        SchemaListActivity list = connect("root");
        GridView grid = list.findViewById(R.id.connectionGrid);
        assertEquals(SCHEMA, names(grid));
        ActionBar bar = list.getActionBar();
        // Tab 1 starts empty and lists the schema only after its favourite button is tapped.
        bar.getTabAt(1).select();
        assertEquals("", names(grid));
        bar.getTabAt(0).select();
        // After the tab switch the grid's rows are laid out before child 0 is touched.
        idle();
        grid.getChildAt(0).findViewById(R.id.buttonFavorite).performClick();
        bar.getTabAt(1).select();
        assertEquals(SCHEMA, names(grid));
        // Tab 2 stays empty until the schema has been opened.
        bar.getTabAt(2).select();
        assertEquals("", names(grid));
        bar.getTabAt(0).select();
        // Opening the schema starts EntityListActivity with the schema name in the "schema" extra.
        grid.performItemClick(null, 0, 0);
        Intent open = next(list);
        assertEquals(EntityListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SCHEMA, open.getStringExtra("schema"));

        // A fresh activity with no intent must still list the opened schema under tab 2, so that
        // list outlives the activity that opened it.
        list = Robolectric.buildActivity(SchemaListActivity.class).setup().get();
        grid = list.findViewById(R.id.connectionGrid);
        list.getActionBar().getTabAt(2).select();
        assertEquals(SCHEMA, names(grid));
        Menu menu = new RoboMenu(list);
        // The search view exists only once the options menu is created and prepared; RoboMenu lets
        // the test inflate it without an action bar.
        list.onCreateOptionsMenu(menu);
        list.onPrepareOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("zz", false);
        assertEquals("", names(grid));
        // "6TE" matches "aaa6test", so the search matches parts of names without regard to case.
        search.setQuery("6TE", false);
        assertEquals(SCHEMA, names(grid));
    }

    @Test
    public void showsTheEmptyStateWithoutSchemas() throws Exception {
        // A user created with no privileges granted connects to an empty schema list.
        sql("CREATE USER '" + SCHEMA + "_user'@'%'");
        SchemaListActivity list = connect(SCHEMA + "_user");
        assertEquals(View.VISIBLE, list.findViewById(R.id.includeNoData).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.connectionGrid).getVisibility());
    }

    @Test
    public void createsAndOpensASchemaButNotWithoutAName() throws Exception {
        SchemaListActivity list = connect("root");
        shadowOf(list).clickMenuItem(R.id.item_add);
        idle();
        // Pressing OK with the name left blank must not open anything.
        button(list, "popup", DialogInterface.BUTTON_POSITIVE);
        assertNull(next(list));

        shadowOf(list).clickMenuItem(R.id.item_add);
        idle();
        Dialog dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("popup")).getDialog();
        ((EditText) dialog.findViewById(R.id.editSchemaName)).setText(SCHEMA + "new");
        Spinner collation = dialog.findViewById(R.id.spinnerCollation);
        // If the collation is absent, the spinner keeps its default and the last assertion fails.
        for (int i = 0; i < collation.getCount(); i++) {
            if (collation.getItemAtPosition(i).equals("latin1_german1_ci")) {
                collation.setSelection(i);
            }
        }
        button(list, "popup", DialogInterface.BUTTON_POSITIVE);
        assertEquals(EntityListActivity.class.getName(), next(list).getComponent().getClassName());
        // Creating the schema also makes it the active schema of the connection.
        assertEquals(SCHEMA + "new", ProSqlActivity.getConnectionManager().getActiveSchemaName());
        assertEquals("latin1_german1_ci", query("SELECT DEFAULT_COLLATION_NAME FROM information_schema.SCHEMATA"
                + " WHERE SCHEMA_NAME = ?", SCHEMA + "new"));
    }

    @Test
    public void dropsASchemaAfterConfirmation() throws Exception {
        SchemaListActivity list = connect("root");
        GridView grid = list.findViewById(R.id.connectionGrid);
        // Position 0 is expected to be SCHEMA, which the drop then removes.
        contextMenu(grid, 0, R.id.item_drop);
        button(list, "popup", DialogInterface.BUTTON_POSITIVE);
        assertNull(query("SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?", SCHEMA));
        // contains is checked rather than equality, because root's other schemas are still listed.
        assertFalse(names(grid).contains(SCHEMA));
    }

    @Test
    public void dropsASchemaWithADollarSignInItsName() throws Exception {
        // SCHEMA is replaced by the dollar-sign schema, so that schema is the one at position 0.
        sql("DROP DATABASE " + SCHEMA, "CREATE DATABASE `" + SCHEMA + "$1`");
        SchemaListActivity list = connect("root");
        contextMenu(list.findViewById(R.id.connectionGrid), 0, R.id.item_drop);
        button(list, "popup", DialogInterface.BUTTON_POSITIVE);
        assertNull(query("SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?", SCHEMA + "$1"));
    }
}
