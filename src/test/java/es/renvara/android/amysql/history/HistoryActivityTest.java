/*
 * Robolectric tests of the query history screen, run against the live z9test schema that
 * SqlEditorActivityTest's connect builds before each test and its disconnect drops after it. The
 * first test runs an UPDATE through the SQL editor, then builds and recreates HistoryActivity. It
 * checks that the newest row shows the command, a duration and a clock time, and that tapping the
 * row reopens the command in the editor. The second test writes one entry straight through
 * HistoryOpenHelper and reads back the raw executeTime column.
 */
package es.renvara.android.amysql.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.sqleditor.SqlEditorActivity;
import es.renvara.android.amysql.sqleditor.SqlEditorActivityTest;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        // The editor's run in the first test needs this live connection and the item table.
        SqlEditorActivityTest.connect();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the connection before dropping the schema leaves the next test a fresh start.
        SqlEditorActivityTest.disconnect();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsWhatRanWithTimeAndDurationAndOpensItInTheEditor() throws Exception {
        String command = "UPDATE item SET name = 'fig' WHERE id = 1";
        // run returns only once the editor has started its next screen, so the command has been
        // executed before the history screen is built.
        SqlEditorActivityTest.run(SqlEditorActivityTest.editor(new Intent().putExtra(SqlEditorActivity.EXTRA_SQL, command)));

        // recreated, the screen shows its one list again
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().recreate().get();
        // Exactly one child in the fragment container shows that recreation did not stack a second
        // list on top of the restored one.
        assertEquals(1, ((ViewGroup) history.findViewById(R.id.fragment)).getChildCount());
        ListView list = (ListView) history.findViewById(R.id.listViewHistory);
        // The test takes the last position as the entry for the command it has just run.
        int last = list.getCount() - 1;
        View row = list.getAdapter().getView(last, null, list);
        assertEquals(command, text(row, R.id.textViewSql));
        // The duration must be digits followed directly by ms, for example "12ms".
        assertTrue(text(row, R.id.textViewResults).matches("\\d+ms"));
        // Somewhere in the date text there must be a clock time in the H:MM:SS shape.
        assertTrue(text(row, R.id.textViewDate).matches(".*\\d+:\\d\\d:\\d\\d.*"));

        // Position and id are both passed as the last index, as a real tap on that row would.
        list.performItemClick(row, last, last);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(SqlEditorActivity.class.getName(), open.getComponent().getClassName());
        // The intent from the tap is fed to a new editor, so the command must round-trip into the
        // edit box unchanged.
        assertEquals(command, SqlEditorActivityTest.edit(SqlEditorActivityTest.editor(open)).getText().toString());
    }

    @Test
    public void aWrittenCommandKeepsItsTime() {
        HistoryOpenHelper helper = new HistoryOpenHelper(RuntimeEnvironment.getApplication());
        helper.write("SELECT 1", 3, false);
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT executeTime FROM history", null)) {
            c.moveToFirst();
            // The stored value must have the yyyy-MM-dd HH:mm:ss shape; the value itself is the
            // failure message, so a mismatch shows what was written.
            assertTrue(c.getString(0), c.getString(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }
}
