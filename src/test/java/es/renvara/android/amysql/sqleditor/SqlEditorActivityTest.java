/*
 * Tests of the SQL editor against a live server, and the helpers that HistoryActivityTest reuses.
 * connect rebuilds z9test with an item table of two rows and saves a connection whose default
 * database is that schema. It then taps the connection, confirms the password dialog and waits
 * until the next screen is started. Unlike the schema list tests, the work here runs off the main
 * thread, so waitFor polls: it idles the main looper, checks a condition, and sleeps, up to a
 * deadline. Tests cover syntax colouring, the keyword bar and table chooser, running a single
 * SELECT or a script, server errors, and saving, loading and sharing a script.
 */
package es.renvara.android.amysql.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.tableview.BrowseDataActivity;
import es.renvara.android.amysql.util.FileDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The SQL editor's jobs against MariaDB on 127.0.0.1:3306, in the schema z9test that each test
 * creates, opens by name through a saved connection, and drops.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlEditorActivityTest {

    /**
     * The name differs from the schema list test's schema, so the two test classes never drop each
     * other's data.
     */
    public static final String SCHEMA = "z9test";

    /**
     * Each test gets a new directory, removed afterwards; the save test keeps its scripts there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static void sql(String... statements) throws Exception {
        // The driver class is loaded here on every call, because this class never runs the schema
        // test's setUpApp.
        Class.forName("com.mysql.jdbc.Driver");
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
             Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Background work gets 30 seconds before the test gives up.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked after each idle, and the 20 ms sleep gives background threads
        // time to post their results.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // On timeout the test fails instead of returning, so callers can rely on the condition
        // holding after waitFor.
        fail("timed out");
    }

    /** Creates the schema, then taps a saved connection that names it and answers the password dialog. */
    public static void connect() throws Exception {
        // Rows 1 apple and 2 pear are what later asserts depend on: two rows, "pear" second by id,
        // two rows affected by an UPDATE.
        sql("DROP DATABASE IF EXISTS " + SCHEMA, "CREATE DATABASE " + SCHEMA,
                "CREATE TABLE " + SCHEMA + ".item (id INT PRIMARY KEY, name VARCHAR(20)) ENGINE=InnoDB",
                "INSERT INTO " + SCHEMA + ".item VALUES (1, 'apple'), (2, 'pear')");
        DatabaseConfig conf = new DatabaseConfig();
        conf.setConnectionName("z9");
        conf.setHost("127.0.0.1");
        conf.setPort(3306);
        conf.setUser("root");
        // Naming the database in the connection opens the schema directly, so the schema list is
        // not needed.
        conf.setDatabase(SCHEMA);
        ConfigurationManager.getInstance().save(conf);
        final ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        ((GridView) list.findViewById(R.id.connectionGrid)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The connection is made off the main thread here, so the test polls until the connection
        // list has started its next screen.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The started intent is taken off the queue; each test builds the screens it needs itself.
        shadowOf(list).getNextStartedActivity();
    }

    public static void disconnect() throws Exception {
        // Null when connect never got as far as opening a connection.
        if (ProSqlActivity.getConnectionManager() != null) {
            ProSqlActivity.getConnectionManager().close();
        }
        sql("DROP DATABASE IF EXISTS " + SCHEMA);
    }

    public static SqlEditorActivity editor(Intent intent) {
        return Robolectric.buildActivity(SqlEditorActivity.class, intent).setup().get();
    }

    /**
     * The text is passed the way other screens hand SQL to the editor, in EXTRA_SQL.
     */
    private static SqlEditorActivity editor(String sql) {
        return editor(new Intent().putExtra(SqlEditorActivity.EXTRA_SQL, sql));
    }

    public static EditText edit(Activity editor) {
        return (EditText) editor.findViewById(R.id.sqlEdit);
    }

    /** Picks Run and waits for the screen the run leads to. */
    public static Intent run(final SqlEditorActivity editor) throws Exception {
        // Run starts the work in the background; peek leaves the intent queued, and get then takes
        // it for the caller.
        shadowOf(editor).clickMenuItem(R.id.item_run);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The coloured parts of the editor's text, each with the colour it has. */
    private static List<String> coloured(EditText edit) {
        Spanned text = edit.getText();
        List<String> parts = new ArrayList<>();
        // Each span gives the covered text and its colour as an int, for example "select" followed
        // by the keyword colour, in the order the spans are returned.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            parts.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + " " + span.getForegroundColor());
        }
        return parts;
    }

    private static void pick(FileDialog dialog, String name) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Only the file name is compared, and every match is clicked before Select is pressed.
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        dialog.findViewById(R.id.fdButtonSelect).performClick();
    }

    @Before
    public void setUp() throws Exception {
        connect();
    }

    @After
    public void tearDown() throws Exception {
        disconnect();
    }

    @Test
    public void keywordsAndCommentsAreColouredOnlyWhileHighlightingIsOn() {
        // The colours come from the app itself, so the asserts do not hard-code colour values.
        int keyword = ProSqlApp.getColorForMarker(SqlHighlighter.MarkerType.KEYWORD);
        int comment = ProSqlApp.getColorForMarker(SqlHighlighter.MarkerType.COMMENT);
        EditText edit = edit(editor("select name from item -- all"));
        // Only the two keywords and the trailing comment are coloured; "name" and "item" stay
        // plain.
        assertEquals("[select " + keyword + ", from " + keyword + ", -- all " + comment + "]", coloured(edit).toString());

        // a word that is no longer a keyword loses its colour; a text of 1000 characters or more stays plain
        edit.getText().delete(5, 6);
        // Deleting character 5 turns "select" into "selec", which loses its colour while "from"
        // and the comment keep theirs.
        assertEquals("[from " + keyword + ", -- all " + comment + "]", coloured(edit).toString());
        // "select " plus 1000 x's is 1007 characters, so not even the keyword is coloured.
        edit.setText("select " + new String(new char[1000]).replace('\0', 'x'));
        assertEquals("[]", coloured(edit).toString());

        // commit writes the preference synchronously, so the editor built next reads highlighting
        // as off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_syntax_highlight", false).commit();
        assertEquals("[]", coloured(edit(editor("select name from item"))).toString());
    }

    @Test
    public void theKeywordBarAndTheTableChooserInsertWhatIsTapped() throws Exception {
        ConnectionManager cm = ProSqlActivity.getConnectionManager();
        // With the first table set as the entity, the test expects the <TABLE> button to be
        // visible.
        cm.setEntity(cm.getTableList().get(0));
        SqlEditorActivity editor = editor(new Intent());
        SqlInputHelper bar = (SqlInputHelper) editor.findViewById(R.id.sqlHelper);
        // Tags are the button labels; tapping them in this order builds "SELECT * FROM ".
        bar.findViewWithTag("SELECT *").performClick();
        bar.findViewWithTag("FROM").performClick();
        View table = bar.findViewWithTag("<TABLE>");
        assertEquals(View.VISIBLE, table.getVisibility());
        table.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser's list is the first child of its content view.
        ListView names = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // z9test holds only the item table, so the chooser has one name.
        assertEquals(1, names.getCount());
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Each insertion ends with a space, hence the trailing space after "item".
        assertEquals("SELECT * FROM item ", edit(editor).getText().toString());
        // After a pick, no dialog fragment tagged "dialog" remains.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void theTableChooserStillInsertsWhenTheScreenIsRecreated() throws Exception {
        ActivityController<SqlEditorActivity> screen = Robolectric.buildActivity(SqlEditorActivity.class, new Intent()).setup();
        screen.get().findViewById(R.id.sqlHelper).findViewWithTag("<TABLE>").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating while the chooser is open restores the dialog, and the pick must then land in
        // the new activity's edit box.
        SqlEditorActivity editor = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView names = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // This editor started empty, so the text is just the table name and its space.
        assertEquals("item ", edit(editor).getText().toString());

        // restored in a new process, which has no connection: Android starts no activity that finishes in onCreate
        Bundle state = new Bundle();
        // The state of the recreated screen is saved before the connection goes away.
        screen.saveInstanceState(state);
        // The static field is cleared through reflection to mimic a new process; the tearDown
        // disconnect then finds null and drops a schema already gone, which IF EXISTS allows.
        Field connection = ProSqlActivity.class.getDeclaredField("connectionManager");
        connection.setAccessible(true);
        disconnect();
        connection.set(null, null);
        // Only create is called, because the activity is expected to finish inside onCreate.
        assertTrue(Robolectric.buildActivity(SqlEditorActivity.class).create(state).get().isFinishing());
    }

    @Test
    public void aSingleSelectOpensItsRowsInTheDataBrowser() throws Exception {
        // ORDER BY id gives apple then pear, so the zero-based cell at row 1, column 0 is "pear".
        Intent next = run(editor("SELECT name FROM item ORDER BY id"));
        assertEquals(BrowseDataActivity.class.getName(), next.getComponent().getClassName());
        ResultSetdataSource rows = ProSqlActivity.getConnectionManager().getDataSource();
        assertEquals(2, rows.getRows());
        assertEquals("pear", rows.getData(1, 0));
    }

    @Test
    public void aScriptListsTheOutcomeOfEachStatement() throws Exception {
        // Two statements separated by ";\n" make a script, which leads to the results screen
        // instead of the data browser.
        Intent next = run(editor("UPDATE item SET name = 'plum';\nSELECT name FROM item;"));
        assertEquals(ShowResultActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ShowResultActivity> screen = Robolectric.buildActivity(ShowResultActivity.class, next).setup();
        // turned, the screen shows its one list again
        ShowResultActivity results = screen.recreate().get();
        // One child after recreation shows the results list was not added a second time.
        assertEquals(1, ((ViewGroup) results.findViewById(R.id.fragment)).getChildCount());
        ListView list = (ListView) results.findViewById(R.id.listResults);
        assertEquals(2, list.getCount());
        View update = list.getAdapter().getView(0, null, list);
        assertEquals("UPDATE item SET name = 'plum';", text(update, R.id.textViewSql));
        // The UPDATE has no WHERE clause, so both rows count as affected.
        assertEquals("2 rows affected", text(update, R.id.textViewResults));
        assertEquals(View.GONE, update.findViewById(R.id.textViewError).getVisibility());
        // The SELECT inside a script reports OK rather than its rows.
        assertEquals("OK", text(list.getAdapter().getView(1, null, list), R.id.textViewResults));

        // A separate JDBC connection confirms that the UPDATE was really stored on the server.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + SCHEMA + "?useSSL=false", "root", "");
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM item WHERE name = 'plum'")) {
            rs.next();
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    public void aBadStatementShowsTheServersError() throws Exception {
        SqlEditorActivity editor = editor("SELEC name FROM item");
        // No next screen is expected, so the test clicks Run directly instead of calling run.
        shadowOf(editor).clickMenuItem(R.id.item_run);
        // the latest dialog is the connect step's password dialog until the error comes
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("SQL syntax"));
    }

    @Test
    public void savesLoadsAndSharesTheScript() throws Exception {
        // The folder is set as the export path so the file dialog's start path can be checked.
        final File dir = tmp.newFolder("sql");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_path_export", dir.getPath()).commit();
        final SqlEditorActivity editor = editor("SELECT 1;");

        // save: the file dialog opens in the SQL folder of the settings, a new name is given
        shadowOf(editor).clickMenuItem(R.id.item_save);
        // Save opens the file dialog for a result, and START_PATH carries the folder from the
        // settings.
        Intent save = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(dir.getAbsolutePath(), save.getStringExtra("START_PATH"));
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, save).setup().get();
        dialog.findViewById(R.id.fdButtonNew).performClick();
        ((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText("a.sql");
        dialog.findViewById(R.id.fdButtonCreate).performClick();
        // The dialog's result intent is handed back to the editor, as if the file dialog had
        // returned.
        shadowOf(editor).receiveResult(save, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // The write runs in the background, and its toast marks when it has finished.
        waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The file holds exactly the editor text, with no newline added.
        assertEquals("SELECT 1;", new String(Files.readAllBytes(new File(dir, "a.sql").toPath())));

        // load it back into an emptied editor
        edit(editor).setText("");
        shadowOf(editor).clickMenuItem(R.id.item_load);
        Intent load = shadowOf(editor).getNextStartedActivityForResult().intent;
        dialog = Robolectric.buildActivity(FileDialog.class, load).setup().get();
        pick(dialog, "a.sql");
        shadowOf(editor).receiveResult(load, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // Loading puts the text back with a trailing newline, although the file has none.
        waitFor(() -> edit(editor).getText().toString().equals("SELECT 1;\n"));

        // share the text
        shadowOf(editor).clickMenuItem(R.id.item_share);
        // Share goes through a chooser intent that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("SELECT 1;\n", send.getStringExtra(Intent.EXTRA_TEXT));

        // a save that fails is told
        shadowOf(editor).clickMenuItem(R.id.item_save);
        save = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The returned path lies in a folder that does not exist, so the write fails and the error
        // dialog names the file.
        shadowOf(editor).receiveResult(save, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir + "/no/such/b.sql"));
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("b.sql"));
    }
}
