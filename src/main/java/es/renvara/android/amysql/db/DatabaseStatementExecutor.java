/*
 * Runs the SQL held in a ResultInfo on a statement taken from the Database and writes the outcome
 * back into that same ResultInfo: update count, result set, error details and elapsed time.
 * Successful and SQL-failed statements are also recorded in SqlHistoryLogger.
 */
package es.renvara.android.amysql.db;

import android.util.Log;

import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.db.model.ResultInfo;
import es.renvara.android.amysql.history.SqlHistoryLogger;

import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseStatementExecutor implements SqlExecutor.StatementExecutor {
    private Database database;

    public DatabaseStatementExecutor(Database database) {
        super();
        this.database = database;
    }

    public void executeStatement(ResultInfo resultInfo) {
        String sql = resultInfo.getSqlStatement();
        // Null or blank SQL returns at once and leaves the ResultInfo untouched, execution time
        // included.
        if(sql == null || sql.trim().length() == 0) {
            return;
        }
        
        long start = System.currentTimeMillis();
        int executionTime = 0;
        Statement stmt = null;

        try {

            start = System.currentTimeMillis();
            stmt = this.database.getStatement();
            stmt.execute(sql);
            // By JDBC rules the update count is -1 when the statement produced a result set, and
            // the result set is null when it produced only an update count.
            resultInfo.setRowsUpdated(stmt.getUpdateCount());
            resultInfo.setResultSet(stmt.getResultSet());
            executionTime = (int) (System.currentTimeMillis() - start);
            SqlHistoryLogger.getInstance().logCommand(sql, executionTime,
                    false);
        } catch (java.lang.OutOfMemoryError e) {
            // Closes the statement to release the memory its results hold, then asks for garbage
            // collection. A failure to close is only logged.
            try {
				stmt.close();
                System.gc();
            } catch (SQLException e2) {
                Log.e("ProSQL", "DatabaseStatementExecutor::outputStatement()", e2);
            }
            Log.e("ProSQL", "DatabaseStatementExecutor::outputStatement() " + sql);
            Log.e("ProSQL", "DatabaseStatementExecutor::outputStatement()", e);
            resultInfo.setErrorMessage(e.getMessage());
            resultInfo.setException(new DatabaseException(e));
        } catch (SQLException e) {
            // Failed statements go into the history with time 0.
            SqlHistoryLogger.getInstance().logCommand(sql, 0, false);
            Log.e("ProSQL", "DatabaseStatementExecutor::outputStatement() " + sql);
            Log.e("ProSQL", "DatabaseStatementExecutor::outputStatement()", e);
            resultInfo.setErrorCode(e.getErrorCode());
            resultInfo.setErrorMessage(e.getMessage());
            resultInfo.setException(new DatabaseException(e));
        } catch (Exception e) {
            Log.e("ProSQL", "DatabaseStatementExecutor::outputStatement() " + sql);
            Log.e("ProSQL", "DatabaseStatementExecutor::outputStatement()", e);
            resultInfo.setException(new DatabaseException(e));
        }
        // Runs on success and on every caught failure, so errors also carry their elapsed time
        // measured from the second start.
        resultInfo.setExecutionTime((int) (System.currentTimeMillis() - start));
    }
}
