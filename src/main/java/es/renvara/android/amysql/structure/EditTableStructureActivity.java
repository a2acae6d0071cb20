/*
 * Edits the structure of one table: its columns, indexes and relations, one tab each
 * (TableColumnsFragment, TableIndexesFragment, TableRelationsFragment), all working on the
 * connection manager's edit table. With the "entityid" extra the table is loaded first; the loaded
 * table becomes the connection manager's entity, the original that createModifySql compares
 * against, and a copy of it the edit table. Without the extra the edit table is the new table
 * named in TableInfoDialogFragment, which is shown first when there is no edit table yet. Saving
 * shows the SQL in ConfirmSqlActivity; once that has run it, the activity closes.
 */
package es.renvara.android.amysql.structure;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ConfirmSqlActivity;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.task.LoadTableStructureTask;

public class EditTableStructureActivity extends ProSqlActivity implements ActionBar.TabListener, TableInfoDialogFragment.TableInfoDialogListener {

    /**
     * Intent extra holding the identifier of the table whose structure is edited.
     */
    public static final String EXTRA_ENTITY_ID = "entityid";

    private static final int REQUEST_CODE_CONFIRM = 1;

    /**
     * The fragment of the selected tab, the only one that is added.
     */
    private AbstractTableDataFragment selectedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        ActionBar actionBar = getActionBar();

        // The mode must be set before the tabs are added; adding the first tab selects it.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.columns).setTag(new TableColumnsFragment()).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.keys).setTag(new TableIndexesFragment()).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.relations).setTag(new TableRelationsFragment()).setTabListener(this));

        if (savedInstanceState == null) {
            String entityId = getIntent().getStringExtra(EXTRA_ENTITY_ID);

            if (entityId != null) {
                loadTable(entityId);
            }
            else if (getConnectionManager().getEditTable() == null) {
                TableInfoDialogFragment dialog = TableInfoDialogFragment.newInstance();

                dialog.show(getSupportFragmentManager(), "dialog");
            }
        }

        setNavigationDrawer();
    }

    protected void loadTable(String entityId) {
        Entity entity = getConnectionManager().getEntityById(entityId);

        if (entity == null) {
            Log.e("ProSQL", "EditTableStructureActivity::loadTable() no table " + entityId);
            finish();
        }
        else {
            // Until the load is done the tabs show no table rather than one edited before.
            getConnectionManager().setEditTable(null);

            LoadTableStructureTask task = new LoadTableStructureTask(getConnectionManager(), entity);
            task.registerTaskObserver(this);
            task.execute();
        }
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.ENTITIES;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Back from EditColumnActivity, EditIndexActivity or EditRelationActivity: show their changes.
        if ((selectedFragment != null) && (selectedFragment.getView() != null)) {
            selectedFragment.refresh();
        }
    }

    @Override
    public void onTaskFinished(int which, int parameter, Object data) {
        super.onTaskFinished(which, parameter, data);

        if ((which == LoadTableStructureTask.TASK_ID) && (data != null)) {
            Table table = (Table) data;

            getConnectionManager().setEntity(table);
            getConnectionManager().setEditTable(new Table(table));

            // The other tabs take the edit table when their views are made.
            selectedFragment.onTableDataLoadDone(getConnectionManager().getEditTable());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_structure, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.item_save) {
            actionSave();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * A table that exists gets the ALTER TABLE from createModifySql, a new one the CREATE TABLE from
     * createTableSql, which is null while the table has no column.
     */
    protected void actionSave() {
        Table table = getConnectionManager().getEditTable();

        if (table != null) {
            String sql;

            if (table.isCreated()) {
                sql = getConnectionManager().getActiveDatabase().createModifySql((Table) getConnectionManager().getEntity(), table);
            }
            else {
                sql = getConnectionManager().getActiveDatabase().createTableSql(table);
            }

            if (sql == null) {
                Toast.makeText(this, R.string.error_no_columns, Toast.LENGTH_LONG).show();
            }
            else {
                Intent intent = new Intent(this, ConfirmSqlActivity.class);
                intent.putExtra(ConfirmSqlActivity.EXTRA_SQL, sql);
                startActivityForResult(intent, REQUEST_CODE_CONFIRM);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ConfirmSqlActivity answers RESULT_OK once the SQL has run.
        if ((requestCode == REQUEST_CODE_CONFIRM) && (resultCode == Activity.RESULT_OK)) {
            getConnectionManager().getActiveCache().clear();
            Toast.makeText(this, R.string.table_changed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * ActionBar.TabListener interface
     */

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        selectedFragment = (AbstractTableDataFragment) tab.getTag();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, selectedFragment).commit();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

    /**
     * TableInfoDialogFragment.TableInfoDialogListener interface
     */

    @Override
    public void onClickOk() {
        // The dialog has made the new table the edit table.
        selectedFragment.onTableDataLoadDone(getConnectionManager().getEditTable());
    }

    @Override
    public void onClickAbort() {
        finish();
    }
}
