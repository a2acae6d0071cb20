/*
 * Checks how FlowLayout wraps children within a width limit, with horizontal and vertical spacing
 * and a GONE child that takes no room.
 */
package es.renvara.android.tilib.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLayoutTest {

	@Test
	public void startsANewRowWhereTheNextChildDoesNotFit() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
		flow.setHorizontalSpacing(5);
		flow.setVerticalSpacing(3);
		View[] children = new View[4];
		for (int i = 0; i < children.length; i++) {
			children[i] = new View(flow.getContext());
			flow.addView(children[i], 40, 20);
		}
		children[1].setVisibility(View.GONE);

		// The width is capped at 100 and the height left free, so the layout picks its own height
		// from the rows it needs.
		flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

		// Visible children are 0, 2 and 3, each 40 by 20: child 0 sits at 0 and child 2 at 40 + 5
		// = 45, ending at 85; child 3 would end at 85 + 5 + 40 = 130 > 100, so it starts a new row
		// at 20 + 3 = 23, making the height 23 + 20 = 43 and the width the widest row, 85.
		assertEquals(85, flow.getMeasuredWidth());
		assertEquals(43, flow.getMeasuredHeight());
		assertEquals(45, children[2].getLeft());
		assertEquals(0, children[3].getLeft());
		assertEquals(23, children[3].getTop());
	}
}
