/*
 * Drives ConfirmSqlActivity with two statements, where the second fails. Sharing is checked
 * through the chooser intent. Saving goes through a real FileDialog whose result is fed back to
 * the activity. Then the SQL is applied against the schema that TestSchema creates and tearDown
 * drops.
 */
package es.renvara.android.amysql.activity;

import static es.renvara.android.amysql.structure.TestSchema.clickMenu;
import static es.renvara.android.amysql.structure.TestSchema.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.structure.TestSchema;
import es.renvara.android.amysql.util.FileDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The confirm screen: sharing the SQL, saving it to a file chosen in the file dialog, and SQL that
 * fails, on MariaDB in the schema z8test_confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmSqlActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TestSchema schema;

    @After
    public void tearDown() throws Exception {
        schema.drop();
    }

    @Test
    public void sharesSavesAndRunsTheSql() throws Exception {
        schema = new TestSchema("z8test_confirm");
        // Both statements create table a, so the second fails because the first has already made
        // it.
        String sql = "CREATE TABLE a (id INT);\nCREATE TABLE a (id INT)";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmSqlActivity.class).putExtra("sql", sql);
        ConfirmSqlActivity activity = Robolectric.buildActivity(ConfirmSqlActivity.class, intent).setup().get();
        assertEquals(sql, ((EditText) activity.findViewById(R.id.sqlEdit)).getText().toString());

        clickMenu(activity, R.id.item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, and the SQL is its EXTRA_TEXT.
        assertEquals(sql, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        clickMenu(activity, R.id.item_save);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileDialog.class.getName(), pick.intent.getComponent().getClassName());
        // The dialog runs as its own activity, started in the temporary folder through START_PATH.
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class,
                new Intent(pick.intent).putExtra("START_PATH", tmp.getRoot().getAbsolutePath())).setup().get();
        dialog.findViewById(R.id.fdButtonNew).performClick();
        ((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText("change.sql");
        dialog.findViewById(R.id.fdButtonCreate).performClick();
        // Hands the dialog's result code and intent to the confirm screen, as Android would on
        // return.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Lets the saving that the result triggers run before the file is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sql, new String(Files.readAllBytes(new File(tmp.getRoot(), "change.sql").toPath()), "UTF-8"));
        // a file that cannot be written is not told as saved
        String missing = new File(tmp.getRoot(), "gone/change.sql").getPath();
        // The folder gone does not exist, so writing fails. The toast must then not start with the
        // saved message.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", missing));
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.script_saved)));

        // the second statement fails: the screen stays, with the error, and tells no success
        clickMenu(activity, R.id.item_apply);
        // The exception extra marks that applying has ended with an error.
        waitUntil(() -> activity.getIntent().hasExtra("exception"));
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Table a still exists, so the first statement stays applied although the second failed.
        assertNotNull(schema.query("SHOW TABLES FROM z8test_confirm LIKE 'a'"));
    }
}
