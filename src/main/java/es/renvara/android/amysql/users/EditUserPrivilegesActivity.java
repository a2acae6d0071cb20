/*
 * Edits one user across three tabs: account fields, global privileges and the user's schema
 * privileges. onResume makes the user the connection manager's detail entity, so the permission
 * tab shows global grants, and then asks the active fragment to update. loadDetailPrivileges
 * starts a LoadPrivilegesTask on the db table, filtered to this user and host.
 * getDetailActivityClass leads to EditSchemaPrivilegesActivity. A result with request code 1 and
 * RESULT_OK closes the activity and shows a toast.
 */
package es.renvara.android.amysql.users;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.privileges.DatabasePrivilege;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;
import es.renvara.android.amysql.task.LoadPrivilegesTask;

public class EditUserPrivilegesActivity extends AbstractEditPrivilegesActivity implements ActionBar.TabListener {

	public static final String EXTRA_USER_INDEX = "user_index";

	@Override
	protected void onResume() {
		super.onResume();

		getActionBar().setTitle(R.string.users);
		getActionBar().setDisplayShowTitleEnabled(true);

		// Runs on every resume. Coming back from EditSchemaPrivilegesActivity, which put a schema
		// privilege in the detail slot, this restores the user's own grants before the permission
		// tab reads them again.
		getConnectionManager().setEditDetailPrivilegeEntity(getConnectionManager().getEditPrivilegeEntity());
		Log.d("ProSQL", "EditUserPrivilegesActivity::onResume() set privs to :"
				+ getConnectionManager().getEditPrivilegeEntity());

		// call update on the active fragment
		if (activeFragment != null) {
			// update() is empty in EditUserFragment and EditPermissionFragment.
			activeFragment.update();
			Log.d("ProSQL", "EditUserPrivilegesActivity::onResume() call update on fragment");
		}
	}

	@Override
	protected void setupTabs(ActionBar actionBar) {
		ActionBar.Tab tab = actionBar.newTab().setText(R.string.user).setTabListener(this);
		tab.setTag(0);
		actionBar.addTab(tab);

		tab = actionBar.newTab().setText(R.string.global_privileges).setTabListener(this);
		tab.setTag(1);
		actionBar.addTab(tab);

		tab = actionBar.newTab().setText(R.string.databases_privileges).setTabListener(this);
		tab.setTag(2);
		actionBar.addTab(tab);
	}

	@Override
	protected void loadDetailPrivileges() {
		UserPrivilege userPrivilege = getConnectionManager().getEditPrivilegeEntity();
		String user = userPrivilege.getUser();
		// Backslashes are doubled first and single quotes doubled next, so the value can sit
		// inside a single-quoted literal. Example: ab'c\d becomes ab''c\\d.
		if (user != null) {
			// escape for use inside a quoted SQL literal
			user = user.replace("\\", "\\\\").replace("'", "''");
		}
		// the schema privileges of this user at this host only
		String host = userPrivilege.getHost();
		if (host != null) {
			host = host.replace("\\", "\\\\").replace("'", "''");
		}
		// Example: user ab'c and host % give User = 'ab''c' AND Host = '%'.
		String where = "User = '" + user + "' AND Host = '" + host + "'";
		// Loads rows of the "db" table as DatabasePrivilege objects, filtered by the clause above.
		// The activity registers as observer before execute() starts the task.
		LoadPrivilegesTask task = new LoadPrivilegesTask(getConnectionManager(), "db", DatabasePrivilege.class, where);
		task.registerTaskObserver(this);
		task.execute();
	}

	@Override
	protected Class getDetailActivityClass() {
		return EditSchemaPrivilegesActivity.class;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d("ProSQL", "EditUserPrivilegesActivity::onTabSelected()");

		// create new fragment (depending on tab)
		FragmentManager fragMgr = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction fragmentTransaction = fragMgr.beginTransaction();

		// The cast requires the fragment tagged "active" to be an AbstractEditFragment.
		AbstractEditFragment old = (AbstractEditFragment) fragMgr.findFragmentByTag("active");

		if (old != null) {
			fragmentTransaction.remove(old);
		}

		if (Integer.valueOf(0).equals(tab.getTag())) {
			activeFragment = new EditUserFragment();
		} else if (Integer.valueOf(1).equals(tab.getTag())) {
			activeFragment = new EditPermissionFragment();
		} else if (Integer.valueOf(2).equals(tab.getTag())) {
			activeFragment = new ListDatabaseGrantsFragment();
		}

		// add fragment
		fragmentTransaction.add(R.id.fragment, activeFragment, "active");
		fragmentTransaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// finish() does not end this method, so the toast is still made and shown after the
		// activity is told to close.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// close the activity
			finish();

			String text = getResources().getString(R.string.done_user_save);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}
}
