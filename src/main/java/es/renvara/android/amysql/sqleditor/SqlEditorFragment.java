/*
 * Drives the SQL editor screen: the user types into an SQLEditorView, inserts keywords or entity
 * names through the input helper and the entity chooser, loads and saves scripts through a file
 * picker and background tasks, and runs the script. Each edit passes through onTextChanged, which
 * parses the text into highlight markers, and then afterTextChanged, which colours them. Every
 * background task reports to onTaskFinished, which dispatches on the task id. After a run it
 * stores the results in the connection manager and opens either the data browser or the result
 * list. init must run, through onCreateView, before any text or menu callback.
 */
package es.renvara.android.amysql.sqleditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.ResultInfo;
import es.renvara.android.amysql.db.model.ResultSetdataSource;
import es.renvara.android.amysql.fragment.MainFragment;
import es.renvara.android.amysql.tableview.BrowseDataActivity;
import es.renvara.android.amysql.task.ExecuteScriptTask;
import es.renvara.android.amysql.task.GetProcedureTask;
import es.renvara.android.amysql.task.LoadToTextViewTask;
import es.renvara.android.amysql.task.SaveToFileTask;
import es.renvara.android.amysql.util.FileDialog;
import es.renvara.android.tilib.util.TaskObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment to edit, load, save and run SQL scripts
 */
public class SqlEditorFragment extends MainFragment implements TextWatcher, OnKeywordClickedListener, TaskObserver, AdapterView.OnItemClickListener {
	
	/** codes for file actions */
	public static final int REQUEST_CODE_LOAD = 1;
    public static final int REQUEST_CODE_SAVE = 2;

	/** parent view */
	protected View view;
	/** The SQL edit text */
	protected SQLEditorView sqlEdit;
	/** a pluggable highlighter */
	protected SqlHighlighter sqlHighlighter;
	/** Last highlighted SQL */
	protected List<SqlHighlighter.Marker> spans;
	/** SQL input helper */
	protected SqlInputHelper helper;
    /** dialog to insert tables */
    protected ChooseEntityDialogFragment entityChooser;

	/**
	 * Called to insert the name of the table into the edit box
	 * @param tableName name
	 */
	final public void addTableName(String tableName) {

		// obtain position and insert text
		int where = sqlEdit.getSelectionStart();
		// Text goes in at the start of the selection; a selected range is kept, and the name plus
		// a trailing space is inserted before it.
		Editable e = sqlEdit.getEditableText();
		e.insert(where, tableName + " ");
		sqlEdit.requestFocus();
	}

	@Override
	final public void afterTextChanged(Editable s) {
		// spans is filled by onTextChanged, which runs before this callback for the same edit, so
		// the markers match the current text; each becomes a colour span from start to
		// start+length. The colours of the text before this edit go first.
		if (sqlHighlighter != null) {
			for (ForegroundColorSpan old : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
				s.removeSpan(old);
			}
		}
		if (sqlHighlighter != null && spans != null) {
			for (SqlHighlighter.Marker m : spans) {
				s.setSpan(new ForegroundColorSpan(ProSqlApp.getColorForMarker(m.getMarkerType())), m.getStart(), m.getStart()+m.getLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// do nothing
	}

    protected int getLayoutId() {
        return R.layout.fragment_sql;
    }

    final protected void init(ViewGroup container, View v) {

        view = v;

		// A new highlighter is made for each view creation while syntax highlighting is on in the
		// settings; the word table it reads is static and filled by SqlHighlighter.initInstance.
		if (AppConfig.getSyntaxHighlight(getActivity())) {
			sqlHighlighter = new SqlHighlighter();
		}
		view = v;
		sqlEdit = (SQLEditorView) view.findViewById(R.id.sqlEdit);
		// The fragment listens to its own editor, so every edit is parsed again for highlighting.
		sqlEdit.addTextChangedListener(this);
        if (getArguments() != null) {
            String sql = getArguments().getString(SqlEditorActivity.EXTRA_SQL);
            Log.d("ProSQL", "SqlEditorFragment::init() [" + sql + "]");
            // Only a non-empty EXTRA_SQL replaces the editor text; because the watcher was
            // registered just above, the prefilled script is highlighted at once.
            if (sql != null && !sql.equals("")) {
                sqlEdit.setText(sql);
            }

        }
		helper = (SqlInputHelper) v.findViewById(R.id.sqlHelper);
		if (helper != null) {
			helper.setOnKeywordClickedListener(this);
			// The table entry in the helper is offered only while the connection manager has an
			// entity selected.
			helper.setShowTableEntry(getProSqlActivity().getConnectionManager().getEntity() != null);
		}
        // The font size comes from the app settings and is applied in scale-independent pixels.
        sqlEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.getSqlFontSize(getActivity(), getActivity()));
    }

	/**
	 * Load a SQL file into the editor
	 */
	protected void actionLoad() {
        final Intent intent = new Intent(getActivity(), FileDialog.class);
        // The file picker opens in the configured SQL directory; its answer comes back through
        // onActivityResult with REQUEST_CODE_LOAD.
        final String dir = AppConfig.getSqlFileDirectory(getActivity()).getAbsolutePath();
        intent.putExtra("START_PATH", dir);
        Log.d("ProSQL", "SqlEditorFragment::actionLoad() " + dir);
        startActivityForResult(intent, REQUEST_CODE_LOAD);
	}

	public void load(File file) {
		// Loading runs in a background task; the text arrives in onTaskFinished under
		// LoadToTextViewTask.TASK_ID.
		LoadToTextViewTask task = new LoadToTextViewTask(file);
		task.registerTaskObserver(this);
		task.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("ProSQL", "SqlEditorActivity::onActivityResult() code=" + resultCode + " request=" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches require RESULT_OK, so a cancelled picker changes nothing; the picker
		// returns the chosen path in the RESULT_PATH extra.
		if (resultCode==Activity.RESULT_OK && requestCode == REQUEST_CODE_LOAD){
			String path = data.getStringExtra("RESULT_PATH");
            Log.d("ProSQL", "SqlEditorActivity::onActivityResult() " + path);
            File file = new File(path);

			// Files larger than 200000 bytes are refused with a toast; for example, a 250000-byte
			// file is not loaded, while a 150000-byte file is.
			if (file.length() > 200000L) {
				Toast.makeText(getActivity(), R.string.file_to_big, Toast.LENGTH_LONG).show();
			}
			else {
				load(file);
			}
		}
		if (resultCode==Activity.RESULT_OK && requestCode == REQUEST_CODE_SAVE){
			String path = data.getStringExtra("RESULT_PATH");
            Log.d("ProSQL", "SqlEditorActivity::onActivityResult() " + path);
            File file = new File(path);
            // The chosen path receives the whole editor text; success is reported from
            // onTaskFinished.
            save(file);
		}
	}

	@Override
	public void onAttach(Activity activity) {
        // The connection is taken from the activity before the base class attaches, and only if
        // none is set yet.
        if (connectionManager == null) {
            getConnectionFromActivity();
        }
		super.onAttach(activity);
		// A process restored without its connection has nothing to edit against: the screen
		// closes before its views and a restored table chooser are built.
		if (connectionManager == null) {
			activity.finish();
		}
	}

	@Override
	public void onCanceled(int which) {
		// do nothing
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// remove any existing menu item
		menu.removeItem(R.id.item_run);
		menu.removeItem(R.id.item_load);
		menu.removeItem(R.id.item_save);
		menu.removeItem(R.id.item_share);

		inflater.inflate(R.menu.menu_sql_editor, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		init(container, v);
		return v;
	}

	@Override
	public void onEntityChanged(Entity entity) {
		// Only functions react: their definition is requested by a GetProcedureTask, and null or
		// other entity types are ignored.
		if (entity != null && entity instanceof Function) {
			new GetProcedureTask(connectionManager, entity.getName()).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// find the name of the table from the view and insert it
		TextView tv = (TextView) view.getTag(R.id.labelName);
		int where = sqlEdit.getSelectionStart();
		Editable e = sqlEdit.getEditableText();
		e.insert(where, tv.getText().toString() + " ");
		sqlEdit.requestFocus();
		// The chooser was shown under the tag "dialog" in onKeywordClicked, so it is found and
		// closed here once the name is inserted.
		final DialogFragment f = (DialogFragment) getFragmentManager().findFragmentByTag("dialog");
		if (f != null) {
			 f.dismiss();
		}
	}

	@Override
	public void onKeywordClicked(String keyword) {

		// "<TABLE>" is a placeholder from the helper: instead of being inserted, it opens the
		// entity chooser with this fragment as click listener, and the pick arrives in
		// onItemClick.
		if (keyword.equals("<TABLE>")) {
            // call a list dialog to select the name for replace
            entityChooser = ChooseEntityDialogFragment.newInstance(connectionManager, this);
            entityChooser.show(getFragmentManager(), "dialog");
		}
		else {
			// obtain position and insert text
			int where = sqlEdit.getSelectionStart();
			Editable e = sqlEdit.getEditableText();
			e.insert(where, keyword + " ");
			sqlEdit.requestFocus();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_save:
			actionSave();
			break;
		case R.id.item_share:
			actionShare();
			break;
		case R.id.item_run:
			onRunScript();
			break;
		case R.id.item_load:
			actionLoad();
			break;
		}

		// Each handled item starts its action and is still passed to the superclass, whose answer
		// is returned to the menu.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onProgress(int which, int message, int progress) {
		// do nothing
	}

	final public void onRunScript() {
		// run all and move to results.
		connectionManager.getActiveCache().clear();
		connectionManager.setEntity(null);
		ExecuteScriptTask task = new ExecuteScriptTask(connectionManager, sqlEdit.getText().toString());
		// Both this fragment and the hosting activity observe the task; this fragment handles the
		// results in onTaskFinished.
		task.registerTaskObserver(this);
		task.registerTaskObserver(getProSqlActivity());
		task.execute();
		
	}

	@Override
	public void onTaskFinished(int which, int message, Object data) {
		Log.d("ProSQL", "SqlEditorFragment::onTaskFinished() " +which);
		// Tasks are told apart by their TASK_ID constants; any other id is ignored.
		if (which == SaveToFileTask.TASK_ID) {
			Toast.makeText(getActivity(), "Saved successfully", Toast.LENGTH_LONG).show();
		}	
		else if (which == LoadToTextViewTask.TASK_ID) {
			String sql = (String) data;
			sqlEdit.setText(sql);
		}	
		else if (which == ExecuteScriptTask.TASK_ID) {
			@SuppressWarnings("unchecked")
			ArrayList<ResultInfo> results = (ArrayList<ResultInfo>) data;
			// no results -> issue toast
			if (results.size() == 0) {
				Toast.makeText(getActivity(), "NO RESULT", Toast.LENGTH_LONG).show();
			}
			// single result with a result set -> open data browser
			else if (results.size() == 1 && results.get(0).getResultSet() != null) {
				final Intent intent = new Intent(getActivity(), BrowseDataActivity.class);
	            final ResultSetdataSource rsds = new ResultSetdataSource(results.get(0).getResultSet());
		        connectionManager.setDataSource(rsds);
		        getActivity().startActivity(intent);
			}
			else {
				final Intent intent = new Intent(getActivity(), ShowResultActivity.class);
				connectionManager.setExecuteScriptResults(results);
				getActivity().startActivity(intent);
			}

		}
	}

	@Override
	public void onTaskStarted(int which, int message) {
		// do nothing
	}

	@Override
	public void onTaskThrowError(int which, int message, Exception exception) {
		// Saving and loading report to this fragment alone, so their failure is shown here; the
		// activity shows the other tasks' errors.
		if (which == SaveToFileTask.TASK_ID || which == LoadToTextViewTask.TASK_ID) {
			getProSqlActivity().openErrorDialog(exception);
		}
	}

	@Override
	final public void onTextChanged(CharSequence s, int start, int before, int count) {

		// highlight only texts shorter than 1000 chars
		if (sqlHighlighter != null && s.toString().length() < 1000) {
			spans = sqlHighlighter.parse(s.toString());
		} else {
			spans = null;
		}
	}

	@Override
	public void reload() {
		// do nothing
	}

	protected void actionSave() {
		final Intent intent = new Intent(getActivity(), FileDialog.class); 
		final String dir = AppConfig.getSqlFileDirectory(getActivity()).getAbsolutePath();
        intent.putExtra("START_PATH", dir);
        startActivityForResult(intent, REQUEST_CODE_SAVE);
	}

	protected void actionShare() {
		// The whole editor text is shared as plain text through the system chooser.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_SUBJECT, "(ProSQL) shared sql");
		intent.putExtra(Intent.EXTRA_TEXT, sqlEdit.getText().toString());
		startActivity(Intent.createChooser(intent, "How do you want to share?"));
	}

	public void save(File file) {
		// The text is captured now, so later edits do not reach this save.
		SaveToFileTask task = new SaveToFileTask(file, sqlEdit.getText().toString());
		task.registerTaskObserver(this);
		task.execute();
	}
}
