/*
 * Base activity for editing a user's privileges, shown as action-bar tabs that each swap one
 * fragment into R.id.fragment. onCreate builds the tabs, sets up the save button, starts loading
 * detail privileges and sets the title from the edited entity held by the connection manager. The
 * entity is shared state: LoadPrivilegesTask results are stored in it, fragments write into it
 * through mapDataFromUi, and saving turns it into SQL shown on ConfirmSqlActivity. setDataDirty
 * keeps the save button's enabled state in step with unsaved edits.
 */
package es.renvara.android.amysql.users;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ConfirmSqlActivity;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;
import es.renvara.android.amysql.task.LoadPrivilegesTask;

import java.util.ArrayList;

abstract public class AbstractEditPrivilegesActivity extends ProSqlActivity implements ActionBar.TabListener, OnDetailPrivilegeSelectedListener, View.OnClickListener {
    private static final String EXTRA_POSITION = "extra_detail_position";

    protected AbstractEditFragment activeFragment;
    protected View buttonSave;
    protected boolean dataDirty;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fragment_save);

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        this.setupTabs(actionBar);

        this.buttonSave = this.findViewById(R.id.buttonSave);
        // Save starts disabled and is only enabled through setDataDirty(true).
        this.buttonSave.setEnabled(false);
        this.buttonSave.setOnClickListener(this);
        // The save button is shown only for EditUserPrivilegesActivity; other subclasses hide it
        // entirely.
        if (!(this instanceof EditUserPrivilegesActivity))
            buttonSave.setVisibility(View.GONE);

        // Loading is started before the title and drawer are set; its results arrive later in
        // onTaskFinished.
        loadDetailPrivileges();

        showPrivileges();

        this.setNavigationDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected abstract void setupTabs(final ActionBar actionBar);
    protected abstract void loadDetailPrivileges();

    protected void showPrivileges() {
        final PrivilegeEntity privilegeEntity = getConnectionManager().getEditPrivilegeEntity();
        onTitleChanged(privilegeEntity.getName(), -1);
    }

    @Override
    public void onDetailPrivilegesSelected(final int position) {
        // Subclasses without a detail screen return null here, and a selection is then just
        // logged.
        if (getDetailActivityClass() == null) {
            Log.e("ProSQL", "AbstractEditPrivilegesActivity::onDetailPrivilegesSelected() no class defined");
        } else {
            final Intent detailIntent = new Intent(this, getDetailActivityClass());
            detailIntent.putExtra(EXTRA_POSITION, position);
            this.startActivity(detailIntent);
        }
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        final FragmentManager fragMgr = getSupportFragmentManager();
        final android.support.v4.app.FragmentTransaction fragmentTransaction = fragMgr.beginTransaction();
        // The "active" tag marks the single fragment shown; the old one is removed in the same
        // transaction so tabs never stack.
        final AbstractEditFragment old = (AbstractEditFragment) fragMgr.findFragmentByTag("active");
        if (old != null)
            fragmentTransaction.remove(old);

        // Tab tags 0, 1 and 2 select the user, permission and database-grant fragments
        // respectively.
        if (Integer.valueOf(0).equals(tab.getTag())) {
            activeFragment = new EditUserFragment();
        } else if (Integer.valueOf(1).equals(tab.getTag())) {
            this.activeFragment = new EditPermissionFragment();
        } else if (Integer.valueOf(2).equals(tab.getTag())) {
            this.activeFragment = new ListDatabaseGrantsFragment();
        }
        fragmentTransaction.add(R.id.fragment, this.activeFragment, "active");

        // commit is asynchronous, so the new fragment is not attached yet when this method
        // returns.
        fragmentTransaction.commit();
    }

    @Override
    public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
    }

    protected abstract Class getDetailActivityClass();

    @Override
    public void onTaskFinished(final int which, final int parameter, final Object data) {
        super.onTaskFinished(which, parameter, data);
        if (which == LoadPrivilegesTask.TASK_ID) {
            @SuppressWarnings("unchecked")
            final ArrayList<PrivilegeEntity> privilegeEntities = (ArrayList<PrivilegeEntity>) data;
            // The loaded per-database privileges are stored on the shared edit entity so the
            // fragments can read them.
            getConnectionManager().getEditPrivilegeEntity().setDatabasePrivileges(privilegeEntities);
        }
    }

    @Override
    public void onClick(final View clickedView) {
        if (clickedView == this.buttonSave) {
            final UserPrivilege entity = getConnectionManager().getEditPrivilegeEntity();

            // The visible tab has not been paused, so its current UI state is copied into the
            // entity here before the SQL is built from it.
            this.activeFragment.mapDataFromUi();
            try {
                final String sql = getConnectionManager().getActiveDatabase().createChangePrivilegeSql(this, entity);
                final Intent intent = new Intent(this, ConfirmSqlActivity.class);
                intent.putExtra("sql", sql);
                // The generated SQL goes to ConfirmSqlActivity under the "sql" extra with request
                // code 1 instead of being run here.
                startActivityForResult(intent, 1);
            } catch (DatabaseException exception) {
                // If the SQL cannot be built, the error is only logged and no confirmation screen
                // opens.
                Log.e("ProSQL", "AbstractEditPrivilegesActivity::onClick()", exception);
            }
        }

    }

    public boolean isDataDirty() {
        return this.dataDirty;
    }

    public void setDataDirty(final boolean dataDirty) {
        Log.d("ProSQL", "AbstractEditPrivilegesActivity::setDataDirty() dirty=" + dataDirty);
        this.dataDirty = dataDirty;
        this.buttonSave.setEnabled(dataDirty);
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.USERS;
    }
}
