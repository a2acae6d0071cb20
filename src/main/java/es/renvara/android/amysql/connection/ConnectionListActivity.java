/*
 * The launcher: lists the saved connections in a grid, filtered by colour tag from the action bar's
 * list. Picking a connection connects to it (asking first for the passwords it doesn't keep) and goes
 * on to the schema list. The options menu adds a connection; a connection's context menu edits,
 * clones or deletes it.
 */
package es.renvara.android.amysql.connection;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.ConnectionListAdapter;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.schema.SchemaListActivity;
import es.renvara.android.amysql.task.ConnectToDatabaseTask;

public class ConnectionListActivity extends ProSqlActivity implements AdapterView.OnItemClickListener,
		ActionBar.OnNavigationListener, AskForPasswordDialog.PasswordDialogListener {

	private GridView gridView;
	private View noDataInclude;
	private ConnectionListAdapter listAdapter;
	private int colorTag = -1;
	private DatabaseConfig pendingConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connections);
		gridView = (GridView) findViewById(R.id.connectionGrid);
		noDataInclude = findViewById(R.id.includeNoData);
		gridView.setOnItemClickListener(this);
		registerForContextMenu(gridView);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ArrayAdapter<CharSequence> colors = ArrayAdapter.createFromResource(actionBar.getThemedContext(),
				R.array.menu_array, android.R.layout.simple_spinner_dropdown_item);
		actionBar.setListNavigationCallbacks(colors, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showConnections();
	}

	protected void showConnections() {
		listAdapter = new ConnectionListAdapter(getLayoutInflater(), R.layout.element_connection);
		listAdapter.onColorTagChange(colorTag);
		gridView.setAdapter(listAdapter);
		boolean empty = listAdapter.getCount() == 0;
		gridView.setVisibility(empty ? View.GONE : View.VISIBLE);
		noDataInclude.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// the first entry shows all connections, the others one colour tag each
		colorTag = itemPosition - 1;
		showConnections();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem mi = menu.findItem(R.id.item_close);
		if (mi != null) {
			mi.setVisible(false);
		}
		getMenuInflater().inflate(R.menu.menu_connections, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_add) {
			startActivity(new Intent(this, EditConnectionActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(((DatabaseConfig) listAdapter.getItem(info.position)).getConnectionName());
		getMenuInflater().inflate(R.menu.context_connection, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DatabaseConfig conf = (DatabaseConfig) listAdapter.getItem(info.position);
		ConfigurationManager configurationManager = ConfigurationManager.getInstance();
		switch (item.getItemId()) {
		case R.id.item_edit:
			Intent intent = new Intent(this, EditConnectionActivity.class);
			intent.putExtra("index", conf.getIndex());
			startActivity(intent);
			break;
		case R.id.item_clone:
			configurationManager.save(new DatabaseConfig(conf));
			requestBackup();
			showConnections();
			break;
		case R.id.item_delete:
			configurationManager.delete(conf);
			requestBackup();
			showConnections();
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DatabaseConfig conf = (DatabaseConfig) listAdapter.getItem(position);
		conf.clearTemporalPassword();
		if (conf.needToEnterPassword()) {
			pendingConfig = conf;
			AskForPasswordDialog.newInstance(conf.needEnterPassword(), conf.needEnterSshPassword(),
					conf.needEnterPassphrase()).show(getSupportFragmentManager(), "dialog");
		} else {
			connect(conf);
		}
	}

	@Override
	public void onPasswordDialogOk(String password, String sshPassword, String passphrase) {
		pendingConfig.setTemporalPassword(password);
		pendingConfig.setTemporalSshPassword(sshPassword);
		pendingConfig.setTemporalPassphrase(passphrase);
		connect(pendingConfig);
	}

	protected void connect(DatabaseConfig conf) {
		ConnectionManager oldConnectionManager = openConnection(conf);
		ConnectToDatabaseTask task = new ConnectToDatabaseTask(getConnectionManager(), oldConnectionManager);
		task.registerTaskObserver(this);
		task.execute();
	}

	@Override
	public void onTaskFinished(int which, int parameter, Object data) {
		super.onTaskFinished(which, parameter, data);
		if (which == ConnectToDatabaseTask.TASK_ID) {
			startActivity(new Intent(this, SchemaListActivity.class));
		}
	}

	@Override
	public void onTaskThrowError(int which, int parameter, Exception e) {
		super.onTaskThrowError(which, parameter, e);
		closeConnection();
	}

	@Override
	public DrawerListAdapter.NavigationItem getNavigationSection() {
		return null;
	}
}
