/*
 * Form for editing one relation (foreign key) of the table being edited. The relation is chosen by
 * the "position" intent extra. The form holds the column of this table, the referenced primary key
 * column, chosen among the schema's primary key columns that the connection manager loaded with
 * the schema, and the ON DELETE and ON UPDATE rules. On save, the base class runs validateFormData,
 * which asks for both columns, and then mapFormData, which writes the form back into the
 * DatabaseRelation. Aborting from the error dialog removes a relation that is still new from the
 * table's relation list.
 */
package es.renvara.android.amysql.structure;

import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.db.model.ColumnInfo;
import es.renvara.android.amysql.db.model.DatabaseRelation;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;

public class EditRelationActivity extends AbstractEditTableDetailActivity {

    /**
     * Intent extra holding the index of the relation in the edit table's relation list.
     */
    public static final String EXTRA_POSITION = "position";

    /**
     * The rule choices of both rule spinners, as the JDBC values the relation keeps.
     */
    private static final int[] RULES = { DatabaseMetaData.importedKeyRestrict, DatabaseMetaData.importedKeyCascade,
            DatabaseMetaData.importedKeySetNull, DatabaseMetaData.importedKeyNoAction };

    private Spinner spinnerColumnFk;
    private Spinner spinnerColumnPk;
    private Spinner spinnerOnDelete;
    private Spinner spinnerOnUpdate;

    /**
     * The names of the table's columns, the choices of spinnerColumnFk.
     */
    private ArrayList<String> columnNameArray;
    /**
     * The schema's primary key columns, which spinnerColumnPk shows as "table.column" in this order.
     */
    private ArrayList<ColumnInfo> primaryKeyList;

    private DatabaseRelation databaseRelation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_relation);

        int position = getIntent().getIntExtra(EXTRA_POSITION, -1);

        if (position == -1) {
            Log.e("ProSQL", "No relation selected");
            finish();
        }
        else {
            databaseRelation = getConnectionManager().getEditTable().getRelationList().get(position);

            mapViews();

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
        spinnerColumnFk = (Spinner) findViewById(R.id.spinnerColumnFk);
        spinnerColumnPk = (Spinner) findViewById(R.id.spinnerColumnPk);
        spinnerOnDelete = (Spinner) findViewById(R.id.spinnerOnDelete);
        spinnerOnUpdate = (Spinner) findViewById(R.id.spinnerOnUpdate);

        columnNameArray = new ArrayList<>();

        for (ColumnInfo column : getConnectionManager().getEditTable().getColumnList()) {
            columnNameArray.add(column.getColumnName());
        }
        spinnerColumnFk.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, columnNameArray));

        // The list is loaded with the schema, and again with each table.
        primaryKeyList = getConnectionManager().getAllPrimaryKeys();

        if (primaryKeyList == null) {
            primaryKeyList = new ArrayList<>();
        }

        ArrayList<String> primaryKeyArray = new ArrayList<>();

        for (ColumnInfo primaryKey : primaryKeyList) {
            primaryKeyArray.add(primaryKey.getTableName() + "." + primaryKey.getColumnName());
        }
        spinnerColumnPk.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, primaryKeyArray));

        ArrayList<String> ruleArray = new ArrayList<>();

        for (int rule : RULES) {
            ruleArray.add(DatabaseRelation.getCascadeRuleName(rule));
        }
        spinnerOnDelete.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ruleArray));
        spinnerOnUpdate.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ruleArray));
    }

    protected void showData() {
        spinnerColumnFk.setSelection(Math.max(0, columnNameArray.indexOf(databaseRelation.getFkColumnName())));

        for (int i = 0; i < primaryKeyList.size(); i++) {
            ColumnInfo primaryKey = primaryKeyList.get(i);

            if (primaryKey.getTableName().equals(databaseRelation.getPkTableName())
                    && primaryKey.getColumnName().equals(databaseRelation.getPkColumnName())) {
                spinnerColumnPk.setSelection(i);
            }
        }

        spinnerOnDelete.setSelection(getRulePosition(databaseRelation.getDeleteRule()));
        spinnerOnUpdate.setSelection(getRulePosition(databaseRelation.getUpdateRule()));
    }

    /**
     * The position of the rule in RULES, 0 (RESTRICT) for any other value.
     */
    protected int getRulePosition(int rule) {
        int index = 0;

        for (int i = 0; i < RULES.length; i++) {
            if (RULES[i] == rule) {
                index = i;
            }
        }

        return index;
    }

    @Override
    protected void mapFormData() {
        databaseRelation.setFkColumnName((String) spinnerColumnFk.getSelectedItem());

        ColumnInfo primaryKey = primaryKeyList.get(spinnerColumnPk.getSelectedItemPosition());

        databaseRelation.setPkTableName(primaryKey.getTableName());
        databaseRelation.setPkColumnName(primaryKey.getColumnName());

        databaseRelation.setDeleteRule(RULES[spinnerOnDelete.getSelectedItemPosition()]);
        databaseRelation.setUpdateRule(RULES[spinnerOnUpdate.getSelectedItemPosition()]);
    }

    @Override
    protected void validateFormData(ArrayList<Integer> errorList) {
        // An empty spinner has no selected item: the table has no column, or no primary key was
        // loaded to refer to.
        if (spinnerColumnFk.getSelectedItem() == null) {
            errorList.add(R.string.error_no_fk);
        }
        if (spinnerColumnPk.getSelectedItem() == null) {
            errorList.add(R.string.error_no_pk);
        }

        // A relation that passes validation stops counting as new, so a later abort keeps it.
        if (errorList.size() == 0) {
            databaseRelation.setNew(false);
        }
    }

    @Override
    public void onClickAbort() {
        super.onClickAbort();

        if (databaseRelation.isNew()) {
            getConnectionManager().getEditTable().getRelationList().remove(databaseRelation);
        }
    }
}
