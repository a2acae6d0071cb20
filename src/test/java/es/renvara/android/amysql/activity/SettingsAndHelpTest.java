/*
 * Drives the settings and help screens the way a user reaches them from the connection list's
 * menu, all under Robolectric. openSettingsPage and tap are shared helpers: the first follows the
 * settings menu item into ActivitySettingsHC and opens one header's page, and the second clicks a
 * preference's row on that page. The tests check three things: an edited page size is saved, a
 * theme change rebuilds the stopped list screen in the new theme, and the help screen opens the
 * calling screen's page. The help test also checks that every table-of-contents entry resolves to
 * a bundled asset.
 */
package es.renvara.android.amysql.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.tilib.help.HelpManager;

/**
 * The settings and the help, as the menu of every screen opens them (here from the connection list).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

	/** Opens the settings from the screen's menu and there the page of the header at the position. */
	public static PreferenceFragment openSettingsPage(Activity screen, int header) {
		// The menu click only records the intent, so the settings activity has to be built from
		// that intent by hand.
		shadowOf(screen).clickMenuItem(R.id.item_settings);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivitySettingsHC.class.getName(), intent.getComponent().getClassName());
		PreferenceActivity settings = Robolectric.buildActivity(ActivitySettingsHC.class, intent).setup().get();
		// A click on a header row only queues the fragment for that page.
		shadowOf(settings.getListView()).performItemClick(header);
		// Runs the queued fragment transaction before the fragments are read, so the page is
		// attached and the list below is not empty.
		settings.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// Expects the chosen header's page to be the first fragment of the settings activity.
		return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
	}

	/** Taps the preference in its page's list, as the user does. */
	public static void tap(PreferenceFragment page, String key) {
		Preference preference = page.findPreference(key);
		ListView list = (ListView) page.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity, so only the adapter row holding this very Preference object is
			// clicked; if no row matches, nothing is clicked.
			if (list.getAdapter().getItem(i) == preference) {
				shadowOf(list).performItemClick(i);
			}
		}
		// Idles the looper so the preference's dialog is showing when the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theViewPageSavesThePageSize() {
		ConnectionListActivity screen = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
		// Header position 1 is the page that holds the page-size and theme preferences.
		PreferenceFragment page = openSettingsPage(screen, 1);

		tap(page, AppConfig.PREF_PAGE_SIZE);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditTextPreference) page.findPreference(AppConfig.PREF_PAGE_SIZE)).getEditText().setText("7");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Checks both sides: the stored value read back as a number, and the summary refreshed to
		// the new text.
		assertEquals(7, AppConfig.getPageSize(screen));
		assertEquals("7", page.findPreference(AppConfig.PREF_PAGE_SIZE).getSummary().toString());
	}

	private static int isLightTheme(Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
		// Returns the attribute's raw data, non-zero for a light theme and 0 for a dark one, as
		// the tests compare it.
		return value.data;
	}

	@Test
	public void switchingTheThemeRecreatesTheOpenScreenInIt() {
		ActivityController<ConnectionListActivity> controller = Robolectric.buildActivity(ConnectionListActivity.class).setup();
		ConnectionListActivity screen = controller.get();
		assertNotEquals(0, isLightTheme(screen));
		PreferenceFragment page = openSettingsPage(screen, 1);
		// The list screen is stopped behind the settings, as it would be for a user, so it can
		// only pick up the new theme when it comes back.
		controller.pause().stop();

		tap(page, AppConfig.PREF_THEME);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the second theme entry, which AppConfig stores as 1.
		shadowOf(dialog.getListView()).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, AppConfig.getTheme(screen));

		// Returning to the stopped screen is what makes it recreate itself in the new theme.
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ConnectionListActivity recreated = controller.get();
		// A different instance proves the screen was recreated, and a zero light flag shows it is
		// now dark. The app-wide colours from ProSqlApp have to follow the theme as well.
		assertNotSame(screen, recreated);
		assertEquals(0, isLightTheme(recreated));
		assertEquals(0xff222222, ProSqlApp.getBgColorNormal());
		assertEquals(0xffeeeeee, ProSqlApp.getTextColorAlternate());
	}

	@Test
	public void helpShowsThePageOfTheCallingScreenAndTheContentsLeadOn() throws Exception {
		ConnectionListActivity screen = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.item_help);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ProSqlHelpActivity help = Robolectric.buildActivity(ProSqlHelpActivity.class, intent).setup().get();
		WebView web = (WebView) help.findViewById(R.id.webView);
		// The connection list's help is the page connections.html.
		assertEquals("file:///android_asset/help/connections.html", shadowOf(web).getLastLoadedUrl());

		// The home button leaves the page for the table of contents, and its third row leads to
		// the page on editing a connection.
		shadowOf(help).clickMenuItem(android.R.id.home);
		ListView toc = (ListView) help.findViewById(R.id.listViewToc);
		shadowOf(toc).performItemClick(2);
		assertEquals("file:///android_asset/help/edit_connection.html", shadowOf(web).getLastLoadedUrl());
		// every page the contents list is there
		for (HelpManager.TocEntry entry : HelpManager.getInstance().getToc()) {
			help.getAssets().open(entry.getUrl().substring("file:///android_asset/".length())).close();
		}
	}
}
