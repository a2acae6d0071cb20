/*
 * Two-step export screen in a single fragment container. Step 1 is ExportOptionsFragment, which
 * takes the intent extras as arguments. Step 2 is a details fragment chosen by the class of the
 * config that step 1 builds. While step 1 is showing, onResume opens the schema named by
 * EXTRA_SCHEMA with OpenSchemaTask and registers the options fragment as its observer, which fills
 * the table list.
 */
package es.renvara.android.amysql.export;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.export.config.ExportConfig;
import es.renvara.android.amysql.export.config.ExportConfigCsv;
import es.renvara.android.amysql.export.config.ExportConfigJson;
import es.renvara.android.amysql.export.config.ExportConfigSql;
import es.renvara.android.amysql.export.config.ExportConfigXls;
import es.renvara.android.amysql.tableview.TableViewActions;
import es.renvara.android.amysql.task.OpenSchemaTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExportActivity extends ProSqlActivity implements TableViewActions {
	
	/**
	 * Extras read by this activity and by ExportOptionsFragment from its arguments.
	 */
	public static final String EXTRA_SCHEMA = "schema";
	public static final String EXTRA_SELECT_ALL = "select_all";
	public static final String EXTRA_SELECTED_ENTITY = "selected_entity";
	
	private AbstractExportDetailsFragment fragmentDetails;
	private ExportOptionsFragment fragmentExportOptions;
	
	@Override
	public void onActionShowExportPage2() {
		Log.d("ProSQL", "ExportActivity::onActionShowExportPage2()");
		ExportConfig cfg = fragmentExportOptions.getConfig();
		// The schema is taken from the connection manager's active schema when moving on, not from
		// the intent extra.
		cfg.setSchema(getConnectionManager().getActiveSchemaName());
		
		// The details fragment type follows the config subclass that getConfig produced from the
		// chosen format.
		if(cfg instanceof ExportConfigSql) {
			fragmentDetails = new FragmentExportDump();
		} else if(cfg instanceof ExportConfigCsv) {
			fragmentDetails = new FragmentExportCsv();
		} else if(cfg instanceof ExportConfigXls) {
			fragmentDetails = new FragmentExportXls();
		} else if(cfg instanceof ExportConfigJson) {
			fragmentDetails = new FragmentExportJson();
		} else {
			Log.e("ProSQL", "ExportActivity::onActionShowExportPage2() NO SUCH EXPORT");
		}
		
		fragmentDetails.setExportConfig(cfg);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// Adding step 2 and removing step 1 in one transaction swaps the container in one commit.
		// Clearing the field stops onResume from starting the schema task again.
		trans.add(R.id.fragment, fragmentDetails);
		if(fragmentExportOptions != null) {
			trans.remove(fragmentExportOptions);
			fragmentExportOptions = null;
		}
		trans.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("ProSQL", "ExportActivity::onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.single_fragment);
		// On a first start, step 1 is created. After recreation the fragment manager has already
		// restored the fragments, so the options fragment is only found again by the tag used in
		// showStep1.
		if(savedInstanceState == null) {
			showStep1(getIntent().getExtras());
		} else {
			fragmentExportOptions = (ExportOptionsFragment) getSupportFragmentManager().findFragmentByTag("fragment1");
		}
		
		setNavigationDrawer();		
	}
	
	@Override
	protected void onResume() {
		Log.d("ProSQL", "ExportActivity::onResume()");
		super.onResume();
		String schemaName = getIntent().getStringExtra(EXTRA_SCHEMA);
		// once the details page shows there is no table list left to fill
		if(schemaName != null && fragmentExportOptions != null) {
			OpenSchemaTask task = new OpenSchemaTask(getConnectionManager(), schemaName);
			task.registerTaskObserver(fragmentExportOptions);
			task.execute();
		}
	}

	@Override
	public DrawerListAdapter.NavigationItem getNavigationSection() {
		return DrawerListAdapter.NavigationItem.EXPORT;
	}

	protected void showStep1(Bundle extras) {
		Log.d("ProSQL", "ExportActivity::showStep1()");
		fragmentExportOptions = new ExportOptionsFragment();
		fragmentExportOptions.setArguments(extras);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// The tag must match the lookup in onCreate, or the field stays null after recreation.
		trans.add(R.id.fragment, fragmentExportOptions, "fragment1");
		trans.commit();
	}
}
