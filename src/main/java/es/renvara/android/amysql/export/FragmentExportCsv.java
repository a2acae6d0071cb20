/*
 * Collects the CSV export options: a non-empty field separator and a non-empty name, which becomes
 * a folder path under the app's SQL file directory. The view starts with the default name from
 * getConnectionNameDate and the config's current separator. mapOptions stores each accepted value
 * in the ExportConfigCsv, reports each empty field through showError and returns whether both
 * passed.
 */
package es.renvara.android.amysql.export;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.export.config.ExportConfigCsv;

import java.io.File;

public class FragmentExportCsv extends AbstractExportDetailsFragment {

	private EditText editFieldSeperator;

	// CsvExportManager writes one file per table into a folder of this name
	protected String getDefaultFilename() {
		return getConnectionNameDate();
	}

	@Override
	protected boolean mapOptions() {
		ExportConfigCsv config = (ExportConfigCsv) exportConfig;

		// Both checks run even after a failure, so each empty field gets its own error.
		boolean valid = true;
		String fieldSep = editFieldSeperator.getText().toString();
		if (fieldSep.equals("")) {
			showError(R.string.field_seperator);
			valid = false;
		} else {
			config.setFieldSep(fieldSep);
		}

		String enteredName = editFilename.getText().toString();
		if (enteredName == null || enteredName.equals("")) {
			showError(R.string.file_name);
			valid = false;
		} else {
			// The name is resolved against the SQL file directory; entering "mydb" stores that
			// directory's absolute path plus "/mydb".
			File target = new File(AppConfig.getSqlFileDirectory(getActivity()), enteredName);
			config.setFilename(target.getAbsolutePath());
		}
		return valid;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base view is discarded; this layout replaces it and is kept in fragmentView before
		// the shared widgets are looked up.
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.config_csv, container, false);
		fragmentView = v;

		initCommonWidgets();
		setFileNameIsFolder(true);
		editFilename.setText(getDefaultFilename());

		editFieldSeperator = (EditText) v.findViewById(R.id.fieldSeperator);
		editFieldSeperator.setText(String.valueOf(((ExportConfigCsv) exportConfig).getFieldSep()));
		return v;
	}

}
