/*
 * Closes any previous connection, then connects to the database, over an SSH tunnel when the
 * active configuration asks for one. It then loads the schema, type and collation lists and, if a
 * default database is configured, opens it. Cancellation is checked between the steps, and a
 * DatabaseException stops the sequence and is kept in exception.
 */
package es.renvara.android.amysql.task;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;

public class ConnectToDatabaseTask extends DatabaseTask {
	public static int TASK_ID = 1;
	
	/**
	 * The connection to close before connecting. Null means there is nothing to close.
	 */
	private final ConnectionManager connectionToClose;
	
	public ConnectToDatabaseTask(ConnectionManager newManager, ConnectionManager connectionToClose) {
		super(TASK_ID, newManager);
		this.connectionToClose = connectionToClose;
		
		// Picks the tunnel label when SSH is configured, otherwise the plain connect label.
		if (getConnectionManager().activeConfigUsesSsh()) {
			setParameter(R.string.action_create_tunnel);
		} else {
			setParameter(R.string.action_connect);
		}		
	}
	
	/**
	 * A null hostname uses the manager's default tunnel call. Cancellation is checked after the
	 * tunnel step and after connecting.
	 */
	protected void tunnelConnectTo(String hostname) throws DatabaseException {
		ConnectionManager manager = getConnectionManager();
		
		if (manager.activeConfigUsesSsh()) {
			publish(R.string.action_create_tunnel, 1);
			if (hostname == null)
				manager.openSshTunnelToActiveConnection();
			else
				manager.openSshTunnelToActiveConnection(hostname);
		}

		if (isCancelled())
			return;
		
		publish(R.string.action_connect_database, 1);
		manager.connect();
		
		if (isCancelled())
			return;
	

	}
	
	@Override
	protected void doYourTask() {
		try {
			if (connectionToClose != null) {
				connectionToClose.close();
			}
			
			ConnectionManager manager = getConnectionManager();
			
			// If the first attempt fails, the whole tunnel-and-connect step is repeated once with
			// "localhost" as the tunnel host. A second failure goes to the outer catch.
			try {
				tunnelConnectTo(null);
			} catch (DatabaseException ex) {
				tunnelConnectTo("localhost");
			}

			publish(R.string.action_get_schema_list, 2);
			manager.loadSchemaList();
			
			if (isCancelled())
				return;
			
			publish(R.string.action_get_types, 3);
			manager.loadTypeInfoList();
			
			if (isCancelled())
				return;
			
			publish(R.string.action_get_collations, 4);
			manager.loadCollationList();
			
			if (manager.getActiveConfig().getDatabase() != null && !manager.getActiveConfig().getDatabase().equals("")) {
				// open active schema by default...
				getConnectionManager().openSchema(manager.getActiveConfig().getDatabase());
				getConnectionManager().loadSchemaInformation();
			}

		} catch (DatabaseException e) {
			this.exception = e;
		}
	}
}
