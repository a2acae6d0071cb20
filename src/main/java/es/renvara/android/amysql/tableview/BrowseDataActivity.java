/*
 * Shows the current entity's rows in a full-screen TableViewFragment and opens EditRowActivity to
 * add or edit a row. The row index in the intent tells the editor which mode to use: -1 means a
 * new row, and any other value is an existing row. onCreate either builds the fragment or, after
 * recreation, finds the one tagged "main". onResume then gives it the connection manager's current
 * entity and refreshes it. Window focus changes and positive dialog clicks are forwarded to the
 * fragment, so it reacts to them as well as the activity.
 */
package es.renvara.android.amysql.tableview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;

public class BrowseDataActivity extends ProSqlActivity implements TableViewActions {

	TableViewFragment tableViewFragment;
	
	public void onActionAddRow() {
		// The editor opens only when an entity is selected. Index -1 puts EditRowFragment into
		// adding mode instead of positioning the result set.
		if (getConnectionManager().getEntity() != null) {
			Intent intent = new Intent(this, EditRowActivity.class);
			intent.putExtra(EditRowActivity.EXTRA_INDEX, -1);
			startActivity(intent);
		}
	}

	public void onActionEditRow(int index) {
		Intent intent = new Intent(this, EditRowActivity.class);
		intent.putExtra(EditRowActivity.EXTRA_INDEX, index);
		startActivity(intent);
	}

	public void onActionFullscreen() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_fullscreen);
		// On a fresh start the fragment is created and added. After recreation the FragmentManager
		// has already restored it, so it is looked up by the "main" tag rather than added a second
		// time.
		if (savedInstanceState == null) {
			tableViewFragment = new TableViewFragment();
			Bundle arguments = new Bundle();
			arguments.putBoolean("showHeader", false);
			arguments.putBoolean("showNoDataText", false);
			arguments.putBoolean("useFixedColumns", false);
			tableViewFragment.setArguments(arguments);
			// The entity is passed in before the fragment is attached, so it has one even before
			// onResume sends it again.
			tableViewFragment.onEntityChanged(getConnectionManager().getEntity());
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(R.id.fragment, tableViewFragment, "main");
			trans.commit();
		}
		else
			tableViewFragment = (TableViewFragment) getSupportFragmentManager().findFragmentByTag("main");
		setNavigationDrawer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_browse_data, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_add:
				onActionAddRow();
				break;
		}
		// super still runs for every item, so items not handled here reach the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so rows saved in EditRowActivity are visible on return.
		tableViewFragment.onEntityChanged(getConnectionManager().getEntity());
		tableViewFragment.update();
	}

	@Override
	public DrawerListAdapter.NavigationItem getNavigationSection() {
		return DrawerListAdapter.NavigationItem.ENTITIES;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		tableViewFragment.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void doPositiveClick(int which) {
		// The fragment handles the click first, then the base activity.
		tableViewFragment.doPositiveClick(which);
		super.doPositiveClick(which);
	}

}
