/*
 * Adapts a list of ResultInfo objects, one per executed SQL statement, to the rows of a ListView.
 * Each row shows the statement, shortened to MAX_SQL_LENGTH characters, and then either its error
 * message or an outcome line, with only one of those two text views visible at a time. A null list
 * is treated as empty.
 */
package es.renvara.android.amysql.sqleditor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.ResultInfo;

import java.util.ArrayList;

/**
 * Maps result information for SQL statements executed
 */
public class ResultAdapter extends BaseAdapter {

    /**
     * DATA
     */
    private final ArrayList<ResultInfo> data;

    /**
     * LayoutInflater, not null.
     */
    private final LayoutInflater inflater;

    /**
     * max number of SQL characters displayed
     */
    private final static int MAX_SQL_LENGTH = 100;

    /**
     * Constructor
     * @param data data for this adapter. Maybe null.
     * @param inflater LayoutInflater to inflate item. Not null.
     */
	public ResultAdapter(ArrayList<ResultInfo> data, LayoutInflater inflater) {
        this.data = data;
        this.inflater = inflater;
    }

    /* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view requests no row and getView never meets
		// a null result.
		return data == null ? 0 : data.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Items of the list. Maps ResultInfo properties to the list items.
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// inflate an item/view
		if (convertView == null) {
			// Recycled rows are reused as they are; every text and visibility below is set again
			// on each call, so nothing stale carries over from an earlier row.
			convertView = inflater.inflate(R.layout.element_result, null);
		}
		
		// map data to item
		ResultInfo result = (ResultInfo) getItem(position);
		TextView textViewSql = (TextView) convertView.findViewById(R.id.textViewSql);

        String sql = result.getSqlStatement();
        // Example: a 150-character statement becomes its first 100 characters followed by " ...",
        // 104 characters in all; statements of 100 characters or fewer are shown whole.
        if (sql.length() > MAX_SQL_LENGTH) {
            sql = sql.substring(0, MAX_SQL_LENGTH);
            sql += " ...";
        }
		textViewSql.setText(sql);

		TextView textViewResults = (TextView) convertView.findViewById(R.id.textViewResults);
		TextView textViewError = (TextView) convertView.findViewById(R.id.textViewError);

		// An error message takes priority: when one is present the row count is ignored and only
		// the error view is visible.
		if (result.getErrorMessage() != null) {
			textViewError.setText("" + result.getErrorMessage());
			textViewResults.setVisibility(View.GONE);
			textViewError.setVisibility(View.VISIBLE);
		} 
		else {
			// A positive count, for example 3, shows "3 rows affected"; a count of zero, or -1 for
			// a statement that gave rows, shows "OK".
			if (result.getRowsUpdated() > 0) {
				textViewResults.setText(result.getRowsUpdated() + " rows affected");
			}
			else {
				textViewResults.setText("OK");
			}
			textViewError.setVisibility(View.GONE);
			textViewResults.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
