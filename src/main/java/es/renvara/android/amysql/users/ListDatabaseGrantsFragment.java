/*
 * Shows the database-level grants of the privilege entity being edited, which it reads from the
 * connection manager, in a grid. update() builds a fresh adapter from that shared list and from
 * the schemata that have no grant yet, and it toggles a no-data label. Adding a database appends a
 * new DatabasePrivilege to the same shared list and opens the schema editor on its index. Clicks
 * and refresh callbacks mark the hosting edit activity dirty. onEntityChanged, reload and
 * mapDataFromUi do nothing, because edits go straight into the shared list.
 */
package es.renvara.android.amysql.users;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Schema;
import es.renvara.android.amysql.db.model.privileges.DatabasePrivilege;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;

import java.util.ArrayList;

public class ListDatabaseGrantsFragment extends AbstractEditFragment implements DatabasePrivilegesAdapter.OnButtonAddClickListener, AdapterView.OnItemClickListener, DatabasePrivilegesAdapter.OnRefreshListener {

    private GridView gridDetailPrivileges;
    private View textViewNoData;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_databases_privileges, container, false);
        Log.d("ProSQL", "ListDatabaseGrantsFragment:onCreateView()");
        gridDetailPrivileges = (GridView) v.findViewById(R.id.gridDetailPrivileges);
        textViewNoData = v.findViewById(R.id.textViewNoData);
        // update() runs only after both views are looked up, because it writes to the grid and to
        // the no-data label.
        update();
        return v;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_privilege_entity, menu);
        getProSqlActivity().setMenuItemTextColor(menu, R.id.item_drop, Color.RED);
    }


    @Override
    public void onEntityChanged(Entity entity) {
        // nothing to do
    }

    @Override
    public void reload() {
        // nothing to do
    }

    @Override
    protected void mapDataFromUi() {
        // nothing to do
    }

    @Override
    protected void update() {

        // get privileges
        final ArrayList<PrivilegeEntity> privileges = getProSqlActivity().getConnectionManager().getEditPrivilegeEntity().getDatabasePrivileges();

        // A null list shows only the no-data label and leaves the grid's adapter unchanged. An
        // empty list still gets an adapter built, and it also shows the label.
        if (privileges != null) {

            // load available schemata
            final ArrayList<String> databases = new ArrayList<String>();
            try {
                // Keeps only the schemata that no DatabasePrivilege in the list names. For grants
                // on shop and blog, with schemata shop, blog and test, only test is kept. If
                // loading fails, the error is logged and the adapter gets whatever names were
                // collected so far.
                final ArrayList<Schema> dbs = connectionManager.getSchemaList();
                for (final Schema schema : dbs) {
                    if (!hasPrivilegeForDatabase(privileges, schema.getName()))
                        databases.add(schema.getName());
                }
            } catch (Exception exception) {
                Log.e("ProSQL", "ListDatabaseGrantsFragment::onCreateView()", exception);
            }

            // setup grid
            final DatabasePrivilegesAdapter adapter = new DatabasePrivilegesAdapter(getActivity().getLayoutInflater(), R.layout.element_permission_database, privileges, true, databases);
            adapter.setOnRefreshListener(this);
            adapter.setOnButtonAddClickListener(this);
            gridDetailPrivileges.setAdapter(adapter);
            gridDetailPrivileges.setOnItemClickListener(this);
            setNoDataViewState(privileges.size() == 0);
        } else {
            setNoDataViewState(true);
        }
    }

    protected void setNoDataViewState(boolean enabled) {
        textViewNoData.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }


    /**
     * Linear scan that skips entries that are not DatabasePrivilege and compares database names
     * with equals, so the match is case-sensitive.
     */
    protected boolean hasPrivilegeForDatabase(ArrayList<PrivilegeEntity> privileges, String database) {
        boolean found = false;
        for (final PrivilegeEntity entity : privileges) {
            if (!(entity instanceof DatabasePrivilege))
                continue;

            DatabasePrivilege databasePrivilege = (DatabasePrivilege) entity;
            if (databasePrivilege.getDatabase().equals(database)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public void onButtonAddClick(String selectedDB) {
        // mark activity as dirty
        ((AbstractEditPrivilegesActivity) getActivity()).setDataDirty(true);

        // create new DatabasePrivilege and add to list of database privileges
        DatabasePrivilege newPrivilege = new DatabasePrivilege(selectedDB);
        // The new privilege is appended before the index is taken, so size()-1 is its position.
        // With two grants already present, the list grows to three and the editor gets position 2.
        ArrayList<PrivilegeEntity> list = getProSqlActivity().getConnectionManager().getEditPrivilegeEntity().getDatabasePrivileges();
        list.add(newPrivilege);

        // start privilege fragment to edit detail privileges
        Intent intent = new Intent(getActivity(), EditSchemaPrivilegesActivity.class);
        intent.putExtra(EditSchemaPrivilegesActivity.EXTRA_POSITION, list.size()-1); // last position selected
        startActivity(intent);

    }

    /**
     * Selection is forwarded to the hosting activity, and the data is marked dirty on every click,
     * before any change is made.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // open detail privileges for selected position
        getEditPrivilegesActivity().onDetailPrivilegesSelected(position);

        // mark activity as dirty
        getEditPrivilegesActivity().setDataDirty(true);
    }

    @Override
    public void refresh() {
        // a privilege was marked for delete: mark activity as dirty
        getEditPrivilegesActivity().setDataDirty(true);
        // Rebuilds the grid so the rows and the no-data state match the shared list again.
        update();
    }
}
