/*
 * Writes user-entered values back to the database through an updatable JDBC ResultSet, either onto
 * a new insert row or onto the row the cursor is already on. updateData walks every column of the
 * result, takes the input value and the NULL checkbox stored under the same zero-based index,
 * converts or trims the value by its SQL type, and then commits with insertRow or updateRow.
 * doYourTask runs it and keeps any failure in the inherited exception field instead of throwing.
 * isNumber and isString classify java.sql.Types codes for those type decisions.
 */
package es.renvara.android.amysql.task;

import android.util.Log;
import android.util.SparseArray;
import android.widget.CheckBox;

import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.model.ResultSetdataSource;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class SaveResultSetTask extends DatabaseTask {

    public static int TASK_ID = 58;

    private static final int[] STRING_TYPES = new int[]{Types.VARCHAR, Types.CHAR, Types.NCHAR, Types.NVARCHAR};
    private static final int[] NUMBER_TYPES = new int[]{Types.BIGINT, Types.BIT, Types.NUMERIC, Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.REAL, Types.SMALLINT, Types.TINYINT};

    private final ResultSetdataSource resultSetdataSource;
    private final SparseArray<Object> sparseInput;
    private final SparseArray<CheckBox> sparseNull;

    private boolean addingRow;

    public SaveResultSetTask(final ConnectionManager connectionManager, final ResultSetdataSource rs, final SparseArray<Object> sparseInput, final SparseArray<CheckBox> sparseNull, final boolean addingRow) {
        super(TASK_ID, connectionManager);

        this.resultSetdataSource = rs;
        this.sparseInput = sparseInput;
        this.sparseNull = sparseNull;
        this.addingRow = addingRow;
    }

    protected void updateData() throws Exception {
        final ResultSet resultSet = this.resultSetdataSource.getResultSet();
        // moveToInsertRow has to come before the update calls so they fill the insert buffer;
        // without it they would change the current row.
        if (this.addingRow) {
            resultSet.moveToInsertRow();
            Log.d("ProSQL", "Insert new row");
        } else {
            Log.d("ProSQL", "UPDATE [" + resultSet.getMetaData().getColumnCount() + "] cols");
        }

        final ResultSetMetaData metaData = resultSet.getMetaData();
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            // Both sparse arrays use zero-based column indexes, while JDBC columns start at 1, so
            // every ResultSet call below uses i + 1.
            final Object data = this.sparseInput.get(i);

            final int columnType = metaData.getColumnType(i + 1);

            if (data != null) {
                // A checked NULL box wins over any typed value, and SQL NULL is written through
                // updateString with a null argument.
                if (this.sparseNull.get(i).isChecked()) {
                    Log.i("ProSQL", "saving NULL to col [" + (i + 1) + "]");
                    resultSet.updateString(i + 1, null);
                } else {
                    Log.i("ProSQL", "saving [" + data.toString() + "] to col [" + (i + 1) + "]");
                    // The java.util.Date is turned into a Timestamp from its milliseconds, so the
                    // time of day is kept as well as the date.
                    if (data instanceof Date) {
                        final java.sql.Date sqlDate = new java.sql.Date(((Date) data).getTime());
                        Log.d("ProSQL", "SaveResultSetTask::doYourTask() as date");
                        resultSet.updateTimestamp(i + 1, new Timestamp(sqlDate.getTime()));
                    } else if (data.toString().equals("") && isNumber(columnType)) {
                        Log.d("ProSQL", "SaveResultSetTask::doYourTask() Empty number: IGNORE");
                    } else if (isString(columnType) && metaData.getColumnDisplaySize(i + 1) < data.toString().length()) {
                        resultSet.updateString(i + 1, data.toString().substring(0, metaData.getColumnDisplaySize(i + 1)));
                    } else {
                        resultSet.updateString(i + 1, data.toString());
                    }
                }

            } else {
                // A column with no input is only logged and is never written.
                Log.e("ProSQL", "SaveResultSetTask::doYourTask() no data for col [" + i + "]");
            }

        }

        // Nothing reaches the database until this call, which sends the whole buffered row in one
        // step.
        if (this.addingRow) {
            resultSet.insertRow();
        } else {
            resultSet.updateRow();
        }
    }

    @Override
    protected void doYourTask() {
        try {
            updateData();
        } catch (Exception e) {
            this.exception = e;
        }
    }

    /**
     * Linear scan over NUMBER_TYPES; any type not listed, such as date types, gives false.
     */
    public static boolean isNumber(final int columnType) {
        for (final int t : NUMBER_TYPES) {
            if (columnType == t) {
                return true;
            }
        }
        return false;
    }

    public static boolean isString(final int columnType) {
        for (final int t : STRING_TYPES) {
            if (columnType == t) {
                return true;
            }
        }
        return false;
    }
}
