/*
 * Edits a database view's definition. When the fragment attaches, or when the entity changes, a
 * ShowCreateStatement task loads the current CREATE text into the editor and remembers the
 * entity's name. Apply puts a drop statement for that name before the edited text and opens
 * ConfirmSqlActivity with the combined script. The remembered name links loading and applying.
 */
package es.renvara.android.amysql.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ConfirmSqlActivity;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.sqleditor.SqlEditorFragment;
import es.renvara.android.amysql.task.ShowCreateStatement;
import es.renvara.android.tilib.util.TaskObserver;

public class FragmentEditView extends SqlEditorFragment implements TaskObserver {

    /**
     * Null until an entity is known; while null, apply sends the editor text without a drop.
     */
    private String entityName;

    /**
     * With entityName "v1" the script is "drop view `v1`;\n" followed by the editor text.
     * NO_HISTORY keeps the confirm screen out of the back stack. The host activity, not this
     * fragment, receives the result for request 1.
     */
    protected void actionApply() {
        String drop = "drop view `" + entityName + "`;\n";
        String s = (entityName != null ? drop : "") + sqlEdit.getText().toString();
        Intent i = new Intent(getActivity(), ConfirmSqlActivity.class);
        i.putExtra("sql", s);
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        getActivity().startActivityForResult(i, 1);
    }

    protected void actionClose() {
    }

    /**
     * Reloads the definition of the connection's current entity, replacing any unsaved edits.
     */
    protected void actionRevert() {
        ShowCreateStatement task = new ShowCreateStatement(connectionManager, connectionManager.getEntity());
        task.registerTaskObserver(getBaseActivity());
        task.registerTaskObserver(this);
        task.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stored_procedure;
    }

    /**
     * With no current entity nothing is loaded and the name stays unset.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (connectionManager.getEntity() == null) {
            return;
        }
        ShowCreateStatement task = new ShowCreateStatement(connectionManager, connectionManager.getEntity());
        entityName = connectionManager.getEntity().getName();
        task.registerTaskObserver(getBaseActivity());
        task.registerTaskObserver(this);
        task.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_stored_procedure, menu);
    }

    @Override
    public void onEntityChanged(Entity entity) {
        super.onEntityChanged(entity);
        if (entity != null) {
            entityName = entity.getName();
            ShowCreateStatement task = new ShowCreateStatement(connectionManager, entity);
            task.registerTaskObserver(getBaseActivity());
            task.registerTaskObserver(this);
            task.execute();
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


    /**
     * Casts the result to String, which expects the task's data to be the CREATE text. The title
     * shows entityName, and the helper shows a toast if the view is missing.
     */
    @Override
    public void onTaskFinished(final int which, final int parameter, final Object data) {
        Log.d("ProSQL", "FragmentStoredProcedureSql::onTaskFinished");
        String sql = (String) data;
        Log.d("ProSQL", "FragmentStoredProcedureSql::onTaskFinished " + sql);
        sqlEdit.setText(sql);
        TextView tvn = (TextView) findViewById(view, R.id.textViewName, "textViewName");
        if (tvn != null) {
            tvn.setText(entityName);
        }
    }
}
