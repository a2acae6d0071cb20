/*
 * Checks that two SyncronizedListViews linked as each other's slave keep the same scroll position.
 * Each list has 100 identical rows and is measured and laid out at 200 by 300 pixels; after one
 * list scrolls and both are laid out, the other must show the same first row at the same offset.
 */
package es.renvara.android.tilib.listview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncronizedListViewTest {

	private static SyncronizedListView list() {
		SyncronizedListView list = new SyncronizedListView(RuntimeEnvironment.getApplication());
		String[] rows = new String[100];
		java.util.Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, rows));
		layout(list);
		return list;
	}

	private static void layout(SyncronizedListView list) {
		// Exact specs give a fixed 200 by 300 size, so the list creates child rows and has content
		// to scroll.
		list.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		list.layout(0, 0, 200, 300);
	}

	@Test
	public void theSlaveFollowsTheScrolledList() {
		SyncronizedListView fixed = list();
		SyncronizedListView scroll = list();
		fixed.setSlaveListView(scroll);
		scroll.setSlaveListView(fixed);

		// Makes row 40 the first visible one with its top 7 pixels above the list's top; scroll is
		// laid out first so its new position is applied before fixed is laid out and checked.
		scroll.setSelectionFromTop(40, -7);
		layout(scroll);
		layout(fixed);
		assertEquals(40, fixed.getFirstVisiblePosition());
		assertEquals(-7, fixed.getChildAt(0).getTop());
	}
}
