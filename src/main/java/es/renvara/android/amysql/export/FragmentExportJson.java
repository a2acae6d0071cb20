/*
 * Export-details fragment for JSON: it inflates the JSON layout, switches the file name into
 * folder mode and fills in a default name. mapOptions resolves the entered name against the app's
 * SQL file directory and stores the absolute path in the ExportConfigJson, or shows an error and
 * returns false when the name is empty.
 */
package es.renvara.android.amysql.export;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.export.config.ExportConfigJson;

import java.io.File;

public class FragmentExportJson extends AbstractExportDetailsFragment {

	protected String getDefaultFilename() {
		// In folder mode the default is the bare connection/date name; otherwise ".json" is
		// appended.
		return isFolderExport ? getConnectionNameDate() : getConnectionNameDate() + ".json";
	}

	@Override
	protected boolean mapOptions() {
		ExportConfigJson config = (ExportConfigJson) exportConfig;

		boolean valid = true;
		String enteredName = editFilename.getText().toString();
		if (enteredName == null || enteredName.equals("")) {
			showError(R.string.file_name);
			valid = false;
		} else {
			// Unlike the SQL dump fragment, this ignores the pref_path_export preference.
			File target = new File(AppConfig.getSqlFileDirectory(getActivity()), enteredName);
			config.setFilename(target.getAbsolutePath());
		}
		return valid;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.config_json, container, false);
		fragmentView = v;

		initCommonWidgets();
		// Folder mode is set before the default name is computed, so getDefaultFilename sees it.
		setFileNameIsFolder(true);
		editFilename.setText(getDefaultFilename());
		return v;
	}

}
