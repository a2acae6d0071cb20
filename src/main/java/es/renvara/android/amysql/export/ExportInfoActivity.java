/*
 * Shows the status of an export and its result file. The first state comes from the intent extras.
 * While the activity is resumed, it also receives local broadcasts with action "export_status" and
 * redraws from each broadcast's extras through the same mapExtraToViews. When the export is done,
 * the buttons open the file with ACTION_VIEW or share it with ACTION_SEND, with a MIME type chosen
 * from the config's class.
 */
package es.renvara.android.amysql.export;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.export.config.ExportConfig;
import es.renvara.android.amysql.export.config.ExportConfigCsv;
import es.renvara.android.amysql.export.config.ExportConfigJson;
import es.renvara.android.amysql.export.config.ExportConfigXls;

import java.io.File;

public class ExportInfoActivity extends Activity implements View.OnClickListener {
	private TextView textViewFilename;
	private TextView textViewConnection;
	private TextView textViewSchema;
	private TextView textViewType;
	private TextView textViewStatus;
	private TextView textViewProgress;
	private ProgressBar progressBarExport;
	/**
	 * Both file and cfg are set in mapExtraToViews and used later by the open and share handlers.
	 */
	private File file;
	private ExportConfig cfg;
	private Button buttonOpen;
	private Button buttonShare;
	private View viewActive;
	private View viewDone;
	
	/**
	 * Expects the extras export_config, database_config, count, done and statusinfo; both configs
	 * are dereferenced, so they must be present.
	 */
	protected void mapExtraToViews(Bundle extras) {
		ExportConfig exportConfig = extras.getParcelable("export_config");
		DatabaseConfig databaseConfig = extras.getParcelable("database_config");
		cfg = exportConfig;
		int count = extras.getInt("count");
		int done = extras.getInt("done");
		String statusinfo = extras.getString("statusinfo");
		
		// The done view appears only when there is work and all of it is finished. For example,
		// 5/5 shows done, 3/5 stays active, and 0/0 stays active because count is 0.
		if ((count > 0) && (count == done)) {
			viewActive.setVisibility(View.GONE);
			viewDone.setVisibility(View.VISIBLE);
		} else {
			viewActive.setVisibility(View.VISIBLE);
			viewDone.setVisibility(View.GONE);
		}
		
		// SQL is the fallback label for any config that is not CSV, JSON or XLS.
		String exportFormatName = "SQL";
		if (exportConfig instanceof ExportConfigCsv)
			exportFormatName = "CSV";
		else if (exportConfig instanceof ExportConfigJson)
			exportFormatName = "JSON";
		else if (exportConfig instanceof ExportConfigXls)
			exportFormatName = "XLS";
		
		textViewConnection.setText(databaseConfig.getConnectionName());
		textViewSchema.setText(exportConfig.getSchema());
		textViewType.setText(exportFormatName);
		
		textViewStatus.setText(statusinfo);
		textViewProgress.setText(done+"/"+count);
		// max first, otherwise the progress gets clamped to the old max
		progressBarExport.setMax(count);
		progressBarExport.setProgress(done);
		
		textViewFilename.setText(exportConfig.getFilename());
		// The filename may be a folder for multi-file exports; sharing is hidden then, because a
		// directory cannot be sent as a single stream.
		file = new File(exportConfig.getFilename());
		if (file.isDirectory()) {
			buttonShare.setVisibility(View.INVISIBLE);			
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause, so updates are only drawn while the
	 * activity is in the foreground.
	 */
	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			mapExtraToViews(intent.getExtras());
		}
	};
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view == buttonOpen) {
			onClickOpen();
		} else if (view == buttonShare) {
			onClickShare();
		}
	}

	private void onClickOpen() {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);

		// text/plain is the default; XLS and CSV both replace it with the Excel MIME type.
		intent.setDataAndType(Uri.fromFile(file), "text/plain");
		if (cfg instanceof ExportConfigXls) {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
		} else if (cfg instanceof ExportConfigCsv) {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void onClickShare() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		// The directory check is made again on the current filename before sharing. The stream
		// then uses the file field, which comes from the same filename.
		File mfile = new File (cfg.getFilename());
		
		if (mfile.isDirectory()) {
			Log.d("ProSQL", "ExportInfoActivity::onClickShare() can't open directory FTM");
			return;
		}
		
		// Same type choice as onClickOpen: the default is replaced for XLS and CSV.
		share.setType("plain/text");
		if (cfg instanceof ExportConfigXls) {
			share.setType("application/vnd.ms-excel");
		} else if (cfg instanceof ExportConfigCsv) {
			share.setType("application/vnd.ms-excel");
		}
		
		
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		
		
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is applied before setContentView so the inflated layout uses it; 0 selects
		// light and any other value selects dark.
		int themeId = AppConfig.getTheme(this);
		if(themeId == 0) {
			this.setTheme(R.style.AppTheme_Light);
		} else {
			this.setTheme(R.style.AppTheme_Dark);
		}

		setContentView(R.layout.activity_export_info);
		textViewConnection = (TextView) findViewById(R.id.textViewConnection);
		textViewSchema = (TextView) findViewById(R.id.textViewSchema);
		textViewType = (TextView) findViewById(R.id.textViewFormat);
		textViewStatus = (TextView) findViewById(R.id.textViewStatus);
		textViewProgress = (TextView) findViewById(R.id.textViewProgress);
		progressBarExport = (ProgressBar) findViewById(R.id.progressBarExport);
		viewActive = findViewById(R.id.viewActive);
		viewDone = findViewById(R.id.viewDone);
		buttonOpen = (Button) findViewById(R.id.buttonOpen);
		buttonShare = (Button) findViewById(R.id.buttonShare);
		buttonOpen.setOnClickListener(this);
		buttonShare.setOnClickListener(this);
		
		textViewFilename = (TextView) findViewById(R.id.textViewFilename);
		
		// Without extras, the views stay empty until the first status broadcast arrives.
		if (getIntent().getExtras() != null) {
			mapExtraToViews(getIntent().getExtras());
		} else {
			Log.d("ProSQL", "ExportInfoActivity::onCreate() NO extra found");
		}
	}
	
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Only intents with action "export_status" sent through LocalBroadcastManager reach the
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(
     		    mMessageReceiver, new IntentFilter("export_status"));
		super.onResume();
	}
}
