/*
 * Fragment whose view is a LinearLayout holding a single-column GridView that fills it; the grid
 * is kept in a field.
 */
package es.renvara.android.tilib.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

public class FragmentList extends ApiFragment {

    private GridView gridView;
    private BaseAdapter adpater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view;
        view = new LinearLayout(inflater.getContext());
        gridView = new GridView(inflater.getContext());
        gridView.setNumColumns(1);
        // Match-parent in both directions so the grid takes the whole layout.
        view.addView(gridView, AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        return view;
    }
}
