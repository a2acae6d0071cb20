/*
 * Base for the main fragments. At construction it takes the connection manager from
 * ProSqlActivity's static accessor, so a fragment has it before it attaches. Subclasses get
 * helpers to cast the host activity and to look up views, and must handle entity changes and
 * reloads. The default onTaskFinished only logs.
 */
package es.renvara.android.amysql.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import es.renvara.android.amysql.activity.BaseActivity;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.model.Entity;

public abstract class MainFragment extends Fragment  {
    protected ConnectionManager connectionManager;

    public MainFragment() {
        getConnectionFromActivity();
    }

    /**
     * Returns null when the id is absent, after showing a toast with the given name.
     */
    protected View findViewById(View view, int id, String name) {
        View found = view.findViewById(id);
        if (found == null) {
            Toast.makeText(getActivity(), "Cant find view " + name, Toast.LENGTH_LONG).show();
        }
        return found;
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
    /**
     * Static lookup, so it can run before the fragment has an activity; it may yield null if none
     * is available yet.
     */
    protected void getConnectionFromActivity() {
        connectionManager = ProSqlActivity.getConnectionManager();
    }

    public ProSqlActivity getProSqlActivity() {
        return (ProSqlActivity) getActivity();
    }

    public abstract void onEntityChanged(final Entity entity);
    public abstract void reload();

    public void onTaskFinished(final int which, final int parameter, final Object data) {
        Log.d("ProSQL", "MainFragment::onTaskFinished");
    }

}
