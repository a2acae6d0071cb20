package es.renvara.android.amysql.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.DatabaseConfig;

@RunWith(RobolectricTestRunner.class)
public class ConnectionListActivityTest {

    @Test
    public void theLauncherListsTheSavedConnections() {
        DatabaseConfig conf = new DatabaseConfig();
        conf.setConnectionName("local maria");
        conf.setHost("127.0.0.1");
        conf.setPort(3306);
        conf.setUser("root");
        ConfigurationManager.getInstance().save(conf);

        ConnectionListActivity activity = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.connectionGrid);
        assertEquals(View.GONE, activity.findViewById(R.id.includeNoData).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("local maria", ((TextView) row.findViewById(R.id.labelName)).getText().toString());
        assertEquals("jdbc:mysql://127.0.0.1:3306", ((TextView) row.findViewById(R.id.labelString)).getText().toString());
    }
}
