/*
 * Builds a new table in memory the way the structure screen's forms would, then turns it into SQL
 * with the active database's createTableSql. The SQL runs through ExecuteScriptTask, and a query
 * on information_schema confirms the foreign key reached the server. TestSchema creates the schema
 * with a parent table first so the relation has a target, and tearDown drops the schema again.
 */
package es.renvara.android.amysql.db;

import static es.renvara.android.amysql.structure.TestSchema.cm;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.DatabaseRelation;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.structure.TestSchema;
import es.renvara.android.amysql.task.ExecuteScriptTask;

import java.util.concurrent.TimeUnit;

/**
 * The SQL that the structure screen has run, on MariaDB in the schema z8test_sql.
 */
@RunWith(RobolectricTestRunner.class)
public class MysqlDatabaseTest {

    private TestSchema schema;

    @After
    public void tearDown() throws Exception {
        // schema is assigned at the start of the test, so the schema is dropped even when an
        // assertion failed.
        schema.drop();
    }

    @Test
    public void aNewTableIsCreatedWithItsRelations() throws Exception {
        schema = new TestSchema("z8test_sql", "CREATE TABLE parent (id INT PRIMARY KEY)");
        // what the name dialog, the column form and the relation form make of a new table
        Table table = new Table("child");
        table.setEngine("InnoDB");
        table.setCollation("utf8mb4_general_ci");
        ColumnInfo column = new ColumnInfo();
        column.setColumnName("parent_id");
        column.setTypeName("INT");
        column.setNullable(true);
        table.getColumnList().add(column);
        DatabaseRelation relation = new DatabaseRelation();
        relation.setFkColumnName("parent_id");
        relation.setPkTableName("parent");
        relation.setPkColumnName("id");
        table.getRelationList().add(relation);

        ExecuteScriptTask task = new ExecuteScriptTask(cm(), cm().getActiveDatabase().createTableSql(table));
        // get() with a timeout blocks until the background task is done, so the check below runs
        // only after the script finished; a task that hangs fails after 30 seconds instead of
        // blocking the run.
        task.execute();
        task.get(30, TimeUnit.SECONDS);
        // Exactly one referencing row is expected, formatted as column, referenced table and
        // referenced column, so "parent_id parent.id" shows the relation's three fields became one
        // foreign key.
        assertEquals("parent_id parent.id", schema.query("SELECT CONCAT(COLUMN_NAME, ' ', REFERENCED_TABLE_NAME, '.',"
                + " REFERENCED_COLUMN_NAME) FROM information_schema.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA = 'z8test_sql'"
                + " AND TABLE_NAME = 'child' AND REFERENCED_TABLE_NAME IS NOT NULL"));
    }
}
