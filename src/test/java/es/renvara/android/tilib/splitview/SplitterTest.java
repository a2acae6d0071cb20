/*
 * Checks that a Splitter with two child views lays them out side by side, then hides the left one
 * so the right one moves to the left edge, and brings it back at its earlier width. Each step
 * drains or advances the Robolectric main looper before sizes are read, so layout and any delayed
 * work the splitter posts have run.
 */
package es.renvara.android.tilib.splitview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplitterTest {

    @Test
    public void hidesAndShowsItsLeftPart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Splitter splitter = new Splitter(activity);
        View left = new View(activity), right = new View(activity);
        splitter.addView(left);
        splitter.addView(right);
        activity.setContentView(splitter);
        // Runs the pending layout pass; before it the children have no width or position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, left.getWidth());
        assertEquals(200, right.getLeft());

        splitter.hideLeft();
        // Moves the looper clock on a second so work the splitter posted with a delay completes
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(0, right.getLeft());

        splitter.showLeft();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(200, left.getWidth());
        assertEquals(200, right.getLeft());
    }
}
