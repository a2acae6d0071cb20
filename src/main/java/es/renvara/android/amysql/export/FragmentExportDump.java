/*
 * Export-details fragment for SQL dumps: it inflates the SQL config layout, prefills a "dump-…sql"
 * file name, and on mapOptions copies the structure/data choice and the resolved file path into
 * the ExportConfigSql held by the base class. mapOptions returns false after showing an error when
 * the name is empty, leaving the filename unset.
 */
package es.renvara.android.amysql.export;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.export.config.ExportConfigSql;

import java.io.File;

public class FragmentExportDump extends AbstractExportDetailsFragment {

	private RadioGroup radioWhat;

	protected String getDefaultFilename() {
		return "dump-" + getConnectionNameDate() + ".sql";
	}

	@Override
	protected boolean mapOptions() {
		boolean valid = true;
		ExportConfigSql config = (ExportConfigSql) exportConfig;

		// Both flags are cleared first, so when no radio button is checked (id -1, no case
		// matches) the config asks for neither structure nor data.
		config.setDumpStructure(false);
		config.setDumpData(false);

		switch (radioWhat.getCheckedRadioButtonId()) {
		case R.id.optionStructureData:
			config.setDumpStructure(true);
			config.setDumpData(true);
			break;
		case R.id.optionData:
			config.setDumpData(true);
			break;
		case R.id.optionStructure:
			config.setDumpStructure(true);
			break;
		}

		String enteredName = editFilename.getText().toString();
		if (enteredName == null || enteredName.equals("")) {
			showError(R.string.file_name);
			valid = false;
		} else {
			// The directory comes from the pref_path_export preference, defaulting to the app's
			// SQL directory; a name "dump-x.sql" becomes "<dir>/dump-x.sql".
			String exportDir = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_path_export", AppConfig.getSqlFileDirectory(getActivity()).getAbsolutePath());
			File target = new File(exportDir, enteredName);
			config.setFilename(target.getAbsolutePath());
		}
		return valid;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.config_sql, container, false);
		// fragmentView is assigned before initCommonWidgets, and editFilename is only used after
		// that call.
		fragmentView = v;

		initCommonWidgets();
		editFilename.setText(getDefaultFilename());

		radioWhat = (RadioGroup) v.findViewById(R.id.radioWhat);

		return v;
	}

}
