/*
 * Binds a list of SqlHistoryEntry objects to a list view, one element_sql_history row per entry.
 * getView reuses recycled rows and passes each one to setData, which fills the date, SQL and
 * run-time text views. Any of those ids missing from the layout is skipped. The list is held by
 * reference, not copied.
 */
package es.renvara.android.amysql.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.renvara.android.amysql.R;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Custom adapter to fill the SQL history results.
 * Shows the SQL command, runtime and execute time
 */
public class HistoryViewAdapter extends BaseAdapter {

	private final ArrayList<SqlHistoryEntry> data;
	private final LayoutInflater inflater;
	private final DateFormat timeFormat;

	public HistoryViewAdapter(ArrayList<SqlHistoryEntry> data, LayoutInflater inflater) {
		this.data = data;
		this.inflater = inflater;
		// Formats only the time of day, in the default locale, for the date column.
		timeFormat = DateFormat.getTimeInstance();
	}

	protected View createView() {
		return inflater.inflate(R.layout.element_sql_history, null, false);
	}

	@Override
	public int getCount() {
		// A null list behaves as an empty one.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView();
		}
		SqlHistoryEntry entry = (SqlHistoryEntry)getItem(position);
		setData(convertView, entry);
		return convertView;
	}

	protected void setData(View view, SqlHistoryEntry data) {
		setDataIfPossible(view, R.id.textViewDate, timeFormat.format(data.getExecuteTime()));
		setDataIfPossible(view, R.id.textViewSql, data.getCommand());
		// Run time is shown with an ms suffix, so 42 becomes "42ms".
		setDataIfPossible(view, R.id.textViewResults, data.getRunTime() + "ms");
	}

	protected void setDataIfPossible(View root, int id, String text) {

		View v = root.findViewById(id);
		if (v != null) {
			TextView tv = (TextView)v;
			tv.setText(text);
		}
	}
}
