/*
 * Checks that the active connection can be opened, optionally through an SSH tunnel, reporting
 * progress before each stage. If the first attempt fails under SSH, it tries again with the tunnel
 * aimed at "localhost" and reports that host as task data when the retry succeeds.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class TestConnectionTask extends DatabaseTask {
    public static int TASK_ID = 15;

    public TestConnectionTask(final ConnectionManager connectionManager) {
        super(TASK_ID, connectionManager);
    }

    /**
     * A null host opens the tunnel to the configured target; a non-null host is passed to the
     * tunnel instead.
     */
    protected void tryConnection(final String host) throws DatabaseException {
        final ConnectionManager connectionManager = getConnectionManager();
        if (connectionManager.activeConfigUsesSsh()) {
            publish(R.string.action_create_tunnel, 1);
            if (host == null) {
                connectionManager.openSshTunnelToActiveConnection();
            } else {
                connectionManager.openSshTunnelToActiveConnection(host);
            }
        }

        // Cancellation is checked between the tunnel and the connect steps so a cancelled task
        // does not go on to connect.
        if (isCancelled()) {
            return;
        }

        publish(R.string.action_connect_database, 1);

        connectionManager.connect();
        if (isCancelled()) {
            return;
        }
    }

    @Override
    protected void doYourTask() {
        final ConnectionManager connectionManager = getConnectionManager();

        try {
            this.tryConnection(null);
        } catch (DatabaseException e) {

            // With SSH, retry tunneling to localhost before giving up
            if (connectionManager.activeConfigUsesSsh()) {
                try {
                    this.tryConnection("localhost");
                    // The data tells the caller that only the "localhost" tunnel worked, so that
                    // host can be used from then on.
                    setData("localhost");
                } catch (DatabaseException e1) {
                    setData(null);
                    // The error from the first attempt is reported, not the one from the retry.
                    exception = e;
                }
            } else {
                exception = e;
            }
        }
    }
}
