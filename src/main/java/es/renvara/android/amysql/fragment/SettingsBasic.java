/*
 * Preference screen that only loads preferences_basic from XML; the framework stores the chosen
 * values.
 */
package es.renvara.android.amysql.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import es.renvara.android.amysql.R;

public class SettingsBasic extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_basic);
    }
}
