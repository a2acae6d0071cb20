package es.renvara.android.amysql.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import es.renvara.android.amysql.R;

/**
 * The settings on one page, for systems before Honeycomb, which have no preference headers.
 */
public class ActivitySettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_basic);
		addPreferencesFromResource(R.xml.preferences_view);
	}
}
