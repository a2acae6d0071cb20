/*
 * Lists the commands recorded by SqlHistoryLogger and passes a tapped command to the host
 * activity. onCreateView inflates the layout and wires the click listener. onResume builds a fresh
 * HistoryViewAdapter over the logger's list, so every return to the screen shows the current
 * history. The host must be a ProSqlActivity, and SqlHistoryLogger must already be initialised.
 */
package es.renvara.android.amysql.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;

/**
 * Fragment to show the SQL command history from {@link SqlHistoryLogger}
 *
 */
public class ShowHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

	private HistoryViewAdapter adapter;

	private View fragmentView;

	private ListView historyList;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_sql_history, container, false);
		historyList = (ListView)fragmentView.findViewById(R.id.listViewHistory);
		historyList.setOnItemClickListener(this);
		return fragmentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// adapter is set only in onResume, which runs before the list can receive taps.
		SqlHistoryEntry entry = (SqlHistoryEntry)adapter.getItem(position);
		ProSqlActivity activity = (ProSqlActivity)getActivity();
		activity.onEditSql(entry.getCommand());
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter = new HistoryViewAdapter(SqlHistoryLogger.getInstance().getSqlHistory(), getActivity().getLayoutInflater());
		historyList.setAdapter(adapter);
	}
}
