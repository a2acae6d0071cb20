/*
 * Runs each export format end to end against MariaDB. setUp rebuilds the z10test schema with a
 * restricted user, points the export folder at the cache, and connects through the connection list
 * with a password typed into its dialog. step1 builds ExportActivity from the given extras and
 * waits for its table list. step2 picks a format, moves to the options fragment, lets the test
 * adjust it, presses export, runs ExportService from the intent the screen started, waits for the
 * final notification and the info screen, and waits until the service's database session is gone.
 * The tests then read the files (CSV, JSON, XLS through jxl, the SQL dump replayed into a copy
 * schema) or check the failure status.
 */
package es.renvara.android.amysql.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.db.DatabaseConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Each export job as the user runs it: step 1 (tables, format), step 2 (options), the service
 * started with the intent the screen sent, the progress dialog and the info screen; then what the
 * files hold. Schema z10test on MariaDB, with a NULL, a quote and separators in its data.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

	private static final String SCHEMA = "z10test";
	private static final String COPY = "z10test_copy";
	/**
	 * Account in MySQL's quoted form with any host; it is created in setUp with rights on SCHEMA
	 * only, and the app connects as this user.
	 */
	private static final String USER = "'z10test_user'@'%'";

	private Context context;
	/**
	 * Root connection of the test's own, used for setup, checks and teardown independently of the
	 * app's connection.
	 */
	private Connection setup;
	private File exportDir;

	private void sql(String... statements) throws Exception {
		try (Statement st = setup.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean met = false;
		// Polls up to 2400 times with 50 ms sleeps, about two minutes, and runs the main looper
		// between polls so callbacks posted by the service's threads get handled; if the condition
		// never held, the assertion fails.
		for (int i = 0; i < 2400 && !(met = condition.call()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(met);
	}

	/** An intent as the receiving side gets it: parcelled, as on its way through Android. */
	private static Intent delivered(Intent sent) {
		Parcel p = Parcel.obtain();
		// The Intent goes through a Parcel and back, so the receiver gets a copy holding only what
		// survives parcelling, as after a real delivery.
		sent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// The extras class loader is set so parcelable extras from the app's classes can be read
		// back from the copy.
		intent.setExtrasClassLoader(ExportService.class.getClassLoader());
		return intent;
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Class.forName("com.mysql.jdbc.Driver");
		// allowMultiQueries lets one execute() run several statements, which the dump test needs
		// when it runs a whole dump file at once.
		setup = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false&allowMultiQueries=true", "root", "");
		// item's rows hold a NULL, double quotes, ';' and ',' and an apostrophe; with the view
		// there are three entities, though only the two tables show up in the files below.
		sql("DROP DATABASE IF EXISTS " + SCHEMA, "DROP DATABASE IF EXISTS " + COPY, "CREATE DATABASE " + SCHEMA,
				"CREATE TABLE " + SCHEMA + ".item (id INT PRIMARY KEY, name VARCHAR(20), note VARCHAR(20))",
				"INSERT INTO " + SCHEMA + ".item VALUES (1, 'plain', NULL), (2, 'say \"hi\"', 'a;b,c'), (3, 'it''s', 'x')",
				"CREATE TABLE " + SCHEMA + ".other (n INT)", "INSERT INTO " + SCHEMA + ".other VALUES (7)",
				"CREATE VIEW " + SCHEMA + ".item_view AS SELECT name FROM " + SCHEMA + ".item",
				"DROP USER IF EXISTS " + USER, "CREATE USER " + USER + " IDENTIFIED BY 'z10pw'",
				"GRANT ALL ON " + SCHEMA + ".* TO " + USER);
		exportDir = new File(context.getCacheDir(), "exports");
		exportDir.mkdirs();
		// pref_path_export sends exports into exportDir; the dump test removes it to get the
		// default folder.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_path_export", exportDir.getPath()).commit();

		// connect as the user does: tap the saved connection, type the password that isn't saved
		DatabaseConfig conf = new DatabaseConfig();
		conf.setConnectionName("z10 maria");
		conf.setHost("127.0.0.1");
		conf.setPort(3306);
		conf.setUser("z10test_user");
		// No password is saved with the connection, so tapping it asks for one.
		ConfigurationManager.getInstance().save(conf);
		ConnectionListActivity connections = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
		GridView grid = connections.findViewById(R.id.connectionGrid);
		grid.performItemClick(null, 0, 0);
		// The dialog's OK handler is called directly with the password, and the two other
		// arguments are left empty; connecting happens off the main thread, hence the wait for the
		// next started activity.
		connections.onPasswordDialogOk("z10pw", "", "");
		waitFor(() -> shadowOf(connections).getNextStartedActivity() != null);
	}

	@After
	public void tearDown() throws Exception {
		// The app's shared connection is closed before the user and schemas it used are dropped.
		ProSqlActivity.getConnectionManager().close();
		sql("DROP DATABASE IF EXISTS " + SCHEMA, "DROP DATABASE IF EXISTS " + COPY, "DROP USER IF EXISTS " + USER);
		setup.close();
	}

	private static EntitySelectAdapter tables(ExportActivity activity) {
		return (EntitySelectAdapter) ((ListView) activity.findViewById(R.id.listViewTableSelect)).getAdapter();
	}

	/** Step 1 as the extras ask, waiting for the schema's tables when it opens one. */
	private static ActivityController<ExportActivity> step1(Intent start) throws Exception {
		ActivityController<ExportActivity> screen = Robolectric.buildActivity(ExportActivity.class, start).setup();
		if (start.hasExtra("schema")) {
			// The schema's tables load asynchronously; waiting until something is selected relies
			// on the extras selecting at least one entity, which select_all and selected_entity
			// both do.
			waitFor(() -> !tables(screen.get()).isNoneSelected());
		}
		return screen;
	}

	/** Builds the options menu as the action bar does and picks the item from it. */
	private static void pick(ExportActivity activity, int id) {
		Menu menu = new RoboMenu(activity);
		// Creating the panel menu and then selecting from it with the options-panel feature
		// follows the framework's own path, so the activity's menu code runs unchanged.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	/** Picks the format, next, sets the options, export; runs the service; returns the info screen. */
	private ExportInfoActivity step2(ExportActivity activity, int format, Consumer<View> options) throws Exception {
		String connections = "SELECT COUNT(*) FROM information_schema.processlist WHERE user = 'z10test_user'";
		// Number of the user's sessions before the export, compared again once the service is
		// done.
		String before = rows(connections);
		activity.findViewById(format).performClick();
		pick(activity, R.id.item_next);
		// Idling completes the fragment transaction to step 2, so findFragmentById returns the
		// details fragment.
		shadowOf(Looper.getMainLooper()).idle();
		AbstractExportDetailsFragment details = (AbstractExportDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
		options.accept(details.getFragmentView());
		pick(activity, R.id.item_export);
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(activity).getNextStartedService();
		// The intent is checked as the screen sent it, before the parcel round trip.
		assertFalse(started.hasFileDescriptors()); // Android refuses to start a service with such an intent
		Intent sent = delivered(started);
		assertEquals(ExportService.class.getName(), sent.getComponent().getClassName());
		// The service is created and started by hand from the delivered intent; its work runs off
		// the main thread, so the notification is polled for.
		Robolectric.buildService(ExportService.class, sent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> {
			String text = nm.getActiveNotifications().length == 0 ? null
					: String.valueOf(shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
			// A done or a "FAILED" notification both end the wait, so failed exports also reach
			// the info-screen checks.
			return context.getString(R.string.export_done).equals(text) || "FAILED".equals(text);
		});
		// the progress dialog closes on the last status and opens the info screen
		Intent[] info = new Intent[1];
		// The one-element array lets the lambda hand the started intent back out.
		waitFor(() -> (info[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(ExportInfoActivity.class.getName(), info[0].getComponent().getClassName());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		// The count must return to its value before the export, which shows the service closed its
		// own connection.
		waitFor(() -> before.equals(rows(connections))); // the service closed its connection
		return Robolectric.buildActivity(ExportInfoActivity.class, delivered(info[0])).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void csvOfAllTablesFromTheSchemaMenuWithAChosenSeparator() throws Exception {
		Intent start = new Intent(context, ExportActivity.class).putExtra("schema", SCHEMA).putExtra("select_all", true);
		ActivityController<ExportActivity> screen = step1(start);
		ExportActivity activity = screen.get();
		assertEquals(3, tables(activity).getSelectedEntities().size());

		ExportInfoActivity info = step2(activity, R.id.radioCsv,
				v -> ((EditText) v.findViewById(R.id.fieldSeperator)).setText(";"));
		// Pausing and resuming step 1 repeats coming back from the info screen; it must not throw.
		screen.pause().resume(); // back from the info screen
		assertEquals("CSV", text(info, R.id.textViewFormat));
		assertEquals(View.VISIBLE, info.findViewById(R.id.viewDone).getVisibility());
		File folder = new File(text(info, R.id.textViewFilename));
		assertEquals(exportDir, folder.getParentFile());
		// For CSV the info screen names a folder, holding one file per table, named after the
		// table.
		String[] files = folder.list();
		Arrays.sort(files);
		assertEquals("[item.csv, other.csv]", Arrays.toString(files));
		// Every value is quoted and ';' separates them; inner quotes are doubled, so say "hi"
		// becomes "say ""hi""". NULL leaves nothing after its separator, ',' and ';' inside quotes
		// stay as they are, and there is no header row.
		assertEquals("\"1\";\"plain\";\n\"2\";\"say \"\"hi\"\"\";\"a;b,c\"\n\"3\";\"it's\";\"x\"\n", read(new File(folder, "item.csv")));
		assertEquals("\"7\"\n", read(new File(folder, "other.csv")));
	}

	@Test
	public void jsonOfTheTableChosenInTheEntityMenu() throws Exception {
		// the extras that the entity list's context menu sends
		Intent start = new Intent(context, ExportActivity.class).putExtra("schema", SCHEMA).putExtra("selected_entity", "BASE TABLE#item");
		ExportActivity activity = step1(start).get();
		assertEquals(Arrays.asList("BASE TABLE#item"), tables(activity).getSelectedEntities());

		ExportInfoActivity info = step2(activity, R.id.radioJson, v -> {
			EditText name = v.findViewById(R.id.editFilename);
			// An empty file name is rejected with a toast and no service start; "rows" is then set
			// so the export goes ahead.
			name.setText("");
			pick(activity, R.id.item_export);
			assertEquals(context.getString(R.string.file_name), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedService());
			name.setText("rows");
		});
		assertEquals("JSON", text(info, R.id.textViewFormat));
		File folder = new File(text(info, R.id.textViewFilename));
		// JSON goes into a folder named after the file name, with one file per table called table_
		// plus the table name, without an extension.
		assertEquals(new File(exportDir, "rows"), folder);
		assertEquals("[table_item]", Arrays.toString(folder.list()));
		JSONArray rows = new JSONArray(read(new File(folder, "table_item")));
		assertEquals(3, rows.length());
		// NULL becomes JSON null and id stays a number.
		assertTrue(rows.getJSONObject(0).isNull("note"));
		assertEquals("say \"hi\"", rows.getJSONObject(1).getString("name"));
		assertEquals("a;b,c", rows.getJSONObject(1).getString("note"));
		assertEquals(3, rows.getJSONObject(2).getInt("id"));
	}

	@Test
	public void xlsWithASheetPerTableFromTheDrawer() throws Exception {
		// the drawer opens export for the schema the user has open (as OpenSchemaTask does), with no extras
		ProSqlActivity.getConnectionManager().openSchema(SCHEMA);
		ProSqlActivity.getConnectionManager().loadSchemaInformation();
		ActivityController<ExportActivity> screen = step1(new Intent(context, ExportActivity.class));
		ExportActivity activity = screen.get();
		pick(activity, R.id.item_next);
		// With nothing selected, next only shows a toast; the select-all view then checks every
		// entity.
		assertEquals(context.getString(R.string.select_to_export), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.textViewSelectAll).performClick();

		ExportInfoActivity info = step2(activity, R.id.radioXls, v -> {
			// the user leaves step 2 for a while: Android keeps the screen's state in a parcel
			Bundle state = new Bundle();
			// Saving the state between pause and resume, then writing the bundle to a Parcel,
			// throws if the step-2 state holds anything that can't be parcelled.
			screen.pause().saveInstanceState(state).resume();
			Parcel.obtain().writeBundle(state);
		});
		assertEquals("XLS", text(info, R.id.textViewFormat));
		File file = new File(text(info, R.id.textViewFilename));
		// XLS is a single file with one sheet per table; no sheet is made for the view.
		assertTrue(file.getName().endsWith(".xls"));
		Workbook book = Workbook.getWorkbook(file);
		String[] sheets = book.getSheetNames();
		Arrays.sort(sheets);
		assertEquals("[item, other]", Arrays.toString(sheets));
		Sheet item = book.getSheet("item");
		// Row 0 holds the column names, so item has 4 rows; getCell takes column then row, so (2,
		// 1) is the note of id 1, the NULL, read as empty text.
		assertEquals(4, item.getRows());
		assertEquals("note", item.getCell(2, 0).getContents());
		assertEquals("", item.getCell(2, 1).getContents());
		assertEquals("say \"hi\"", item.getCell(1, 2).getContents());
		assertEquals("a;b,c", item.getCell(2, 2).getContents());
		assertEquals("7", book.getSheet("other").getCell(0, 1).getContents());
		book.close();
	}

	@Test
	public void sqlDumpIntoDownloadsRebuildsTheTablesInAnEmptySchema() throws Exception {
		// With the preference removed, the export falls back to the public Downloads folder, which
		// the parent of the dump file is checked against.
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("pref_path_export").commit();
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		// An extra table with a BLOB column, one row of raw bytes and one empty; its HEX output is
		// compared after the replay.
		sql("CREATE TABLE " + SCHEMA + ".bin (b BLOB)", "INSERT INTO " + SCHEMA + ".bin VALUES (0x00ff275c0a), ('')");
		Intent start = new Intent(context, ExportActivity.class).putExtra("schema", SCHEMA).putExtra("select_all", true);

		ExportInfoActivity info = step2(step1(start).get(), R.id.radioSql, v -> { });
		assertEquals("SQL", text(info, R.id.textViewFormat));
		assertEquals(context.getString(R.string.export_done), text(info, R.id.textViewStatus)); // from the dialog and the notification
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent carries the same status string in EXTRA_STATUS_INFO.
		assertEquals(context.getString(R.string.export_done), shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent)
				.getSavedIntent().getStringExtra(ExportService.EXTRA_STATUS_INFO));
		File dump = new File(text(info, R.id.textViewFilename));
		assertEquals(downloads, dump.getParentFile());
		info.findViewById(R.id.buttonShare).performClick();
		// Share starts a chooser; the intent inside it in EXTRA_INTENT carries the dump file's URI
		// as its stream.
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(dump), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// The whole dump runs as one multi-statement string in COPY, which allowMultiQueries
		// allows, before switching back to test.
		sql("CREATE DATABASE " + COPY, "USE " + COPY, read(dump), "USE test");
		assertEquals("bin|\nitem|\nother|\n", rows("SELECT table_name FROM information_schema.tables WHERE table_schema = '" + COPY + "' ORDER BY 1"));
		for (String query : new String[] {"SELECT * FROM %s.item ORDER BY id", "SELECT HEX(b) FROM %s.bin ORDER BY 1", "SELECT * FROM %s.other", "SHOW CREATE TABLE %s.item"}) {
			// Output of each query on both schemas is compared with the schema names removed, so
			// data, table definitions and the BLOB bytes as hex must all match.
			assertEquals(rows(String.format(query, SCHEMA)).replace(SCHEMA, ""), rows(String.format(query, COPY)).replace(COPY, ""));
		}
	}

	private String rows(String query) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each column is followed by '|' and each row by a newline; a NULL column prints as
		// "null", and an empty result gives "".
		try (Statement st = setup.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(rs.getString(i)).append('|');
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	@Test
	public void aFailedExportClosesTheDialogAndTheInfoScreenTellsWhy() throws Exception {
		File notAFolder = new File(exportDir, "plain-file");
		notAFolder.createNewFile();
		// A plain file as the export path makes folder creation fail, and the status must carry
		// "Not a directory" while the active view stays and the done view doesn't show.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_path_export", notAFolder.getPath()).commit();
		Intent start = new Intent(context, ExportActivity.class).putExtra("schema", SCHEMA).putExtra("select_all", true);

		ExportInfoActivity info = step2(step1(start).get(), R.id.radioSql, v -> { });
		assertTrue(text(info, R.id.textViewStatus).contains("Not a directory"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.viewActive).getVisibility());
		assertFalse(info.findViewById(R.id.viewDone).getVisibility() == View.VISIBLE);

		// a CSV file on a full disk
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_path_export", exportDir.getPath()).commit();
		File full = new File(exportDir, "full");
		full.mkdirs();
		// item.csv inside the folder "full" is a link to /dev/full, where every write fails with
		// no space left on the device; the status must name the file.
		Files.createSymbolicLink(new File(full, "item.csv").toPath(), new File("/dev/full").toPath());
		// Setting the file name to "full" makes the CSV export write into that prepared folder.
		info = step2(step1(start).get(), R.id.radioCsv, v -> ((EditText) v.findViewById(R.id.editFilename)).setText("full"));
		assertTrue(text(info, R.id.textViewStatus).contains("item.csv"));
		assertFalse(info.findViewById(R.id.viewDone).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aValueTheDriverCantReadFailsTheExportInEachFormat() throws Exception {
		// TIME holds up to 838 hours, the driver reads up to 23
		sql("CREATE TABLE " + SCHEMA + ".span (t TIME)", "INSERT INTO " + SCHEMA + ".span VALUES ('01:00:00'), ('25:00:00')");
		Intent start = new Intent(context, ExportActivity.class).putExtra("schema", SCHEMA).putExtra("select_all", true);
		// Every format in turn must fail on the 25-hour value, and its status must quote that
		// value.
		for (int format : new int[] {R.id.radioSql, R.id.radioCsv, R.id.radioXls, R.id.radioJson}) {
			ExportInfoActivity info = step2(step1(start).get(), format, v -> { });
			assertTrue(text(info, R.id.textViewStatus).contains("'25:00:00"));
		}
	}
}
