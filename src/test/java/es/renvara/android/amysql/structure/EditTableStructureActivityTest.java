/*
 * Drives EditTableStructureActivity under Robolectric against a real schema that TestSchema builds
 * and connects to. The helpers stand in for taps: add and row clicks start form activities, whose
 * intents the tests build into EditColumnActivity, EditIndexActivity or EditRelationActivity, fill
 * in and finish with item_next. Saving then sends SQL that TestSchema.confirm runs, and the tests
 * check the result in information_schema. The edited table lives in the connection manager from
 * cm(), so the forms and the structure screen share it.
 */
package es.renvara.android.amysql.structure;

import static es.renvara.android.amysql.structure.TestSchema.clickMenu;
import static es.renvara.android.amysql.structure.TestSchema.cm;
import static es.renvara.android.amysql.structure.TestSchema.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.ColumnTypeListAdapter;
import es.renvara.android.amysql.dialog.FormatErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Creating a table and changing its structure through the structure screen and its forms, on
 * MariaDB in the schema z8test_structure.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTableStructureActivityTest {

    /**
     * Each test assigns this first, because tearDown calls drop on it after every test.
     */
    private TestSchema schema;
    /**
     * Kept so column() can pause and resume the structure screen after a form finishes.
     */
    private ActivityController<EditTableStructureActivity> controller;

    @After
    public void tearDown() throws Exception {
        // Closes the app's connection and drops the whole schema, so the next test starts from a
        // fresh database.
        schema.drop();
    }

    /** Starts the structure screen with the extras EntityListActivity sends. */
    private EditTableStructureActivity open(String entityId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTableStructureActivity.class);
        // A null id leaves the extra out, which starts a new table; an existing table is passed as
        // its type and name joined by '#', as in "BASE TABLE#item".
        if (entityId != null) {
            intent.putExtra("entityid", entityId);
        }
        // setup() runs the activity through create, start and resume, so its dialogs and
        // background loading have begun on return.
        controller = Robolectric.buildActivity(EditTableStructureActivity.class, intent).setup();
        return controller.get();
    }

    /** The rows of the selected tab, each as "name type". */
    private static List<String> rows(EditTableStructureActivity activity) {
        List<String> rows = new ArrayList<>();
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView name = container.getChildAt(i).findViewById(R.id.textViewName);
            // Children without a name view, such as the add button, are skipped.
            if (name != null) {
                // The type view carries the length as well, so a 30-long VARCHAR reads "name
                // VARCHAR(30)".
                rows.add(name.getText() + " " + ((TextView) container.getChildAt(i).findViewById(R.id.textViewType)).getText());
            }
        }
        return rows;
    }

    private static View row(EditTableStructureActivity activity, String name) {
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView text = container.getChildAt(i).findViewById(R.id.textViewName);
            if (text != null && name.equals(text.getText().toString())) {
                return container.getChildAt(i);
            }
        }
        // A missing row fails the test with its name instead of returning null.
        throw new AssertionError(name + " not shown");
    }

    /** Taps the add button under the rows of the selected tab and returns the form it opens. */
    private static Intent add(EditTableStructureActivity activity) {
        ViewGroup container = activity.findViewById(R.id.container);
        // The last child of the container is the add button.
        container.getChildAt(container.getChildCount() - 1).performClick();
        // getNextStartedActivity consumes the started intent, so each add must be followed by a
        // single form.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Fills the column form and taps done; back on the structure screen it shows the change. */
    private void column(Intent form, String name, String type, String length, boolean primaryKey) {
        // The form is built from the very intent the structure screen started, so it sees the same
        // extras.
        EditColumnActivity activity = Robolectric.buildActivity(EditColumnActivity.class, form).setup().get();
        ((EditText) activity.findViewById(R.id.editName)).setText(name);
        Spinner types = activity.findViewById(R.id.spinnerType);
        // getItemByValue maps the type name to its spinner position.
        types.setSelection(((ColumnTypeListAdapter) types.getAdapter()).getItemByValue(type));
        ((EditText) activity.findViewById(R.id.editLength)).setText(length);
        ((CheckBox) activity.findViewById(R.id.checkBoxNull)).setChecked(!primaryKey);
        ((CheckBox) activity.findViewById(R.id.checkBoxPrimary)).setChecked(primaryKey);
        clickMenu(activity, R.id.item_next);
        // Finishing shows the form accepted its input; a refused form stays open.
        assertTrue(activity.isFinishing());
        // Pausing and resuming the kept controller replays the return to the structure screen; the
        // rows checked afterwards depend on it.
        controller.pause().resume();
    }

    /** Long-presses the icon of the row and picks the one item its context menu shows. */
    private static void longPress(EditTableStructureActivity activity, String name, int itemId) {
        row(activity, name).findViewById(R.id.buttonMore).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The assertion pins which item the menu offers first, since the same row switches between
        // delete and cancel delete.
        assertEquals(itemId, ((MenuItem) menu.getListView().getAdapter().getItem(0)).getItemId());
        shadowOf(menu).clickOnItem(0);
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectTab(EditTableStructureActivity activity, int tab) {
        // Tab 1 shows the indexes and tab 2 the relations.
        activity.getActionBar().setSelectedNavigationItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsATableNamedInTheDialogWithItsColumns() throws Exception {
        // The parent table gives the schema a primary key for the relation to point at.
        schema = new TestSchema("z8test_structure", "CREATE TABLE parent (id INT PRIMARY KEY)");
        // item_add -> table: the entity list clears what was edited before
        cm().setEditTable(null);
        cm().setEntity(null);
        EditTableStructureActivity activity = open(null);
        AlertDialog dialog = (AlertDialog) ((TableInfoDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty name is refused with a toast and the dialog stays open.
        assertEquals(activity.getString(R.string.error_name_required), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editTableName)).setText("fruit");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        column(add(activity), "id", "INT", "", true);
        column(add(activity), "name", "VARCHAR", "30", false);
        assertEquals("[id INT, name VARCHAR(30)]", rows(activity).toString());
        // a relation to the schema's primary key, offered without any table opened before
        selectTab(activity, 2);
        EditRelationActivity relation = Robolectric.buildActivity(EditRelationActivity.class, add(activity)).setup().get();
        // parent.id is preselected, although no table was opened before in this run.
        assertEquals("parent.id", ((Spinner) relation.findViewById(R.id.spinnerColumnPk)).getSelectedItem());
        clickMenu(relation, R.id.item_next);
        assertTrue(relation.isFinishing());

        clickMenu(activity, R.id.item_save);
        // The SQL is confirmed and run in ConfirmSqlActivity and returned here.
        String sql = confirm(activity);
        assertTrue(sql, sql.startsWith("CREATE TABLE `fruit`"));
        assertTrue(activity.isFinishing());
        assertEquals("id,name", schema.columns("fruit"));
        // query() reads only the first row.
        assertEquals("id", schema.query("SELECT COLUMN_NAME FROM information_schema.KEY_COLUMN_USAGE"
                + " WHERE TABLE_SCHEMA = DATABASE() AND CONSTRAINT_NAME = 'PRIMARY'"));
        // A key usage that references parent exists only because the new fruit table got the
        // foreign key.
        assertEquals("fruit", schema.query("SELECT TABLE_NAME FROM information_schema.KEY_COLUMN_USAGE"
                + " WHERE TABLE_SCHEMA = DATABASE() AND REFERENCED_TABLE_NAME = 'parent'"));
    }

    @Test
    public void changesColumnsIndexesAndRelationsOfATable() throws Exception {
        // item starts with four columns, the index ix_name and the foreign key fk_parent.
        schema = new TestSchema("z8test_structure",
                "CREATE TABLE parent (id INT PRIMARY KEY)",
                "CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20), old INT, parent_id INT, KEY ix_name (name),"
                        + " CONSTRAINT fk_parent FOREIGN KEY (parent_id) REFERENCES parent (id))");
        // context menu "structure" on the table
        EditTableStructureActivity activity = open("BASE TABLE#item");
        // The rows load in the background; waitUntil keeps idling the main looper until all four
        // are shown.
        TestSchema.waitUntil(() -> rows(activity).size() == 4);

        // rename a column, remove one, add one
        row(activity, "name").performClick();
        column(shadowOf(activity).getNextStartedActivity(), "title", "VARCHAR", "20", false);
        // Delete, cancel, then delete again: each long press asserts the first menu item, so this
        // shows that a deleted row stays listed and offers cancel delete.
        longPress(activity, "old", R.id.item_delete);
        longPress(activity, "old", R.id.item_cancel_delete);
        longPress(activity, "old", R.id.item_delete);
        column(add(activity), "qty", "INT", "", false);

        // drop an index, add one on the new column
        selectTab(activity, 1);
        // A tap on the row's icon marks the index for dropping; the final check expects ix_name
        // gone.
        row(activity, "ix_name").findViewById(R.id.buttonMore).performClick();
        EditIndexActivity index = Robolectric.buildActivity(EditIndexActivity.class, add(activity)).setup().get();
        ((EditText) index.findViewById(R.id.editName)).setText("ix_qty");
        Spinner columns = (Spinner) ((ViewGroup) index.findViewById(R.id.containerColumns)).getChildAt(0);
        // The assertion on the next line pins that this position holds qty.
        columns.setSelection(5);
        assertEquals("qty", columns.getSelectedItem());
        clickMenu(index, R.id.item_next);
        assertTrue(index.isFinishing());

        // drop the relation, add one from the new column
        selectTab(activity, 2);
        // Marks the relation fk_parent for dropping.
        row(activity, "parent_id").findViewById(R.id.buttonMore).performClick();
        EditRelationActivity relation = Robolectric.buildActivity(EditRelationActivity.class, add(activity)).setup().get();
        ((Spinner) relation.findViewById(R.id.spinnerColumnFk)).setSelection(4);
        Spinner target = relation.findViewById(R.id.spinnerColumnPk);
        // The target is found by its text, not by its position.
        for (int i = 0; i < target.getCount(); i++) {
            if ("parent.id".equals(target.getItemAtPosition(i))) target.setSelection(i);
        }
        clickMenu(relation, R.id.item_next);
        assertTrue(relation.isFinishing());

        clickMenu(activity, R.id.item_save);
        String sql = confirm(activity);
        // The SQL is the failure message, so a failed save shows the statement.
        assertTrue(sql, activity.isFinishing());
        // old is gone, name became title and qty comes last.
        assertEquals("id,title,parent_id,qty", schema.columns("item"));
        // Only ix_qty may remain on title or qty, so ix_name must have been dropped.
        assertEquals("ix_qty", schema.query("SELECT GROUP_CONCAT(DISTINCT INDEX_NAME) FROM information_schema.STATISTICS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'item' AND COLUMN_NAME IN ('title', 'qty')"));
        // Only qty may reference parent, so the relation from parent_id must have been dropped.
        assertEquals("qty", schema.query("SELECT GROUP_CONCAT(COLUMN_NAME) FROM information_schema.KEY_COLUMN_USAGE"
                + " WHERE TABLE_SCHEMA = DATABASE() AND REFERENCED_TABLE_NAME = 'parent'"));
    }

    /** The table dialog takes a new name; the column form keeps a typed default when it is recreated. */
    @Test
    public void theTableAndColumnFormsKeepWhatIsGiven() throws Exception {
        // qty has the default 5, which the form must not bring back after the typed 7.
        schema = new TestSchema("z8test_structure", "CREATE TABLE item (id INT PRIMARY KEY, qty INT DEFAULT 5)");
        EditTableStructureActivity activity = open("BASE TABLE#item");
        TestSchema.waitUntil(() -> rows(activity).size() == 2);
        // The dialog is shown by hand here, this time for an existing table.
        TableInfoDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTableName)).setText("goods");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting a name renames the edited table held by the connection manager.
        assertEquals("goods", cm().getEditTable().getName());

        row(activity, "qty").performClick();
        ActivityController<EditColumnActivity> form = Robolectric.buildActivity(EditColumnActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ((EditText) form.get().findViewById(R.id.editDefaultValue)).setText("7");
        // recreate() destroys and rebuilds the form, so the check shows the typed 7 survives.
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", ((EditText) form.get().findViewById(R.id.editDefaultValue)).getText().toString());
    }

    @Test
    public void refusesAColumnWithoutANameOrWithALengthThatIsNoNumber() throws Exception {
        schema = new TestSchema("z8test_structure", "CREATE TABLE item (id INT PRIMARY KEY)");
        EditTableStructureActivity activity = open("BASE TABLE#item");
        TestSchema.waitUntil(() -> rows(activity).size() == 1);

        // The new column's name is left empty, giving a second error besides the length.
        EditColumnActivity form = Robolectric.buildActivity(EditColumnActivity.class, add(activity)).setup().get();
        ((EditText) form.findViewById(R.id.editLength)).setText("1a");
        clickMenu(form, R.id.item_next);
        // With errors the form stays open and shows them in a dialog.
        assertFalse(form.isFinishing());
        AlertDialog errors = (AlertDialog) ((FormatErrorDialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        List<String> shown = new ArrayList<>();
        ViewGroup container = errors.findViewById(R.id.container);
        // The first child of the container is skipped; the errors follow it in order.
        for (int i = 1; i < container.getChildCount(); i++) {
            shown.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        assertEquals("[" + form.getString(R.string.error_name_required) + ", " + form.getString(R.string.error_length_format) + "]",
                shown.toString());

        // leaving without the changes drops the new column
        errors.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // Only the id column is left on the edited table.
        assertEquals(1, cm().getEditTable().getColumnList().size());
    }
}
