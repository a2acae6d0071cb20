/*
 * Lists database users in a grid and lets the user open, create, drop or reset their privileges.
 * onResume starts a LoadPrivilegesTask each time the screen comes back, and onTaskFinished
 * replaces the adapter with the loaded list. A finished set or drop task triggers the same reload.
 * Context-menu actions store the chosen entry in selectedUserPrivilege and show a confirmation
 * dialog. doPositiveClick then routes the dialog id to the matching task, which clears the field
 * again. Opening or creating a user puts the entity into the connection manager before starting
 * EditUserPrivilegesActivity.
 */
package es.renvara.android.amysql.users;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;
import es.renvara.android.amysql.dialog.AlertDialogFragment;
import es.renvara.android.amysql.task.DropPrivilegeTask;
import es.renvara.android.amysql.task.LoadPrivilegesTask;
import es.renvara.android.amysql.task.SetPrivilegesTask;

import java.util.ArrayList;

public class UserListActivity extends ProSqlActivity
		implements AdapterView.OnItemClickListener, OnDetailPrivilegeSelectedListener, View.OnClickListener {

	/**
	 * Replaced by each finished load; positions from clicks and context menus are resolved against
	 * it.
	 */
	private UserListAdapter adapter;
	private GridView gridView;
	/**
	 * Set when a context item is chosen and read when its confirmation dialog is accepted; set to
	 * null once a task has been started.
	 */
	private UserPrivilege selectedUserPrivilege;
    private View buttonCreate;

	/**
	 * Dialog ids that doPositiveClick uses to tell which action a confirmed dialog belongs to.
	 */
	private static final int DIALOG_ID_DROP_USER = 1;
	private static final int DIALOG_ID_GRANT_ALL = 2;
	private static final int DIALOG_ID_GRANT_NONE = 3;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_user_list);

        // Setup UI
        setupGridView();
        buttonCreate = findViewById(R.id.buttonCreate);
        buttonCreate.setOnClickListener(this);

        // setup drawer layout
        setNavigationDrawer();
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The grid is registered for context menus in setupGridView, so menuInfo carries the
		// long-pressed position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		PrivilegeEntity user = (PrivilegeEntity) adapter.getItem(info.position);
		
        getMenuInflater().inflate(R.menu.context_privilege_entity, menu);
        setMenuItemTextColor(menu, R.id.item_drop, Color.RED);
        menu.setHeaderTitle(user.getName());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Stored before any dialog is shown, because the dialog callback receives only its id, not
		// the row.
		selectedUserPrivilege = (UserPrivilege) adapter.getItem(info.position);
		
		boolean handled = false;
		
		if (item.getItemId() == R.id.item_edit) {
			// open privileges of user
			openUserPrivileges(info.position, selectedUserPrivilege);

			handled = true;
		} else if (item.getItemId() == R.id.item_grantAll) {
			onInitGrantAll();
			handled = true;
		} else if (item.getItemId() == R.id.item_GrantNone) {
			onInitGrantNothing();
			handled = true;
		} else if (item.getItemId() == R.id.item_drop) {
			onInitDropUser();
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	protected void onInitDropUser() {
		String text = getResources().getString(R.string.confirm_drop_user);
		// The $USER placeholder in the confirmation text is replaced with the selected entry's
		// name.
		AlertDialogFragment f = AlertDialogFragment.newOkCancelDialog(text.replace("$USER", selectedUserPrivilege.getName()), DIALOG_ID_DROP_USER);
		f.show(getSupportFragmentManager(), "popup");
	}
	
	protected void onInitGrantAll() {
		String text = getResources().getString(R.string.confirm_grant_all);
		// Replaces the $SCHEMA placeholder with the selected entry's name; acceptance arrives in
		// doPositiveClick with DIALOG_ID_GRANT_ALL.
		AlertDialogFragment f = AlertDialogFragment.newOkCancelDialog(text.replace("$SCHEMA", selectedUserPrivilege.getName()), DIALOG_ID_GRANT_ALL);
		f.show(getSupportFragmentManager(), "popup");
	}
	
	protected void onInitGrantNothing() {
		String text = getResources().getString(R.string.confirm_grant_none);
		// Same pattern as grant all, answered with DIALOG_ID_GRANT_NONE.
		AlertDialogFragment f = AlertDialogFragment.newOkCancelDialog(text.replace("$SCHEMA", selectedUserPrivilege.getName()), DIALOG_ID_GRANT_NONE);
		f.show(getSupportFragmentManager(), "popup");
	}

	@Override
	public void doPositiveClick(int id) {
        // The generic message dialog id closes the activity. Other ids need a selected entry, so a
        // null selection is only logged.
        if (id == AlertDialogFragment.MESSAGE_DIALOG_ID) {
            finish();
        } else if (selectedUserPrivilege == null) {
            Log.e("ProSQL", "UserListActivity::doPositiveClick() No selected user privilege");
        } else {
            switch (id) {
                case DIALOG_ID_DROP_USER:
                    doDropSelectedUser();
                    break;
                case DIALOG_ID_GRANT_ALL:
                    doGrantAllSelectedUser();
                    break;
                case DIALOG_ID_GRANT_NONE:
                    doGrantNothingUser();
                    break;
                default:
                    Log.e("ProSQL", "UserListActivity::doPositiveClick() Unknown dialog id: " + id);
            }
        }
	}

	protected void doDropSelectedUser() {
		DropPrivilegeTask task = new DropPrivilegeTask(getConnectionManager(), selectedUserPrivilege);
		task.registerTaskObserver(this);
		task.execute();
		// Cleared after starting the task, so a repeated confirmation without a new selection is
		// only logged.
		selectedUserPrivilege = null;
	}

	/**
	 * The grants are cleared locally first, so SetPrivilegesTask writes the emptied grant set for
	 * this user.
	 */
	protected void doGrantNothingUser() {
		// set all permissions to 0
		selectedUserPrivilege.getActualGrants().removeAll();
		
		SetPrivilegesTask task = new SetPrivilegesTask(getConnectionManager(), selectedUserPrivilege);
		task.registerTaskObserver(this);
		task.execute();
		selectedUserPrivilege = null;
	}

	/**
	 * The grants are all selected locally first, so SetPrivilegesTask writes the full grant set
	 * for this user.
	 */
	protected void doGrantAllSelectedUser() {
		// set all permissions to 1
		selectedUserPrivilege.getActualGrants().selectAll();
		
		SetPrivilegesTask task = new SetPrivilegesTask(getConnectionManager(), selectedUserPrivilege);
		task.registerTaskObserver(this);
		task.execute();
		selectedUserPrivilege = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onDialogHasBeenCanceled() {
		// nothing to do
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        // This adapter has no add row, so every position maps to an entry and the cast holds.
        PrivilegeEntity privilegeEntity = (PrivilegeEntity) adapter.getItem(position);
        openUserPrivileges(position, privilegeEntity);
    }

    @Override
    public void onDetailPrivilegesSelected(int position) {
        openUserPrivileges(position, (PrivilegeEntity) adapter.getItem(position));
    }

    /**
     * The entity is stored in the connection manager before the activity starts, and its position
     * goes along as EXTRA_USER_INDEX.
     */
    private void openUserPrivileges(int position, PrivilegeEntity privilegeEntity) {

        // save selected user privilege in application data
		getConnectionManager().setEditPrivilegeEntity((UserPrivilege) privilegeEntity);

		// start activity
        Intent intent = new Intent(this, EditUserPrivilegesActivity.class);
        intent.putExtra(EditUserPrivilegesActivity.EXTRA_USER_INDEX, position);
        startActivity(intent);
    }

    /**
     * Loading here rather than in onCreate refreshes the list every time the screen returns, for
     * example after the editor closes.
     */
    @Override
	protected void onResume() {
		super.onResume();

        // update title
        getActionBar().setTitle(R.string.users);

        // load user list
        LoadPrivilegesTask task = new LoadPrivilegesTask(getConnectionManager(), "user", UserPrivilege.class, null);
        task.registerTaskObserver(this);
        task.execute();
	}

    @Override
	public void onTaskFinished(int which, int parameter, Object data) {
		super.onTaskFinished(which,parameter,data);
		Log.d("ProSQL", "ConnectionListActivity::onTaskFinished");
		
		if (which == LoadPrivilegesTask.TASK_ID) {
			// data is cast unchecked to a list of entries. Each load builds a new adapter rather
			// than updating the old one.
			ArrayList<PrivilegeEntity> userList = (ArrayList<PrivilegeEntity>) data;
			adapter = new UserListAdapter(getLayoutInflater(), R.layout.element_user, userList);
			gridView.setAdapter(adapter); 
		}
		
		// After a set or drop task the list is reloaded, and that load's completion comes back
		// through the branch above.
		if (which == SetPrivilegesTask.TASK_ID || which == DropPrivilegeTask.TASK_ID) {
			// update list of all users
			LoadPrivilegesTask task = new LoadPrivilegesTask(getConnectionManager(), "user", UserPrivilege.class, null);
			task.registerTaskObserver(this);
			task.execute();
		}
	}
	
	@Override
	public void onTaskThrowError(int which, int parameter, Exception e) {
		super.onTaskThrowError(which, parameter, e);
	}

	protected void setupGridView() {
		gridView = (GridView) findViewById(R.id.gridUserList);
        gridView.setOnItemClickListener(this);

		registerForContextMenu(gridView);
	}

    @Override
    public void onClick(View v) {
        // A new empty UserPrivilege is stored as the entity to edit, and no EXTRA_USER_INDEX is
        // passed, unlike when opening an existing user.
        if (v == buttonCreate) {
            // create new user privilege object
            UserPrivilege userPrivilege = new UserPrivilege();

            // save user privilege in application data
            getConnectionManager().setEditPrivilegeEntity(userPrivilege);

            // start activity
            Intent intent = new Intent(this, EditUserPrivilegesActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        // Marks the users section as current in the navigation drawer.
        return DrawerListAdapter.NavigationItem.USERS;
    }

}
