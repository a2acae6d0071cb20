/*
 * Adapts a ListDataSource of JSON objects to an Android list, with an optional header row before
 * each group's items. Counts and lookups go through the data source, and its loading and error
 * exceptions become a State value instead of being thrown. Rows are inflated from two layout
 * resources and filled by matching each JSON key to a view id. Remote images are fetched through
 * CacheManager and applied when requestFinished reports back. Grouping needs setShowGroups(true)
 * first, so that the group start table exists before any rows are requested.
 */
package es.renvara.android.tilib.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.renvara.android.tilib.cache.CacheManager;
import es.renvara.android.tilib.data.DataChangedObserver;
import es.renvara.android.tilib.data.DataStateException;
import es.renvara.android.tilib.data.ListDataSource;
import es.renvara.android.tilib.data.LoadingStateException;
import es.renvara.android.tilib.remote.OnRequestFinishListener;
import es.renvara.android.tilib.remote.RequestResultInfo;
import es.renvara.android.tilib.request.DownladLoadBitmapRequest;
import es.renvara.android.tilib.request.Request;
import es.renvara.android.tilib.view.RemoteImage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMapListAdapter extends BaseAdapter implements DataChangedObserver, OnRequestFinishListener {

    private Context context;
    private ListDataSource listDataSource;
    /**
     * Set as a side effect of getCount and getItem; LOADING and ERROR stand in for exceptions from
     * the data source.
     */
    private State state;
    private LayoutInflater inflater;
    private int groupHeaderResourceID;
    private int dataElementResourceID;
    private boolean showGroups = false;
    /**
     * Flat position of each group's header row, rebuilt by initGroups and read only while
     * showGroups is on.
     */
    private ArrayList<Integer> groupStartPositionList;


    public DataMapListAdapter(ListDataSource listDataSource, Context context, int groupHeaderResourceID, int dataElementResourceID) {
        this.listDataSource = listDataSource;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groupHeaderResourceID = groupHeaderResourceID;
        this.dataElementResourceID = dataElementResourceID;
        // Registers for change callbacks, then calls getCount only to set the initial state.
        listDataSource.setObserver(this);
        getCount();
    }

    protected void refresh() {
        // Counts first so the state reflects the new data, then rebuilds group positions, which is
        // skipped when grouping is off.
        getCount();
        initGroups();
    }

    protected void activateState(State newState) {
        Log.d("Util", "DataMapListAdapter::activateState() " + newState.name());
        state = newState;
    }

    protected void initGroups() {
        if (showGroups) {
            groupStartPositionList = new ArrayList<Integer>();
            int pos = 0;
            int ctr = 0;
            try {
                while (ctr < listDataSource.getGroupCount()) {
                    groupStartPositionList.add(pos);
                    // Each group takes its size plus one header row, so sizes 3 and 2 give starts
                    // 0 and 4.
                    pos += listDataSource.getGroupSize(ctr) + 1;
                    ctr++;
                }
            } catch (DataStateException e) {
                // The list keeps the starts added before the failure.
                activateState(State.ERROR);
            }
        }
    }

    @Override
    public int getCount() {
        Log.d("Util", "DataMapListAdapter::getCount()");
        try {
            int count = listDataSource.getDataCount();
            activateState(count == 0 ? State.NO_DATA : State.DISPLAY);
            if (showGroups) {
                // One extra row per group for its header, so 5 items in 2 groups count as 7 rows.
                return count += listDataSource.getGroupCount();
            }
            return count;
        } catch (LoadingStateException e) {
            activateState(State.LOADING);
        } catch (DataStateException e) {
            activateState(State.ERROR);
        }
        // Zero rows while loading or after an error; the state tells which.
        return 0;
    }

    /**
     * Scans group starts in order and returns the first group whose header plus items cover the
     * position. With starts 0 and 4 and sizes 3 and 2, position 5 fails group 0 (5 > 3) and
     * matches group 1 (1 <= 2). Falls back to group 0 if nothing matches.
     */
    protected int getGroupIndexAtPosition(int position) {
        int index = 0;
        for (int startPos : groupStartPositionList) {
            if (position - startPos <= listDataSource.getGroupSize(index)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            if (showGroups) {
                int groupIndex = getGroupIndexAtPosition(position);
                // Offset 0 is the header row; offset n is item n-1 of the group.
                int dataIndex = position - groupStartPositionList.get(groupIndex);
                if (dataIndex == 0) {
                    JSONObject group = listDataSource.getGroupData(groupIndex);
                    try {
                        // Marker key that getView and getItemViewType use to tell headers from
                        // items; it is put on the object the data source returned.
                        group.put("DS_IS_HEADER", true);
                    } catch (JSONException e) {
                        Log.e("util", "DataMapListAdapter::getItem()", e);
                    }
                    return group;
                } else {
                    return listDataSource.getDataOfGroup(groupIndex, dataIndex - 1);
                }
            } else {
                return listDataSource.getData(position);
            }
        } catch (LoadingStateException e) {
            activateState(State.LOADING);
        } catch (DataStateException e) {
            activateState(State.ERROR);
        }
        // Null while loading or after an error; getView then shows an empty item view.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject data = (JSONObject) getItem(position);
        if (data == null) {
            Log.e("Util", "DataMapListAdapter::getView() No data at pos " + position);
            // Reuses convertView when given, otherwise inflates an item layout so the list still
            // gets a row.
            if (convertView == null) {
                convertView = createViewData();
            }
        } else {
            // Header rows get the header layout; both kinds of row are filled the same way.
            if (data.has("DS_IS_HEADER")) {
                if (convertView == null) {
                    convertView = createViewHeader();
                }
                initViewData(convertView, data);
            } else {
                if (convertView == null) {
                    convertView = createViewData();
                }
                initViewData(convertView, data);
            }
        }
        return convertView;
    }

    protected View createViewHeader() {
        return inflater.inflate(groupHeaderResourceID, null);
    }

    protected View createViewData() {
        return inflater.inflate(dataElementResourceID, null);
    }

    // Each JSON key is looked up as a view id in the item layout and its value is shown there
    protected void initViewData(View v, JSONObject data) {
        for (Iterator keys = data.keys(); keys.hasNext(); ) {
            String name = (String) keys.next();
            // getIdentifier resolves the key against the app's id resources at run time, so a
            // layout only shows keys whose names match its view ids.
            int resId = context.getResources().getIdentifier(name, "id", context.getPackageName());
            try {
                String value = data.getString(name);
                Log.i("Util", "DataMapListAdapter::initViewData() "+name);
                View elem = v.findViewById(resId);
                if (elem instanceof TextView) {
                    setDataTextView((TextView)elem, value);
                } else if (elem instanceof EditText){
                    setDataEditText((EditText)elem, value);
                } else if (elem instanceof ImageView) {
                    setDataImageView((ImageView)elem, value);
                } else if (elem instanceof RemoteImage) {
                    setDataRemoteImage((RemoteImage)elem, value);
                }
            } catch (Exception e) {
                Log.e("Util", "Exception:"+e);
            }
        }
    }

    protected void setDataTextView(TextView tv, String value) {
        tv.setText(value);
    }

    protected void setDataImageView(ImageView iv, String value) {
    }

    protected void setDataEditText(EditText et, String value) {
        et.setText(value);
    }

    /**
     * Puts the view into its loading state, then queues a bitmap request through CacheManager with
     * this adapter as observer; an invalid URI is logged and the view is left loading.
     */
    protected void setDataRemoteImage(RemoteImage ri, String value) {
        Log.i("Util", "DataMapListAdapter::setDataRemoteImage() ["+value+"]");
        ri.activateLoading();
        URI uri;
        try {
            uri = new URI(value);
        } catch (URISyntaxException e) {
            Log.e("Util", "DataMapListAdapter::SetDataRemoteImage()", e);
            return;
        }
        CacheManager cm = CacheManager.getInstance();
        DownladLoadBitmapRequest r = new DownladLoadBitmapRequest(uri);
        r.setRemoteView(ri);
        r.registerObserver(this);
        cm.get(r);
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType: 0 for headers and 1 for items when grouping.
        return showGroups ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject data = (JSONObject) getItem(position);
        if (data == null) {
            Log.e("Util", "DataMapListAdapter::getItemViewType() No data at pos " + position);
        }
        // Without groups there is only one view type
        if (!showGroups) {
            return 0;
        }
        // Views are recycled per type, so a header layout is not handed back for an item row.
        return data != null && data.has("DS_IS_HEADER") ? 0 : 1;
    }

    public boolean isShowGroups() {
        return showGroups;
    }

    public void setShowGroups(boolean showGroups) {
        this.showGroups = showGroups;
        if (showGroups) {
            // Turning grouping off leaves the old start table in place; getItem does not read it
            // then.
            initGroups();
        }
    }

    @Override
    public void dataHasBeenChanged(ListDataSource list) {
        // Recounts and rebuilds groups before telling the list to redraw.
        refresh();
        notifyDataSetChanged();
    }

    @Override
    public void requestFinished(Request r, RequestResultInfo info) {
        Log.i("Util", "DataMapListAdapter::requestFinished()");
        // Only successful bitmap downloads are applied; the target view travels with the request,
        // set in setDataRemoteImage.
        if (r instanceof DownladLoadBitmapRequest) {
            if (info.isOk()) {
                DownladLoadBitmapRequest task = (DownladLoadBitmapRequest) r;
                RemoteImage target = task.getRemoteView();
                if (target != null) {
                    target.setImage(task.getBitmap());
                }
            }

        }
    }

    /**
     * Display state derived from the data source; activateState only logs and stores it.
     */
    enum State {
        LOADING, NO_DATA, DISPLAY, LOADING_MORE, ERROR
    }
}
