/*
 * Shows a SQL script in an editable box, optionally coloured by syntax, and lets the user run,
 * share or save it. Running starts an ExecuteScriptTask on the shared connection manager, with
 * both the host activity and this fragment as observers. When the task finishes, the fragment sets
 * RESULT_OK and closes its activity. When the task fails, it stores the exception text in the
 * activity's intent and sets RESULT_CANCELED. Saving opens FileDialog, whose returned path comes
 * back through onActivityResult to save(File). setSQL should be called before the view is built,
 * because only init applies highlighting.
 */
package es.renvara.android.amysql.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.sqleditor.SqlHighlighter;
import es.renvara.android.amysql.task.ExecuteScriptTask;
import es.renvara.android.amysql.util.FileDialog;
import es.renvara.android.tilib.util.TaskObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

public class ConfirmSqlFragment extends MainFragment implements TaskObserver {
    private String sql;
    private EditText sqlEdit;
    private SqlHighlighter sqlHighlighter;
    /**
     * Markers from the highlighter; filled only when highlighting is enabled and a script was set
     * before init ran.
     */
    private List<SqlHighlighter.Marker> spans;
    private View view;

    /**
     * Passed to FileDialog and checked again in onActivityResult, so only that dialog's result
     * triggers a file write.
     */
    public static final int REQUEST_CODE_SAVE = 2;

    /**
     * Runs the script held in the sql field as given to setSQL; share and save, by contrast, read
     * the current text of the edit box.
     */
    protected void actionApply() {
        ExecuteScriptTask executeScriptTask = new ExecuteScriptTask(connectionManager, sql);
        executeScriptTask.registerTaskObserver(getBaseActivity());
        executeScriptTask.registerTaskObserver(this);
        executeScriptTask.execute();
    }

    protected void actionCancel() {
        getActivity().finish();
    }

    protected void actionSave() {
        Intent i = new Intent(getActivity(), FileDialog.class);
        startActivityForResult(i, REQUEST_CODE_SAVE);
    }

    /**
     * FLAG_ACTIVITY_NEW_DOCUMENT lets the receiving app open as its own task; the chooser asks the
     * user every time rather than using a default target.
     */
    protected void actionShare() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "(ProSQL) shared sql");
        sendIntent.putExtra(Intent.EXTRA_TEXT, sqlEdit.getText().toString());
        startActivity(Intent.createChooser(sendIntent, "How do you want to share?"));
    }

    /**
     * Inserts the name plus a trailing space at the start of the selection, so a selected range is
     * kept and pushed right rather than replaced.
     */
    public final void addTableName(String name) {
        int where = sqlEdit.getSelectionStart();
        Editable e = sqlEdit.getEditableText();
        e.insert(where, name + " ");
        sqlEdit.requestFocus();
    }

    /**
     * The highlight setting is read each time the view is built, so a changed preference applies
     * on the next creation.
     */
    protected final void init(ViewGroup container, View v) {
        view = v;
        if (AppConfig.getSyntaxHighlight(getActivity())) {
            sqlHighlighter = new SqlHighlighter();
        }

        view = v;
        sqlEdit = (EditText) view.findViewById(R.id.sqlEdit);
        // Without a script set beforehand the box stays empty and nothing is coloured.
        if (sql != null) {
            sqlEdit.setText(sql);
            Log.d("ProSQL", "ConfirmSqlFragment::init() showing sql: [" + sql + "]");
            if (sqlHighlighter != null) {
                spans = sqlHighlighter.parse(sql);
                // Each marker colours the range [start, start+length): a marker at 7 with length 4
                // colours characters 7 to 10. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
                // uncoloured.
                for (SqlHighlighter.Marker m : spans) {
                    sqlEdit.getText()
                            .setSpan(new ForegroundColorSpan(ProSqlApp.getColorForMarker(m.getMarkerType())), m.getStart(),
                                    m.getStart() + m.getLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Closes the activity without setting a result.
     */
    @Override
    public void onCanceled(final int which) {
        getActivity().finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's menu callbacks would never be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_confirmsql, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confirm_sql, container, false);
        init(container, v);
        return v;
    }

    @Override
    public void onEntityChanged(final Entity entity) {

    }

    /**
     * Returns true for the three handled items; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.item_apply) {
            actionApply();
        } else if (item.getItemId() == R.id.item_share) {
            actionShare();
        } else if (item.getItemId() == R.id.item_save) {
            actionSave();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Accepts any finished task and ignores its data, reporting plain success to the caller.
     */
    @Override
    public void onTaskFinished(final int which, final int parameter, final Object data) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onProgress(final int which, final int parameter, final int progress) {
    }

    @Override
    public void onTaskStarted(final int which, final int parameter) {
        Log.d("ProSQL", "ConfirmSqlFragment::onTaskStarted() ");
    }

    /**
     * Leaves the activity open; the cancelled result and the "exception" extra reach the caller
     * when the activity finishes later.
     */
    @Override
    public void onTaskThrowError(final int which, final int parameter, final Exception e) {
        Log.d("ProSQL", "ConfirmSqlFragment::onTaskThrowError() ");
        Intent intent = getActivity().getIntent();
        intent.putExtra("exception", e.toString());
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
    }

    @Override
    public void reload() {
    }

    /**
     * Behaves the same as actionSave.
     */
    protected void save() {
        Intent i = new Intent(getActivity(), FileDialog.class);
        startActivityForResult(i, REQUEST_CODE_SAVE);
    }

    /**
     * Creates the app's SQL directory (one level only, through mkdir), but writes to whatever file
     * was passed in. On FileNotFoundException it shows the error message and returns before the
     * success toast.
     */
    public void save(File file) {
        File outputDir = AppConfig.getSqlFileDirectory(view.getContext());
        outputDir.mkdir();
        PrintWriter out = null;
        try {
            out = new PrintWriter(file);
            out.write(sqlEdit.getText().toString());
            out.close();
        }
        catch (FileNotFoundException e) {
            Log.e("ProSQL", "exception", e);
            Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        String message = getResources().getString(R.string.script_saved);
        message += " " + file.getAbsolutePath();
        Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();

    }

    /**
     * Sets only plain text here; colouring happens only in init.
     */
    public void setSQL(final String script) {
        sql = script;
        if (sqlEdit != null) {
            sqlEdit.setText(sql);
            Log.d("ProSQL", "ConfirmSqlFragment::init() setSQL: [" + sql + "]");
        }
    }

    /**
     * Acts only on an OK result for REQUEST_CODE_SAVE, taking the path from the "RESULT_PATH"
     * extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ProSQL", "ConfirmSqlFragment::onActivityResult() code=" + resultCode + " request=" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SAVE) {
                String path = data.getStringExtra("RESULT_PATH");
                Log.d("ProSQL", "ConfirmSqlFragment::onActivityResult() " + path);
                File file = new File(path);
                save(file);
            }
        }
    }
}
