/*
 * Edits the grants a user holds on one schema. onCreate takes the schema privilege at
 * EXTRA_POSITION from the user being edited, stores it as the connection manager's detail entity
 * and shows the user and schema as the subtitle. Its single tab shows EditPermissionFragment,
 * which reads that detail entity. getDetailActivityClass points one level deeper, to
 * EditTablePrivilegesActivity.
 */
package es.renvara.android.amysql.users;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.privileges.DatabasePrivilege;
import es.renvara.android.amysql.db.model.privileges.UserPrivilege;

public class EditSchemaPrivilegesActivity extends AbstractEditPrivilegesActivity implements ActionBar.TabListener {

    /**
     * Extra indicating the position in the database privileges of the edited user
     */
    public static final String EXTRA_POSITION = "extra_detail_position";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the first entry, index 0, is used, so the user's schema privilege list
        // must not be empty.
        int index = getIntent().getIntExtra(EXTRA_POSITION, 0);
        UserPrivilege userPrivilege = getConnectionManager().getEditPrivilegeEntity();
        // The cast requires the chosen entry to be a DatabasePrivilege.
        DatabasePrivilege detailPrivilege = (DatabasePrivilege) userPrivilege.getDatabasePrivileges().get(index);
        getConnectionManager().setEditDetailPrivilegeEntity(detailPrivilege);

        getActionBar().setSubtitle(userPrivilege.getName() + " ON " + detailPrivilege.getDatabase());
    }

    @Override
    protected void setupTabs(ActionBar actionBar) {
        // Only tag 1 is added, so onTabSelected here only builds an EditPermissionFragment.
        ActionBar.Tab tab = actionBar.newTab().setText(R.string.global_privileges).setTabListener(this);
        tab.setTag(1);
        actionBar.addTab(tab);
    }

    @Override
    protected void loadDetailPrivileges() {
        // nothing to load
    }

    @Override
    protected Class getDetailActivityClass() {
        return EditTablePrivilegesActivity.class;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // create new fragment (depending on tab)
        FragmentManager fragMgr = getSupportFragmentManager();
        // The ft argument belongs to the platform fragment API, while these fragments come from
        // the support library, so a support transaction is begun instead.
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragMgr.beginTransaction();

        Fragment old = fragMgr
                .findFragmentByTag("active");
        // The previous fragment is removed in the same transaction that adds its replacement under
        // the same "active" tag, so the next selection finds and replaces it.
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

}
