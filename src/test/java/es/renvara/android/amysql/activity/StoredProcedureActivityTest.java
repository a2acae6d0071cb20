/*
 * Runs the stored-procedure editor against the schema z8test_procedure on a live MariaDB server.
 * Each test sets the connection manager's entity before building StoredProcedureActivity: an
 * existing routine's Entity opens that routine for editing, and null opens a creation template.
 * Edits are typed into the SQL field, applied through the menu and confirmed. The outcome is then
 * read from information_schema through routines(). TestSchema provides the schema, the helpers and
 * the connection manager, and tearDown drops the schema after each test.
 */
package es.renvara.android.amysql.activity;

import static es.renvara.android.amysql.structure.TestSchema.clickMenu;
import static es.renvara.android.amysql.structure.TestSchema.cm;
import static es.renvara.android.amysql.structure.TestSchema.confirm;
import static es.renvara.android.amysql.structure.TestSchema.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.structure.TestSchema;

/**
 * Opening, changing and creating stored procedures and functions, in the schema z8test_procedure
 * on MariaDB.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredProcedureActivityTest {

    /**
     * Every test must assign this, because tearDown drops whatever schema it refers to.
     */
    private TestSchema schema;

    @After
    public void tearDown() throws Exception {
        schema.drop();
    }

    private String routines() throws Exception {
        // Gives one string in which each routine reads "TYPE NAME DEFINITION", ordered by name and
        // joined by GROUP_CONCAT's default comma; a single procedure comes out as "PROCEDURE
        // answer SELECT 42".
        return schema.query("SELECT GROUP_CONCAT(ROUTINE_TYPE, ' ', ROUTINE_NAME, ' ', ROUTINE_DEFINITION ORDER BY ROUTINE_NAME)"
                + " FROM information_schema.ROUTINES WHERE ROUTINE_SCHEMA = 'z8test_procedure'");
    }

    @Test
    public void opensAProcedureAndSavesItChanged() throws Exception {
        // The schema starts with one procedure whose body is SELECT 41.
        schema = new TestSchema("z8test_procedure", "CREATE PROCEDURE answer() SELECT 41");
        // a tap on the procedure in the entity list
        Entity procedure = cm().getFunctionList().get(0);
        // The entity has to be set before the activity is built, because the screen loads the
        // definition of whatever entity it finds.
        cm().setEntity(procedure);
        StoredProcedureActivity activity = Robolectric.buildActivity(StoredProcedureActivity.class).setup().get();
        EditText sql = activity.findViewById(R.id.sqlEdit);
        // The definition arrives asynchronously; once it has loaded, the text shows the backquoted
        // name.
        waitUntil(() -> sql.getText().toString().contains("PROCEDURE `answer`"));
        assertEquals("answer", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());

        sql.setText(sql.getText().toString().replace("SELECT 41", "SELECT 42"));
        clickMenu(activity, R.id.item_apply);
        // Applying asks first; only after confirm does the screen save, show its toast and finish.
        confirm(activity);
        assertEquals(activity.getString(R.string.procedure_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("PROCEDURE answer SELECT 42", routines());
    }

    @Test
    public void createsANewProcedureAndANewFunctionFromTheirTemplates() throws Exception {
        schema = new TestSchema("z8test_procedure");
        // item_add -> procedure: no entity
        cm().setEntity(null);
        StoredProcedureActivity created = Robolectric.buildActivity(StoredProcedureActivity.class).setup().get();
        // whatever the screen loads has come (no progress dialog)
        waitUntil(() -> created.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        StoredProcedureActivity activity = created;
        EditText sql = activity.findViewById(R.id.sqlEdit);
        assertEquals("CREATE PROCEDURE `name` ()\nBEGIN\n\nEND", sql.getText().toString());
        // Names the procedure hello and puts SELECT 1; on the template's empty middle line.
        sql.setText(sql.getText().toString().replace("`name`", "`hello`").replace("\n\n", "\nSELECT 1;\n"));
        clickMenu(activity, R.id.item_apply);
        confirm(activity);

        // A fresh screen; its menu item switches the template to a function.
        activity = Robolectric.buildActivity(StoredProcedureActivity.class).setup().get();
        clickMenu(activity, R.id.item_create_function);
        EditText function = activity.findViewById(R.id.sqlEdit);
        assertEquals("CREATE FUNCTION `name` () RETURNS type\nBEGIN\n\nEND", function.getText().toString());
        // A function also needs a return type, and this one is declared DETERMINISTIC.
        function.setText(function.getText().toString().replace("`name`", "`one`").replace("type", "INT DETERMINISTIC")
                .replace("\n\n", "\nRETURN 1;\n"));
        clickMenu(activity, R.id.item_apply);
        confirm(activity);
        // hello sorts before one, so the procedure comes first in the joined string.
        assertEquals("PROCEDURE hello BEGIN\nSELECT 1;\nEND,FUNCTION one BEGIN\nRETURN 1;\nEND", routines());
    }
}
