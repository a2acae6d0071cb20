/*
 * Configures the line-numbered text editor used for SQL input as a multi-line field without
 * keyboard suggestions. All three constructors funnel into init, which also gathers a word list
 * made of the highlighter's keywords followed by the current connection's table names.
 */
package es.renvara.android.amysql.sqleditor;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;

import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.tilib.text.LineNumberTextEdit;

import java.util.ArrayList;

/**
 * Multi-line text edit view without suggestions
 */
public class SQLEditorView extends LineNumberTextEdit {

    public SQLEditorView(Context context) {
        super(context);
        init(context);
    }

    public SQLEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SQLEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        ArrayList<String> data = new ArrayList<String>();
        for (String s : SqlHighlighter.KEYWORDS) {
            data.add(s);
        }
        // The connection manager is read statically from ProSqlActivity; when none exists, or the
        // table lookup fails, the list holds only the keywords.
        ConnectionManager connectionManager = ProSqlActivity.getConnectionManager();
        if (connectionManager != null) {
            try {
                ArrayList<Table> tableList = connectionManager.getTableList();
                if (tableList != null) {
                    for (Table s : tableList) {
                        data.add(s.getName());
                    }
                }
            } catch (DatabaseException e) {
                // A failing table query is only logged at debug level, so the editor is still
                // created.
                Log.d("prosql", "SQLEditorView::init() " + e.getMessage());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, data);

        // The flags let the keyboard enter line breaks and turn off word suggestions, and
        // setSingleLine(false) keeps the view multi-line.
        setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setSingleLine(false);
    }
}
