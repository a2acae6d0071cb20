/*
 * Produces one SQL script at the config's filename: a comment header, then for each table its SHOW
 * CREATE TABLE statement and a single multi-row INSERT holding all its rows, with structure and
 * data each switchable through ExportConfigSql. The writer opened in beforeDump is shared by every
 * table call and is only flushed and closed in afterDump, so the hooks must run in the order
 * executeDump gives them.
 */
package es.renvara.android.amysql.export.manager;

import android.util.Log;

import com.google.common.io.BaseEncoding;

import es.renvara.android.amysql.export.config.ExportConfigSql;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;

public class MySQLDumper extends DataExportManager {

    /**
     * Opened in beforeDump and closed in afterDump; it is null until beforeDump runs.
     */
    private BufferedWriter bw;
    private ExportConfigSql configSQL;

    public MySQLDumper(Connection connection, ExportConfigSql config) {
        super(connection, config);

        this.configSQL = config;
    }

    @Override
    protected void afterDump() throws Exception {
        this.bw.flush();
        this.bw.close();
    }

    @Override
    protected void beforeDump() throws IOException {
        this.bw = this.createWriter();

        // The creation stamp uses the device's default locale and time zone.
        DateFormat df = DateFormat.getDateTimeInstance();

        bw.write("-- Dump created by ProSQL ( http://www.dbtool.example )\n");
        bw.write("-- \n");
        bw.write("-- Schema: [" + config.getSchema() + "]\n");
        bw.write("-- Created: [" + df.format(new Date()) + "]\n");
    }

    @Override
    protected void dumpTableData(String tableName) throws IOException {
    	
    	if (this.configSQL.isDumpData()) {
    		
    		ResultSet rst = null;

            try {
                int rowCount = this.getRowCount(tableName);

                // A count of zero also covers a count that failed to read, so such tables are
                // skipped.
                if (rowCount != 0) {

                    rst = this.selectTable(tableName);

                    int columnCount = rst.getMetaData().getColumnCount();

                    int[] columnTypes = new int[columnCount];

                    // The cursor is moved once up front so the column list can be written from the
                    // metadata, and the loop below reuses that first row.
                    boolean firstLine = rst.next();

                    if (firstLine) {

                        bw.write("INSERT INTO " + quoteIdentifier(tableName) + " (\n");

                        for (int i = 0; i < columnCount; i++) {
                            // Column types are read once per table here, and they decide how each
                            // value below is quoted.
                            columnTypes[i] = rst.getMetaData().getColumnType(i + 1);

                            if (i > 0) {
                                bw.write(",");
                            }

                            bw.write(quoteIdentifier(rst.getMetaData().getColumnName(i + 1)));
                        }
                    }

                    bw.write(") VALUES \n");

                    int rowCtr = 0;

                    // firstLine doubles as the has-current-row flag and is refreshed by rst.next()
                    // at the end of each pass.
                    while (firstLine) {
                        // Rows are joined by ",\n", giving one statement per table, such as INSERT
                        // INTO `t` (`a`,`b`) VALUES (1,'x'),(2,'y'); apart from the line breaks.
                        if (rowCtr++ > 0) {
                            bw.write(",\n");
                        }

                        bw.write("(");

                        for (int i = 0; i < columnCount; i++) {

                            Object o = rst.getObject(i + 1);
                            String s = "";

                            if (i > 0) {
                                bw.write(",");
                            }

                            // Backslashes are doubled before quotes are escaped. In the other
                            // order, the backslash added for a quote would itself be doubled. For
                            // example, O'Brien\ becomes O\'Brien\\.
                            if (o != null) {
                            	// escape backslashes and tics
                                s = o.toString().replace("\\", "\\\\").replace("'", "\\'");
                            }

                            if (o == null) {
                                bw.write("NULL");

                            } else if (o instanceof byte[]) {
                                // Binary values become hex literals, so the bytes 0x01 and 0xAB
                                // give X'01AB'; base16 encodes in upper case.
                                bw.write("X'" + BaseEncoding.base16().encode((byte[]) o) + "'");

                            } else if (columnTypes[i] == Types.CHAR
                                    || columnTypes[i] == Types.VARCHAR
                                    || columnTypes[i] == Types.NCHAR
                                    || columnTypes[i] == Types.NVARCHAR
                                    || columnTypes[i] == Types.CLOB
                                    || columnTypes[i] == Types.NCLOB
                                    || columnTypes[i] == Types.LONGNVARCHAR
                                    || columnTypes[i] == Types.LONGVARCHAR
                                    || columnTypes[i] == Types.TIME
                                    || columnTypes[i] == Types.TIMESTAMP
                                    || columnTypes[i] == Types.DATE) {

                                // Text and date/time columns are quoted, and date and time values
                                // are written as the toString text of the driver's object.
                                bw.write("'" + s + "'");

                            } else {
                                // Numbers and all other types are written unquoted as their
                                // toString text, such as 42 or 3.5.
                                bw.write(s);
                            }
                        }

                        bw.write(")");

                        firstLine = rst.next();
                    }

                    // Ends the single INSERT for this table.
                    bw.write(";\n");

                    Statement s = rst.getStatement();
                    rst.close();
                    s.close();
                }

            } catch (Exception e) {
                Log.e("ProSQL", "exception", e);

                if (rst != null) {
                    try {
                        rst.getStatement().close();
                    } catch (SQLException e1) {
                    	Log.e("ProSQL", "exception", e1);
                    }
                }
                throw new IOException(e.getMessage(), e);
            }
    	}
    }

    @Override
    protected void dumpTableStructure(String tableName) throws IOException {
    	
    	if (this.configSQL.isDumpStructure()) {
	        String sql = "SHOW CREATE TABLE " + quoteIdentifier(tableName);
	
	        writeResult(sql);
    	}
    }

    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Expects the two-column result of SHOW CREATE TABLE, with the table name first and its CREATE
     * statement second. The statement is written with a trailing semicolon.
     */
    protected void writeResult(String sql) throws IOException {
        try {
            Statement stmnt = this.connection.createStatement();

            ResultSet rs = stmnt.executeQuery(sql);

            while (rs.next()) {
                bw.write("\n-- Structure table [" + rs.getString(1) + "] \n");
                bw.write(rs.getString(2) + ";\n\n");
            }
        } catch (Exception e) {
            Log.e("ProSQL", "Exception", e);
            throw new IOException(e.getMessage(), e);
        }
    }
}
