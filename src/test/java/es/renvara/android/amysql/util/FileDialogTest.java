/*
 * Exercises FileDialog, opened on a JUnit temporary folder through the START_PATH extra. Clicks on
 * list entries move into folders or pick files. Pressing Select or Create ends the activity with
 * RESULT_PATH holding an absolute path.
 */
package es.renvara.android.amysql.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import es.renvara.android.amysql.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

	/**
	 * Gives each test a new folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileDialog open(File dir) {
		Intent intent = new Intent().putExtra("START_PATH", dir.getAbsolutePath());
		return Robolectric.buildActivity(FileDialog.class, intent).setup().get();
	}

	/**
	 * Finds the entry by file name, so the test does not depend on positions after the folder
	 * changes; a missing name fails the test.
	 */
	private static void click(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
				// Passes the position as the row id as well.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void picksAFileInASubfolder() throws Exception {
		File sub = tmp.newFolder("scripts");
		File script = new File(sub, "b.sql");
		script.createNewFile();
		tmp.newFile("a.sql");
		FileDialog dialog = open(tmp.getRoot());
		ListView list = dialog.getListView();
		// the parent first, then folders, then files
		assertEquals(tmp.getRoot().getParentFile(), list.getItemAtPosition(0));
		assertEquals(sub, list.getItemAtPosition(1));

		// Clicking a folder lists its contents, which puts b.sql in the list for the next click.
		click(list, "scripts");
		click(list, "b.sql");
		dialog.findViewById(R.id.fdButtonSelect).performClick();

		ShadowActivity shadow = shadowOf(dialog);
		// Select must end the dialog with RESULT_OK and the picked file's absolute path.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(script.getAbsolutePath(), shadow.getResultIntent().getStringExtra("RESULT_PATH"));
	}

	@Test
	public void givesTheNameOfANewFile() {
		FileDialog dialog = open(tmp.getRoot());
		// New shows the file-name field, and Create returns that name joined to the current
		// folder; the test does not check whether the file exists on disk.
		dialog.findViewById(R.id.fdButtonNew).performClick();
		((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText("new.sql");
		dialog.findViewById(R.id.fdButtonCreate).performClick();

		assertEquals(new File(tmp.getRoot(), "new.sql").getAbsolutePath(),
				shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
	}
}
