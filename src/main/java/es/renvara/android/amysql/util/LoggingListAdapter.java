/*
 * Takes one copy of InAppHandler's records when built, so the rows stay fixed while new records
 * arrive; a new adapter is needed to show later ones.
 */
package es.renvara.android.amysql.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * Lists the log records that InAppHandler kept: level and time, then the message.
 */
public class LoggingListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<LogRecord> records;

	public LoggingListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		records = InAppHandler.getRecords();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no own identity, so the id is the position.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Time uses the default locale's date and time format, from the record's milliseconds.
		LogRecord record = records.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(record.getLevel().getName() + " "
				+ DateFormat.getDateTimeInstance().format(new Date(record.getMillis())));
		((TextView) view.findViewById(android.R.id.text2)).setText(record.getMessage());
		return view;
	}
}
