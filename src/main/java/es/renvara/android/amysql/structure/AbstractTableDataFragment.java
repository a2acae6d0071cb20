/*
 * Base fragment for screens that list one part of the table being edited inside a vertical
 * container. onCreateView inflates the layout, keeps the container, and takes the edit table from
 * the connection manager before calling the subclass's init. When table data finishes loading
 * later, onTableDataLoadDone swaps in the new table and reruns init and refresh, but only once the
 * view exists. The helpers let subclasses append an "add" button and thin dividers to that
 * container.
 */
package es.renvara.android.amysql.structure;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.db.model.Table;
import es.renvara.android.amysql.fragment.MainFragment;
import es.renvara.android.amysql.view.ColumnsLayout;

public abstract class AbstractTableDataFragment extends MainFragment {

    protected LinearLayout dataContainer;

    /**
     * Starts as the connection manager's edit table and is replaced by onTableDataLoadDone.
     */
    protected Table table;

    /**
     * The row icon whose context menu is shown.
     */
    private View contextView;

    /**
     * init runs after the container and table are set, both from onCreateView and after a load.
     * Subclasses can therefore rely on dataContainer being non-null there.
     */
    abstract protected void init();
    public abstract void refresh();
    abstract protected void onButtonAddPressed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate a new view hierarchy from the specified xml resource

        Log.i("ProSQL", "AbstractTableDataFragment:onCreateView()");
        View v = inflater.inflate(R.layout.fragment_table_data, container, false);

        dataContainer = (LinearLayout) v.findViewById(R.id.container);
        // Must be assigned before init() below, since init works on this table.
        table = ProSqlActivity.getConnectionManager().getEditTable();

        init();

        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        contextView = v;

        getActivity().getMenuInflater().inflate(R.menu.context_table_column, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Delete marks the row, Cancel delete takes the mark back: a tap on the icon toggles it.
        if (((ColumnsLayout) contextView.getParent()).isDeleted() != (item.getItemId() == R.id.item_delete)) {
            contextView.performClick();
        }
        return true;
    }

    @Override
    public void onEntityChanged(Entity entity) { }

    @Override
    public void reload() { }

    /*
     * UI EVENT HANDLERS
     */

    public final void onTableDataLoadDone(Table table) {
        this.table = table;

        // dataContainer is still null before onCreateView. In that case only the table is stored,
        // and the view is built from it when onCreateView runs init.
        if (dataContainer != null) {
            init();
            refresh();
        }
    }

    /**
     * Appends a full-width button with the given string resource as its label to the end of
     * dataContainer. It needs onCreateView to have run first. A click calls the subclass's
     * onButtonAddPressed.
     */
    protected Button createAddButton(int textID) {
        Button buttonAdd = new Button(getActivity());
        String text = getResources().getString(textID);

        buttonAdd.setText(text);
        // android:layout_width="match_parent" android:layout_height="wrap_content"
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // setMargins takes pixels, so this is a 10 px top gap, not scaled by density.
        params.setMargins(0, 10, 0, 0);

        dataContainer.addView(buttonAdd, params);

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonAddPressed();
            }
        });

        return buttonAdd;
    }

    /**
     * Adds a full-width line to the given container. Its height is 1 dp converted to pixels, so it
     * looks the same on every screen density.
     */
    protected void insertDivider(ViewGroup container) {
        View ruler = new View(getActivity());

        ruler.setBackgroundColor(0xFFCECECE);

        container.addView(ruler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ProSqlApp.dpToPixel(getActivity(), 1)));
    }

}
