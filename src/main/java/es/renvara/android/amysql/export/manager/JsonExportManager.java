/*
 * Writes each table as a JSON array of row objects to its own file, named "table_" plus the table
 * name, in the directory given by the config's filename. beforeDump creates that directory, and
 * dumpTableData streams the rows through selectTable. The structure hook and afterDump do nothing.
 */
package es.renvara.android.amysql.export.manager;

import android.util.Log;

import es.renvara.android.amysql.export.config.ExportConfig;
import es.renvara.android.amysql.export.config.ExportConfigJson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONObject;

public class JsonExportManager extends DataExportManager {

    private ExportConfigJson jsonConfig;
    private File target;

    public JsonExportManager(Connection connection, ExportConfig config) {
        super(connection, config);

        // jsonConfig is set only when config is an ExportConfigJson; any other type leaves it null
        // and is only logged.
        if (config instanceof ExportConfigJson) {
            this.jsonConfig = (ExportConfigJson) config;

        } else {
            Log.e("ProSQL", "JsonExportManager::JsonExportManager() config is no ExportConfigJson");
        }
    }

    @Override
    protected void afterDump() throws Exception {
    }

    @Override
    protected void beforeDump() throws IOException {
        target = new File(jsonConfig.getFilename());

        if (!target.exists()) {
            target.mkdirs();
        }
    }

    @Override
    protected void dumpTableData(String tableName) throws IOException {
        // createWriterForName places the file under the config filename, so table users becomes
        // table_users.
        BufferedWriter bw = createWriterForName("table_" + tableName);
        int rowCounter = 0;
        ResultSet rst = null;

        try {
            rst = selectTable(tableName);

            int columnCount = rst.getMetaData().getColumnCount();

            bw.write("[\n");

            while (rst.next()) {

                // A comma goes before every row except the first, so the array has no trailing
                // comma. An empty table yields "[\n]\n".
                if (rowCounter++ > 0) {
                    bw.write(",\n");
                }

                // Keys are column names, so when two columns share a name the last value put wins.
                // A SQL NULL leaves the column out, because org.json's put with a null value
                // removes the key.
                JSONObject row = new JSONObject();

                for (int i = 0; i < columnCount; i++) {
                    Object o = rst.getObject(i + 1);
                    row.put(rst.getMetaData().getColumnName(i + 1), o);
                }

                bw.write(row.toString());
            }

            bw.write("]\n");

            Statement s = rst.getStatement();

            rst.close();
            s.close();

        } catch (Exception e) {
            Log.e("ProSQL", "exception", e);

            // On failure the writer is closed without a flush and the error is rethrown as an
            // IOException, leaving a partly written file.
            if (rst != null) {
                try {
                    rst.getStatement().close();
                } catch (SQLException e1) {
                    Log.e("ProSQL", "exception", e1);
                }
            }
            bw.close();
            throw new IOException(e.getMessage(), e);
        }

        bw.flush();
        bw.close();
    }

    @Override
    protected void dumpTableStructure(String tableName) throws IOException {
    }

}
