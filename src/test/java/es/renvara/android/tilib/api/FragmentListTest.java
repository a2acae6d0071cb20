/*
 * Checks under Robolectric that a FragmentList placed in a bare FragmentActivity shows a laid-out,
 * single-column GridView as its first child, as wide as the fragment's view. The fragment goes
 * into the activity's content container, its transaction is run at once and the main looper is
 * drained, and only then are views and sizes read.
 */
package es.renvara.android.tilib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentListTest {

    @Test
    public void showsItsGrid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentList fragment = new FragmentList();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // commit() only schedules the transaction; running it here makes the fragment create its
        // view before getView() is called.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Drains pending main-thread work so layout has happened and widths and heights are no
        // longer zero.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup view = (ViewGroup) fragment.getView();
        assertTrue(view.isShown());
        GridView grid = (GridView) view.getChildAt(0);
        assertEquals(1, grid.getNumColumns());
        assertEquals(view.getWidth(), grid.getWidth());
        assertTrue(grid.isShown() && grid.getHeight() > 0);
    }
}
