/*
 * Hosts a FragmentEditView in the single-fragment layout to edit the CREATE text of the view that
 * is the connection manager's entity.
 */
package es.renvara.android.amysql.activity;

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
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.ENTITIES;
    }
}
