/*
 * Shows the in-memory SQL history by hosting a ShowHistoryFragment in the single_fragment layout.
 * When the fragment reports a tapped entry through onEditSql, the command goes to
 * SqlEditorActivity in the "sql" extra. For the navigation drawer, this screen belongs to the SQL
 * editor section.
 */
package es.renvara.android.amysql.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.sqleditor.SqlEditorActivity;

/**
 * Activity to show the SQL query history.
 * Displays the {@link ShowHistoryFragment}
 *
 */
public class HistoryActivity extends ProSqlActivity {

	ShowHistoryFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment);

		// The fragment is added into the R.id.fragment container, which exists only after
		// setContentView has run; after recreation the fragment manager restores the one it holds.
		if (savedInstanceState == null) {
			fragment = new ShowHistoryFragment();
			FragmentManager mgr = getSupportFragmentManager();
			FragmentTransaction trans = mgr.beginTransaction();
			trans.add(R.id.fragment, fragment);
			trans.commit();
		}
	}

	@Override
	public void onEditSql(String sql) {
		Intent intent = new Intent(this, SqlEditorActivity.class);
		intent.putExtra("sql", sql);
		startActivity(intent);
	}

	@Override
	public DrawerListAdapter.NavigationItem getNavigationSection() {
		return DrawerListAdapter.NavigationItem.SQL_EDITOR;
	}
}
