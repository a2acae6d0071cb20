/*
 * Browses one folder at a time and returns a file path to the caller. onCreate wires the views and
 * calls showDir, which lists the folder, clears any selection and installs a FileAdapter. Tapping
 * a folder row calls showDir again; tapping a file row only remembers the file. The New button
 * swaps the select bar for a name field, and Select or Create passes the path to finishWith, which
 * ends the activity.
 */
package es.renvara.android.amysql.util;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.renvara.android.amysql.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user choose a file: browse the folders from START_PATH (default: the external
 * storage), then select an existing file or give the name of a new one. The chosen path comes
 * back in the RESULT_PATH extra with RESULT_OK.
 */
public class FileDialog extends ListActivity implements View.OnClickListener {

	private static final String START_PATH = "START_PATH";  //$NON-NLS-1$
	/**
	 * Extra key under which finishWith returns the chosen absolute path.
	 */
	private static final String RESULT_PATH = "RESULT_PATH";  //$NON-NLS-1$

	/**
	 * The folder on screen; Create resolves a typed name against it.
	 */
	private File currentDir;
	/**
	 * Null until a file row is tapped; showDir resets it, and Select does nothing while it is
	 * null.
	 */
	private File selectedFile;

	private TextView path;
	private View layoutSelect;
	private View layoutCreate;
	private View buttonSelect;
	private EditText editFile;

	/** Rows of the folder list: the parent (shown as "..") first, then folders and files by name. */
	private static class FileAdapter extends ArrayAdapter<File> {

		/**
		 * The row equal to this file shows "..". It is null at the root, so then no row does.
		 */
		private final File parentDir;

		FileAdapter(Context context, List<File> files, File parentDir) {
			super(context, R.layout.element_file, files);
			this.parentDir = parentDir;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Android passes a recycled row when it can, so it is inflated only once.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.element_file, parent, false);
			}
			File file = getItem(position);
			((ImageView) view.findViewById(R.id.fdrowimage)).setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.file);
			((TextView) view.findViewById(R.id.fdrowtext)).setText(file.equals(parentDir) ? ".." : file.getName());
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filedialog);
		path = (TextView) findViewById(R.id.path);
		layoutSelect = findViewById(R.id.fdLinearLayoutSelect);
		layoutCreate = findViewById(R.id.fdLinearLayoutCreate);
		buttonSelect = findViewById(R.id.fdButtonSelect);
		editFile = (EditText) findViewById(R.id.fdEditTextFile);
		// One listener serves all four buttons; onClick tells them apart by view id.
		for (int id : new int[] { R.id.fdButtonNew, R.id.fdButtonSelect, R.id.fdButtonCancel, R.id.fdButtonCreate }) {
			findViewById(id).setOnClickListener(this);
		}
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		String startPath = getIntent().getStringExtra(START_PATH);
		showDir(startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory());
	}

	protected void showDir(File dir) {
		// listFiles returns null for a folder it cannot read, so the old listing and state stay as
		// they were.
		File[] content = dir.listFiles();
		if (content == null) {
			Toast.makeText(this, R.string.cant_read_folder, Toast.LENGTH_LONG).show();
			return;
		}
		List<File> folders = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		for (File file : content) {
			(file.isDirectory() ? folders : files).add(file);
		}
		// File sorting compares whole pathnames, but all entries share one parent, so the order is
		// by name.
		File[] sortedFolders = folders.toArray(new File[0]);
		File[] sortedFiles = files.toArray(new File[0]);
		Arrays.sort(sortedFolders);
		Arrays.sort(sortedFiles);

		List<File> rows = new ArrayList<File>();
		// The filesystem root has no parent, so it gets no ".." row.
		File parentDir = dir.getParentFile();
		if (parentDir != null) {
			rows.add(parentDir);
		}
		rows.addAll(Arrays.asList(sortedFolders));
		rows.addAll(Arrays.asList(sortedFiles));

		// State changes only after a successful read; a file picked in the old folder no longer
		// counts.
		currentDir = dir;
		selectedFile = null;
		buttonSelect.setEnabled(false);
		path.setText(getString(R.string.location) + ": " + dir.getAbsolutePath());
		// Without this the single-choice highlight would stay on the same row index in the new
		// list.
		getListView().clearChoices();
		setListAdapter(new FileAdapter(this, rows, parentDir));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = (File) l.getItemAtPosition(position);
		// The ".." row is a folder too, so tapping it goes up one level.
		if (file.isDirectory()) {
			showDir(file);
		} else {
			selectedFile = file;
			buttonSelect.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fdButtonSelect) {
			if (selectedFile != null) {
				finishWith(selectedFile);
			}
		} else if (id == R.id.fdButtonNew) {
			layoutSelect.setVisibility(View.GONE);
			layoutCreate.setVisibility(View.VISIBLE);
			editFile.requestFocus();
		} else if (id == R.id.fdButtonCancel) {
			layoutCreate.setVisibility(View.GONE);
			layoutSelect.setVisibility(View.VISIBLE);
		} else if (id == R.id.fdButtonCreate) {
			// Names of only whitespace give an empty string and are ignored.
			String name = editFile.getText().toString().trim();
			if (name.length() > 0) {
				// No file is created here; only its path goes back.
				finishWith(new File(currentDir, name));
			}
		}
	}

	protected void finishWith(File file) {
		Intent result = new Intent();
		result.putExtra(RESULT_PATH, file.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}
}
