/*
 * Editor for stored functions, procedures and views. The box starts with a template chosen by the
 * isFunction flag. If the connection has a current entity, ShowCreateStatement replaces that
 * template with the entity's CREATE text. onEntityChanged records the entity as a Function or a
 * Table, and that choice decides which DROP statement actionApply puts first. The whole script is
 * wrapped in DELIMITER // ... DELIMITER ; and sent to ConfirmSqlActivity.
 */
package es.renvara.android.amysql.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ConfirmSqlActivity;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.sqleditor.SqlEditorFragment;
import es.renvara.android.amysql.task.ShowCreateStatement;
import es.renvara.android.tilib.util.TaskObserver;

public class FragmentStoredProcedureSql extends SqlEditorFragment implements TaskObserver {

    /**
     * Set when the entity is a Table; used for DROP VIEW.
     */
    private Table table;

    /**
     * Set when the entity is a Function; it takes priority over table in apply and in the title.
     */
    private Function function;
    private TextView textViewTitle;
    /**
     * Must be set through setFunction before the view is created, since onCreateView writes the
     * template.
     */
    private boolean isFunction;

    /**
     * For a function named f the script is "DELIMITER //\nDROP FUNCTION `f` //\n" + text + "
     * //\nDELIMITER ;". With neither function nor table set, only the delimiter lines wrap the
     * text.
     */
    protected void actionApply() {
        String drop = "DELIMITER //\n";
        if (function != null) {
            if (function.isFunction()) {
                drop += "DROP FUNCTION `" + function.getName() + "` //\n";
            } else {
                drop += "DROP PROCEDURE `" + function.getName() + "` //\n";
            }

        } else if (table != null) {
            drop += "DROP VIEW `" + table.getName() + "` //\n";
        }
        String s = drop + sqlEdit.getText().toString() + " //\n";
        s += "DELIMITER ;";
        Intent i = new Intent(getActivity(), ConfirmSqlActivity.class);
        i.putExtra("sql", s);
        getActivity().startActivityForResult(i, 1);
    }

    protected void actionClose() {
    }

    /**
     * Reloads the current entity's CREATE text, replacing any edits.
     */
    protected void actionRevert() {
        ShowCreateStatement task = new ShowCreateStatement(connectionManager, connectionManager.getEntity());
        task.registerTaskObserver(getBaseActivity());
        task.registerTaskObserver(this);
        task.execute();
    }

    protected String defaultSQL() {
        return isFunction ? "CREATE FUNCTION `name` () RETURNS type\nBEGIN\n\nEND" : "CREATE PROCEDURE `name` ()\nBEGIN\n\nEND";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stored_procedure;
    }

    public boolean isFunction() {
        return isFunction;
    }

    /**
     * Fetches the connection manager again if the constructor did not get one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (connectionManager == null) {
            getConnectionFromActivity();
        }
        // A new procedure or function keeps its template.
        if (connectionManager.getEntity() == null) {
            return;
        }
        ShowCreateStatement task = new ShowCreateStatement(connectionManager, connectionManager.getEntity());
        task.registerTaskObserver(getBaseActivity());
        task.registerTaskObserver(this);
        task.execute();
    }


    @Override
    public void onCanceled(int which) {
    }

    /**
     * Removes the general editor items before adding this editor's own menu; removing an id that
     * is absent has no effect.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.item_run);
        menu.removeItem(R.id.item_load);
        menu.removeItem(R.id.item_save);
        menu.removeItem(R.id.item_share);
        inflater.inflate(R.menu.menu_stored_procedure, menu);
    }

    /**
     * Replaces whatever text the superclass view held with the template; a loaded CREATE statement
     * overwrites it later.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        sqlEdit.setText(defaultSQL());
        textViewTitle = (TextView) v.findViewById(R.id.textViewName);
        if (textViewTitle != null) {
            if (function != null) {
                textViewTitle.setText(function.getName());
            } else if (table != null) {
                textViewTitle.setText(table.getName());
            }
        }
        return v;
    }

    /**
     * Neither field is cleared when the entity changes type, so after a function is seen, apply
     * keeps using it even if a table follows.
     */
    @Override
    public void onEntityChanged(Entity entity) {
        super.onEntityChanged(entity);
        if (entity != null) {
            if (entity instanceof Function) {
                function = (Function) entity;
            } else if (entity instanceof Table) {
                table = (Table) entity;
            }
            if (textViewTitle != null) {
                textViewTitle.setText(entity.getName());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_apply) {
            actionApply();
        } else if (item.getItemId() == R.id.item_revert) {
            actionRevert();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onProgress(int which, int parameter, int progress) {
    }

    /**
     * The title is updated only when a function is known; a view's title comes from onCreateView
     * or onEntityChanged.
     */
    @Override
    public void onTaskFinished(final int which, final int parameter, final Object data) {
        Log.d("ProSQL", "FragmentStoredProcedureSql::onTaskFinished");
        String sql = (String) data;
        Log.d("ProSQL", "FragmentStoredProcedureSql::onTaskFinished " + sql);
        sqlEdit.setText(sql);
        TextView tvn = (TextView) findViewById(view, R.id.textViewName, "textViewName");
        if (tvn != null && function != null) {
            tvn.setText(function.getName());
        }
    }

    @Override
    public void onTaskStarted(int which, int parameter) {
    }

    /**
     * Task errors are ignored here; only the activity observer can react.
     */
    @Override
    public void onTaskThrowError(int which, int parameter, Exception e) {
    }

    public void setFunction(boolean isFunction) {
        this.isFunction = isFunction;
    }


}
