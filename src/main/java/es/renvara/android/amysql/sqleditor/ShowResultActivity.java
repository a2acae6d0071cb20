/*
 * Hosts a ShowResultFragment in the single-fragment layout to list the outcome of each statement
 * in a script run; the editor opens this screen when a run yields anything other than a single
 * result set.
 */
package es.renvara.android.amysql.sqleditor;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;

/**
 * Activity to show the results of executed SQL statements
 */
public class ShowResultActivity extends ProSqlActivity {

    private ShowResultFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // one it already holds.
        if (savedInstanceState == null) {
            fragment = new ShowResultFragment();
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragment, fragment);
            trans.commit();
        }
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        // Reports the SQL editor section, so the navigation drawer treats this screen as part of
        // the editor.
        return DrawerListAdapter.NavigationItem.SQL_EDITOR;
    }
}
