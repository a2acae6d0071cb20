package es.renvara.android.tilib.filterlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;

import es.renvara.android.amysql.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the items of getData() through a filter: all of them (filter 0), those the user marked
 * favourite with the star button (1), or those used lately, latest first (2); and only those
 * whose name holds the search text. The favourite and recent lists are kept by name in the
 * default shared preferences, under getFavoriteListName() and getRecentUsedListName().
 */
public abstract class FavoriteListAdapter extends BaseAdapter {

	private static final int FILTER_FAVORITES = 1;
	private static final int FILTER_RECENT = 2;
	private static final int MAX_RECENT = 10;

	protected final Context context;
	private final int resource;
	private int filter;
	private String filterText;
	private List<FavoriteListItem> shownList = new ArrayList<FavoriteListItem>();

	public FavoriteListAdapter(Context context, int resource) {
		this.context = context;
		this.resource = resource;
	}

	protected abstract ArrayList<FavoriteListItem> getData();

	protected abstract String getRecentUsedListName();

	protected abstract String getFavoriteListName();

	private List<String> loadNames(String listName) {
		List<String> names = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(listName, "[]"));
			for (int i = 0; i < array.length(); i++) {
				names.add(array.getString(i));
			}
		} catch (JSONException e) {
			// an unreadable list counts as empty
		}
		return names;
	}

	private void saveNames(String listName, List<String> names) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(listName, new JSONArray(names).toString());
		editor.apply();
	}

	/** Sets the filter id and the search text (null for none) and shows what passes them. */
	public void setFilter(int filter, String filterText) {
		this.filter = filter;
		this.filterText = filterText;
		onListHasBeenChanged();
	}

	/** Reads getData() again and filters it. */
	public void onListHasBeenChanged() {
		List<FavoriteListItem> data = getData();
		List<FavoriteListItem> list = new ArrayList<FavoriteListItem>();
		if (filter == FILTER_RECENT) {
			for (String name : loadNames(getRecentUsedListName())) {
				for (FavoriteListItem item : data) {
					if (item.getName().equals(name)) {
						list.add(item);
					}
				}
			}
		} else if (filter == FILTER_FAVORITES) {
			List<String> favorites = loadNames(getFavoriteListName());
			for (FavoriteListItem item : data) {
				if (favorites.contains(item.getName())) {
					list.add(item);
				}
			}
		} else {
			list.addAll(data);
		}
		if (filterText != null && filterText.length() > 0) {
			String text = filterText.toLowerCase(Locale.getDefault());
			for (int i = list.size() - 1; i >= 0; i--) {
				if (!list.get(i).getName().toLowerCase(Locale.getDefault()).contains(text)) {
					list.remove(i);
				}
			}
		}
		shownList = list;
		notifyDataSetChanged();
	}

	public void addToRecentUsed(int position) {
		addToRecentUsed(((FavoriteListItem) getItem(position)).getName());
	}

	/** Puts the name first in the recent list. */
	public void addToRecentUsed(String name) {
		List<String> names = loadNames(getRecentUsedListName());
		names.remove(name);
		names.add(0, name);
		while (names.size() > MAX_RECENT) {
			names.remove(names.size() - 1);
		}
		saveNames(getRecentUsedListName(), names);
	}

	@Override
	public int getCount() {
		return shownList.size();
	}

	@Override
	public Object getItem(int position) {
		return shownList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		mapView(position, view, parent);
		return view;
	}

	/** Shows the row's data in its view; here the star button (buttonFavorite) if the view has one. */
	protected void mapView(int rowIndex, View view, ViewGroup parent) {
		final ImageView favorite = (ImageView) view.findViewById(R.id.buttonFavorite);
		if (favorite != null) {
			final String name = ((FavoriteListItem) getItem(rowIndex)).getName();
			boolean on = loadNames(getFavoriteListName()).contains(name);
			favorite.setImageResource(on ? R.drawable.rating_favorite : R.drawable.btn_rating_star_off_normal_holo_light);
			favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> favorites = loadNames(getFavoriteListName());
					if (!favorites.remove(name)) {
						favorites.add(name);
					}
					saveNames(getFavoriteListName(), favorites);
					onListHasBeenChanged();
				}
			});
		}
	}
}
