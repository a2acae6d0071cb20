/*
 * Hosts EditRowFragment in a single-fragment layout. The launching intent's extras, including the
 * "index" row position, become the fragment's arguments. After recreation the existing fragment is
 * found by its container id rather than added again. Dates chosen in TimePickerDialogFragment
 * arrive here because the activity is the listener, and they are passed on to the fragment.
 */
package es.renvara.android.amysql.tableview;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.dialog.TimePickerDialogFragment;

import java.util.Date;

public class EditRowActivity extends ProSqlActivity implements TimePickerDialogFragment.OnDateSetListener {

    /**
     * Extras key for the row position. -1, or no value at all, makes EditRowFragment add a new
     * row.
     */
    public static final String EXTRA_INDEX = "index";

    EditRowFragment fragmentRowData;

    public void onActionEditDone() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);
        if (savedInstanceState == null) {
            fragmentRowData = new EditRowFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            fragmentRowData.setArguments(getIntent().getExtras());
            trans.add(R.id.fragment, fragmentRowData);
            trans.commit();
            // The entity is passed after commit is requested, before the fragment's view exists.
            fragmentRowData.onEntityChanged(getConnectionManager().getEntity());
        } else {
            fragmentRowData = (EditRowFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.ENTITIES;
    }

    @Override
    public void onDateSet(Date newDate) {
        Log.d("ProSQL", "EditRowActivity::onDateSet() ");
        // Depends on fragmentRowData having been set in onCreate, either freshly or by lookup
        // after recreation.
        fragmentRowData.onDateSet(newDate);
    }
}
