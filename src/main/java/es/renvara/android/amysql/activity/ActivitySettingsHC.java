package es.renvara.android.amysql.activity;

import android.preference.PreferenceActivity;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.fragment.SettingsBasic;
import es.renvara.android.amysql.fragment.SettingsView;

import java.util.List;

/**
 * The settings, as the pages listed in R.xml.preference_headers.
 */
public class ActivitySettingsHC extends PreferenceActivity {

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return SettingsBasic.class.getName().equals(fragmentName) || SettingsView.class.getName().equals(fragmentName);
	}
}
