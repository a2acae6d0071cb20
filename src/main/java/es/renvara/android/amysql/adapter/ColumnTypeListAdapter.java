/*
 * Adapter listing column types by their JDBC type name, one text row each, usable both as a list
 * and as a spinner source, with the drop-down row built by the same getView. getItemByValue maps a
 * type name back to its row index.
 */
package es.renvara.android.amysql.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import es.renvara.android.amysql.db.model.ColumnType;

import java.util.ArrayList;

public class ColumnTypeListAdapter implements ListAdapter, SpinnerAdapter
{
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * getCount treats a null list as empty and reports 0.
	 */
	private ArrayList<ColumnType> data;
	
	public ColumnTypeListAdapter(Context context, LayoutInflater inflater, ArrayList<ColumnType> data)
	{
		this.context = context;
		this.inflater = inflater;
		this.data = data;
	}
	
	@Override
	public final boolean areAllItemsEnabled()
	{
		return false;	
	}
	
	@Override
	public final int getCount()
	{
		int numItems = 0;
		if (data==null) {
			Log.e("ProSQL", "ColumnTypeListAdapter::getCount() ConfigManager is null");
		} else {
			numItems = data.size();
		}
		return numItems;
	}	
	
	@Override
	public final Object getItem(int index)
	{
		return data.get(index);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final int getItemViewType(int position) {
		return 0;
	}

	@Override
	public final View getView(int rowIndex, View convertView, ViewGroup parent) {
		if(convertView==null) {
			// Rows use the platform simple_list_item_1 layout, whose root is the TextView cast
			// below; a recycled view is reused as it is.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}

		ColumnType e = (ColumnType)getItem(rowIndex);
		TextView textName = (TextView) convertView;
		textName.setText(e.getJdbcTypeName());

		return convertView;
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return false;
	}

	@Override
	public final boolean isEnabled(int position) {
        return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

    @Override
    public View getDropDownView(int index, View convertView, ViewGroup parent)
    {
        return getView(index, convertView, parent);
    }

    /**
     * Compares names ignoring case and returns the first match's index; no match returns 0, the
     * first row. E.g. for [INT, VARCHAR] and "varchar" the loop breaks at 1; for "blob" itemFound
     * reaches 2, equals the size and is reset to 0.
     */
    public int getItemByValue(String value)
    {
        int itemFound = 0;
        for(ColumnType e : data) {
            if (e.getJdbcTypeName().equalsIgnoreCase(value)) {
                break;
            }
            ++itemFound;
        }

        if (itemFound==data.size()) {
            itemFound = 0;
        }

        return itemFound;
    }
}
