/*
 * DataMapListAdapter subclass whose view factory overrides only delegate to the parent, leaving a
 * place to change the row layouts.
 */
package es.renvara.android.tilib.api;

import android.content.Context;
import android.view.View;

import es.renvara.android.tilib.adapter.DataMapListAdapter;
import es.renvara.android.tilib.data.ListDataSource;

public class ApiListAdapter extends DataMapListAdapter {

    public ApiListAdapter(ListDataSource listDataSource, Context context, int groupHeaderResourceID, int dataElementResourceID) {
        super(listDataSource, context, groupHeaderResourceID, dataElementResourceID);
    }

    @Override
    protected View createViewHeader() {
        return super.createViewHeader();
    }

    @Override
    protected View createViewData() {
        return super.createViewData();
    }
}
