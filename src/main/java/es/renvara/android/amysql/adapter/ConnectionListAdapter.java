/*
 * Adapter over the saved connection configurations taken from the ConfigurationManager singleton,
 * optionally filtered by color tag. onColorTagChange(-1) selects every connection, and any other
 * tag builds a new list of only the matching configs; the constructor starts unfiltered. Each row
 * shows the connection name and info string on a background chosen by tag, and its optional more
 * button opens the parent list's context menu for that row.
 */
package es.renvara.android.amysql.adapter;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.connection.ColorTagChangeListener;
import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.db.DatabaseConfig;

import java.util.ArrayList;
import java.util.List;

public class ConnectionListAdapter implements ListAdapter, ColorTagChangeListener
{
	private final LayoutInflater inflater;
	private final int layoutId;
	private final ConfigurationManager configman;
    /**
     * Either the list the manager returns (tag -1) or a new filtered list; getItem and getView
     * index into it.
     */
    private List<DatabaseConfig> connectionList;

	public ConnectionListAdapter(LayoutInflater inflater, int layoutId)
	{
		this.inflater = inflater;
		this.layoutId = layoutId;
        this.configman = ConfigurationManager.getInstance();

        // Fills connectionList with every connection so the list is usable right away.
        onColorTagChange(-1);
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
		if (configman==null) {
			Log.e("ProSQL", "ConnectionListAdapter::getCount() ConfigManager is null");
		} else if (connectionList ==null) {
            Log.i("ProSQL", "ConnectionListAdapter::getCount() ConnectionList is null");
        } else {
			numItems = connectionList.size();
		}
		return numItems;
	}

	@Override
	public final Object getItem(int index)
	{
		return connectionList.get(index);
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
		// Label views are looked up once on inflate and cached as tags keyed by their ids, so
		// recycled rows skip findViewById for them.
		if(convertView==null) {
			convertView = inflater.inflate(layoutId, null);
			TextView textName = (TextView) convertView.findViewById(R.id.labelName);
			convertView.setTag(R.id.labelName, textName);

			TextView textString = (TextView) convertView.findViewById(R.id.labelString);
			convertView.setTag(R.id.labelString, textString);

            View more = convertView.findViewById(R.id.buttonMore);
            if (more!=null) {
                // The listener is attached only on first inflate; the row it concerns is carried
                // by the button's tag, which is set below on every bind.
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parent.showContextMenuForChild(more);
                    }
                });
            }
		}

        // Set on each bind because a recycled row may now show a different position.
        View more = convertView.findViewById(R.id.buttonMore);
        if (more!=null) {
            more.setTag(rowIndex);
        }

		DatabaseConfig conf = connectionList.get(rowIndex);

		TextView textName = (TextView) convertView.getTag(R.id.labelName);
		TextView textString = (TextView) convertView.getTag(R.id.labelString);

		textName.setText(conf.getConnectionName());
		textString.setText(conf.getInfoString());

		// Tags 0 to 4 select green, blue, orange, red and lilac boxes; any other tag leaves the
		// view's existing background, which on a recycled row is the one from its previous row.
		switch(conf.getColorTag()) {
			case 0:
				convertView.setBackgroundResource(R.drawable.box_green);
				break;
			case 1:
				convertView.setBackgroundResource(R.drawable.box_blue);
				break;
			case 2:
				convertView.setBackgroundResource(R.drawable.box_orange);
				break;
			case 3:
				convertView.setBackgroundResource(R.drawable.box_red);
				break;
			case 4:
				convertView.setBackgroundResource(R.drawable.box_lila);
				break;
		}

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
	public void onColorTagChange(int newTag)
	{
        Log.d("prosql", "filter :" + newTag);
        // -1 means no filter. E.g. with configs tagged 0, 2 and 2 and newTag 2, the new list holds
        // the last two in their original order.
        if (newTag==-1) {
            connectionList = configman.getConnectionList();
        } else {
            connectionList = new ArrayList<>();
            for(DatabaseConfig conf : configman.getConnectionList()) {
                if (conf.getColorTag()==newTag) {
                    connectionList.add(conf);
                }
            }
        }
    }
}
