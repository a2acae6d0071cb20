/*
 * Shows an indeterminate progress dialog whose message is kept in the fragment arguments, so a
 * recreated dialog reads the latest text. A back-key cancel is passed on to the hosting
 * BaseActivity.
 */
package es.renvara.android.amysql.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import es.renvara.android.amysql.activity.BaseActivity;

/**
 * Shows that a task runs. Cancelling it (back key) tells the activity through
 * onDialogHasBeenCanceled.
 */
public class ProgressDialogFragment extends DialogFragment {

	private static final String ARGS_MESSAGE = "message";  //$NON-NLS-1$

	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment frag = new ProgressDialogFragment();

		Bundle args = new Bundle();
		args.putString(ARGS_MESSAGE, message);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getArguments().getString(ARGS_MESSAGE));
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Skips the callback when the fragment has no activity, since the cast and call would fail
		// on null.
		if (getActivity() != null) {
			((BaseActivity) getActivity()).onDialogHasBeenCanceled();
		}
	}

	/** Shows the string resource as the new message. */
	public void setText(int resId) {
		String message = getResources().getString(resId);
		// The message is stored in the arguments too, so onCreateDialog shows it again if the
		// dialog is rebuilt.
		getArguments().putString(ARGS_MESSAGE, message);
		// Before onCreateDialog has run there is no dialog; the stored argument is then what it
		// picks up.
		if (getDialog() != null) {
			((ProgressDialog) getDialog()).setMessage(message);
		}
	}
}
