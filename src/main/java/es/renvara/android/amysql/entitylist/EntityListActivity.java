/*
 * Shows the objects of the active schema (tables, views and stored routines) in a grid and routes
 * taps, context-menu actions and options-menu items to the screens that browse, edit, export or
 * drop them. On first creation with a "schema" extra it opens that schema through an asynchronous
 * task, and onResume starts a schema load when the cache has no table list. Each finished open,
 * drop or load task rebuilds the adapter from the connection manager, swaps in the no-data view
 * when the list is empty and reapplies the current search filter. Several actions hand the chosen
 * entity to the next screen by storing it on the shared connection manager before starting an
 * activity.
 */
package es.renvara.android.amysql.entitylist;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ConfirmSqlActivity;
import es.renvara.android.amysql.activity.EditViewActivity;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.activity.StoredProcedureActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Function;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.dialog.AlertDialogFragment;
import es.renvara.android.amysql.export.ExportActivity;
import es.renvara.android.amysql.history.HistoryActivity;
import es.renvara.android.amysql.sqleditor.SqlEditorActivity;
import es.renvara.android.amysql.structure.EditTableStructureActivity;
import es.renvara.android.amysql.structure.TableInfoDialogFragment;
import es.renvara.android.amysql.tableview.BrowseDataActivity;
import es.renvara.android.amysql.tableview.TableViewFragment;
import es.renvara.android.amysql.task.DatabaseTask;
import es.renvara.android.amysql.task.DropEntityTask;
import es.renvara.android.amysql.task.LoadSchemaInformation;
import es.renvara.android.amysql.task.OpenSchemaTask;

public class EntityListActivity extends ProSqlActivity implements AdapterView.OnItemClickListener,
        TableInfoDialogFragment.TableInfoDialogListener, SearchView.OnQueryTextListener
{
    /**
     * Rebuilt in onResume and after each schema task, so any older reference goes stale; the
     * search listener reads this field and so always uses the current adapter.
     */
    private EntityListAdapter adapter;
    private GridView gridView;
    /**
     * Remembered between showing the confirmation dialog and its positive click, because the
     * dialog callback only carries an id.
     */
    private Entity entityToDrop;
    private View noDataView;
    /**
     * Current search text, or null when no search is active; kept so that a freshly built adapter
     * can be filtered again.
     */
    private String filter;

    /**
     * Runs asynchronously; this activity is registered as observer, so onTaskFinished with
     * OpenSchemaTask.TASK_ID refreshes the grid when the schema is open.
     */
    protected void connectToSchema(final String schemaName)
    {
        final OpenSchemaTask task = new OpenSchemaTask(getConnectionManager(), schemaName);
        task.registerTaskObserver(this);
        task.execute();
    }

    @Override
    public void doPositiveClick(int id)
    {
        // Id 7 is the one onActionDrop passes to the confirmation dialog; results for other dialog
        // ids are ignored.
        switch (id)
        {
        case 7:
            // A positive click with no entity chosen is only logged and nothing is dropped.
            if (entityToDrop == null)
            {
                Log.i("ProSQL", "EntityListActivity::doPositiveClick() no entity set to deletion");
            }
            else
            {
                // Dropping runs in the background; when it finishes, onTaskFinished rebuilds the
                // list from the connection manager.
                final DropEntityTask task = new DropEntityTask(getConnectionManager(), entityToDrop);
                task.registerTaskObserver(this);
                task.execute();
            }
            break;
        default:
            break;
        }
    }

    protected void onActionDrop(Entity entity)
    {
        // Stored first because the user's answer arrives later, in doPositiveClick.
        entityToDrop = entity;
        final AlertDialogFragment f = AlertDialogFragment.newOkCancelDialog("Are you sure you want do drop : "
                + entity.getName(), 7);
        f.show(getSupportFragmentManager(), "popup");
    }

    protected void onActionEdit(Entity entity)
    {
        Intent intent;
        // A Table whose isTableOrView() is true opens the structure editor, any other Table opens
        // the view editor, a Function opens the routine editor, and any other entity type does
        // nothing.
        if (entity instanceof Table)
        {
            if (entity.isTableOrView())
            {
                intent = new Intent(this, EditTableStructureActivity.class);
            }
            else
            {
                intent = new Intent(this, EditViewActivity.class);
            }
        }
        else if (entity instanceof Function)
        {
            intent = new Intent(this, StoredProcedureActivity.class);
        }
        else
        {
            return;
        }
        // The entity is set on the shared connection manager and its identifier passed as the
        // "entityid" extra before the editor starts.
        getConnectionManager().setEntity(entity);
        intent.putExtra("entityid", entity.getIdentifier());
        startActivity(intent);
    }

    protected void onActionExport(Entity entity)
    {
        final Intent intent = new Intent(this, ExportActivity.class);
        intent.putExtra("schema", getConnectionManager().getActiveSchemaName());
        intent.putExtra("selected_entity", entity.getIdentifier());
        startActivity(intent);
    }

    protected void onActionStructure(Entity entity)
    {
        // Unlike onActionEdit, this does not set the entity on the connection manager; only the
        // identifier extra is passed.
        final Intent intent = new Intent(this, EditTableStructureActivity.class);
        intent.putExtra("entityid", entity.getIdentifier());
        startActivity(intent);
    }

    protected void onActionInfo(Entity entity)
    {
        // Only tables get an info dialog; the manager keeps the original as entity and a new Table
        // built from it as edit table, and onClickOk later hands both to the database to build
        // modify SQL.
        if (entity instanceof Table)
        {
            getConnectionManager().setEntity(entity);
            getConnectionManager().setEditTable(new Table((Table) entity));

            final TableInfoDialogFragment dialog = TableInfoDialogFragment.newInstance();
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    protected void onClickFunction(Entity entity)
    {
        // The entity was already set on the connection manager in onItemClick, so the routine
        // screen starts without extras.
        final Intent intent = new Intent(this, StoredProcedureActivity.class);
        startActivity(intent);
    }

    protected void onClickTable(Entity entity)
    {
        Intent intent;
        // isTableOrView true resets the table view's display state and opens the data browser;
        // other Table entities open the routine screen.
        if (entity.isTableOrView())
        {
            TableViewFragment.resetDisplay();
            intent = new Intent(this, BrowseDataActivity.class);
        }
        else
        {
            intent = new Intent(this, StoredProcedureActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result;
        // The position indexes the adapter's filtered list, so the entity matches the long-pressed
        // cell even while a search is active.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final Entity entity = (Entity) adapter.getItem(info.position);

        switch (item.getItemId())
        {
        case R.id.item_edit:
            onActionEdit(entity);
            result = true;
            break;
        case R.id.item_drop:
            onActionDrop(entity);
            result = true;
            break;
        case R.id.item_export:
            onActionExport(entity);
            result = true;
            break;
        case R.id.item_structure:
            onActionStructure(entity);
            result = true;
            break;
        case R.id.item_info:
            onActionInfo(entity);
            result = true;
            break;
        default:
            // Unknown item ids are left to the superclass.
            result = super.onContextItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entity_list);

        setupGridView();
        final Intent intent = getIntent();

        // Only on first creation; after recreation savedInstanceState is non-null and the schema
        // is not reopened, leaving onResume to load schema information if the cache is empty.
        if (intent.hasExtra("schema") && savedInstanceState == null)
        {
            connectToSchema(intent.getStringExtra("schema"));
        }

        // Looked up after the grid; onTaskFinished checks it for null before toggling it.
        noDataView = findViewById(R.id.includeNoData);
        setNavigationDrawer();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only adapter-backed menu info carries the list position needed to find the entity.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
        {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final Entity entity = (Entity) adapter.getItem(info.position);

            if (entity != null)
            {
                menu.setHeaderTitle(entity.getName());

                // Tables that isTableOrView rejects get the view menu, functions get their own
                // menu, and any other entity type gets only the header title.
                if (entity instanceof Table)
                {
                    if (entity.isTableOrView())
                    {
                        getMenuInflater().inflate(R.menu.context_table, menu);
                    }
                    else
                    {
                        getMenuInflater().inflate(R.menu.context_view, menu);
                    }
                }
                if (entity instanceof Function)
                {
                    getMenuInflater().inflate(R.menu.context_function, menu);
                }

                super.onCreateContextMenu(menu, v, menuInfo);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_entity_list, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // This anonymous listener, not the activity's own OnQueryTextListener methods, drives
        // filtering.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // A non-empty query filters the adapter and sets it on the grid again, since the
                // adapter does not notify observers; an empty query restores the full list.
                if (newText.length() > 0)
                {
                    adapter.setFilter(newText);
                    gridView.setAdapter(adapter);
                    filter = newText;
                }
                else
                {
                    if (adapter != null)
                    {
                        adapter.clearFilter();
                        gridView.setAdapter(adapter);
                    }
                    // Reset so that adapters rebuilt later are not filtered.
                    filter = null;
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tapped entity is set on the connection manager and its data source cleared before
        // the next screen opens.
        final Entity entity = (Entity) adapter.getItem(position);
        getConnectionManager().setEntity(entity);
        getConnectionManager().setDataSource(null);
        if (entity instanceof Table)
        {
            onClickTable(entity);
        }
        else if (entity instanceof Function)
        {
            onClickFunction(entity);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        Intent intent;
        // Context-menu selections are mapped to 0, which matches no case, so only options-menu
        // items are handled here; the superclass call that follows runs for every item.
        switch (featureId == Window.FEATURE_CONTEXT_MENU ? 0 : item.getItemId())
        {
        case R.id.item_export:
            intent = new Intent(this, ExportActivity.class);
            startActivity(intent);
            break;
        case R.id.item_add:
            // Both are cleared so the create screens do not start from the last entity selected.
            getConnectionManager().setEditTable(null);
            getConnectionManager().setEntity(null);
            final ChooseEntityTypeDialogFragment dlg = ChooseEntityTypeDialogFragment.newInstance();
            dlg.show(getSupportFragmentManager(), "dlg");
            break;
        case R.id.item_create_table:
            onMenuCreateTable();
            break;
        case R.id.item_sql:
            intent = new Intent(this, SqlEditorActivity.class);
            startActivity(intent);
            break;
        case R.id.item_history:
            intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void onMenuCreateTable()
    {
        // Only the edit table is cleared here; the current entity stays set on the connection
        // manager.
        getConnectionManager().setEditTable(null);
        final TableInfoDialogFragment dialog = TableInfoDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            Log.i("ProSQL", "Loading tables");
            // A null result from getTableList(false) means nothing is cached yet, so schema
            // information is loaded in the background; the adapter below is still built at once
            // from whatever the manager holds and rebuilt when the task finishes.
            if (getConnectionManager().getActiveCache().getTableList(false) == null)
            {
                final DatabaseTask task = new LoadSchemaInformation(getConnectionManager());
                task.registerTaskObserver(this);
                task.execute();
            }
        }
        catch (final DatabaseException e)
        {
            Log.e("ProSQL", "Exception", e);
        }

        // Rebuilt on every resume so the grid reflects the connection manager's current lists.
        adapter = new EntityListAdapter(getLayoutInflater(), getConnectionManager(), false);

        // Reapplies the search text kept across the rebuild.
        if (filter != null)
        {
            adapter.setFilter(filter);
        }
        gridView.setVisibility(View.VISIBLE);
        gridView.setAdapter(adapter);
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection()
    {
        return DrawerListAdapter.NavigationItem.ENTITIES;
    }

    @Override
    public void onTaskFinished(int which, int parameter, Object data)
    {
        super.onTaskFinished(which, parameter, data);
        // Only results of the open, drop and schema-load tasks refresh the list; all results still
        // reach the superclass first.
        if (which == OpenSchemaTask.TASK_ID || which == DropEntityTask.TASK_ID
                || which == LoadSchemaInformation.TASK_ID)
        {
            adapter = new EntityListAdapter(getLayoutInflater(), getConnectionManager(), false);

            // An empty list hides the grid and shows the no-data view; a non-empty one does the
            // reverse.
            if (adapter.getCount() == 0)
            {
                if (noDataView != null)
                {
                    noDataView.setVisibility(View.VISIBLE);
                }
                gridView.setVisibility(View.GONE);
            }
            else
            {
                if (noDataView != null)
                {
                    noDataView.setVisibility(View.GONE);
                }
                gridView.setVisibility(View.VISIBLE);
            }
            if (filter != null)
            {
                adapter.setFilter(filter);
            }
            gridView.setAdapter(adapter);
            setNavigationDrawer();
            // The action bar title is set to the active schema name after every refresh.
            getActionBar().setTitle(getConnectionManager().getActiveSchemaName());
            Log.d("ProSQL", "EntityListActivity::onTaskFinished() Setting name to" + getConnectionManager().getActiveSchemaName());
        }
    }

    @SuppressLint("WrongViewCast")
    protected void setupGridView()
    {
        gridView = (GridView) findViewById(R.id.entityListView);
        // Without the grid, no click listener or context menu is registered; the failure is only
        // logged.
        if (gridView == null)
        {
            Log.e("ProSQL", "EntityListActivity::setupGridView() GridView not found");
        }
        else
        {
            gridView.setOnItemClickListener(this);
            registerForContextMenu(gridView);
        }
    }

    @Override
    public void onClickOk()
    {
        // The active cache is cleared before the dialog result is acted on.
        getConnectionManager().getActiveCache().clear();
        final Table table = getConnectionManager().getEditTable();
        // When the edit table reports isCreated, the entity and the edited table go to the active
        // database to build modify SQL, which ConfirmSqlActivity shows; otherwise the structure
        // editor opens.
        if (table.isCreated())
        {
            // The cast relies on the entity being a Table, as onActionInfo only sets one for
            // tables.
            final Table entity = (Table) getConnectionManager().getEntity();
            final Table changed = getConnectionManager().getEditTable();

            final String sql = getConnectionManager().getActiveDatabase().createModifySql(entity, changed);

            final Intent intent = new Intent(this, ConfirmSqlActivity.class);
            intent.putExtra("sql", sql);
            startActivity(intent);
        }
        else
        {
            final Intent intent = new Intent(this, EditTableStructureActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Cancelling the info dialog needs no cleanup here.
     */
    @Override
    public void onClickAbort()
    {
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // These activity-level callbacks only log; the search view in the options menu uses its
        // own listener.
        Log.d("ProSQL", "EntityListActivity::onQueryTextSubmit() " + query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        Log.d("ProSQL", "EntityListActivity::onQueryTextChange() " + newText);
        return false;
    }
}
