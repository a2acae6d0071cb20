/*
 * Tests FavoriteListAdapter through a subclass with four fixed items and list names tied to a
 * connection name. Favourites are toggled by clicking the star view that mapView binds in a bare
 * row, recent entries are added by position and by name, and shown() applies a tab filter and
 * optional text and collects the visible names. New adapters for the same or another connection
 * then show what is kept per connection.
 */
package es.renvara.android.tilib.filterlist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import es.renvara.android.amysql.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteListAdapterTest {

	private static class Adapter extends FavoriteListAdapter {
		private final String connection;

		Adapter(String connection) {
			super(RuntimeEnvironment.getApplication(), 0);
			this.connection = connection;
			// Called last, once connection is set, since getRecentUsedListName and
			// getFavoriteListName read that field.
			onListHasBeenChanged();
		}

		@Override
		protected ArrayList<FavoriteListItem> getData() {
			ArrayList<FavoriteListItem> list = new ArrayList<FavoriteListItem>();
			for (final String name : new String[] { "shop_test", "test_a", "test_b", "Other" }) {
				list.add(new FavoriteListItem() {
					@Override
					public String getName() {
						return name;
					}
				});
			}
			return list;
		}

		@Override
		protected String getRecentUsedListName() {
			// Suffixing the connection keeps each connection's recent and favourite lists apart,
			// which the checks with "two" rely on.
			return "recent" + connection;
		}

		@Override
		protected String getFavoriteListName() {
			return "favorites" + connection;
		}
	}

	private static List<String> shown(FavoriteListAdapter adapter, int filter, String text) {
		adapter.setFilter(filter, text);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((FavoriteListItem) adapter.getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Builds a row holding only an ImageView with the buttonFavorite id, lets mapView bind it for
	 * the given position and clicks it, as a tap on the star would.
	 */
	private static void clickStar(FavoriteListAdapter adapter, int position) {
		FrameLayout row = new FrameLayout(RuntimeEnvironment.getApplication());
		ImageView star = new ImageView(row.getContext());
		star.setId(R.id.buttonFavorite);
		row.addView(star);
		adapter.mapView(position, row, null);
		star.performClick();
	}

	@Test
	public void tabsShowAllFavouritesAndRecentOfEachConnection() {
		Adapter adapter = new Adapter("one");
		// Positions follow getData's order: 2 is test_b and 3 is Other, so test_b ends up a
		// favourite while Other is starred and then unstarred.
		clickStar(adapter, 2);
		clickStar(adapter, 3);
		clickStar(adapter, 3); // marked and unmarked
		// Position 1 is test_a; the second call adds shop_test by its name.
		adapter.addToRecentUsed(1);
		adapter.addToRecentUsed("shop_test");

		// Filter 0 shows every item, 1 the favourites and 2 the recent ones, each here in
		// getData's order.
		assertEquals(List.of("shop_test", "test_a", "test_b", "Other"), shown(adapter, 0, null));
		assertEquals(List.of("test_b"), shown(adapter, 1, null));
		assertEquals(List.of("shop_test", "test_a"), shown(adapter, 2, null));
		// Text matching ignores case: TEST_ picks test_a and test_b but not shop_test.
		assertEquals(List.of("test_a", "test_b"), shown(adapter, 0, "TEST_"));

		// kept after a restart, and per connection
		assertEquals(List.of("shop_test", "test_a"), shown(new Adapter("one"), 2, null));
		assertEquals(List.of(), shown(new Adapter("two"), 1, null));
	}
}
