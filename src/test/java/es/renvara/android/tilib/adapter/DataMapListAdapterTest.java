/*
 * Checks the tilib list adapters with Groups, an in-memory grouped data source. ApiListAdapter
 * must list each group header followed by its items and rebuild its rows when the source reports a
 * change through its observer. DataMapListAdapter must treat a row whose data is still loading as
 * a data row. It must also fill a RemoteImage from a URL, served here by a local HttpServer.
 */
package es.renvara.android.tilib.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import es.renvara.android.tilib.api.ApiListAdapter;
import es.renvara.android.tilib.data.DataChangedObserver;
import es.renvara.android.tilib.data.DataStateException;
import es.renvara.android.tilib.data.ListDataSource;
import es.renvara.android.tilib.data.LoadingStateException;
import es.renvara.android.tilib.view.RemoteImage;

/**
 * Runs with a plain Application, so the app's own Application class is not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataMapListAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Groups of rows, each a JSON object with a text for android:id/text1. */
    static class Groups implements ListDataSource {
        /**
         * names and items are parallel: names.get(g) heads the rows in items.get(g), so both lists
         * must grow together.
         */
        final List<String> names = new ArrayList<String>();
        final List<List<String>> items = new ArrayList<List<String>>();
        /**
         * Set by the adapter through setObserver; tests call it to report changes they made to the
         * lists.
         */
        DataChangedObserver observer;

        public void setObserver(DataChangedObserver observer) { this.observer = observer; }
        /**
         * Total rows across groups, e.g. 2 fruit plus 1 nut gives 3.
         */
        public int getDataCount() { int n = 0; for (List<String> g : items) n += g.size(); return n; }
        public JSONObject getData(int position) { return null; }
        public int getGroupCount() { return names.size(); }
        public int getGroupSize(int group) { return items.get(group).size(); }
        public JSONObject getGroupData(int group) { return row(names.get(group)); }
        public JSONObject getDataOfGroup(int group, int position) throws DataStateException { return row(items.get(group).get(position)); }

        /**
         * JSONObject.put declares a checked JSONException, which is rethrown unchecked so the
         * getters need no throws clause.
         */
        static JSONObject row(String text) {
            try {
                return new JSONObject().put("android:id/text1", text);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds every row with no view to reuse and reads text1; headers and items both use the two
     * stock layouts, and each has a text1.
     */
    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsGroupsAndItemsAndFollowsChanges() {
        Groups data = new Groups();
        data.names.addAll(Arrays.asList("Fruit", "Nuts"));
        data.items.add(new ArrayList<String>(Arrays.asList("apple", "pear")));
        data.items.add(new ArrayList<String>(Arrays.asList("almond")));
        ApiListAdapter adapter = new ApiListAdapter(data, context,
                android.R.layout.simple_list_item_2, android.R.layout.simple_list_item_1);
        // With groups shown, each header takes one row before its items.
        adapter.setShowGroups(true);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // Two headers and three items give five rows, in source order.
        assertEquals(Arrays.asList("Fruit", "apple", "pear", "Nuts", "almond"), shown(list));

        // The list is changed in place and the adapter learns of it only through the observer call
        // below.
        data.items.get(0).add("plum");
        data.observer.dataHasBeenChanged(data);
        assertEquals(Arrays.asList("Fruit", "apple", "pear", "plum", "Nuts", "almond"), shown(list));
    }

    @Test
    public void aRowWhoseDataIsStillLoadingGetsADataRow() {
        // Every item throws LoadingStateException, so each item row is drawn while its data is
        // loading.
        Groups data = new Groups() {
            @Override
            public JSONObject getDataOfGroup(int group, int position) throws DataStateException {
                throw new LoadingStateException();
            }
        };
        data.names.add("Fruit");
        // A fixed-size list is enough here, since this test adds nothing.
        data.items.add(Arrays.asList("apple"));
        DataMapListAdapter adapter = new DataMapListAdapter(data, context,
                android.R.layout.simple_list_item_2, android.R.layout.simple_list_item_1);
        adapter.setShowGroups(true);
        // Position 0 is the header, so position 1 is the loading item; view type 1 must be the
        // data row type, and getView must still give a view.
        assertEquals(1, adapter.getItemViewType(1));
        assertNotNull(adapter.getView(1, null, new ListView(context)));
    }

    @Test
    public void aRemoteImageGetsTheDownloadedBitmap() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3×2 RGB image encoded as PNG in memory, so the size checks below show the exact bitmap
        // arrived.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, and backlog 0 leaves the queue length to the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length is sent up front, so the body is exactly the PNG bytes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // Layouts 0 and 0 are enough, since only initViewData is used and it binds to an
            // existing row.
            DataMapListAdapter adapter = new DataMapListAdapter(new Groups(), context, 0, 0);
            RemoteImage image = new RemoteImage(context, null);
            // The id matches the key android:id/icon, which is how initViewData finds the image to
            // fill.
            image.setId(android.R.id.icon);
            FrameLayout row = new FrameLayout(context);
            row.addView(image);
            adapter.initViewData(row, new JSONObject().put("android:id/icon",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png"));
            // RemoteImage holds the ImageView that shows the bitmap as its first child.
            ImageView shown = (ImageView) image.getChildAt(0);
            // Still empty right after the call, so the download is done off the main thread.
            assertNull(shown.getDrawable());
            // Polls up to 500 rounds of 10 ms, about 5 seconds, running the main looper each time
            // so the posted bitmap gets set.
            for (int i = 0; shown.getDrawable() == null && i < 500; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            BitmapDrawable drawable = (BitmapDrawable) shown.getDrawable();
            assertEquals(3, drawable.getBitmap().getWidth());
            assertEquals(2, drawable.getBitmap().getHeight());
            assertEquals(View.VISIBLE, shown.getVisibility());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
