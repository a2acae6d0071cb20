/*
 * Shows a log screen: onCreate inflates the logger layout and binds a LoggingListAdapter, built on
 * this activity, to the logList list view. Because getNavigationSection returns null, no
 * navigation drawer entry is highlighted while this screen is open.
 */
package es.renvara.android.amysql.util;

import android.os.Bundle;
import android.widget.ListView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;

public class LogViewActivity extends ProSqlActivity {

	private LoggingListAdapter adapter;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logger);
		
		adapter = new LoggingListAdapter(this);
		listView = (ListView)findViewById(R.id.logList);
		listView.setAdapter(adapter);
		
		
	}

	@Override
	public DrawerListAdapter.NavigationItem getNavigationSection() 
	{
		// we are not in the navigation so we don't have to be hilited
		return null;
	}
}
