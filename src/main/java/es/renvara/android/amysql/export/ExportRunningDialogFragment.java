/*
 * Shows the progress of the running ExportService: a horizontal progress dialog fed by the
 * service's "export_status" broadcasts, with the tables done out of all. While the export runs the
 * service sends the "exporting" text as its status; when it is done, its done text; any other status
 * is its failure. When the export is done or has failed, the dialog closes and ExportInfoActivity
 * shows the outcome from the broadcast's extras. Closing the dialog leaves the export running, with its
 * notification.
 */
package es.renvara.android.amysql.export;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import es.renvara.android.amysql.R;

public class ExportRunningDialogFragment extends DialogFragment {

	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onStatus(intent);
		}
	};

	public static ExportRunningDialogFragment newInstance() {
		return new ExportRunningDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.export);
		dialog.setMessage(getString(R.string.exporting));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		return dialog;
	}

	protected void onStatus(Intent intent) {
		int count = intent.getIntExtra(ExportService.EXTRA_ENTITY_COUNT, 0);
		int done = intent.getIntExtra(ExportService.EXTRA_ENTITY_DONE, 0);
		String status = intent.getStringExtra(ExportService.EXTRA_STATUS_INFO);

		ProgressDialog dialog = (ProgressDialog) getDialog();
		// max first, otherwise the progress gets clamped to the old max
		dialog.setMax(count);
		dialog.setProgress(done);

		if (!getString(R.string.exporting).equals(status)) {
			Intent info = new Intent(getActivity(), ExportInfoActivity.class);
			info.putExtras(intent);
			startActivity(info);
			dismiss();
		}
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("export_status"));
		super.onResume();
	}
}
