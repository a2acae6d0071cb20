/*
 * Hosts a FragmentEditView in the single-fragment layout to edit the CREATE text of the view that
 * is the connection manager's entity.
 */
package es.renvara.android.amysql.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.fragment.FragmentEditView;

public class EditViewActivity extends ProSqlActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        // After recreation the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragment, new FragmentEditView());
            trans.commit();
        }

        setNavigationDrawer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment starts ConfirmSqlActivity with request code 1.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            getConnectionManager().getActiveCache().clear();
        }
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.ENTITIES;
    }
}
