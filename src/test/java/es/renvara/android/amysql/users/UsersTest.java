package es.renvara.android.amysql.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ConfirmSqlActivity;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The users screens on MariaDB as root, reached as a user would, with users z11user_* that each test creates and drops.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * Direct JDBC connection, independent of the app, used to prepare the server and to check
     * grant tables after the app acts; opened in setUp and closed last in tearDown.
     */
    private Connection root;
    /**
     * The user list the tests act on; tests that create users directly rebuild it so the new list
     * loads them.
     */
    private UserListActivity users;

    /**
     * Runs the statements in order on one Statement; the first failure throws and skips the rest,
     * which is why every teardown statement uses IF EXISTS.
     */
    private void sql(String... statements) throws Exception {
        try (Statement st = root.createStatement()) {
            for (String s : statements) st.execute(s);
        }
    }

    /** The first column of the first row, or null. */
    private String query(String sql) throws Exception {
        // Gives null both when there is no row and when the first column is SQL NULL.
        try (Statement st = root.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Runs the tasks already queued on the main looper without moving its clock, so clicks and
     * dialogs finish their posted work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for about 30 seconds, then fails with "timed out". Each round sleeps 20 ms of real
     * time so database work on other threads can progress. It then advances the looper clock 20 ms
     * so results those threads posted to the main thread, and any delayed tasks, get to run.
     */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Loading the driver class registers it with DriverManager for the jdbc:mysql URL below.
        Class.forName("com.mysql.jdbc.Driver");
        // Root with the empty password, the same one given to the app's password dialog further
        // down; useSSL=false turns TLS off for this link.
        root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
        // Clears objects left by a run that stopped before tearDown, so the CREATE statements
        // below do not fail on existing names.
        tearDownUsers();
        // z11user_a gets SELECT globally and INSERT only on z11test; tests later expect "SELECT"
        // on the user row and an "INSERT" row for z11test on the schema tab.
        sql("CREATE DATABASE z11test", "CREATE USER z11user_a@localhost",
                "GRANT SELECT ON *.* TO z11user_a@localhost", "GRANT INSERT ON z11test.* TO z11user_a@localhost");
        // connect as root from the connection list, answering the password dialog with the empty password
        DatabaseConfig conf = new DatabaseConfig();
        // Saved under the name z11 with no password, so the list asks for one when it is opened.
        conf.setConnectionName("z11");
        conf.setHost("127.0.0.1");
        conf.setPort(3306);
        conf.setUser("root");
        ConfigurationManager.getInstance().save(conf);
        ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.connectionGrid);
        // Clicks the last grid position, where the newly saved connection is expected to be
        // listed.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        idle();
        // Answers the password dialog with the empty string, matching root's login in the JDBC
        // connection above.
        list.onPasswordDialogOk("", null, null);
        // Waits until the connection list has started its next activity; that intent is not used,
        // because the user list is built directly on the next line.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // Relies on the connection the list just opened, held by
        // ProSqlActivity.getConnectionManager(), which later steps also read and tearDown closes.
        users = Robolectric.buildActivity(UserListActivity.class).setup().get();
        // Seeing z11user_a listed means the list query has finished and its rows are bound.
        waitUntil(() -> userRow("z11user_a@localhost") != null);
    }

    /**
     * Drops every name any test creates, including the '%' host twin and the dollar-sign user; IF
     * EXISTS lets it run whether or not the test created them.
     */
    private void tearDownUsers() throws Exception {
        sql("DROP DATABASE IF EXISTS z11test", "DROP USER IF EXISTS z11user_a@localhost",
                "DROP USER IF EXISTS z11user_new@localhost", "DROP USER IF EXISTS 'z11user_a'@'%'",
                "DROP USER IF EXISTS 'z11user$1'@localhost");
    }

    @After
    public void tearDown() throws Exception {
        // Closes the app's shared connection first, so the next test's setUp opens a new one by
        // logging in again.
        ProSqlActivity.getConnectionManager().close();
        tearDownUsers();
        root.close();
    }

    /** The row of user@host in the list, scrolled into view; null while the list doesn't show it. */
    private View userRow(String user) {
        // The adapter can be null before the list loads; the loop guard then returns null instead
        // of throwing.
        GridView grid = users.findViewById(R.id.gridUserList);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // getName is compared with the user@host form, so callers pass "name@host".
            if (user.equals(((UserPrivilege) grid.getAdapter().getItem(i)).getName())) {
                // Selecting the position scrolls it into view, and idling lets layout run; only
                // then does the row exist as a child view.
                grid.setSelection(i);
                idle();
                // Children are indexed from the first visible position, e.g. item 12 with item 10
                // at the top is child 2.
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /**
     * Assumes the id names a TextView inside parent; a missing id ends in a NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The privileges in the row of user@host, or null while the list doesn't show it. */
    private String privileges(String user) {
        View row = userRow(user);
        return row == null ? null : text(row, R.id.textPrivileges);
    }

    /** Opens the user's context menu with its button and picks the item. */
    private void contextMenu(String user, int itemId) {
        // userRow gives null for a user not listed, so callers must first have waited for the row
        // to appear.
        userRow(user).findViewById(R.id.buttonMore).performClick();
        idle();
        // The More button opens an AlertDialog whose list adapter holds the menu's MenuItems, so
        // items are matched by id rather than by position.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // There is no break, so every item with a matching id is clicked; menu ids are
            // expected to be unique.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) shadowOf(menu).clickOnItem(i);
        }
        idle();
    }

    /** Answers the confirmation dialog with OK; returns its text. */
    private static String confirm() {
        // Reads the message before pressing OK, because clicking the positive button dismisses the
        // dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /**
     * Opens the edit screen the way a tap does and returns its controller, so callers can pause
     * and resume it around child screens.
     */
    private ActivityController<EditUserPrivilegesActivity> openUser(String user) throws Exception {
        GridView grid = users.findViewById(R.id.gridUserList);
        waitUntil(() -> userRow(user) != null);
        View row = userRow(user);
        // The position is taken from the view, because the row may have been scrolled away from
        // its adapter index.
        grid.performItemClick(row, grid.getPositionForView(row), 0);
        // Robolectric does not start the next activity by itself; the recorded intent is used to
        // build it.
        Intent intent = shadowOf(users).getNextStartedActivity();
        ActivityController<EditUserPrivilegesActivity> edit = Robolectric.buildActivity(EditUserPrivilegesActivity.class, intent).setup();
        // The edit screen loads the user's privileges in the background; database privileges being
        // non-null marks the load as done.
        waitUntil(() -> ProSqlActivity.getConnectionManager().getEditPrivilegeEntity().getDatabasePrivileges() != null);
        return edit;
    }

    /**
     * Tabs are chosen by index: the tests use 1 for the global privilege boxes and 2 for the
     * per-schema grid.
     */
    private static void tab(AbstractEditPrivilegesActivity activity, int index) {
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(index));
        idle();
    }

    /** Saves, runs the SQL the confirmation screen shows and hands its result back; returns the SQL. */
    private static String saveAndConfirm(EditUserPrivilegesActivity edit) throws Exception {
        View save = edit.findViewById(R.id.buttonSave);
        assertTrue(save.isEnabled());
        save.performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ConfirmSqlActivity.class.getName(), request.intent.getComponent().getClassName());
        ConfirmSqlActivity confirm = Robolectric.buildActivity(ConfirmSqlActivity.class, request.intent).setup().get();
        String sql = text(confirm.getWindow().getDecorView(), R.id.sqlEdit);
        shadowOf(confirm).clickMenuItem(R.id.item_apply);
        waitUntil(confirm::isFinishing);
        // Robolectric does not route results between activities, so receiveResult delivers the
        // confirm screen's code and intent to the edit screen's result handler.
        shadowOf(edit).receiveResult(request.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(edit.isFinishing());
        return sql;
    }

    @Test
    public void theDrawerLeadsToTheUsersWithTheirHosts() {
        // Item 0 of the navigation drawer must start the user list again.
        ListView drawer = users.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 0, 0);
        assertEquals(UserListActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());

        // The row shows the host in its own field and the global grants from setUp, which here are
        // only SELECT.
        View row = userRow("z11user_a@localhost");
        assertEquals("localhost", text(row, R.id.textLocation));
        assertEquals("SELECT", text(row, R.id.textPrivileges));
    }

    @Test
    public void grantAllThenNoneAfterConfirmation() throws Exception {
        // Grant-all is applied only after OK is pressed in the confirmation dialog, whose text
        // names the user@host.
        contextMenu("z11user_a@localhost", R.id.item_grantAll);
        assertEquals("Grant all privileges to z11user_a@localhost?", confirm());
        waitUntil(() -> "ALL PRIVILEGES, GRANT OPTION".equals(privileges("z11user_a@localhost")));
        // Create_user_priv is not among the privileges the list shows, so a Y here shows that
        // grant-all reached the server's full global set.
        assertEquals("Y", query("SELECT Create_user_priv FROM mysql.user WHERE User = 'z11user_a'"));

        // Grant-none clears the global privileges, GRANT OPTION included, which leaves the
        // privilege text empty.
        contextMenu("z11user_a@localhost", R.id.item_GrantNone);
        confirm();
        waitUntil(() -> "".equals(privileges("z11user_a@localhost")));
        assertEquals("N", query("SELECT Grant_priv FROM mysql.user WHERE User = 'z11user_a'"));
        assertEquals("N", query("SELECT Select_priv FROM mysql.user WHERE User = 'z11user_a'"));
        // the schema privileges stay
        assertEquals("Y", query("SELECT Insert_priv FROM mysql.db WHERE User = 'z11user_a'"));
    }

    @Test
    public void dropUserAfterConfirmation() throws Exception {
        // After OK the row leaves the list, and the account is gone from mysql.user.
        contextMenu("z11user_a@localhost", R.id.item_drop);
        assertEquals("Drop the user z11user_a@localhost?", confirm());
        waitUntil(() -> userRow("z11user_a@localhost") == null);
        assertNull(query("SELECT User FROM mysql.user WHERE User = 'z11user_a'"));
    }

    @Test
    public void dropsAUserWithADollarSignInItsName() throws Exception {
        // The dollar sign must reach the confirmation text and the DROP unchanged, since the name
        // is checked in both.
        sql("CREATE USER 'z11user$1'@localhost");
        // Rebuilt so the list includes the user created directly over JDBC.
        users = Robolectric.buildActivity(UserListActivity.class).setup().get();
        waitUntil(() -> userRow("z11user$1@localhost") != null);
        contextMenu("z11user$1@localhost", R.id.item_drop);
        assertEquals("Drop the user z11user$1@localhost?", confirm());
        waitUntil(() -> userRow("z11user$1@localhost") == null);
        assertNull(query("SELECT User FROM mysql.user WHERE User = 'z11user$1'"));
    }

    @Test
    public void editPasswordAndGlobalPrivileges() throws Exception {
        EditUserPrivilegesActivity edit = openUser("z11user_a@localhost").get();
        assertEquals("z11user_a", text(edit.getWindow().getDecorView(), R.id.editUser));
        EditText password = edit.findViewById(R.id.editPassword);
        // Show switches the field to a visible-password input type, and a second click switches it
        // back to the hidden type.
        password.setText("pw11");
        edit.findViewById(R.id.checkBoxShow).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        edit.findViewById(R.id.checkBoxShow).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        tab(edit, 1);
        CheckBox select = edit.findViewById(R.id.checkBoxSelect);
        // Checked because setUp granted SELECT globally; clicking it removes SELECT, and clicking
        // Insert adds INSERT globally.
        assertTrue(select.isChecked());
        select.performClick();
        edit.findViewById(R.id.checkBoxInsert).performClick();

        String sql = saveAndConfirm(edit);
        // Unchecking a box granted at the server must yield a REVOKE with the backquoted user and
        // host; the SQL itself is the failure message.
        assertTrue(sql, sql.contains("REVOKE SELECT ON *.* FROM `z11user_a`@`localhost`;"));
        assertEquals("N", query("SELECT Select_priv FROM mysql.user WHERE User = 'z11user_a'"));
        assertEquals("Y", query("SELECT Insert_priv FROM mysql.user WHERE User = 'z11user_a'"));
        // The server compares the stored hash with PASSWORD('pw11') and returns 1 when they match,
        // which reads back as the string "1".
        assertEquals("1", query("SELECT authentication_string = PASSWORD('pw11') FROM mysql.user WHERE User = 'z11user_a'"));
    }

    @Test
    public void createUser() throws Exception {
        // The Create button opens the edit screen with no user, and it is built from the recorded
        // intent as in openUser.
        users.findViewById(R.id.buttonCreate).performClick();
        EditUserPrivilegesActivity edit = Robolectric.buildActivity(EditUserPrivilegesActivity.class,
                shadowOf(users).getNextStartedActivity()).setup().get();
        // Waits for the same background load as openUser before the fields are filled.
        waitUntil(() -> ProSqlActivity.getConnectionManager().getEditPrivilegeEntity().getDatabasePrivileges() != null);
        ((EditText) edit.findViewById(R.id.editUser)).setText("z11user_new");
        ((EditText) edit.findViewById(R.id.editHost)).setText("localhost");
        // Generate is pressed instead of typing a password; the checks below only require
        // IDENTIFIED BY in the SQL and a non-empty stored authentication string.
        edit.findViewById(R.id.buttonGenerate).performClick();
        tab(edit, 1);
        // On a new user every box starts clear, so this click grants SELECT globally.
        edit.findViewById(R.id.checkBoxSelect).performClick();

        String sql = saveAndConfirm(edit);
        assertTrue(sql, sql.contains("CREATE USER `z11user_new`@`localhost` IDENTIFIED BY '"));
        assertEquals("Y", query("SELECT Select_priv FROM mysql.user WHERE User = 'z11user_new' AND Host = 'localhost'"));
        assertFalse(query("SELECT authentication_string FROM mysql.user WHERE User = 'z11user_new'").isEmpty());
    }

    @Test
    public void editAndAddSchemaPrivileges() throws Exception {
        ActivityController<EditUserPrivilegesActivity> user = openUser("z11user_a@localhost");
        tab(user.get(), 2);
        GridView grid = user.get().findViewById(R.id.gridDetailPrivileges);
        // The grid has one row per schema grant plus a final row for adding a schema.
        assertEquals(2, grid.getAdapter().getCount()); // z11test and the add section
        View row = grid.getChildAt(0);
        assertEquals("z11test", text(row, R.id.textLocation));
        assertEquals("INSERT", text(row, R.id.textPrivileges));

        // edit the privileges on z11test
        grid.performItemClick(row, 0, 0);
        // The click on the z11test row starts the schema screen, and editSchema adds SELECT there;
        // the grid is fetched again afterwards before its text is read.
        editSchema(user, R.id.checkBoxSelect);
        grid = user.get().findViewById(R.id.gridDetailPrivileges);
        assertEquals("SELECT, INSERT", text(grid.getChildAt(0), R.id.textPrivileges));

        // add the schema the spinner offers
        View add = grid.getChildAt(1);
        // The spinner's choice is read before Add is pressed, so the query below checks the same
        // schema the new row uses.
        String added = ((android.widget.Spinner) add.findViewById(R.id.spinnerDatabase)).getSelectedItem().toString();
        add.findViewById(R.id.buttonAdd).performClick();
        editSchema(user, R.id.checkBoxUpdate);

        String sql = saveAndConfirm(user.get());
        // The expected statement is matched character by character, spacing included.
        assertTrue(sql, sql.contains("GRANT SELECT  ON `z11test`.* TO `z11user_a`@`localhost`;"));
        assertEquals("Y", query("SELECT Select_priv FROM mysql.db WHERE User = 'z11user_a' AND Db = 'z11test'"));
        assertEquals("Y", query("SELECT Update_priv FROM mysql.db WHERE User = 'z11user_a' AND Db = '" + added + "'"));
    }

    @Test
    public void removeSchemaPrivileges() throws Exception {
        EditUserPrivilegesActivity edit = openUser("z11user_a@localhost").get();
        tab(edit, 2);
        GridView grid = edit.findViewById(R.id.gridDetailPrivileges);
        grid.getChildAt(0).findViewById(R.id.buttonMore).performClick();
        idle();

        String sql = saveAndConfirm(edit);
        assertTrue(sql, sql.contains("REVOKE ALL PRIVILEGES ON`z11test`.* FROM `z11user_a`@`localhost`;"));
        // No mysql.db row is left for the user, so every schema grant is gone.
        assertNull(query("SELECT Db FROM mysql.db WHERE User = 'z11user_a'"));
    }

    /** Goes from the user to the schema privileges the click opened, checks one box and comes back. */
    private void editSchema(ActivityController<EditUserPrivilegesActivity> user, int checkBox) {
        // The intent comes from the last click on the user screen, either a grid row or the Add
        // button.
        Intent intent = shadowOf(user.get()).getNextStartedActivity();
        // The user screen is paused and resumed around the child screen, as it would be when the
        // child covers it.
        user.pause();
        ActivityController<EditSchemaPrivilegesActivity> schema = Robolectric.buildActivity(EditSchemaPrivilegesActivity.class, intent).setup();
        // FILE is a global-only privilege, so the schema screen must hide its box.
        assertEquals(View.GONE, schema.get().findViewById(R.id.checkBoxFile).getVisibility());
        schema.get().findViewById(checkBox).performClick();
        // Back is how the schema screen hands its changes over; the controller then runs the rest
        // of its life cycle.
        schema.get().onBackPressed();
        schema.pause().stop().destroy();
        // After resuming and idling, the user screen must show the changed schema grants.
        user.resume();
        idle();
    }

    @Test
    public void theSchemaPrivilegesAreThoseOfTheUserAtItsHost() throws Exception {
        // the same name at another host, with a privilege on the same schema
        sql("CREATE USER 'z11user_a'@'%'", "GRANT DELETE ON z11test.* TO 'z11user_a'@'%'");
        users = Robolectric.buildActivity(UserListActivity.class).setup().get();
        EditUserPrivilegesActivity edit = openUser("z11user_a@localhost").get();
        tab(edit, 2);
        GridView grid = edit.findViewById(R.id.gridDetailPrivileges);
        // The localhost account keeps its single z11test row with only INSERT, so grants of the
        // '%' account are not merged in.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("INSERT", text(grid.getChildAt(0), R.id.textPrivileges));
    }
}
