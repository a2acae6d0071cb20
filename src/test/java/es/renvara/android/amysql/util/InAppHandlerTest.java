/*
 * A warning sent to the global java.util.logging logger must show up as the last row of
 * LoggingListAdapter. The message goes in text2, and text1 begins with the level name.
 */
package es.renvara.android.amysql.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class InAppHandlerTest {

	@Test
	public void warningsOfTheGlobalLoggerAreListed() {
		Logger.getLogger("global").warning("TUNNEL: 3307 -> host");

		LoggingListAdapter adapter = new LoggingListAdapter(RuntimeEnvironment.getApplication());
		int last = adapter.getCount() - 1;
		View row = adapter.getView(last, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("TUNNEL: 3307 -> host", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		// text1 carries more after the level, so only the part before the first space is compared.
		assertEquals("WARNING", ((TextView) row.findViewById(android.R.id.text1)).getText().toString().split(" ")[0]);
	}
}
