/*
 * Shows a dialog holding a plain list of the database entities, filled by EntityListAdapter from
 * the connection manager, and hands every row click to the listener given to newInstance. Both
 * fields are set through newInstance; a dialog that the framework recreates takes the app's
 * connection manager and the listening fragment kept as its target. The dialog does not close
 * itself on a click; that is left to the listener.
 */
package es.renvara.android.amysql.sqleditor;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ListView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.entitylist.EntityListAdapter;

/**
 * A dialog to choose from all tables
 */
public class ChooseEntityDialogFragment extends DialogFragment {

    /** reference to connection manager. not null. */
    private ConnectionManager manager;
    /** list listener */
    private AdapterView.OnItemClickListener listener;
    /** dialog */
    private Dialog dialog;
    /** font to display */
    private Typeface font;

    /**
     * Sets the fields directly on the new fragment, so the manager and listener are available as
     * soon as the framework asks for the dialog.
     */
    public static ChooseEntityDialogFragment newInstance(ConnectionManager manager,
                                                         AdapterView.OnItemClickListener listener) {
        final ChooseEntityDialogFragment frag = new ChooseEntityDialogFragment();
        frag.manager = manager;
        frag.listener = listener;
        if (listener instanceof Fragment) {
            frag.setTargetFragment((Fragment) listener, 0);
        }
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (manager == null) {
            manager = ProSqlActivity.getConnectionManager();
            listener = (AdapterView.OnItemClickListener) getTargetFragment();
        }
        dialog = new Dialog(getActivity());
        final ListView lv = new ListView(getActivity());
        final EntityListAdapter adapter = new EntityListAdapter(getActivity().getLayoutInflater(), manager, false);
        lv.setAdapter(adapter);
        // The listener receives the click with the list view as parent, so it can read the clicked
        // row's views and dismiss the dialog itself.
        lv.setOnItemClickListener(listener);
        dialog.setContentView(lv);
        dialog.setTitle(R.string.choose_name_insert);
        return dialog;
    }
}
