/*
 * Hosts the SqlEditorFragment in a single-fragment layout and passes the launching intent's extras
 * to it. It also answers the base activity's requests to open the result list or the data browser.
 * The data those screens show is placed in the connection manager before they start.
 */
package es.renvara.android.amysql.sqleditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.tableview.BrowseDataActivity;

/**
 * The activity hosting the SQL editor
 */
public class SqlEditorActivity extends ProSqlActivity {
	
	/** extra for sql */
	public static final String EXTRA_SQL = "sql";
	// fragment to edit SQL
    private SqlEditorFragment fragmentSqlEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        // create sql editor
        fragmentSqlEditor = new SqlEditorFragment();
        // The intent extras become the fragment's arguments, so an EXTRA_SQL value fills the
        // editor when the fragment builds its views.
        fragmentSqlEditor.setArguments(getIntent().getExtras());
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // one it already holds.
        if (savedInstanceState == null) {
            final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fragment, fragmentSqlEditor);
            trans.commit();
        }

        setNavigationDrawer();
    }
    
	@Override
	public void onShowResultList() {
		// Opens the list of per-statement outcomes.
		Intent intent = new Intent(this, ShowResultActivity.class);
		startActivity(intent);
	}

	@Override
	public void onShowResultSet() {
		// Opens the table browser for a single result set.
		Intent intent = new Intent(this, BrowseDataActivity.class);
		startActivity(intent);
	}

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.SQL_EDITOR;
    }
}
