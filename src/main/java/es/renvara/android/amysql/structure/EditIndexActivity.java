/*
 * Form for editing one index of the table being edited. The index is chosen by the
 * "index_position" intent extra. The form holds the index name, its type (a plain or a unique
 * index) and its columns, one spinner each over the table's column names, where "-" means none;
 * the add button appends one more column spinner. On save, the base class runs validateFormData,
 * which asks for a name and for at least one column, each named once, and then mapFormData, which
 * writes the form back into the DatabaseIndex. Aborting from the error dialog removes an index
 * that is still new from the table's index list.
 */
package es.renvara.android.amysql.structure;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.DatabaseIndex;

import java.util.ArrayList;
import java.util.HashSet;

public class EditIndexActivity extends AbstractEditTableDetailActivity implements View.OnClickListener {

    /**
     * Intent extra holding the index of the index in the edit table's index list.
     */
    public static final String EXTRA_INDEX_POSITION = "index_position";

    /**
     * Column spinner entry for no column.
     */
    private static final String NO_COLUMN = "-";

    private EditText editName;
    private Spinner spinnerType;
    private LinearLayout containerColumns;

    /**
     * "-" followed by the names of the table's columns, the choices of every column spinner.
     */
    private ArrayList<String> columnNameArray;

    private DatabaseIndex databaseIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_index);

        int position = getIntent().getIntExtra(EXTRA_INDEX_POSITION, -1);

        if (position == -1) {
            Log.e("ProSQL", "No index selected");
            finish();
        }
        else {
            databaseIndex = getConnectionManager().getEditTable().getIndexList().get(position);

            mapViews();

            // Name and type restore their own state on recreation; the column spinners, made
            // here, are always filled from the model.
            if (savedInstanceState == null) {
                showData();
            }

            for (String columnName : databaseIndex.getColumnNameList()) {
                addColumnSpinner(columnName);
            }

            // A new index starts with one empty column choice.
            if (containerColumns.getChildCount() == 0) {
                addColumnSpinner(NO_COLUMN);
            }

            setNavigationDrawer();
        }
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.ENTITIES;
    }

    private void mapViews() {
        editName = (EditText) findViewById(R.id.editName);
        spinnerType = (Spinner) findViewById(R.id.spinnerType);
        containerColumns = (LinearLayout) findViewById(R.id.containerColumns);

        // Position 0 is a plain index, position 1 a unique one.
        ArrayList<String> typeArray = new ArrayList<>();
        typeArray.add("INDEX");
        typeArray.add("UNIQUE");
        spinnerType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, typeArray));

        columnNameArray = new ArrayList<>();
        columnNameArray.add(NO_COLUMN);

        for (ColumnInfo column : getConnectionManager().getEditTable().getColumnList()) {
            columnNameArray.add(column.getColumnName());
        }

        findViewById(R.id.buttonAdd).setOnClickListener(this);
    }

    protected void showData() {
        editName.setText(databaseIndex.getName());
        spinnerType.setSelection(databaseIndex.isUnique() ? 1 : 0);
    }

    /**
     * Appends a spinner over the column names with the given name selected, or "-" when the table
     * has no such column.
     */
    protected void addColumnSpinner(String columnName) {
        Spinner spinner = new Spinner(this);

        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, columnNameArray));
        spinner.setSelection(Math.max(0, columnNameArray.indexOf(columnName)));

        containerColumns.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The chosen column names in the order of their spinners, without the "-" choices.
     */
    protected ArrayList<String> getSelectedColumns() {
        ArrayList<String> columns = new ArrayList<>();

        for (int i = 0; i < containerColumns.getChildCount(); i++) {
            String columnName = (String) ((Spinner) containerColumns.getChildAt(i)).getSelectedItem();

            if (!NO_COLUMN.equals(columnName)) {
                columns.add(columnName);
            }
        }

        return columns;
    }

    @Override
    public void onClick(View v) {
        // buttonAdd
        addColumnSpinner(NO_COLUMN);
    }

    @Override
    protected void mapFormData() {
        databaseIndex.setName(editName.getText().toString().trim());
        databaseIndex.setUnique(spinnerType.getSelectedItemPosition() == 1);
        databaseIndex.setColumnNameList(getSelectedColumns());
    }

    @Override
    protected void validateFormData(ArrayList<Integer> errorList) {
        validateInput(R.id.editName, null, errorList, R.string.error_name_format, R.string.error_name_required);

        ArrayList<String> columns = getSelectedColumns();

        if (columns.size() == 0) {
            errorList.add(R.string.error_no_columns);
        }
        else if (new HashSet<>(columns).size() < columns.size()) {
            errorList.add(R.string.error_column_duplicated);
        }

        // An index that passes validation stops counting as new, so a later abort keeps it.
        if (errorList.size() == 0) {
            databaseIndex.setNew(false);
        }
    }

    @Override
    public void onClickAbort() {
        super.onClickAbort();

        if (databaseIndex.isNew()) {
            getConnectionManager().getEditTable().getIndexList().remove(databaseIndex);
        }
    }
}
