/*
 * Creates a view through EditViewActivity opened without an entity. It then reopens the activity
 * on that view and replaces the view's select. Each change is applied through the menu and
 * confirmed, and the schema is checked through TestSchema queries.
 */
package es.renvara.android.amysql.activity;

import static es.renvara.android.amysql.structure.TestSchema.clickMenu;
import static es.renvara.android.amysql.structure.TestSchema.cm;
import static es.renvara.android.amysql.structure.TestSchema.confirm;
import static es.renvara.android.amysql.structure.TestSchema.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.fragment.FragmentEditView;
import es.renvara.android.amysql.structure.TestSchema;

/**
 * Creating a view and editing it, in the schema z8test_view on MariaDB.
 */
@RunWith(RobolectricTestRunner.class)
public class EditViewActivityTest {

    private TestSchema schema;

    @After
    public void tearDown() throws Exception {
        schema.drop();
    }

    /**
     * Sets the entity in cm before building the activity. The entityid extra goes in only for an
     * existing entity; null opens an empty editor.
     */
    private EditViewActivity open(Entity entity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditViewActivity.class);
        cm().setEntity(entity);
        if (entity != null) {
            intent.putExtra("entityid", entity.getIdentifier());
        }
        return Robolectric.buildActivity(EditViewActivity.class, intent).setup().get();
    }

    @Test
    public void createsAViewAndChangesItsSelect() throws Exception {
        schema = new TestSchema("z8test_view", "CREATE TABLE item (id INT, name VARCHAR(20))");
        // item_add -> view: no entity
        EditViewActivity activity = open(null);
        EditText sql = activity.findViewById(R.id.sqlEdit);
        assertEquals("", sql.getText().toString());
        sql.setText("CREATE VIEW names AS SELECT name FROM item");
        clickMenu(activity, R.id.item_apply);
        // confirm returns the SQL that was applied.
        confirm(activity);
        assertEquals("VIEW", schema.query("SELECT TABLE_TYPE FROM information_schema.TABLES"
                + " WHERE TABLE_SCHEMA = 'z8test_view' AND TABLE_NAME = 'names'"));

        // the schema's lists are cleared: back on the entity list, it loads them with the view
        assertNull(cm().getActiveCache().getTableList(false));
        // context menu "edit" on the view: its CREATE text, changed and saved
        cm().loadSchemaInformation();
        // The entity is looked up by the id VIEW#names once the schema information has been
        // reloaded.
        activity = open(cm().getEntityById("VIEW#names"));
        EditText edit = activity.findViewById(R.id.sqlEdit);
        // The CREATE text arrives after setup, so the test waits for it.
        waitUntil(() -> edit.getText().toString().contains("VIEW `names`"));
        assertEquals("names", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());
        // told of the entity again, the editor shows its CREATE text again
        edit.setText("");
        ((FragmentEditView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment)).onEntityChanged(cm().getEntity());
        waitUntil(() -> edit.getText().toString().contains("VIEW `names`"));
        // The replaced text matches the select in the lowercase, quoted form shown in the loaded
        // CREATE text.
        edit.setText(edit.getText().toString().replace("select `item`.`name` AS `name`", "select `item`.`id` AS `id`"));
        clickMenu(activity, R.id.item_apply);
        String applied = confirm(activity);
        // The applied SQL begins by dropping the view, and afterwards its only column is id.
        assertTrue(applied, applied.startsWith("drop view `names`"));
        assertEquals("id", schema.columns("names"));
    }
}
