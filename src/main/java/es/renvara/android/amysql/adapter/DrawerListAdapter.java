/*
 * Adapter for the navigation drawer's entries, each an enum value carrying its icon and label
 * resource ids. The constructor builds the list once: users and the SQL editor always, entities
 * first and export last only when a schema is active. Each row shows the label and icon and is
 * highlighted with the app's selected color when it matches the section the hosting activity
 * reports through getNavigationSection.
 */
package es.renvara.android.amysql.adapter;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;

import java.util.ArrayList;

public class DrawerListAdapter implements ListAdapter
{
	/**
	 * Each value pairs a drawable with the string resource shown in its row; the displayed order
	 * comes from the constructor, not from this declaration.
	 */
	public enum NavigationItem {
		ENTITIES(R.drawable.entities, R.string.entities),
		USERS(R.drawable.users, R.string.users),
		SQL_EDITOR(R.drawable.menu_sql, R.string.sqleditor),
		EXPORT(R.drawable.menu_export, R.string.export);

		private int iconID;
		private int labelTextID;
		
		NavigationItem(int iconID, int labelTextID) {
			this.iconID = iconID;
			this.labelTextID = labelTextID;
		}
		
		public int getIconID()
		{
			return iconID;
		}
		
		public int getLabelTextID()
		{
			return labelTextID;
		}
	}
	
	private final ProSqlActivity context;
	private final LayoutInflater inflater;
	/**
	 * Fixed after construction: four items with a schema, otherwise two, USERS at position 0 and
	 * SQL_EDITOR at 1.
	 */
	private ArrayList<NavigationItem> data;
    
    public DrawerListAdapter(ProSqlActivity context, LayoutInflater inflater, boolean hasSchema)
	{
		this.context = context;
        this.inflater = inflater;
        
        data = new ArrayList<NavigationItem>();
        if (hasSchema) {
        	data.add(NavigationItem.ENTITIES);
        }
        data.add(NavigationItem.USERS);
        data.add(NavigationItem.SQL_EDITOR);
        if (hasSchema) {
        	data.add(NavigationItem.EXPORT);
        }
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
			Log.e("ProSQL", "DrawerListAdapter::getCount() ConfigManager is null");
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
			// A recycled view from element_drawer_element is reused, but labelName and imageType
			// are looked up again on each bind.
			convertView = inflater.inflate(R.layout.element_drawer_element, null);
		}

		NavigationItem e = (NavigationItem)getItem(rowIndex);
		TextView textName = (TextView)convertView.findViewById(R.id.labelName);
		
		String text = context.getResources().getString(e.getLabelTextID());
		
		textName.setText(text);		 

		ImageView iconView = (ImageView)convertView.findViewById(R.id.imageType);
		iconView.setImageResource(e.getIconID());

		// The background is set in both branches so a recycled row does not keep another item's
		// highlight; enum constants are singletons, so == compares them correctly.
		if (context.getNavigationSection() == e)
		{
			convertView.setBackgroundColor(ProSqlApp.getSelectedColor());
		}
		else
		{
			convertView.setBackgroundColor(Color.TRANSPARENT);			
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
}
