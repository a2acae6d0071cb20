package es.renvara.android.amysql.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.db.SshManager;
import es.renvara.android.amysql.dialog.AlertDialogFragment;
import es.renvara.android.amysql.schema.SchemaListActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Testing and opening connections to MariaDB on 127.0.0.1:3306 as the user z5test_user, straight or
 * through an SSH server that the test starts on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectingTest {

    /**
     * Credentials of the user created before each test; the SSH test's connections also use them.
     */
    private static final String USER = "z5test_user";
    private static final String PASSWORD = "z5secret";

    /**
     * Root connection used only to set up and remove the test user.
     */
    private Connection root;
    /**
     * Set only by the SSH test, so dropUser stops it only when it exists.
     */
    private SshServer sshd;

    /**
     * Runs each statement in the given order on the root connection.
     */
    private void sql(String... statements) throws Exception {
        for (String s : statements) {
            root.createStatement().execute(s);
        }
    }

    @Before
    public void createUser() throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        // Connects as root with an empty password and with SSL turned off.
        root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
        // The user is dropped first so that a user left by an earlier run does not make CREATE
        // USER fail.
        sql("DROP USER IF EXISTS '" + USER + "'@'%'", "CREATE USER '" + USER + "'@'%' IDENTIFIED BY '" + PASSWORD + "'");
    }

    @After
    public void dropUser() throws Exception {
        // Tunnels are closed before the SSH server stops, and the user is dropped afterwards.
        SshManager.getInstance().closeAllSession();
        if (sshd != null) {
            sshd.stop(true);
        }
        sql("DROP USER IF EXISTS '" + USER + "'@'%'");
        root.close();
    }

    private static DatabaseConfig conf(String name, int port, String password) {
        DatabaseConfig conf = new DatabaseConfig();
        conf.setConnectionName(name);
        conf.setHost("127.0.0.1");
        conf.setPort(port);
        conf.setUser(USER);
        conf.setPassword(password);
        return conf;
    }

    /** Runs the main looper until what is looked for is there. */
    private static <T> T waitFor(Supplier<T> what) throws Exception {
        // Makes at most 600 rounds with a 100 ms sleep each, about 60 seconds, and returns the
        // first non-null result; the sleep gives the app's worker threads real time to run.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = what.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("waited in vain");
    }

    /** The dialog the screen shows once the progress is over. */
    private static DialogFragment waitForDialog(FragmentActivity activity) throws Exception {
        return waitFor(() -> {
            Object dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            // Only an alert or the password prompt counts, so a progress dialog under the same
            // "dialog" tag makes the wait go on.
            return dialog instanceof AlertDialogFragment || dialog instanceof AskForPasswordDialog
                    ? (DialogFragment) dialog : null;
        });
    }

    private static String message(DialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String nextActivity(FragmentActivity activity) throws Exception {
        // Waits for the next started activity and returns the class name from its intent.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName();
    }

    private static ConnectionListActivity listAndClick(int position) {
        ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.connectionGrid);
        // Idles first so the grid has laid out its children before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return list;
    }

    @Test
    public void testsAConnectionFromTheForm() throws Exception {
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class).setup().get();
        ConnectionListActivityTest.type(edit, R.id.editName, "z5 test");
        ConnectionListActivityTest.type(edit, R.id.editHost, "127.0.0.1");
        ConnectionListActivityTest.type(edit, R.id.editUser, USER);
        // Each case gives a port, a password and the expected message: a wrong password on the
        // real port, a closed port 1, and valid settings.
        String[][] cases = {
                { "3306", "wrong", edit.getString(R.string.error_access_denied) },
                { "1", PASSWORD, edit.getString(R.string.error_cant_connect) },
                { "3306", PASSWORD, edit.getString(R.string.test_ok) } };
        for (String[] c : cases) {
            ConnectionListActivityTest.type(edit, R.id.editPort, c[0]);
            ConnectionListActivityTest.type(edit, R.id.editPassword, c[1]);
            shadowOf(edit).clickMenuItem(R.id.item_test);
            DialogFragment dialog = waitForDialog(edit);
            assertEquals(c[2], message(dialog));
            // Dismissing the dialog stops the next round's wait from finding the old one.
            dialog.dismiss();
        }
    }

    @Test
    public void asksForAMissingPasswordAndUsesItForThisConnectionOnly() throws Exception {
        // The connection is saved with an empty password, so tapping it brings up the prompt.
        ConfigurationManager.getInstance().save(conf("z5 no password", 3306, ""));
        ConnectionListActivity list = listAndClick(0);

        DialogFragment ask = waitForDialog(list);
        // The SSH password row stays hidden because this config does not use SSH.
        assertEquals(View.GONE, ask.getDialog().findViewById(R.id.LinearLayoutSshPassword).getVisibility());
        ((EditText) ask.getDialog().findViewById(R.id.editTextPassword)).setText(PASSWORD);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(SchemaListActivity.class.getName(), nextActivity(list));
        // The typed password is held as the active config's temporal password, while the reloaded
        // stored config below still has an empty password.
        assertEquals(PASSWORD, ProSqlActivity.getConnectionManager().getActiveConfig().getTemporalPassword());
        ConfigurationManager.initInstance(RuntimeEnvironment.getApplication());
        assertEquals("", ConfigurationManager.getInstance().getConnectionList().get(0).getPassword());
    }

    @Test
    public void connectsThroughAnSshTunnelAndReportsAWrongSshPassword() throws Exception {
        List<String> forwarded = new ArrayList<>();
        // Port 0 lets the server pick a free port, which is read back with getPort; only the user
        // z5ssh with the password sshpw is let in.
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "z5ssh".equals(user) && "sshpw".equals(password));
        // Accepts every forwarding request and records the target as host:port, so the test can
        // see what the tunnel reached.
        sshd.setForwardingFilter(new AcceptAllForwardingFilter() {
            @Override
            public boolean canConnect(Type type, SshdSocketAddress address, Session session) {
                forwarded.add(address.getHostName() + ":" + address.getPort());
                return true;
            }
        });
        sshd.start();
        // Saves two connections that differ only in their SSH password; the list shows them in the
        // order they were saved, with bad first.
        for (String sshPassword : new String[] { "bad", "sshpw" }) {
            DatabaseConfig conf = conf("z5 ssh " + sshPassword, 3306, PASSWORD);
            conf.setUseSsh(true);
            conf.setSshHost("127.0.0.1");
            conf.setSshPort(sshd.getPort());
            conf.setSshUser("z5ssh");
            conf.setSshPassword(sshPassword);
            ConfigurationManager.getInstance().save(conf);
        }

        ConnectionListActivity list = listAndClick(0);
        // With the bad password, authentication fails before any forwarding, so no connection
        // manager is set and nothing is recorded.
        assertEquals(list.getString(R.string.exception_auth), message(waitForDialog(list)));
        assertNull(ProSqlActivity.getConnectionManager());
        assertTrue(forwarded.isEmpty());

        list = listAndClick(1);
        assertEquals(SchemaListActivity.class.getName(), nextActivity(list));
        DatabaseConfig active = ProSqlActivity.getConnectionManager().getActiveConfig();
        assertEquals(SshManager.getInstance().getLocalPort(), active.getConnectPort());
        assertNotEquals(3306, active.getConnectPort());
        assertEquals(List.of("127.0.0.1:3306"), forwarded);
        // Reading the collation list shows that queries work through the tunnel.
        assertTrue(ProSqlActivity.getConnectionManager().getCollationList().contains("utf8mb4_bin"));

        // with a second tunnel open, closing all sessions disconnects both
        com.jcraft.jsch.Session first = ProSqlActivity.getConnectionManager().getSshSession();
        // A second tunnel opened on the same config; after closeAllSession neither session is
        // connected.
        com.jcraft.jsch.Session second = SshManager.getInstance().createTunnel(active, "127.0.0.1");
        SshManager.getInstance().closeAllSession();
        assertFalse(first.isConnected() || second.isConnected());
    }
}
