package es.renvara.android.amysql.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppHandlerTest {

	@Test
	public void warningsOfTheGlobalLoggerAreListed() {
		Logger global = Logger.getLogger("global");
		InAppHandler handler = new InAppHandler();
		global.addHandler(handler);
		try {
			global.warning("TUNNEL: 3307 -> host");
		} finally {
			global.removeHandler(handler);
		}

		LoggingListAdapter adapter = new LoggingListAdapter(RuntimeEnvironment.getApplication());
		int last = adapter.getCount() - 1;
		View row = adapter.getView(last, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("TUNNEL: 3307 -> host", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertEquals("WARNING", ((TextView) row.findViewById(android.R.id.text1)).getText().toString().split(" ")[0]);
	}
}
