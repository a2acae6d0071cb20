/*
 * Tests HelpPageActivity after HelpManager has registered the English table of contents from the
 * help assets. The screen name passed as the "helppage" extra selects the page the WebView loads;
 * the home menu item reveals the contents list, and picking an entry loads its page and shows the
 * WebView again. A screen with no page of its own opens on the contents with the WebView gone.
 */
package es.renvara.android.tilib.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import es.renvara.android.amysql.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpPageActivityTest {

	@Before
	public void registerToc() {
		// as ProSqlApp does
		HelpManager.initInstance(RuntimeEnvironment.getApplication());
		HelpManager.getInstance().registerToc("help/toc.txt", "en");
	}

	private static HelpPageActivity open(String screen) {
		Intent intent = new Intent().putExtra("helppage", screen);
		return Robolectric.buildActivity(HelpPageActivity.class, intent).setup().get();
	}

	@Test
	public void showsThePageOfTheScreenAndTheContentsLeadOn() {
		HelpPageActivity help = open("ConnectionListActivity");
		WebView web = (WebView) help.findViewById(R.id.webView);
		// ConnectionListActivity maps to connections.html among the app's help assets.
		assertEquals("file:///android_asset/help/connections.html", shadowOf(web).getLastLoadedUrl());

		shadowOf(help).clickMenuItem(android.R.id.home);
		ListView toc = (ListView) help.findViewById(R.id.listViewToc);
		assertEquals(View.VISIBLE, toc.getVisibility());
		// Position 1 of the contents is the Schemas entry, whose click below loads schemas.html.
		assertEquals("Schemas", toc.getItemAtPosition(1).toString());
		shadowOf(toc).performItemClick(1);
		assertEquals("file:///android_asset/help/schemas.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void aScreenWithoutPageStartsWithTheContents() {
		HelpPageActivity help = open("ActivitySettingsHC");
		assertEquals(View.VISIBLE, help.findViewById(R.id.listViewToc).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.webView).getVisibility());
	}
}
