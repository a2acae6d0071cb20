/*
 * Checks the connection list screen and its edit form against the connections that
 * ConfigurationManager stores. The helpers saved, type and listed are package-private so that
 * ConnectingTest can use them too: saved stores a config, type fills a form field, and listed
 * reads the names the grid's adapter would show. The list is built as the launcher builds it. The
 * add and edit intents are taken from the shadow and built by hand, and pause and resume make the
 * list reload. ConfigurationManager.initInstance rereads storage, which stands in for a restart.
 * BackupManager's shadow counts each save, clone and delete.
 */
package es.renvara.android.amysql.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.util.FileDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection list's own jobs: add (with its checks and the question on leaving), edit, clone and
 * delete from the context menu, and the colour filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionListActivityTest {

    static DatabaseConfig saved(String name, int colorTag) {
        DatabaseConfig conf = new DatabaseConfig();
        conf.setConnectionName(name);
        conf.setHost("127.0.0.1");
        conf.setPort(3306);
        conf.setUser("root");
        conf.setColorTag(colorTag);
        ConfigurationManager.getInstance().save(conf);
        return conf;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static List<String> listed(ConnectionListActivity activity) {
        GridView grid = activity.findViewById(R.id.connectionGrid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds each row through the adapter instead of reading the grid's children, so rows
            // that are not laid out still count.
            View row = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) row.findViewById(R.id.labelName)).getText().toString());
        }
        return names;
    }

    /** Opens the context menu of the connection at the position (its "more" button) and picks the item. */
    private static void contextMenu(ConnectionListActivity activity, int position, int itemId) {
        GridView grid = activity.findViewById(R.id.connectionGrid);
        shadowOf(Looper.getMainLooper()).idle();
        // The "more" button of the row opens the context menu as an alert dialog.
        grid.getChildAt(position).findViewById(R.id.buttonMore).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Turns the item id into its index in the menu, which lists edit, clone and delete in that
        // order.
        shadowOf(menu).clickOnItem(List.of(R.id.item_edit, R.id.item_clone, R.id.item_delete).indexOf(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLauncherListsTheSavedConnections() {
        // Saved before the screen is built, so the list loads it on creation.
        saved("local maria", 0);

        ConnectionListActivity activity = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.connectionGrid);
        assertEquals(View.GONE, activity.findViewById(R.id.includeNoData).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("local maria", ((TextView) row.findViewById(R.id.labelName)).getText().toString());
        // The second label shows the connection as a JDBC URL made from host and port.
        assertEquals("jdbc:mysql://127.0.0.1:3306", ((TextView) row.findViewById(R.id.labelString)).getText().toString());
    }

    @Test
    public void addsAConnectionThatIsStillThereAfterARestart() {
        ActivityController<ConnectionListActivity> list = Robolectric.buildActivity(ConnectionListActivity.class).setup();
        // With no saved connections, the no-data view is visible.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.includeNoData).getVisibility());
        shadowOf(list.get()).clickMenuItem(R.id.item_add);
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, add).setup().get();

        type(edit, R.id.editName, "z5 maria");
        type(edit, R.id.editHost, "127.0.0.1");
        type(edit, R.id.editPort, "3307");
        type(edit, R.id.editUser, "z5user");
        type(edit, R.id.editPassword, "pw");
        type(edit, R.id.editDatabase, "z5db");
        // The colorTag4 button; it is stored as colour tag 3, which the check at the end confirms.
        edit.findViewById(R.id.colorTag4).performClick();
        assertFalse(edit.findViewById(R.id.editSshHost).isEnabled()); // no tunnel yet
        edit.findViewById(R.id.checkBoxUseSSH).performClick();
        assertTrue(edit.findViewById(R.id.editSshHost).isEnabled());
        type(edit, R.id.editSshHost, "ssh.example");
        type(edit, R.id.editSshPort, "2222");
        type(edit, R.id.editSshUser, "tunnel");
        type(edit, R.id.editSshPassword, "sshpw");
        // the private key: no app on the device picks files, so the app's own FileDialog does
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        edit.findViewById(R.id.buttonBrowse).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(FileDialog.class.getName(), pick.getComponent().getClassName());
        // FileDialog returns the chosen file in the RESULT_PATH extra, and once a key is set the
        // clear button becomes enabled.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", "/keys/id_rsa"));
        assertTrue(edit.findViewById(R.id.buttonClear).isEnabled());

        shadowOf(edit).clickMenuItem(R.id.item_done);

        assertTrue(edit.isFinishing());
        // Saving tells the backup service that data has changed.
        assertTrue(shadowOf(new BackupManager(edit)).isDataChanged());
        // Pausing and resuming makes the list reload from storage.
        list.pause().resume();
        assertEquals(List.of("z5 maria"), listed(list.get()));

        // Rereads storage as a restart would, then compares every saved field in one list.
        ConfigurationManager.initInstance(RuntimeEnvironment.getApplication());
        DatabaseConfig c = ConfigurationManager.getInstance().getConnectionList().get(0);
        assertEquals(List.of("127.0.0.1", 3307, "z5user", "pw", "z5db", 3, true, "ssh.example", 2222, "tunnel", "sshpw",
                "/keys/id_rsa"), List.of(c.getHost(), c.getPort(), c.getUser(), c.getPassword(), c.getDatabase(),
                c.getColorTag(), c.isUseSsh(), c.getSshHost(), c.getSshPort(), c.getSshUser(), c.getSshPassword(),
                c.getPrivateKeyPath()));
    }

    @Test
    public void aKeyThatThePickerGivesAsContentIsKeptAsAFile() throws Exception {
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class).setup().get();
        Uri key = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        shadowOf(edit.getContentResolver()).registerInputStream(key, new ByteArrayInputStream("KEY".getBytes()));
        edit.findViewById(R.id.buttonBrowse).performClick();
        // The picker returns a content URI; the form copies the stream registered for it into a
        // file and shows that file's path.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(key));
        String path = ((EditText) edit.findViewById(R.id.pathPrivateKey)).getText().toString();
        assertEquals("KEY", new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void emptyNameHostAndUserAreReportedAndNothingIsSaved() {
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class).setup().get();
        type(edit, R.id.editPassword, "pw");

        shadowOf(edit).clickMenuItem(R.id.item_done);
        shadowOf(Looper.getMainLooper()).idle();

        // The validation errors show in a dialog under the tag "dialog" and nothing is saved.
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog");
        ViewGroup errors = dialog.getDialog().findViewById(R.id.container);
        List<String> shown = new ArrayList<>();
        for (int i = 1; i < errors.getChildCount(); i++) { // after the description
            shown.add(((TextView) errors.getChildAt(i)).getText().toString());
        }
        // Only the password is filled in, so exactly three errors appear, in the order name, host,
        // user.
        assertEquals(List.of(edit.getString(R.string.error_connection_name_required),
                edit.getString(R.string.error_host_name_required), edit.getString(R.string.error_user_name_required)),
                shown);
        assertFalse(edit.isFinishing());
        assertTrue(ConfigurationManager.getInstance().getConnectionList().isEmpty());
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        saved("kept", 0);
        // The index extra opens the stored connection at that position for editing.
        Intent intent = new Intent().putExtra("index", 0);
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, intent).setup().get();
        // With nothing changed, back finishes the screen at once.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        edit = Robolectric.buildActivity(EditConnectionActivity.class, intent).setup().get();
        type(edit, R.id.editName, "changed");
        edit.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.leave_without_saving), shadowOf(ask).getTitle().toString());
        assertFalse(edit.isFinishing());
        // Confirming leaves without saving, so the stored name stays "kept".
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        assertEquals("kept", ConfigurationManager.getInstance().getConnectionList().get(0).getConnectionName());
    }

    @Test
    public void editsClonesAndDeletesFromTheContextMenu() {
        saved("first", 0);
        saved("second", 1);
        ActivityController<ConnectionListActivity> list = Robolectric.buildActivity(ConnectionListActivity.class).setup();

        contextMenu(list.get(), 1, R.id.item_edit);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, intent).setup().get();
        // The form comes prefilled from the second connection.
        assertEquals("second", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
        type(edit, R.id.editName, "renamed");
        shadowOf(edit).clickMenuItem(R.id.item_done);
        list.pause().resume();
        assertEquals(List.of("first", "renamed"), listed(list.get()));

        contextMenu(list.get(), 0, R.id.item_clone);
        // A clone is appended at the end and named after its source with "-clone".
        assertEquals(List.of("first", "renamed", "first-clone"), listed(list.get()));

        contextMenu(list.get(), 0, R.id.item_delete);
        assertEquals(List.of("renamed", "first-clone"), listed(list.get()));
        ConfigurationManager.initInstance(RuntimeEnvironment.getApplication());
        // Rereading storage shows the deletion was saved and not only shown.
        assertEquals(2, ConfigurationManager.getInstance().getConnectionList().size());
        // Three backup notices, one each for the edit, the clone and the delete.
        assertEquals(3, shadowOf(new BackupManager(edit)).getDataChangedCount());
    }

    @Test
    public void filtersByColourTag() {
        saved("green", 0);
        saved("blue one", 1);
        saved("blue two", 1);
        ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();

        // the action bar's list: all, green, blue, orange, red, lilac
        list.getActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("blue one", "blue two"), listed(list));

        list.getActionBar().setSelectedNavigationItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("green", "blue one", "blue two"), listed(list));
    }
}
