/*
 * Checks that DatabaseConfig survives a round trip through a Parcel and still builds its JDBC URL.
 * parcelled() writes a config, rewinds and reads it back through CREATOR, so each assertion covers
 * both the parcelled fields and getConnectionString.
 */
package es.renvara.android.amysql.db;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.renvara.android.amysql.system.FlavorConfig;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConfigTest {

    private static DatabaseConfig parcelled(DatabaseConfig config) {
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required before reading; otherwise CREATOR would start
        // reading at the end of the written data.
        parcel.setDataPosition(0);
        return DatabaseConfig.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void connectionStringLeavesOutTheDatabaseUnderTheDemoFlag() {
        DatabaseConfig config = new DatabaseConfig();
        config.setHost(" 127.0.0.1\n");
        config.setPort(3306);
        config.setDatabase("shop");
        // The expected URL holds only while FlavorConfig.isDEMO is true: nothing follows the
        // port's slash, and the space and newline around the host are gone.
        assertEquals(true, FlavorConfig.isDEMO);
        assertEquals("jdbc:mysql://127.0.0.1:3306/?loginTimeout=5&zeroDateTimeBehavior=convertToNull"
                + "&useUnicode=true&characterEncoding=UTF-8", parcelled(config).getConnectionString());
    }

    @Test
    public void sqlServerTakesItsOwnSeparatorsAndTheTunnelEndpoint() {
        DatabaseConfig config = new DatabaseConfig();
        config.setDatabaseType(DatabaseConfig.DatabaseType.SQLServer);
        config.setHost("db.example");
        config.setPort(1433);
        // When a connect host and port are set, the URL uses them (localhost:40000) instead of
        // host and port, and the jTDS URL for SQL Server joins its parameters with semicolons
        // rather than ? and &.
        config.setConnectHost("localhost");
        config.setConnectPort(40000);
        assertEquals("jdbc:jtds:sqlserver://localhost:40000/;loginTimeout=5;zeroDateTimeBehavior=convertToNull"
                + ";useUnicode=true;characterEncoding=UTF-8", parcelled(config).getConnectionString());
    }
}
