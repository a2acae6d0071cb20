/*
 * Export-details fragment for spreadsheets, letting the user export tables as sheets of one file
 * or as separate files. Changing the separation radio toggles folder mode and resets the default
 * name, and mapOptions writes the separation and the absolute path under the app's SQL file
 * directory into the ExportConfigXls.
 */
package es.renvara.android.amysql.export;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.export.config.ExportConfigXls;

import java.io.File;

public class FragmentExportXls extends AbstractExportDetailsFragment implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup separationGroup;

	protected String getDefaultFilename() {
		return isFolderExport ? getConnectionNameDate() : getConnectionNameDate() + ".xls";
	}

	@Override
	protected boolean mapOptions() {
		ExportConfigXls config = (ExportConfigXls) exportConfig;
		// With nothing checked, neither case matches and the config's separation is left as it
		// was.
		switch (separationGroup.getCheckedRadioButtonId()) {
		case R.id.optionSheet:
			config.setSeparation(ExportConfigXls.TABLE_SEPARATION.SHEET);
			break;
		case R.id.optionFile:
			config.setSeparation(ExportConfigXls.TABLE_SEPARATION.FILE);
			break;
		}

		boolean valid = true;
		String enteredName = editFilename.getText().toString();
		// An empty name shows an error and returns false without setting a filename.
		if (enteredName == null || enteredName.equals("")) {
			showError(R.string.file_name);
			valid = false;
		} else {
			File target = new File(AppConfig.getSqlFileDirectory(getActivity()), enteredName);
			config.setFilename(target.getAbsolutePath());
		}
		return valid;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Picking optionFile turns on folder mode, so the default loses ".xls"; any name the user
		// typed is overwritten.
		setFileNameIsFolder(checkedId == R.id.optionFile);
		editFilename.setText(getDefaultFilename());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.config_xls, container, false);

		fragmentView = v;

		separationGroup = (RadioGroup) v.findViewById(R.id.groupSeparation);
		separationGroup.setOnCheckedChangeListener(this);

		initCommonWidgets();
		// The listener has not fired yet, so this default uses whatever folder mode the base class
		// starts with.
		editFilename.setText(getDefaultFilename());

		return v;
	}

}
