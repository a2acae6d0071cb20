/*
 * Form for editing one column of the table being edited. The column is chosen by the "position"
 * intent extra. onCreate looks up the ColumnInfo, wires the widgets and spinner adapters, and
 * fills them from the model only on a fresh start. On save, the base class runs validateFormData
 * and then mapFormData, which write the widget values back into the ColumnInfo and the table's
 * primary key. Validation clears the column's "new" flag. Aborting from the error dialog removes a
 * column that is still new from the table's column list.
 */
package es.renvara.android.amysql.structure;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.ColumnTypeListAdapter;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.ColumnType;
import es.renvara.android.amysql.db.model.Table;

import java.util.ArrayList;

public class EditColumnActivity extends AbstractEditTableDetailActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Intent extra holding the index of the column in the edit table's column list.
     */
    public static final String EXTRA_POSITION = "position";

    private EditText editName;
    private Spinner spinnerType;
    private EditText editLength;
    private Spinner spinnerDefault;
    private EditText editDefaultValue;
    private Spinner spinnerAttribute;
    private Spinner spinnerCollation;
    private CheckBox checkBoxNull;
    private CheckBox checkBoxAutoIncrement;
    private CheckBox checkBoxPK;
    private EditText editComment;

    /**
     * Fixed choices: index 0 "-" means no default, and index 1 "VALUE:" means an explicit default
     * typed into editDefaultValue.
     */
    private ArrayList<String> defaultArray;
    /**
     * Attribute choices, where index 0 "-" means none. Positions from getAttributeArrayPosition
     * index into this list.
     */
    private ArrayList<String> attributeArray;

    private ColumnTypeListAdapter columnTypeListAdapter;

    private ColumnInfo columnInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_column);

        int position = getIntent().getIntExtra(EXTRA_POSITION, -1);

        // Without the extra there is no column to edit, so the activity closes before any view is
        // mapped.
        if (position == -1) {
            Log.e("ProSQL", "No column selected");
            finish();
        }
        else {
            columnInfo = getConnectionManager().getEditTable().getColumnInfo(position);

            mapViews();

            // On recreation the widgets restore their own state, so reloading from the model here
            // would overwrite the user's unsaved edits.
            if (savedInstanceState == null) {
                showData();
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

        editLength = (EditText) findViewById(R.id.editLength);
        spinnerDefault = (Spinner) findViewById(R.id.spinnerDefault);
        editDefaultValue = (EditText) findViewById(R.id.editDefaultValue);
        spinnerCollation = (Spinner) findViewById(R.id.spinnerCollation);
        spinnerAttribute = (Spinner) findViewById(R.id.spinnerAttributes);

        checkBoxNull = (CheckBox) findViewById(R.id.checkBoxNull);
        checkBoxAutoIncrement = (CheckBox) findViewById(R.id.checkBoxAutoIncrement);
        checkBoxPK = (CheckBox) findViewById(R.id.checkBoxPrimary);
        editComment = (EditText) findViewById(R.id.editComment);

        columnTypeListAdapter = new ColumnTypeListAdapter(this, getLayoutInflater(), getConnectionManager().getActiveDatabase().getColumnTypes());

        spinnerType.setAdapter(columnTypeListAdapter);

        defaultArray = new ArrayList<>();
        defaultArray.add("-");
        defaultArray.add("VALUE:");
        spinnerDefault.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, defaultArray));
        // Only the default spinner gets this listener, so onItemSelected reacts to it alone.
        spinnerDefault.setOnItemSelectedListener(this);

        attributeArray = new ArrayList<>();
        attributeArray.add("-");
        attributeArray.add("BINARY");
        attributeArray.add("UNSIGNED");
        attributeArray.add("UNSIGNED ZEROFILL");
        attributeArray.add("on update CURRENT_TIMESTAMP");
        spinnerAttribute.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, attributeArray));
    }

    protected void showData() {
        editName.setText(columnInfo.getColumnName());
        // The concatenation with "" turns the numeric size into text, for example 11 becomes "11".
        editLength.setText("" + columnInfo.getColumnSize());

        spinnerType.setSelection(columnTypeListAdapter.getItemByValue(columnInfo.getTypeName()));

        int defaultSpinnerPosition = getDefaultArrayPosition(columnInfo.getColumnDef());

        spinnerDefault.setSelection(defaultSpinnerPosition);

        // Position 1 means the column has a default, so the value box is shown and filled.
        // INVISIBLE keeps the box's space in the layout when it is hidden.
        if (defaultSpinnerPosition > 0) {
            editDefaultValue.setVisibility(View.VISIBLE);
            editDefaultValue.setText(columnInfo.getColumnDef());
        }
        else {
            editDefaultValue.setVisibility(View.INVISIBLE);
        }

        spinnerAttribute.setSelection(getAttributeArrayPosition(columnInfo.getAttributes()));
        checkBoxNull.setChecked(columnInfo.isNullable());
        checkBoxAutoIncrement.setChecked(columnInfo.isAutoIncrement());
        checkBoxPK.setChecked(columnInfo.isPrimaryKey());
        editComment.setText(columnInfo.getRemarks());
    }

    /**
     * Maps the stored default to a spinner position. Null gives 0 ("-"), and any other value gives
     * 1 ("VALUE:"), including an empty string.
     */
    protected int getDefaultArrayPosition(String value) {
        int index;
        Log.d("ProSQL", "EditColumnActivity::getDefaultArrayPosition() searching attribute [" + value + "]");

        if ((value == null)) {
            index = 0;
        }
        else {
            index = 1;
        }

        return index;
    }

    /**
     * Null gives 0 ("-"). Otherwise the value's index in attributeArray is returned, for example
     * "UNSIGNED" gives 2. A value not in the list gives -1 from indexOf.
     */
    protected int getAttributeArrayPosition(String value) {
        int index;
        Log.d("ProSQL", "EditColumnActivity::getAttributeArrayPosition() searching attribute [" + value + "]");

        if ((value == null)) {
            index = 0;
        }
        else {
            index = attributeArray.indexOf(value);
        }

        return index;
    }

    /**
     * Null or empty gives 0. Otherwise it returns the value's index in the connection's collation
     * list. If fetching that list throws DatabaseException, it logs and stays at 0.
     */
    protected int getCollationArrayPosition(String value) {
        int index = 0;

        if ((value == null) || (value.length() == 0)) {
            index = 0;
        }
        else {
            try {
                ArrayList<String> collationList = getConnectionManager().getCollationList();

                index = collationList.indexOf(value);
            }
            catch (DatabaseException exception) {
                Log.e("ProSQL", "EditColumnActivity::getCollationArrayPosition()", exception);
            }
        }

        return index;
    }

    @Override
    protected void mapFormData() {
        // Name and comment are trimmed before storing, so surrounding spaces are never saved.
        columnInfo.setColumnName(editName.getText().toString().trim());
        columnInfo.setRemarks(editComment.getText().toString().trim());

        ColumnType columnType = (ColumnType) spinnerType.getSelectedItem();

        columnInfo.setTypeName(columnType.getJdbcTypeName());

        String length = editLength.getText().toString();

        // The "^\d*$" check in validateFormData leaves only digits here. For example, "11" sets
        // size 11, and an empty box sets 0.
        if ((length != null) && (length.length() > 0)) {
            columnInfo.setColumnSize(Integer.parseInt(length));
        }
        else {
            columnInfo.setColumnSize(0);
        }

        // Only the "VALUE:" choice stores the typed default, which may be an empty string. "-"
        // stores null, meaning no default.
        if (spinnerDefault.getSelectedItemPosition() == 1) {
            String defaultValue = editDefaultValue.getText().toString();

            columnInfo.setColumnDef(defaultValue);
        }
        else {
            columnInfo.setColumnDef(null);
        }

        String attributes = (String) spinnerAttribute.getSelectedItem();

        // The "-" placeholder is stored as null, not as text.
        if (!attributes.equals("-")) {
            columnInfo.setAttributes(attributes);
        }
        else {
            columnInfo.setAttributes(null);
        }

        columnInfo.setNullable(checkBoxNull.isChecked());
        columnInfo.setAutoIncrement(checkBoxAutoIncrement.isChecked());

        Table table = getConnectionManager().getEditTable();

        // The primary key is kept on the table, not the column, so the table is updated directly.
        // Unchecking removes this column from it.
        if (checkBoxPK.isChecked()) {
            table.setPrimaryKey(columnInfo);
        }
        else {
            table.removePrimaryKey(columnInfo);
        }
    }

    @Override
    protected void validateFormData(ArrayList<Integer> errorList) {
        // The name is required but has no format rule. The length is optional but must be digits
        // only. For example, "10a" adds error_length_format, while "" adds nothing.
        validateInput(R.id.editName, null, errorList, R.string.error_name_format, R.string.error_name_required);
        validateInput(R.id.editLength, "^\\d*$", errorList, R.string.error_length_format, 0);

        // A column that passes validation stops counting as new, so a later abort keeps it in the
        // table.
        if (errorList.size() == 0) {
            columnInfo.setNew(false);
        }
    }

    @Override
    public void onClickAbort() {
        // Leaves the activity first, then removes a column that never passed validation. This
        // drops a just-added column rather than keeping a blank one.
        super.onClickAbort();

        if (columnInfo.isNew()) {
            getConnectionManager().getEditTable().getColumnList().remove(columnInfo);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // DEFAULT
        if (spinnerDefault.getSelectedItemPosition() > 0) {
            // The stored default fills the box only as it comes into view; a box already shown
            // keeps what was typed, also when the screen is recreated.
            if (editDefaultValue.getVisibility() != View.VISIBLE) {
                editDefaultValue.setText(columnInfo.getColumnDef());
            }
            editDefaultValue.setVisibility(View.VISIBLE);
        }
        else {
            editDefaultValue.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // DEFAULT
        editDefaultValue.setVisibility(View.INVISIBLE);
    }
}
