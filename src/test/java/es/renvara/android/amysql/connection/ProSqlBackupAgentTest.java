/*
 * Runs the backup agent under Robolectric the way Android's backup manager would. Each backup()
 * pass hands onBackup the state file that the previous pass wrote, collects the entities it
 * emitted and decodes each value as one writeUTF string. The tests check three things: a pass
 * writes the "connections" preference only when the saved connections changed since the state it
 * was given; a null old state counts as a first backup; and onRestore, fed the same entities, puts
 * the preferences back so the connection list shows the restored connection.
 */
package es.renvara.android.amysql.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProSqlBackupAgentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One agent instance serves every pass of a test, so consecutive backup() calls reach the same
     * object, as successive runs would.
     */
    private final ProSqlBackupAgent agent = Robolectric.setupBackupAgent(ProSqlBackupAgent.class);

    /**
     * State file of the last pass, passed to the next one as its old state; null means Android has
     * no earlier state, while an empty file is a state that records nothing yet.
     */
    private File state;

    /**
     * Raw entities of the latest pass, kept so the restore test can replay them unchanged through
     * onRestore.
     */
    private List<BackupDataEntity> entities;

    /** One backup pass from the state of the last one, as Android runs it; gives what it wrote. */
    private Map<String, String> backup() throws Exception {
        File newState = tmp.newFile();
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        // The old state is opened read only, and only when one exists; a null descriptor is what
        // the agent gets on the app's first backup.
        ParcelFileDescriptor old = state == null ? null : ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_ONLY);
        ParcelFileDescriptor now = ParcelFileDescriptor.open(newState, ParcelFileDescriptor.MODE_READ_WRITE);
        agent.onBackup(old, data, now);
        for (ParcelFileDescriptor f : new ParcelFileDescriptor[] { old, now }) {
            if (f == null) continue;
            try {
                f.close();
            } catch (RuntimeException e) {
                // Robolectric can't reach the descriptor on Java 17 (the agent closed the file already)
            }
        }
        // The new state becomes the old state of the next call, so repeated calls model successive
        // backups.
        state = newState;
        entities = shadowOf(data).getEntities();
        Map<String, String> written = new TreeMap<>();
        for (BackupDataEntity e : shadowOf(data).getEntities()) {
            // readUTF expects each entity to hold exactly one string written with writeUTF; any
            // other layout throws here and fails the test.
            written.put(e.key(), new DataInputStream(new ByteArrayInputStream(e.data())).readUTF());
        }
        return written;
    }

    @Test
    public void backsUpThePreferencesWhenTheyChangedSinceTheLastBackup() throws Exception {
        ConnectionListActivityTest.saved("z5 backup", 0);
        state = tmp.newFile(); // no backup yet
        String connections = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("connections", null);

        assertEquals(connections, backup().get("connections"));
        // Further passes against unchanged preferences write nothing, because the state from the
        // pass before already matches them.
        assertEquals(Map.of(), backup());
        assertEquals(Map.of(), backup());

        // Moving the clock on by a second before saving again gives the next save a later
        // modification time than the one recorded in the state.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ConnectionListActivityTest.saved("z5 second", 1);
        // After a change both keys come back, in the TreeMap's sorted order.
        assertEquals(List.of("connections", "modification_time"), List.copyOf(backup().keySet()));
    }

    @Test
    public void backsUpWhenAndroidGivesNoStateOfALastBackup() throws Exception {
        ConnectionListActivityTest.saved("z5 first", 0);
        state = null; // Android's first backup of the app
        assertEquals(List.of("connections", "modification_time"), List.copyOf(backup().keySet()));
        assertEquals(Map.of(), backup());
    }

    @Test
    public void restoresTheConnectionsAndSettingsThatABackupWrote() throws Exception {
        ConnectionListActivityTest.saved("z5 restored", 0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putBoolean("pref_comment_sql", true).putString("pref_theme", "1").commit();
        state = tmp.newFile();
        backup();
        Map<String, ?> before = preferences.getAll();
        // Every preference is cleared, so anything read afterwards can only come from the restore.
        preferences.edit().clear().commit(); // the app's data wiped

        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        entities.forEach(input::addEntity);
        // The restore replays exactly the entities the last backup wrote, with a fresh state file
        // for the descriptor the method requires.
        agent.onRestore(input.build(), 1, ParcelFileDescriptor.open(tmp.newFile(), ParcelFileDescriptor.MODE_READ_WRITE));

        assertEquals(before, preferences.getAll());
        // The ConfigurationManager is set up again before the list is built, so the list reads the
        // restored preferences rather than what it held in memory.
        ConfigurationManager.initInstance(RuntimeEnvironment.getApplication()); // the next start
        ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        assertEquals(List.of("z5 restored"), ConnectionListActivityTest.listed(list));
    }
}
