/*
 * Activity that hosts a ConfirmSqlFragment in the single-fragment layout and passes it the SQL
 * text from the launching intent's "sql" extra. It reports the SQL editor as its navigation
 * section.
 */
package es.renvara.android.amysql.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.fragment.ConfirmSqlFragment;

public class ConfirmSqlActivity extends ProSqlActivity {

    public static final String EXTRA_SQL = "sql";

    private ConfirmSqlFragment confirmSqlFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);
        // This runs only on first creation. After a recreation the fragment manager restores the
        // fragment itself, and confirmSqlFragment stays null.
        if (savedInstanceState == null) {
            // Add the fragment
            confirmSqlFragment = new ConfirmSqlFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragment, confirmSqlFragment);
            trans.commit();

            // set sql
            String sql = getIntent().getStringExtra(EXTRA_SQL);
            // A missing extra arrives here as null.
            confirmSqlFragment.setSQL(sql);
        }
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.SQL_EDITOR;
    }
}
