/*
 * Fragment that only inflates the single_fragment layout; its init, entity-change and reload hooks
 * do nothing.
 */
package es.renvara.android.amysql.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;

public class FragmentSearch extends MainFragment {

    protected final void init(final ViewGroup container, final View view) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.single_fragment, container, false);
        Log.i("ProSQL", "FragmentSearch:onCreateView()");
        init(container, v);
        return v;
    }

    @Override
    public void onEntityChanged(final Entity entity) {

    }

    @Override
    public void reload() {
    }
}
