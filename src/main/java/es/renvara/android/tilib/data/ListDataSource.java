package es.renvara.android.tilib.data;

import org.json.JSONObject;

/**
 * Data for a list, as JSON objects, optionally in groups. Throws {@link LoadingStateException} while the data
 * is still loading and {@link DataStateException} when it can't be had; tells its observer when it changes.
 */
public interface ListDataSource {
    void setObserver(DataChangedObserver observer);

    /** All items, of all groups. */
    int getDataCount() throws DataStateException;

    JSONObject getData(int position) throws DataStateException;

    int getGroupCount() throws DataStateException;

    int getGroupSize(int group);

    JSONObject getGroupData(int group) throws DataStateException;

    JSONObject getDataOfGroup(int group, int position) throws DataStateException;
}
