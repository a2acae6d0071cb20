/*
 * Shows the schemas of the current connection in a filterable grid with All, Favourites and Recent
 * tabs, and lets the user open, drop, export or create schemas. Background tasks do the database
 * work. When LoadSchemaListTask or DropSchemaTask finishes, the adapter is rebuilt from the
 * connection's schema list. When CreateAndOpenSchemaTask finishes, the entity list opens. Dropping
 * takes two steps: the chosen schema waits in schemaToDrop until the confirm dialog with id 2 is
 * accepted. Every resume rebuilds the grid and clears the active schema name.
 */
package es.renvara.android.amysql.schema;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.exception.CacheFailException;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.dialog.AlertDialogFragment;
import es.renvara.android.amysql.entitylist.EntityListActivity;
import es.renvara.android.amysql.export.ExportActivity;
import es.renvara.android.amysql.task.CreateAndOpenSchemaTask;
import es.renvara.android.amysql.task.DropSchemaTask;
import es.renvara.android.amysql.task.LoadSchemaListTask;
import es.renvara.android.tilib.filterlist.FavoriteListAdapter;
import es.renvara.android.tilib.filterlist.FilterConfig;
import es.renvara.android.tilib.filterlist.FilteredListViewActivity;

import java.util.ArrayList;
import java.util.List;

public class SchemaListActivity extends FilteredListViewActivity implements
AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	/**
	 * The schema to drop
	 */
	private Schema schemaToDrop;

	private GridView gridView;
	private View noDataInclude;

	@Override
	public void doPositiveClick(int id) {

		// onDropSchema gives its confirm dialog id 2. Other dialog ids are ignored here.
		if (id == 2) {
			// schemaToDrop is null unless onDropSchema has run since the last context-menu choice.
			if (schemaToDrop == null) {
				Log.i("ProSQL", "SchemaListActivity::doPositiveClick() no schema set to deletion");
			}
			else {
				DropSchemaTask task = new DropSchemaTask(getConnectionManager(), schemaToDrop);
				task.registerTaskObserver(this);
				task.execute();
			}
		}
	}

	protected void loadSchemaList() {

		Log.d("ProSQL", "SchemaListActivity::loadSchemaList");
		LoadSchemaListTask task = new LoadSchemaListTask(getConnectionManager());
		task.registerTaskObserver(this);
		task.execute();
	}

	protected void onAddSchema() {
		CreateSchemaDialogFragment df = CreateSchemaDialogFragment.newInstance(getConnectionManager());
		df.show(getSupportFragmentManager(), "popup");
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		Schema schema = (Schema)listAdapter.getItem(info.position);

		// Cleared before every choice, so only the drop action leaves a schema pending for
		// doPositiveClick.
		schemaToDrop = null;
		switch (item.getItemId()) {

		case R.id.item_open:
			openSchema(schema);
			break;
		case R.id.item_drop:
			onDropSchema(schema);
			break;
		case R.id.item_export:
			Intent intent = new Intent(this, ExportActivity.class);
			intent.putExtra("schema", schema.getName());
			intent.putExtra("select_all", true);
			startActivity(intent);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected ArrayList<FilterConfig> getFilterConfiguration() {

		// The tab ids 0, 1 and 2 identify the All, Favourites and Recent filters.
		ArrayList<FilterConfig> tabs = new ArrayList<FilterConfig>();
		tabs.add(new FilterConfig(0, R.string.all));
		tabs.add(new FilterConfig(1, R.string.favourites));
		tabs.add(new FilterConfig(2, R.string.recent));
		return tabs;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schemalist);
		// noDataInclude may be absent from the layout, so every later use checks it for null.
		noDataInclude = this.findViewById(R.id.includeNoData);
		gridView = (GridView)findViewById(R.id.connectionGrid);

		setNavigationDrawer();
		getActionBar().setTitle(R.string.app_name);
	}


	@Override
	protected void onDataHasBeenChanged() {
		// Rebinds the grid to whatever listAdapter refers to when the base class reports a data
		// change.
		gridView.setAdapter(listAdapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only adapter-view menu info carries the position needed to find the schema, so any other
		// kind gets no menu.
		if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
			Log.i("ProSQL", "SchemaListActivity::OnCreateContextMenu() wrong class");
		}
		else {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			Schema schema = (Schema)listAdapter.getItem(info.position);
			if (schema != null) {
				menu.setHeaderTitle(schema.getName());
				getMenuInflater().inflate(R.menu.context_schema, menu);
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_schemas, menu);
		return true;
	}

	protected void onDropSchema(Schema s) {
		schemaToDrop = s;
		String text = getResources().getString(R.string.confirm_drop_schema);

		// The literal $SCHEMA placeholder in the message is replaced by
		// the schema name. The 2 is the dialog id that doPositiveClick checks.
		AlertDialogFragment dialog = AlertDialogFragment.newOkCancelDialog(text.replace("$SCHEMA", s.getName()), 2);
		dialog.show(getSupportFragmentManager(), "popup");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View selectedView, int position, long listId) {

		// store schema to recently used
		((SchemaListAdapter)listAdapter).addToRecentUsed(position);

		Schema s = (Schema)listAdapter.getItem(position);
		openSchema(s);
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.item_add:
			onAddSchema();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public DrawerListAdapter.NavigationItem getNavigationSection() {
		return null;
	}

	@Override
	protected void onPostResume() {


		// Without a connection manager there is nothing to list, so the activity closes.
		// super.onPostResume is still called on this path, as Android requires.
		if (getConnectionManager() == null) {
			super.onPostResume();
			finish();
			return;
		}

		setupGridView();

		// No schema counts as active while the list is on screen.
		getConnectionManager().setActiveSchemaName(null);
		super.onPostResume();
	}

	@Override
	public void onTaskFinished(int which, int parameter, Object data) {
		// if we have created a new schema and by default a new one will become
		// the active schema

		super.onTaskFinished(which, parameter, data);

		// After a schema is created and opened, the active schema name is recorded as recently
		// used, the entity list is started and the cached schema list is cleared.
		if (which == CreateAndOpenSchemaTask.TASK_ID) {
			((FavoriteListAdapter)listAdapter).addToRecentUsed(getConnectionManager().getActiveSchemaName());
			Intent intent = new Intent(this, EntityListActivity.class);
			startActivity(intent);
			getConnectionManager().getActiveCache().clearSchemaList();
		}
		// Loading and dropping both end by rebuilding the adapter from the connection's current
		// schema list. A database error leaves the old adapter in place.
		if (which == LoadSchemaListTask.TASK_ID || which == DropSchemaTask.TASK_ID) {
			try {
				List<Schema> schemaList = getConnectionManager().getSchemaList();
				listAdapter = new SchemaListAdapter(this, R.layout.element_schema, schemaList);
				gridView.setAdapter(listAdapter);
			} catch (DatabaseException e) {
				Log.e("ProSQL","Exception", e);
			}
		}
	}

	protected void openSchema(Schema schema) {

		Intent intent = new Intent(this, EntityListActivity.class);
		intent.putExtra("schema", schema.getName());
		startActivity(intent);
	}

	protected void setupGridView() {

		if (gridView == null) {
			Log.e("ProSQL", "ActivitySchemaList::setupGridView() GridView not found");
		}
		else {
			try {
				List<Schema> schemaList = getConnectionManager().getSchemaList();
				listAdapter = new SchemaListAdapter(this, R.layout.element_schema, schemaList);
				// An empty schema list hides the grid and shows the no-data view instead.
				// Otherwise the grid is shown and the selected filter tab is applied.
				if (listAdapter.getCount() == 0) {
					gridView.setVisibility(View.GONE);
					if (noDataInclude != null) {
						noDataInclude.setVisibility(View.VISIBLE);
					}
				}
				else {
					gridView.setVisibility(View.VISIBLE);
					if (noDataInclude != null) {
						noDataInclude.setVisibility(View.GONE);
					}
					applySelectedFilter();
				}
			} catch (CacheFailException e) {
				loadSchemaList();
			} catch (DatabaseException e) {
				Log.e("ProSQL","Exception", e);
			}
			// These lines run even after an exception, binding whichever adapter listAdapter holds
			// at that point.
			gridView.setAdapter(listAdapter);
			gridView.setOnItemClickListener(this);
			registerForContextMenu(gridView);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		Log.d("ProSQL", "SchemaListActivity::onQueryTextSubmit() " + query);
		// Returning false leaves the SearchView's default handling in place. Both query callbacks
		// only log.
		return false;
	}


	@Override
	public boolean onQueryTextChange(String newText) {

		Log.d("ProSQL", "SchemaListActivity::onQueryTextChange() " + newText);
		return false;
	}
}
