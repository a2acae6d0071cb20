/*
 * List adapter for one user's per-database privileges, with an add section holding a database
 * spinner. mapData shows each entity's location and pending grants and tags the row with the
 * entity. The add button and the "more" button only report through their listeners: adding hands
 * the chosen database name out, and "more" drops a new entry or toggles the delete mark on an
 * existing one before asking for a refresh. With no listener set, the add click does nothing and
 * the list is not refreshed.
 */
package es.renvara.android.amysql.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.privileges.PrivilegeEntity;

import java.util.ArrayList;
import java.util.List;

public class DatabasePrivilegesAdapter extends PrivilegeListAdapter {

    private ArrayList<String> databases;
    private OnButtonAddClickListener onButtonAddClickListener;
    private OnRefreshListener onRefreshListener;

    public DatabasePrivilegesAdapter(final LayoutInflater layoutInflater, final int resource, final List<PrivilegeEntity> privilegeEntityList, final boolean addButton, final ArrayList<String> databases) {
        super(layoutInflater, resource, privilegeEntityList, addButton);
        this.databases = databases;
    }

    @Override
    protected void mapData(final View view, final PrivilegeEntity privilegeEntity) {

        // The row view carries its entity as its tag so code holding only the view can reach it.
        view.setTag(privilegeEntity);
        setTextView(view, R.id.textLocation, privilegeEntity.getName());
        // The new grants are shown, so the row reflects unsaved edits rather than what the server
        // holds.
        setTextView(view, R.id.textPrivileges, privilegeEntity.getNewGrants().getSelectedPrivilegesAsString());
        hideView(view, R.id.textUser);
    }

    @Override
    protected View createAddSection(Context context) {

        final ViewGroup addView = (ViewGroup) this.inflater.inflate(R.layout.element_add_permission_db, null);

        final Spinner spinnerDatabases = (Spinner) addView.findViewById(R.id.spinnerDatabase);
        // The spinner uses the databases list passed to the constructor, so its entries are
        // whatever that list holds when the spinner reads it.
        spinnerDatabases.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, this.databases));

        final Button button = (Button) addView.findViewById(R.id.buttonAdd);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonAddClickListener != null) {
                    final String selectedDatabase = spinnerDatabases.getSelectedItem().toString();
                    onButtonAddClickListener.onButtonAddClick(selectedDatabase);
                }
            }
        });

        return addView;
    }

    public void setOnButtonAddClickListener(final OnButtonAddClickListener onButtonAddClickListener) {
        this.onButtonAddClickListener = onButtonAddClickListener;
    }

    @Override
    protected void setupButtonMore(final ViewGroup deletedGrantButtonHolder, View buttonMore) {
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag must hold the row position as an Integer; that position indexes
                // privilegeEntityList.
                final int position = (Integer) v.getTag();
                final PrivilegeEntity privilegeEntity = DatabasePrivilegesAdapter.this.privilegeEntityList.get(position);
                // New entries are dropped; existing ones toggle their delete mark
                if (privilegeEntity.isNew()) {
                    // A new entry has nothing on the server to revoke, so it is simply removed
                    // from the list.
                    DatabasePrivilegesAdapter.this.privilegeEntityList.remove(privilegeEntity);
                } else {
                    privilegeEntity.setMarkForDelete(!privilegeEntity.isMarkForDelete());
                }
                // Removal and marking change only the data; the view updates only when the refresh
                // listener redraws it.
                if (DatabasePrivilegesAdapter.this.onRefreshListener != null)
                    DatabasePrivilegesAdapter.this.onRefreshListener.refresh();
            }
        });
    }

    interface OnButtonAddClickListener {
        void onButtonAddClick(String database);
    }

    public OnRefreshListener getOnRefreshListener() {
        return this.onRefreshListener;
    }

    public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    interface OnRefreshListener {
        void refresh();
    }

}
