/*
 * Runs one database export per received intent on the IntentService worker thread, keeping a
 * notification and local broadcasts up to date along the way. onHandleIntent reads the export and
 * database configs, posts notification 1, opens a connection (through an SSH tunnel when the
 * config asks for one), then export picks a manager by config subclass and runs executeDump with
 * this service as its StatusListener. Progress, success and failure all go through
 * changeNotificationText and sendStatusBroadcast, which share the mBuilder, statusInfo and entity
 * counters. createNotification must run before anything touches mBuilder, and the finally block
 * always closes the connection manager and any SSH session.
 */
package es.renvara.android.amysql.export;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.export.config.ExportConfig;
import es.renvara.android.amysql.export.config.ExportConfigCsv;
import es.renvara.android.amysql.export.config.ExportConfigJson;
import es.renvara.android.amysql.export.config.ExportConfigSql;
import es.renvara.android.amysql.export.config.ExportConfigXls;
import es.renvara.android.amysql.export.manager.CsvExportManager;
import es.renvara.android.amysql.export.manager.DataExportManager;
import es.renvara.android.amysql.export.manager.JsonExportManager;
import es.renvara.android.amysql.export.manager.MySQLDumper;
import es.renvara.android.amysql.export.manager.XlsExportManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;

public class ExportService extends IntentService implements StatusListener {

	public static final String EXTRA_DATABASE_CONFIG = "database_config";
	public static final String EXTRA_EXPORT_CONFIG = "export_config";
	public static final String EXTRA_ENTITY_COUNT = "count";
	public static final String EXTRA_ENTITY_DONE = "done";
	public static final String EXTRA_ENTITY_FILENAME = "filename";
	public static final String EXTRA_STATUS_INFO = "statusinfo";
	public static final String EXTRA_EXCEPTION = "exception";
	
	private NotificationCompat.Builder mBuilder;

	private DatabaseConfig databaseConfig;

	private ConnectionManager connectionManager;

	private ExportConfig exportConfig;

	/**
	 * Not set or read anywhere in this class.
	 */
	public String exportText;

	/**
	 * Last text passed to changeNotificationText, used as the broadcast and activity status
	 * whenever no explicit status is given.
	 */
	private String statusInfo;

	/**
	 * Progress counters from the most recent onStatusUpdate, copied into every status intent.
	 */
	private int entityCount;
	private int entityDone;

	public ExportService() {
		super("ProSQLExportService");
	}

	/**
	 * Stores text as statusInfo even when it is null, but only replaces the visible content text
	 * when it is non-null. Reposting under id 1 updates the same notification in place instead of
	 * adding a new one.
	 */
	protected void changeNotificationText(String text, String info) {
		statusInfo = text;
		mBuilder.setContentInfo(info);
		if (text != null) {
			mBuilder.setContentText(text);
		}

		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(1, mBuilder.build());
	}

	/**
	 * The manager is kept in a field before any step that can fail, so the finally block in
	 * onHandleIntent can close whatever was opened. The tunnel is opened before connect, and the
	 * schema from the export config is selected before the JDBC connection is handed back.
	 */
	protected Connection createDatabaseConnection() throws DatabaseException {
		Log.i("ProSQL", "ExportService::createDatabaseConnection() " + databaseConfig.getConnectionString());
		ConnectionManager manager = new ConnectionManager(databaseConfig, getApplicationContext());
		connectionManager = manager;

		if (manager.activeConfigUsesSsh()) {
			changeNotificationText(getText(R.string.exporting).toString(), "Creating Tunnel");
			Log.i("ProSQL", "ExportService::createDatabaseConnection() creating tunnel");
			manager.openSshTunnelToActiveConnection();
		}
		changeNotificationText("Exporting " + exportConfig.getSchema(), "Connecting");
		manager.connect();
		manager.openSchema(exportConfig.getSchema());
		return manager.getActiveDatabase().getConnection();
	}

	/**
	 * setOnlyAlertOnce keeps the many progress reposts from sounding or vibrating again after the
	 * first post.
	 */
	protected void createNotification() {
		mBuilder =
			    new NotificationCompat.Builder(this)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle("ProSQL Export")
			    .setContentText(getText(R.string.exporting).toString())
			    .setOnlyAlertOnce(true)
			    .setContentIntent(createPendingIntent(null));
		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(1, mBuilder.build());
	}

	/**
	 * Request code 0 plus FLAG_CANCEL_CURRENT replaces any earlier pending intent, so tapping the
	 * notification always opens the info activity with the latest extras. FLAG_ACTIVITY_NEW_TASK
	 * is needed because the activity is started from a service context.
	 */
	protected PendingIntent createPendingIntent(String status) {
		Intent resultIntent = new Intent(this, ExportInfoActivity.class);
		mapStatusToIntent(resultIntent, status);

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * executeDump blocks and reports progress through onStatusUpdate. Only after it returns are
	 * the done text, final content intent and success broadcast issued; any exception skips all of
	 * them and reaches the catch blocks in onHandleIntent.
	 */
	protected void export(Connection connection) throws Exception {
		Log.i("ProSQL", "ExportService::export()");

		changeNotificationText("Exporting ...", "Exporting");

		DataExportManager exporter = getManagerForExport(connection, exportConfig);
		exporter.setStatusListener(this);
		exporter.executeDump();
		mBuilder.setContentIntent(createPendingIntent(getText(R.string.export_done).toString()));
		changeNotificationText(getText(R.string.export_done).toString(), "OK");
		sendStatusBroadcast();
		onExportDone();
	}

	protected DataExportManager getManagerForExport(Connection connection, ExportConfig config) {
		// Any other config subclass gets null. The JSON manager receives the config without a
		// cast.
		return (
			  config instanceof ExportConfigCsv ? new CsvExportManager(connection, (ExportConfigCsv) config)
			: config instanceof ExportConfigSql ? new MySQLDumper(connection, (ExportConfigSql) config)
			: config instanceof ExportConfigXls ? new XlsExportManager(connection, (ExportConfigXls) config)
			: config instanceof ExportConfigJson ? new JsonExportManager(connection, config)
			: null
			);
	}

	private void mapStatusToIntent(Intent intent, String status) {
		intent.putExtra(EXTRA_EXPORT_CONFIG, exportConfig);
		intent.putExtra(EXTRA_DATABASE_CONFIG, databaseConfig);
		intent.putExtra(EXTRA_ENTITY_COUNT, entityCount);
		intent.putExtra(EXTRA_ENTITY_DONE, entityDone);
		// A null status falls back to statusInfo; for example a progress broadcast carries the
		// exporting text set just before it.
		intent.putExtra(EXTRA_STATUS_INFO, status == null ? statusInfo : status);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void onExportDone() {
		mBuilder.setTicker("EXPORT DONE");
		// Failures while playing the sound are swallowed so that a completed export is never
		// reported as FAILED afterwards.
		try {
	        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	        r.play();
		} catch (Exception e) {
			// Ignore
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With either config missing, only an error is logged: no notification, connection or
		// broadcast is made.
		exportConfig = intent.getParcelableExtra(EXTRA_EXPORT_CONFIG);
		databaseConfig = intent.getParcelableExtra(EXTRA_DATABASE_CONFIG);

		if (exportConfig == null) {
			Log.e("ProSQL", "ExportService::onHandleIntent() no exportConfig received");
		} else if (databaseConfig == null) {
			Log.e("ProSQL", "ExportService::onHandleIntent() no databaseConfig received");
		} else {
			createNotification();
			Log.i("ProSQL", "ExportService::onHandleIntent() " + exportConfig.getClass().getName());
			try {
				Connection conn = createDatabaseConnection();
				export(conn);
			} catch (DatabaseException e) {
				Log.e("ProSQL", "ExportService::onHandleIntent()", e);
				changeNotificationText("FAILED", "");
				sendStatusBroadcast(e);
			} catch (FileNotFoundException e) {
				Log.e("ProSQL", "ExportService::onHandleIntent()", e);
				changeNotificationText("FAILED", "");
				sendStatusBroadcast(e);
			} catch (IOException e) {
				Log.e("ProSQL", "ExportService::onHandleIntent()", e);
				changeNotificationText("FAILED", "");
				sendStatusBroadcast(e);
			} catch (Exception e) {
				Log.e("ProSQL", "ExportService::onHandleIntent()", e);
				changeNotificationText("FAILED", "");
				sendStatusBroadcast(e);
			} finally {
				// the export's own connection and tunnel
				try {
					// Close errors are only logged so they cannot replace the success or failure
					// already reported.
					connectionManager.close();
				} catch (DatabaseException e) {
					Log.e("ProSQL", "ExportService::onHandleIntent()", e);
				}
				// The SSH session is disconnected separately after the connection is closed.
				if (connectionManager.getSshSession() != null) {
					connectionManager.getSshSession().disconnect();
				}
			}
		}
	}

	@Override
	public void onStatusUpdate(int done, int total) {
		entityCount = total;
		entityDone = done;
		changeNotificationText(getText(R.string.exporting).toString(), done + "/" + total);
		showProgress(getText(R.string.exporting).toString(), total, done);
		sendStatusBroadcast();
	}

	private void sendStatusBroadcast() {
	    Intent intent = new Intent("export_status");
	    mapStatusToIntent(intent, null);
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * If the exception has no message, mapStatusToIntent falls back to statusInfo, which the catch
	 * block has just set to "FAILED".
	 */
	private void sendStatusBroadcast(Exception e) {
	    Intent intent = new Intent("export_status");
	    mapStatusToIntent(intent, e.getMessage());
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	protected void showProgress(String text, int max, int actual) {
		// The content intent is rebuilt on every update so a tap opens the activity with the
		// current counts. Before Android 4.0 the counter is shown as content info instead, and the
		// null text clears statusInfo.
		mBuilder.setContentIntent(createPendingIntent(null));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			showProgress_4_0(max, actual);
		} else {
			changeNotificationText(null, actual + "/" + max);
		}
	}

	/**
	 * Lint's API check is suppressed because showProgress only calls this on Android 4.0 or later.
	 */
	@SuppressLint("NewApi")
	protected void showProgress_4_0(int max, int actual) {
		mBuilder.setProgress(max, actual, false);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(1, mBuilder.build());
	}
}
