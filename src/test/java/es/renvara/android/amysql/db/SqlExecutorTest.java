/*
 * Feeds a script to SqlExecutor.executeScript through a StringReader and records each statement
 * handed to the StatementExecutor, trimmed, so the tests see exactly where the executor split the
 * script.
 */
package es.renvara.android.amysql.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import es.renvara.android.amysql.db.model.ResultInfo;
import es.renvara.android.tilib.logging.LoggingInterface;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** How SqlExecutor cuts a script into the statements it runs. */
public class SqlExecutorTest {

    private static List<String> split(String script) {
        final List<String> run = new ArrayList<>();
        // Log output is thrown away; only the split matters here.
        SqlExecutor executor = new SqlExecutor(new LoggingInterface() {
            public void debug(String message) { }
            public void error(String message, Throwable throwable) { }
        });
        executor.executeScript(new SqlExecutor.StatementExecutor() {
            public void executeStatement(ResultInfo result) { run.add(result.getSqlStatement().trim()); }
        }, new StringReader(script));
        return run;
    }

    @Test
    public void aQuoteOfTheOtherKindInsideAStringDoesNotHideTheDelimiter() {
        // A semicolon inside a literal doesn't split, and a quote of the other kind inside a
        // string doesn't end it; the first statement comes back without its semicolon while the
        // later two keep theirs.
        assertEquals("[INSERT INTO t VALUES (\"don't\"), INSERT INTO t VALUES ('say \"hi\"');, SELECT 'a;b';]",
                split("INSERT INTO t VALUES (\"don't\"); INSERT INTO t VALUES ('say \"hi\"');\nSELECT 'a;b';").toString());
    }
}
