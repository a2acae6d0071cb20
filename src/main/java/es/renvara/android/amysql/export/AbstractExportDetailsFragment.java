/*
 * Second export page base: it holds an ExportConfig, lets each subclass copy its widget values
 * into it through mapOptions, then starts ExportService with that config and the active database
 * config and shows a running dialog. The config is written to the saved state under "config" and
 * read back in onCreateView. A subclass must call setFragmentView before initCommonWidgets or
 * setFileNameIsFolder, because both look up views inside fragmentView.
 */
package es.renvara.android.amysql.export;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.export.config.ExportConfig;
import es.renvara.android.amysql.fragment.MainFragment;

import java.util.Date;

public abstract class AbstractExportDetailsFragment extends MainFragment {

	protected ExportConfig exportConfig;
	protected View fragmentView;

	protected EditText editFilename;
	protected RadioGroup radioRange;
	protected String tableName;
	protected String activeTable;
	protected boolean isFolderExport;

	public AbstractExportDetailsFragment() {
		setHasOptionsMenu(true);
	}

	/**
	 * Sets the config directly; on recreation the no-argument constructor runs instead, and the
	 * config comes back from the saved state.
	 */
	public AbstractExportDetailsFragment(ExportConfig cfg) {
		setHasOptionsMenu(true);
		exportConfig = cfg;
	}

	/**
	 * If mapOptions returns false, nothing further happens: no service starts and no dialog shows.
	 */
	protected final void actionExport() {
		if (!mapOptions()) {
			return;
		}

		Intent intent = new Intent(getActivity(), ExportService.class);
		intent.putExtra("export_config", exportConfig);
		// The connection is not part of ExportConfig; it is read here from the static connection
		// manager at the moment the export starts.
		intent.putExtra("database_config", ProSqlActivity.getConnectionManager().getActiveConfig());

		getActivity().startService(intent);

		ExportRunningDialogFragment dlg = ExportRunningDialogFragment.newInstance();
		dlg.show(getFragmentManager(), "dialog");

	}

	/**
	 * Subclasses copy their widget values into exportConfig and return true only when the export
	 * may start.
	 */
	protected abstract boolean mapOptions();

	/**
	 * Builds the schema name, an underscore and the current date as yyyyMMdd. For example, schema
	 * shop gives shop_ followed by eight digits. Returns null while no config is set.
	 */
	protected String getConnectionNameDate() {
		if (exportConfig == null) {
			return null;
		}

		CharSequence date = android.text.format.DateFormat.format("yyyyMMdd",
				new Date());

		return exportConfig.getSchema() + "_" + date;
	}

	public final ExportConfig getExportConfig() {
		return exportConfig;
	}

	public final View getFragmentView() {
		return fragmentView;
	}

	protected void initCommonWidgets() {
		editFilename = (EditText) fragmentView.findViewById(R.id.editFilename);
	}

	protected void onClickCancel() {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_export_2, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onEntityChanged(Entity entity) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the export item is handled here, but super is still called for every item and its
		// result is returned.
		switch (item.getItemId()) {
			case R.id.item_export:
				actionExport();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void reload() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A recreated fragment starts without a config, so it is restored here from the key
		// written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			exportConfig = savedInstanceState.getParcelable("config");
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("config", exportConfig);
	}

	public final void setExportConfig(ExportConfig c) {
		exportConfig = c;
	}

	/**
	 * The flag is stored even when the layout has no labelFilename view, so the null check only
	 * skips the label text.
	 */
	protected void setFileNameIsFolder(boolean isFolder) {
		isFolderExport = isFolder;
		TextView label = (TextView) fragmentView.findViewById(R.id.labelFilename);
		if(null != label) {
			label.setText(isFolder ? R.string.folder_name : R.string.file_name);
		}
	}

	public final void setFragmentView(View v) {
		fragmentView = v;
	}

	protected void showError(int messageId) {
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
	}

}
