package es.renvara.android.tilib.filterlist;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;

import java.util.ArrayList;

/**
 * A screen whose list (listAdapter) is filtered by the tab chosen in the action bar, one tab
 * per FilterConfig, and by the text of the search view (menu item action_search).
 */
public abstract class FilteredListViewActivity extends ProSqlActivity {

	protected FavoriteListAdapter listAdapter;

	private int selectedFilter;
	private String filterText;

	/** The tabs, in their order. */
	protected abstract ArrayList<FilterConfig> getFilterConfiguration();

	/** Called when listAdapter shows other rows. */
	protected abstract void onDataHasBeenChanged();

	/** Filters listAdapter by the selected tab and the search text. */
	protected void applySelectedFilter() {
		if (listAdapter != null) {
			listAdapter.setFilter(selectedFilter, filterText);
			onDataHasBeenChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				selectedFilter = ((FilterConfig) tab.getTag()).getId();
				applySelectedFilter();
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		for (FilterConfig config : getFilterConfiguration()) {
			actionBar.addTab(actionBar.newTab().setText(config.getTitle()).setTag(config).setTabListener(tabListener));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// the subclass adds its menu after ours, so the search view is looked for here
		MenuItem search = menu.findItem(R.id.action_search);
		if (search != null && search.getActionView() instanceof SearchView) {
			((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					filterText = newText;
					applySelectedFilter();
					return false;
				}
			});
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
