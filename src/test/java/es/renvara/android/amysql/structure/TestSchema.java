package es.renvara.android.amysql.structure;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.DatabaseConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

/**
 * A schema on MariaDB (127.0.0.1:3306) for the structure tests: created with the given statements,
 * then the app connects to it as a user does, from the connection list with the schema as the
 * connection's database. {@link #drop()} removes it.
 */
public class TestSchema {

    public final String name;
    private final Connection setup;

    public TestSchema(String name, String... statements) throws Exception {
        this.name = name;
        Class.forName("com.mysql.jdbc.Driver");
        setup = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test?useSSL=false", "root", "");
        sql("DROP DATABASE IF EXISTS " + name, "CREATE DATABASE " + name + " COLLATE utf8mb4_general_ci", "USE " + name);
        sql(statements);

        DatabaseConfig conf = new DatabaseConfig();
        conf.setConnectionName(name);
        conf.setHost("127.0.0.1");
        conf.setPort(3306);
        conf.setUser("root");
        conf.setDatabase(name);
        ConfigurationManager.getInstance().save(conf);
        ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.connectionGrid);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        // root has no password: the password dialog is answered with an empty one
        list.onPasswordDialogOk("", "", "");
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertNotNull(cm().getActiveSchemaName());
    }

    public static ConnectionManager cm() {
        return ProSqlActivity.getConnectionManager();
    }

    public void sql(String... statements) throws Exception {
        try (Statement st = setup.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The first column of the first row, or null. */
    public String query(String sql) throws Exception {
        try (Statement st = setup.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The columns of a table of the schema, in their order. */
    public String columns(String table) throws Exception {
        return query("SELECT GROUP_CONCAT(COLUMN_NAME ORDER BY ORDINAL_POSITION) FROM information_schema.COLUMNS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = '" + table + "'");
    }

    public void drop() throws Exception {
        cm().close();
        sql("DROP DATABASE IF EXISTS " + name);
        setup.close();
    }

    /** Runs what the main thread has to do until the condition holds (tasks run in the background). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Picks a menu item of the activity (and its fragments), as a tap on it does. */
    public static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The SQL that the screen sent to ConfirmSqlActivity is confirmed there and run; the result goes
     * back to the screen if it asked for one. Returns the SQL.
     */
    public static String confirm(Activity from) throws Exception {
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        Intent intent = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
        String sql = intent.getStringExtra("sql");
        Activity confirm = Robolectric.buildActivity(es.renvara.android.amysql.activity.ConfirmSqlActivity.class, intent).setup().get();
        clickMenu(confirm, R.id.item_apply);
        waitUntil(confirm::isFinishing);
        if (forResult != null) {
            shadowOf(from).receiveResult(intent, shadowOf(confirm).getResultCode(), null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return sql;
    }
}
