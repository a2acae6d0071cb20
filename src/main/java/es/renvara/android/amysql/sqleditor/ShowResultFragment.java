/*
 * Lists the outcome of each statement of the last script run, which the SQL editor leaves in the
 * connection manager, one row each through a ResultAdapter.
 */
package es.renvara.android.amysql.sqleditor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;

/**
 * Fragment to show the results of executed SQL statements
 */
public class ShowResultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_result, container, false);

        ListView listResults = (ListView) v.findViewById(R.id.listResults);
        listResults.setAdapter(new ResultAdapter(ProSqlActivity.getConnectionManager().getExecuteScriptResults(), inflater));

        return v;
    }
}
