/*
 * Drives the table-browsing and row-editing screens end to end under Robolectric against a live
 * MariaDB server. setUp builds a fresh schema holding a 120-row table. browse() logs in through
 * the connection list, points the shared ConnectionManager at that table and starts
 * BrowseDataActivity. The tests then click pager buttons, header menus, dialogs and the row
 * editor, and check either the screen text or the database through a separate JDBC connection.
 * Background loads are awaited by waitFor, which pumps the main looper until a condition holds.
 * browse must run before any helper that reads cm or browser, and tearDown closes cm only if
 * browse set it.
 */
package es.renvara.android.amysql.tableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.view.TableListView;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * The table data screens against MariaDB on 127.0.0.1:3306, in the schema z7test_data that each test
 * creates and drops: a table of 120 rows, more than one page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseDataActivityTest {

    /**
     * Dropped before it is created in setUp, so a schema left over from an interrupted run does
     * not make CREATE DATABASE fail.
     */
    private static final String SCHEMA = "z7test_data";
    /**
     * Plain JDBC connection that builds the fixture and reads results directly, bypassing the
     * app's own connection.
     */
    private Connection setup;
    /**
     * The app's manager, taken from ProSqlActivity once browse has logged in; it stays null until
     * then, which is why tearDown checks it.
     */
    private ConnectionManager cm;
    /**
     * Kept so save can cycle the browse screen through its lifecycle and a test can recreate it.
     */
    private ActivityController<BrowseDataActivity> browser;

    @Before
    public void setUp() throws Exception {
        // Loading the Connector/J driver class registers it, so the DriverManager call below can
        // resolve the jdbc:mysql URL.
        Class.forName("com.mysql.jdbc.Driver");
        setup = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
        // seq_1_to_120 is a MariaDB sequence table yielding 1 to 120, so each row gets name 'n'
        // plus a three-digit number and qty seq % 10: seq 7 gives ('n007', 7), seq 120 gives
        // ('n120', 0). made is NULL in every row.
        sql("DROP DATABASE IF EXISTS " + SCHEMA, "CREATE DATABASE " + SCHEMA, "USE " + SCHEMA,
                "CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20), qty INT, made DATE)",
                "INSERT INTO item SELECT seq, CONCAT('n', LPAD(seq, 3, '0')), seq % 10, NULL FROM seq_1_to_120");
    }

    @After
    public void tearDown() throws Exception {
        // The app's connection is closed before the schema is dropped under it.
        if (cm != null) cm.close();
        sql("DROP DATABASE IF EXISTS " + SCHEMA);
        setup.close();
    }

    /**
     * Runs the statements in order on one Statement; the first one that fails throws and the rest
     * are skipped.
     */
    private void sql(String... statements) throws Exception {
        try (Statement st = setup.createStatement()) {
            for (String s : statements) st.execute(s);
        }
    }

    /**
     * Returns the first column of the first row as text; the query is expected to yield at least
     * one row.
     */
    private String query(String sql) throws Exception {
        try (ResultSet rs = setup.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    /**
     * Polls for up to 30 seconds and fails with "timed out" once that passes. Each round first
     * idles the main looper, so results that background tasks posted there are applied before the
     * condition is checked. It then sleeps 20 ms to give those tasks time to work.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The first idle lets the dialog appear. The positive button of the newest dialog is then
     * clicked, and the second idle runs whatever that click posted.
     */
    static void clickOk() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects from the connection list and opens the table as the entity list does when it is clicked. */
    private BrowseDataActivity browse(String table) throws Exception {
        // The saved configuration is what the grid lists and what the click at position 0 below
        // opens.
        DatabaseConfig conf = new DatabaseConfig();
        conf.setConnectionName("z7");
        conf.setHost("127.0.0.1");
        conf.setPort(3306);
        conf.setUser("root");
        ConfigurationManager.getInstance().save(conf);
        ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.connectionGrid);
        grid.performItemClick(null, 0, 0);
        clickOk(); // root has no password: the empty password of the dialog
        // Login is treated as done once the list has asked to start its next screen.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // Static manager that the login left behind; every later step of this method works on it.
        cm = ProSqlActivity.getConnectionManager();
        cm.openSchema(SCHEMA);
        cm.loadSchemaInformation();
        // Stays null if no table has that name.
        Entity entity = null;
        for (Entity e : cm.getTableList()) if (e.getName().equals(table)) entity = e;
        cm.setEntity(entity);
        // With the data source cleared and the display reset, the new screen loads its first page
        // with default settings. The waitFor below can then tell the load has finished, because
        // the data source becomes non-null again.
        cm.setDataSource(null);
        TableViewFragment.resetDisplay();
        browser = Robolectric.buildActivity(BrowseDataActivity.class).setup();
        waitFor(() -> cm.getDataSource() != null);
        return browser.get();
    }

    private static String status(BrowseDataActivity activity) {
        return ((TextView) activity.findViewById(R.id.textStatus)).getText().toString();
    }

    private static ListView rows(BrowseDataActivity activity) {
        return activity.findViewById(R.id.listViewScroll);
    }

    /**
     * Builds a fresh row view from the adapter rather than reading an on-screen child, so rows
     * that are not laid out, such as row 50, can be read too.
     */
    private static String cell(BrowseDataActivity activity, int row, int column) {
        ListView list = rows(activity);
        ViewGroup view = (ViewGroup) list.getAdapter().getView(row, null, list);
        return ((TextView) view.getChildAt(column + 1)).getText().toString(); // after the row's delete icon
    }

    @Test
    public void browsesPageByPageWithThePageSizeOfTheSettings() throws Exception {
        // The page size preference is stored as a string; 40 splits the 120 rows into the pages
        // 1-40, 41-80 and 81-120. Without it, the other tests see pages of 50.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_show_lines", "40").commit();
        BrowseDataActivity activity = browse("item");
        assertEquals(40, rows(activity).getAdapter().getCount());
        assertEquals("1-40 / 120", status(activity));
        assertEquals("n001", cell(activity, 0, 1));
        ViewGroup header = activity.findViewById(R.id.headerRowScroll);
        // Header child 2 is data column 1, name, because child 0 is the room for the delete icon.
        assertEquals("name", ((TextView) header.getChildAt(2).findViewById(R.id.columnName)).getText().toString());
        activity.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> status(activity).equals("41-80 / 120"));
        assertEquals("n041", cell(activity, 0, 1));
        activity.findViewById(R.id.buttonLast).performClick();
        waitFor(() -> status(activity).equals("81-120 / 120"));
        // On the last page there is nothing further, so Next is disabled.
        assertFalse(activity.findViewById(R.id.buttonNext).isEnabled());
        activity.findViewById(R.id.buttonPrev).performClick();
        waitFor(() -> status(activity).equals("41-80 / 120"));
        activity.findViewById(R.id.buttonFirst).performClick();
        waitFor(() -> status(activity).equals("1-40 / 120"));
    }

    /** Picks an item of the context menu that shows. */
    static void pick(String title) {
        // Idles so the menu dialog is showing, then clicks every item whose text equals the title;
        // if none matches, nothing is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) shadowOf(menu).clickOnItem(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child 0 of the header row is the delete icon's room, so data column n is child n + 1.
     */
    private static View header(BrowseDataActivity activity, int column) {
        return ((ViewGroup) activity.findViewById(R.id.headerRowScroll)).getChildAt(column + 1);
    }

    @Test
    public void sortsAndHidesAColumnFromItsHeader() throws Exception {
        BrowseDataActivity activity = browse("item");
        // Column 1 is name. The first Sort shows it descending (n120 on top, down arrow) and the
        // second shows it ascending (n001, up arrow).
        header(activity, 1).performClick();
        pick("Sort");
        waitFor(() -> cell(activity, 0, 1).equals("n120"));
        assertEquals(View.VISIBLE, header(activity, 1).findViewById(R.id.imageDown).getVisibility());
        header(activity, 1).performClick();
        pick("Sort");
        waitFor(() -> cell(activity, 0, 1).equals("n001"));
        assertEquals(View.VISIBLE, header(activity, 1).findViewById(R.id.imageUp).getVisibility());

        header(activity, 2).performClick();
        pick("Hide column");
        // Column 2 is qty. Its header stays in place as GONE, but the row view leaves the column
        // out, so the row has 4 children (icon, id, name, made) and child 3 is made, which is NULL
        // everywhere.
        assertEquals(View.GONE, header(activity, 2).getVisibility());
        ViewGroup row = (ViewGroup) rows(activity).getAdapter().getView(0, null, rows(activity));
        assertEquals(4, row.getChildCount());
        assertEquals("NULL", ((TextView) row.getChildAt(3)).getText().toString());
    }

    @Test
    public void filtersAColumnAndClearsTheFilter() throws Exception {
        // The Java literal holds two backslashes, which the SQL string literal reduces to the
        // single backslash the server stores. The filter value typed below is that same
        // single-backslash text, so the match only works if the filter keeps the backslash as it
        // is.
        sql("UPDATE item SET name = 'C:\\\\tmp' WHERE id = 7"); // C:\tmp
        BrowseDataActivity activity = browse("item");
        header(activity, 1).performClick();
        pick("Filter");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerComparator)).setSelection(0); // =
        ((EditText) dialog.findViewById(R.id.editTextValue)).setText("C:\\tmp");
        clickOk();
        // Only id 7 matches, so the page shows a single row of a single-row total.
        waitFor(() -> status(activity).equals("1-1 / 1"));
        assertEquals("7", cell(activity, 0, 0));
        assertTrue(ShadowView.innerText(header(activity, 1)).contains("= C:\\tmp"));
        header(activity, 1).performClick();
        pick("Clear filter");
        // With the filter gone, the table is back to its 120 rows at the default page size of 50.
        waitFor(() -> status(activity).equals("1-50 / 120"));
    }

    @Test
    public void aFilterSetOnALaterPageShowsItsFirstPage() throws Exception {
        // The filter is set while the second page (offset 50) is showing; the single matching row
        // can only appear if the filter restarts at the first page.
        BrowseDataActivity activity = browse("item");
        activity.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> status(activity).equals("51-100 / 120"));
        header(activity, 1).performClick();
        pick("Filter");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextValue)).setText("n007");
        clickOk();
        waitFor(() -> status(activity).equals("1-1 / 1"));
    }

    /** On a screen of 2" x 3.75" (4.25"): the long pager text; a filter dialog still filters after a rotation. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h600dp")
    public void fourInchScreenPagerAndFilterAfterRotation() throws Exception {
        BrowseDataActivity activity = browse("item");
        // On this narrow qualifier the status uses its long wording instead of "1-50 / 120".
        assertEquals("Rows 1 to 50 of 120", status(activity));
        header(activity, 0).performClick();
        pick("Filter");
        // The activity is recreated while the filter dialog is open. The dialog that shows
        // afterwards must still apply its filter, to column 0, id, with the value 7, giving one
        // row. The status is read from browser.get(), because recreate replaced the instance.
        browser.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextValue)).setText("7");
        clickOk();
        waitFor(() -> status(browser.get()).equals("Rows 1 to 1 of 1"));
    }

    /** The rows' adapter: a selected row is painted at once; edit rows and headers follow hidden columns. */
    @Test
    public void dataListAdapterSelectionEditRowsAndHiddenHeaders() throws Exception {
        BrowseDataActivity activity = browse("item");
        es.renvara.android.amysql.adapter.ShowDataListAdapter adapter =
                (es.renvara.android.amysql.adapter.ShowDataListAdapter) rows(activity).getAdapter();
        // Only the selection changes, with no new data; after the looper runs, the second visible
        // row must already carry the app's selected color.
        adapter.setSelectedRow(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(es.renvara.android.amysql.ProSqlApp.getSelectedColor(),
                ((android.graphics.drawable.ColorDrawable) rows(activity).getChildAt(1).getBackground()).getColor());

        // With the third argument true, the cells come back as EditText, as the cast below shows.
        adapter = new es.renvara.android.amysql.adapter.ShowDataListAdapter(activity, cm.getDataSource(), true);
        adapter.showAllColumns();
        // With id hidden, the first cell after the delete icon is name; row 2 is id 3, so it shows
        // n003.
        adapter.hideColumn(0);
        ViewGroup row = (ViewGroup) adapter.getView(2, null, rows(activity));
        assertEquals("n003", ((EditText) row.getChildAt(1)).getText().toString()); // after the delete icon
        es.renvara.android.amysql.view.TableHeaderView header = new es.renvara.android.amysql.view.TableHeaderView(activity);
        // Unlike a row, the header keeps a view for the hidden column and sets it GONE: child 1
        // (id) is hidden and child 2 (name) stays visible.
        adapter.createHeaderRow(header);
        assertEquals(View.GONE, header.getChildAt(1).getVisibility()); // after the delete icon's room
        assertEquals(View.VISIBLE, header.getChildAt(2).getVisibility());
    }

    /** Starts the row editor that the browse screen asked for. */
    private static EditRowActivity editor(BrowseDataActivity activity) {
        // Builds the editor from the intent the browse screen started. getNextStartedActivity
        // consumes that intent, so each call needs a new start.
        return Robolectric.buildActivity(EditRowActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static TextView input(EditRowActivity editor, int column) {
        // Inputs are tagged with their column index, and findViewWithTag matches the boxed
        // Integer.
        return editor.findViewById(R.id.container).findViewWithTag(column);
    }

    /** The NULL box stands just before its input. */
    private static CheckBox nullBox(EditRowActivity editor, int column) {
        ViewGroup container = editor.findViewById(R.id.container);
        return (CheckBox) container.getChildAt(container.indexOfChild(input(editor, column)) - 1);
    }

    /** Saves the row and comes back to the browse screen. */
    private void save(EditRowActivity editor) throws Exception {
        // The done item saves and finishes the editor. The browse screen is then taken through
        // pause, stop, restart, start and resume, as when the user returns to it, and the final
        // idle runs what those callbacks posted.
        shadowOf(editor).clickMenuItem(R.id.item_done);
        waitFor(editor::isFinishing);
        browser.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsARowAndPicksItsDate() throws Exception {
        BrowseDataActivity activity = browse("item");
        // Position 2 is the row with id 3.
        rows(activity).performItemClick(null, 2, 0);
        EditRowActivity editor = editor(activity);
        assertEquals("n003", input(editor, 1).getText().toString());
        // made is NULL in every fixture row, so its NULL box starts checked and must be cleared
        // before a date can be saved.
        assertTrue(nullBox(editor, 3).isChecked());
        input(editor, 1).setText("edited");
        nullBox(editor, 3).setChecked(false);
        input(editor, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2024, 0, 15);
        clickOk();
        save(editor);
        assertEquals("edited 2024-01-15", query("SELECT CONCAT(name, ' ', made) FROM item WHERE id = 3"));
    }

    /** A decimal point can be typed; a 1938 date stays 1938 when its row is saved. */
    @Test
    public void keepsDecimalsAndOldDates() throws Exception {
        // price becomes column 4. Only row 3 gets a date; every other row keeps made NULL.
        sql("ALTER TABLE item ADD price DECIMAL(8,2)", "UPDATE item SET made = '1938-06-15' WHERE id = 3");
        BrowseDataActivity activity = browse("item");
        rows(activity).performItemClick(null, 2, 0);
        EditRowActivity editor = editor(activity);
        // qty of row 3 goes from 3 to 7, while the date field is left untouched.
        input(editor, 2).setText("7");
        nullBox(editor, 4).setChecked(false);
        input(editor, 4).getEditableText().append("12.5"); // typed: through the keyboard's filter
        save(editor);
        // DECIMAL(8,2) stores 12.5 as 12.50.
        assertEquals("7 1938-06-15 12.50", query("SELECT CONCAT_WS(' ', qty, made, price) FROM item WHERE id = 3"));
    }

    @Test
    public void insertsARowAndDeletesRows() throws Exception {
        BrowseDataActivity activity = browse("item");
        // The add item opens the editor for a new row.
        shadowOf(activity).clickMenuItem(R.id.item_add);
        EditRowActivity editor = editor(activity);
        input(editor, 0).setText("500");
        input(editor, 1).setText("added");
        input(editor, 2).setText("5");
        // Checking the box keeps made NULL for the new row.
        nullBox(editor, 3).setChecked(true);
        save(editor);
        assertEquals("added5", query("SELECT CONCAT(name, qty) FROM item WHERE id = 500 AND made IS NULL"));
        // The new row (id 500) shows after the 50 rows already on the page, at index 50, and the
        // page grows to 51 of 121.
        assertEquals("added", cell(activity, 50, 1));
        assertEquals("1-51 / 121", status(activity));

        // the delete icon of the first row asks first
        ((ViewGroup) rows(activity).getChildAt(0)).getChildAt(0).performClick();
        // Confirming deletes id 1, so the page drops to 50 rows and n002 moves to the top.
        clickOk();
        waitFor(() -> rows(activity).getAdapter().getCount() == 50);
        assertEquals("n002", cell(activity, 0, 1));
        // the row's context menu
        rows(activity).getChildAt(1).performLongClick();
        pick("Delete");
        waitFor(() -> rows(activity).getAdapter().getCount() == 49);
        assertEquals("1-49 / 119", status(activity));
        // GROUP_CONCAT with LIMIT is MariaDB syntax.
        assertEquals("119 n002,n004", query("SELECT CONCAT(COUNT(*), ' ', GROUP_CONCAT(name ORDER BY id LIMIT 2)) FROM item"));
    }

    /** A datetime field of a new row shows its placeholder; a tap opens the picker at today. */
    @Test
    public void aNewRowPicksItsDateTimeFromToday() throws Exception {
        // seen becomes column 4 and is empty in a new row.
        sql("ALTER TABLE item ADD seen DATETIME");
        BrowseDataActivity activity = browse("item");
        shadowOf(activity).clickMenuItem(R.id.item_add);
        EditRowActivity editor = editor(activity);
        input(editor, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the year is compared, so the check holds on any day of the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR),
                ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).getYear());
    }

    /** Recreated after the connection is gone, as when the app's process was ended, the screen closes. */
    @Test
    public void aScreenRecreatedWithoutConnectionCloses() throws Exception {
        browse("item");
        Bundle state = new Bundle();
        // The state is saved from the live screen before the static connection manager is cleared
        // by reflection. A fresh activity created from that state must then finish in onCreate.
        browser.saveInstanceState(state);
        Field connection = ProSqlActivity.class.getDeclaredField("connectionManager");
        connection.setAccessible(true);
        connection.set(null, null);
        // Android starts no activity that finishes in onCreate
        assertTrue(Robolectric.buildActivity(BrowseDataActivity.class).create(state).get().isFinishing());
    }

    /** The two-part list keeps the key column apart: the scrolled part shows the other columns. */
    @Test
    public void theTableListScrollsTheColumnsButTheKey() throws Exception {
        BrowseDataActivity activity = browse("item");
        // A separate two-part list is fed the same data. Its child 1 holds the scrolling part, a
        // ListView, which shows the delete icon plus the columns other than the key id.
        TableListView table = new TableListView(activity);
        table.setData(cm.getDataSource());
        ListView scroll = (ListView) ((ViewGroup) table.getChildAt(1)).getChildAt(0);
        ViewGroup row = (ViewGroup) scroll.getAdapter().getView(0, null, scroll);
        assertEquals(4, row.getChildCount()); // the delete icon and name, qty, made
        assertEquals("n001", ((TextView) row.getChildAt(1)).getText().toString());
    }
}
