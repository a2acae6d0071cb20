/*
 * Follows the settings path to the log screen: the connection list opens settings page 0 through
 * the SettingsAndHelpTest helpers, and tapping pref_log must start LogViewActivity. That activity
 * is built from the recorded intent and must list the warning logged just before, as its last row.
 */
package es.renvara.android.amysql.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.SettingsAndHelpTest;
import es.renvara.android.amysql.connection.ConnectionListActivity;

import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class LogViewActivityTest {

	@Test
	public void theLogEntryOfTheSettingsListsTheGlobalWarnings() {
		// Logged before any screen opens, so it is already among the entries when the log list
		// fills.
		Logger.getLogger("global").warning("Communications link failure");

		ConnectionListActivity screen = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
		PreferenceFragment basic = SettingsAndHelpTest.openSettingsPage(screen, 0);
		SettingsAndHelpTest.tap(basic, "pref_log");
		// Robolectric records the intent instead of starting the activity, so it is built by hand
		// below.
		Intent intent = shadowOf(basic.getActivity()).getNextStartedActivity();
		assertEquals(LogViewActivity.class.getName(), intent.getComponent().getClassName());

		// it needs no open connection
		LogViewActivity log = Robolectric.buildActivity(LogViewActivity.class, intent).setup().get();
		assertFalse(log.isFinishing());
		ListView list = (ListView) log.findViewById(R.id.logList);
		// The newest entry is the last row; getView is called directly on the adapter, so the
		// check does not rely on the ListView laying out that far.
		int last = list.getAdapter().getCount() - 1;
		TextView message = (TextView) list.getAdapter().getView(last, null, list).findViewById(android.R.id.text2);
		assertEquals("Communications link failure", message.getText().toString());
	}
}
