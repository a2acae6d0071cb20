/*
 * Adapts the connection's schemas to FavoriteListAdapter so the grid can filter them by favourites
 * and by recent use. getData wraps the schema list as FavoriteListItems. mapView fills each cell's
 * name and hooks its more button to the parent's context menu. The favourite and recent list names
 * are built from the active connection's name, so each connection keeps its own lists.
 */
package es.renvara.android.amysql.schema;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.tilib.filterlist.FavoriteListAdapter;
import es.renvara.android.tilib.filterlist.FavoriteListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter to fill a GridView with Schema entries.
 * shows a context menu item
 *
 */
public class SchemaListAdapter extends FavoriteListAdapter {
	
	private final List<Schema> schemaList;
	

	public SchemaListAdapter(Context context, int resource, List<Schema> schemaList) {
		super(context, resource);
		this.schemaList = schemaList;
		// schemaList is assigned before this call, so anything the call reads through getData
		// already sees the list.
		onListHasBeenChanged();
	}

	@Override
	public final int getItemViewType(int position) {
		return 0;
	}

	@Override
	protected final void mapView(int rowIndex, View view, final ViewGroup parent) {

		super.mapView(rowIndex, view, parent);
		
		Schema schema = (Schema)getItem(rowIndex);

		final View more = view.findViewById(R.id.buttonMore);
		
		// Layouts without a more button show only the name.
		if (more != null) {
			more.setTag(rowIndex);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.showContextMenuForChild(more);
					
				}
			});
		}
		
		TextView textName = (TextView)view.findViewById(R.id.labelName);
		textName.setText(schema.getName());
	}

	@Override
	public final int getViewTypeCount() {
		// There is one view type, matching getItemViewType always returning 0, so any recycled
		// cell can be reused.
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
	protected ArrayList<FavoriteListItem> getData() {
		
		ArrayList<FavoriteListItem> list = new ArrayList<FavoriteListItem>();
		
		// A null schema list yields an empty list.
		if (schemaList != null) {
			for (Schema schema : schemaList) {
				list.add(schema);
			}
		}
		return list;
	}

	@Override
	protected String getRecentUsedListName() {

		ProSqlActivity context = (ProSqlActivity)this.context;
		DatabaseConfig config = context.getConnectionManager().getActiveConfig();
		// Spaces become underscores, so a connection called "My Server" gives
		// recent_used_schemasMy_Server. The context must be a ProSqlActivity with an active
		// config.
		String name = config.getConnectionName().replaceAll(" ", "_");
		return "recent_used_schemas" + name;
	}

	@Override
	protected String getFavoriteListName() {

		ProSqlActivity context = (ProSqlActivity)this.context;
		DatabaseConfig config = context.getConnectionManager().getActiveConfig();
		String name = config.getConnectionName().replaceAll(" ", "_");
		return "favorite_schemas" + name;
	}
}
