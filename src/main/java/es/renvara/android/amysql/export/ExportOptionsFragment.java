/*
 * First export page: the user picks a format in a radio group and tables in a LoadingListView
 * backed by EntitySelectAdapter. The fragment observes OpenSchemaTask; when the task finishes, the
 * list gets a new adapter whose selection comes from the EXTRA_SELECT_ALL and
 * EXTRA_SELECTED_ENTITY arguments. The next menu item calls the activity's onActionShowExportPage2
 * only if a table is selected, and that method then asks getConfig for the finished configuration.
 */
package es.renvara.android.amysql.export;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.model.Entity;
import es.renvara.android.amysql.export.config.ExportConfig;
import es.renvara.android.amysql.export.config.ExportConfigCsv;
import es.renvara.android.amysql.export.config.ExportConfigJson;
import es.renvara.android.amysql.export.config.ExportConfigSql;
import es.renvara.android.amysql.export.config.ExportConfigXls;
import es.renvara.android.amysql.fragment.MainFragment;
import es.renvara.android.tilib.listview.LoadingListView;
import es.renvara.android.tilib.util.TaskObserver;

public class ExportOptionsFragment extends MainFragment implements TaskObserver, View.OnClickListener {
	protected View fragmentView;
	protected RadioGroup radioGroupFormat;
	protected LoadingListView listViewTableSelect;
	protected EntitySelectAdapter entitySelectAdapter;
	protected TextView textViewSelectAll;

	public ExportOptionsFragment() {
		setHasOptionsMenu(true);
	}
	
	/**
	 * Builds a base config with the selected table identifiers and the export path, then passes it
	 * to the constructor of the subclass for the checked format. If no known radio button is
	 * checked, the plain base config is returned.
	 */
	public ExportConfig getConfig() {
		ExportConfig cfg = new ExportConfig();
		cfg.setTableNames(entitySelectAdapter.getSelectedEntities());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// The export path comes from the preference pref_path_export and falls back to the app's
		// SQL file directory.
		cfg.setFilename(prefs.getString("pref_path_export", AppConfig.getSqlFileDirectory(getActivity()).getAbsolutePath()));
		Log.i("ProSQL", "ExportOptionsFragment::getConfig() file: [" + cfg.getFilename() + "]");
		
		switch(radioGroupFormat.getCheckedRadioButtonId()) {
		case R.id.radioSql:
			cfg = new ExportConfigSql(cfg);
			break;
			
		case R.id.radioCsv:
			cfg = new ExportConfigCsv(cfg);
			break;
			
		case R.id.radioXls:
			cfg = new ExportConfigXls(cfg);
			break;
		
		case R.id.radioJson:
			cfg = new ExportConfigJson(cfg);
			break;
		}

		return cfg;
	}

	public int getSelectFormat() {
		return radioGroupFormat.getCheckedRadioButtonId();
	}
	
	protected void onActionExport() {
		// Relies on the adapter's selectedCount, so the check follows taps, select and the bulk
		// select calls.
		if(entitySelectAdapter.isNoneSelected()) {
			Toast.makeText(getActivity(), R.string.select_to_export, Toast.LENGTH_LONG).show();
		} else {
			getProSqlActivity().onActionShowExportPage2();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCanceled(int which) {
	}

	@Override
	public void onClick(View view) {
		// Toggle: if everything is selected, clear all; otherwise, including a partial selection,
		// select all. Setting the adapter again redraws the checkboxes with the new flags.
		if(entitySelectAdapter.isAllSelected()) {
			Log.d("ProSQL", "ExportOptionsFragment::onClick() NONE");
			entitySelectAdapter.unSelectAll();
		} else {
			Log.d("ProSQL", "ExportOptionsFragment::onClick() ALL");
			entitySelectAdapter.selectAll();
		}
		listViewTableSelect.setAdapter(entitySelectAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_export_1, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("ProSQL", "ExportOptionsFragment::onCreateView()");
		View v = inflater.inflate(R.layout.config_options, container, false);
		fragmentView = v;
		radioGroupFormat = (RadioGroup) v.findViewById(R.id.radioGroupFormat);
		
		listViewTableSelect = (LoadingListView) v.findViewById(R.id.listViewTableSelect);
		// The first adapter is empty until the schema task finishes. unSelectAll sets both
		// counters, so isNoneSelected is valid from the start.
		entitySelectAdapter = new EntitySelectAdapter(inflater, connectionManager);
		entitySelectAdapter.unSelectAll();
		textViewSelectAll = (TextView) v.findViewById(R.id.textViewSelectAll);
		textViewSelectAll.setOnClickListener(this);
		listViewTableSelect.setAdapter(entitySelectAdapter);
		listViewTableSelect.setNoDataText(R.string.export_no_data);

		return v;
	}

	@Override
	public void onEntityChanged(Entity entity) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The next item counts as handled; every other item goes to super.
		boolean r = true;
		switch (item.getItemId()) {
		case R.id.item_next:
			onActionExport();
			break;
			
		default:
			r = super.onOptionsItemSelected(item);
		}

		return r;
	}

	@Override
	public void onProgress(int which, int message, int progress) {
	}

	@Override
	public void onTaskFinished(int which, int param, Object data) {
		// The task can finish after the fragment has left its activity, and then there is no
		// inflater for a new adapter.
		if(getActivity() == null) {
			return;
		}
		
		boolean selectAll = getArguments().getBoolean(ExportActivity.EXTRA_SELECT_ALL, false);
		String preSelect = getArguments().getString(ExportActivity.EXTRA_SELECTED_ENTITY);
		if(listViewTableSelect != null) {
			// The list view handles the task result first; a new adapter is then built, and the
			// selection is applied before the adapter is attached.
			listViewTableSelect.onTaskFinished(which, param, data);
			entitySelectAdapter = new EntitySelectAdapter(getActivity().getLayoutInflater(), connectionManager);
			if(selectAll) {
				entitySelectAdapter.selectAll();
				Log.d("ProSQL", "FragmentExportOptions::onTaskFinished() selectAll");
			} else {
				entitySelectAdapter.unSelectAll();
				Log.d("ProSQL", "FragmentExportOptions::onTaskFinished() unSelectAll");
			}
			
			// This runs after the bulk call, so it adds one entity to an empty selection. With
			// selectAll the entity is already selected, and select changes nothing.
			if(preSelect != null) {
				entitySelectAdapter.select(preSelect);
				Log.d("ProSQL", "FragmentExportOptions::onTaskFinished() preSelect");
			}
			listViewTableSelect.setAdapter(entitySelectAdapter);
		}
	}

	@Override
	public void onTaskStarted(final int which, int param) {
		Log.i("ProSQL", "FragmentExportOptions::onTaskStarted");
		// The task can start before onCreateView has created the list view.
		if(listViewTableSelect != null) {
			listViewTableSelect.onTaskStarted(which, param);
		}
	}

	@Override
	public void onTaskThrowError(int which, int param, Exception e) {
	}

	@Override
	public void reload() {
	}
}
