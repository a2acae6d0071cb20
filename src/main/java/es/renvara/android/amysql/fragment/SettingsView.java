/*
 * Shows the view settings and keeps each summary matching its stored value. Summaries are set on
 * creation, and the listener registered there recomputes them after every shared-preference
 * change. The theme value "0" is shown as light and any other value as dark.
 */
package es.renvara.android.amysql.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import es.renvara.android.amysql.R;

public class SettingsView extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_view);
        setSummaries();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * With pref_theme stored as "1" the theme summary reads dark; when unset, the default "0"
     * gives light.
     */
    protected void setSummaries() {
        setSummary("pref_sql_font_size");
        setSummary("pref_show_lines");

        if (getActivity() != null) {
            String theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_theme", "0");
            int themeName = "0".equals(theme) ? R.string.light : R.string.dark;
            setSummary("pref_theme", getResources().getString(themeName));
        }
    }

    /**
     * Only string values are shown; an unset key leaves the summary unchanged.
     */
    protected void setSummary(final String pref) {
        if (getActivity() != null) {
            String value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(pref, null);
            if (value != null) {
                setSummary(pref, value);
            }
        }
    }

    protected void setSummary(final String pref, final String value) {
        Preference customPref = findPreference(pref);
        if (customPref != null) {
            customPref.setSummary(value);
        }
    }

    /**
     * Recomputes every summary whatever the key, since only three are kept.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummaries();
    }
}
