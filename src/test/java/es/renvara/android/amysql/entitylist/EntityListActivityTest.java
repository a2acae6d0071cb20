/*
 * SchemaListActivityTest's setUpApp and tearDownApp prepare and remove the app state and the
 * schema. open() connects as root, clicks the first schema and builds EntityListActivity from the
 * intent that click started. fill() creates two tables with different engines, a view, a procedure
 * and a function, so the grid lists five entities in name order. The tests then check the empty
 * state, the row labels, the drawer and disconnect, and each context-menu action by the intent it
 * starts or the SQL it builds.
 */
package es.renvara.android.amysql.entitylist;

import static es.renvara.android.amysql.schema.SchemaListActivityTest.SCHEMA;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.button;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.connect;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.contextMenu;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.idle;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.names;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.next;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.query;
import static es.renvara.android.amysql.schema.SchemaListActivityTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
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

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ConfirmSqlActivity;
import es.renvara.android.amysql.activity.EditViewActivity;
import es.renvara.android.amysql.activity.StoredProcedureActivity;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.export.ExportActivity;
import es.renvara.android.amysql.schema.SchemaListActivity;
import es.renvara.android.amysql.schema.SchemaListActivityTest;
import es.renvara.android.amysql.structure.EditTableStructureActivity;
import es.renvara.android.amysql.users.UserListActivity;

/**
 * The entity list as a user reaches it: connection list, connect, schema list, the schema aaa6test
 * (see SchemaListActivityTest) on MariaDB.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityListActivityTest {

    @Before
    public void setUp() throws Exception {
        SchemaListActivityTest.setUpApp();
    }

    @After
    public void tearDown() throws Exception {
        SchemaListActivityTest.tearDownApp();
    }

    /** Connects and opens the schema from the schema list. */
    private static EntityListActivity open() {
        SchemaListActivity schemas = connect("root");
        ((GridView) schemas.findViewById(R.id.connectionGrid)).performItemClick(null, 0, 0);
        // next(schemas) is the intent the schema click started, so the entity list gets the same
        // extras the app would give it.
        EntityListActivity list = Robolectric.buildActivity(EntityListActivity.class, next(schemas)).setup().get();
        idle();
        return list;
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void fill() throws Exception {
        sql("CREATE TABLE " + SCHEMA + ".t1 (id INT) ENGINE=InnoDB", "CREATE TABLE " + SCHEMA + ".t2 (id INT) ENGINE=MyISAM",
                "CREATE VIEW " + SCHEMA + ".v1 AS SELECT id FROM " + SCHEMA + ".t1",
                "CREATE PROCEDURE " + SCHEMA + ".p1() SELECT 1",
                "CREATE FUNCTION " + SCHEMA + ".f1() RETURNS INT DETERMINISTIC RETURN 1");
    }

    @Test
    public void opensTheSchemaWithItsEntitiesAndDrawer() throws Exception {
        EntityListActivity list = open();
        // The schema starts empty, so the no-data view is shown; a second open() after fill()
        // loads the new entities.
        assertEquals(View.VISIBLE, list.findViewById(R.id.includeNoData).getVisibility());
        fill();
        list = open();
        GridView grid = list.findViewById(R.id.entityListView);
        assertEquals(View.GONE, list.findViewById(R.id.includeNoData).getVisibility());
        // Entities come in name order, so position 0 is f1, 2 is t1 and 4 is v1.
        assertEquals("f1,p1,t1,t2,v1", names(grid));
        assertEquals(SCHEMA, list.getActionBar().getTitle());
        // The row-count label shows for the table t1 but is INVISIBLE for the view v1.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.labelRows).getVisibility());
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(4, null, grid).findViewById(R.id.labelRows).getVisibility());

        assertEquals("i6 root", ((TextView) list.findViewById(R.id.textViewConnection)).getText().toString());
        ListView drawer = list.findViewById(R.id.left_drawer);
        // Drawer entries in order; index 1, Users, starts UserListActivity.
        assertEquals("Tables,Users,SQL editor,Export", names(drawer));
        drawer.performItemClick(null, 1, 0);
        assertStarted(UserListActivity.class, next(list));
        list.findViewById(R.id.buttonDisconnect).performClick();
        assertStarted(ConnectionListActivity.class, next(list));
    }

    @Test
    public void entityMenusShowInfoDropAndOpenTheirScreens() throws Exception {
        fill();
        EntityListActivity list = open();
        GridView grid = list.findViewById(R.id.entityListView);

        // contextMenu opens the menu of the entity at position 2 (t1) and picks the item; the info
        // dialog is found by its "dialog" tag.
        contextMenu(grid, 2, R.id.item_info);
        Dialog info = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("t1", ((EditText) info.findViewById(R.id.editTableName)).getText().toString());
        Spinner engine = info.findViewById(R.id.spinnerEngine);
        assertEquals("InnoDB", engine.getSelectedItem());
        // Spinner position 1 is MyISAM, as the SQL asserted below shows; with the rename, OK
        // builds one ALTER TABLE and sends it to ConfirmSqlActivity instead of running it.
        engine.setSelection(1);
        ((EditText) info.findViewById(R.id.editTableName)).setText("t9");
        button(list, "dialog", DialogInterface.BUTTON_POSITIVE);
        Intent confirm = next(list);
        assertStarted(ConfirmSqlActivity.class, confirm);
        assertTrue(confirm.getStringExtra("sql").contains("ALTER TABLE `t1` ENGINE MyISAM, RENAME TO `t9`"));

        contextMenu(grid, 2, R.id.item_structure);
        Intent structure = next(list);
        assertStarted(EditTableStructureActivity.class, structure);
        // Entity ids are the type, '#', then the name, as in "BASE TABLE#t1" and "VIEW#v1".
        assertEquals("BASE TABLE#t1", structure.getStringExtra("entityid"));
        contextMenu(grid, 2, R.id.item_export);
        assertEquals("BASE TABLE#t1", next(list).getStringExtra("selected_entity"));
        // The null shows the export item started one screen and nothing more.
        assertNull(next(list));
        contextMenu(grid, 4, R.id.item_edit);
        Intent edit = next(list);
        assertStarted(EditViewActivity.class, edit);
        assertEquals("VIEW#v1", edit.getStringExtra("entityid"));
        // Position 0 is the function f1, whose edit item opens StoredProcedureActivity.
        contextMenu(grid, 0, R.id.item_edit);
        assertStarted(StoredProcedureActivity.class, next(list));

        // a row once selected, shown again unselected, loses the highlight
        EntityListAdapter adapter = (EntityListAdapter) grid.getAdapter();
        // Selecting, building the row, then clearing the selection with -1 checks that a recycled
        // row gets background colour 0 back.
        adapter.setSelected(2);
        View row = adapter.getView(2, null, grid);
        adapter.setSelected(-1);
        assertEquals(0, ((ColorDrawable) adapter.getView(2, row, grid).getBackground()).getColor());

        // dropped from the searched list, which keeps its search; a view too
        Menu menu = new RoboMenu(list);
        // The options menu is built on a RoboMenu to reach the SearchView; setQuery with false
        // filters without submitting.
        list.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("t", false);
        // Under the filter "t" only t1 and t2 remain, so position 1 is t2; the drop is confirmed
        // in the dialog tagged "popup", and the grid afterwards still applies the filter.
        contextMenu(grid, 1, R.id.item_drop);
        button(list, "popup", DialogInterface.BUTTON_POSITIVE);
        assertEquals("t1", names(grid));
        // query() gives null when no row matches, so this proves t2 is gone from the server.
        assertNull(query("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_NAME = 't2' AND TABLE_SCHEMA = ?", SCHEMA));
        search.setQuery("v", false);
        // Under the filter "v" only v1 remains, at position 0.
        contextMenu(grid, 0, R.id.item_drop);
        button(list, "popup", DialogInterface.BUTTON_POSITIVE);
        assertNull(query("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_NAME = 'v1' AND TABLE_SCHEMA = ?", SCHEMA));

        // The add item opens a chooser tagged "dlg" whose buttons start the table structure editor
        // or the view editor.
        shadowOf(list).clickMenuItem(R.id.item_add);
        idle();
        Dialog choose = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dlg")).getDialog();
        choose.findViewById(R.id.buttonTable).performClick();
        assertStarted(EditTableStructureActivity.class, next(list));
        choose.findViewById(R.id.buttonView).performClick();
        assertStarted(EditViewActivity.class, next(list));
    }
}
