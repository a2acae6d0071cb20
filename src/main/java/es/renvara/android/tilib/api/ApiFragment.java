/*
 * Base fragment giving subclasses a shared ModelConfig field.
 */
package es.renvara.android.tilib.api;

import android.support.v4.app.Fragment;

public class ApiFragment extends Fragment {
    protected ModelConfig modelConfig;
}
