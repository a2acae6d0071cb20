/*
 * Base fragment that holds an inflater and a root view set by subclasses. It routes findViewById
 * and getContext to that root view, so both need layout to be assigned first.
 */
package es.renvara.android.amysql;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public class BaseFragment extends Fragment {

    protected LayoutInflater inflater;

    protected View layout;

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public Typeface getFont() {
        return null;
    }

    protected View findViewById(int id) {
        return layout.findViewById(id);
    }

    protected Context getContext() {
        return layout.getContext();
    }
}
