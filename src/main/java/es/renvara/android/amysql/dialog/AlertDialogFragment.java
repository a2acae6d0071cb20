package es.renvara.android.amysql.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.BaseActivity;
import es.renvara.android.amysql.activity.ProSqlActivity;

/**
 * A message dialog (error or info) with an OK button, or a question with OK and cancel. OK calls
 * doPositiveClick of the activity with the dialog id, cancel calls doNegativeClick; the help button
 * of an error dialog with help opens the help page of the activity.
 */
public class AlertDialogFragment extends DialogFragment {

	private static final String ARGS_TITLE = "title";  //$NON-NLS-1$
	private static final String ARGS_MESSAGE = "message";  //$NON-NLS-1$
	private static final String ARGS_MESSAGE_ID = "message_id";  //$NON-NLS-1$
	private static final String ARGS_DIALOG_ID = "dialog_id";  //$NON-NLS-1$
	private static final String ARGS_CANCEL = "cancel";  //$NON-NLS-1$
	private static final String ARGS_HELP = "help";  //$NON-NLS-1$

	/** The id that the error and info dialogs hand to doPositiveClick. */
	public static final int MESSAGE_DIALOG_ID = 100;

	private static AlertDialogFragment create(int title, String message, int messageId, int dialogId,
			boolean withCancel, boolean withHelp) {
		AlertDialogFragment frag = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putInt(ARGS_TITLE, title);
		args.putString(ARGS_MESSAGE, message);
		args.putInt(ARGS_MESSAGE_ID, messageId);
		args.putInt(ARGS_DIALOG_ID, dialogId);
		args.putBoolean(ARGS_CANCEL, withCancel);
		args.putBoolean(ARGS_HELP, withHelp);
		frag.setArguments(args);
		return frag;
	}

	/** An error message with an OK button. */
	public static AlertDialogFragment newInstance(String message) {
		return create(R.string.error, message, 0, MESSAGE_DIALOG_ID, false, false);
	}

	/** An error message with an OK and a help button. */
	public static AlertDialogFragment newInstanceWithHelp(String message) {
		return create(R.string.error, message, 0, MESSAGE_DIALOG_ID, false, true);
	}

	/** An info message: title and text are string resources. */
	public static AlertDialogFragment newInfoDialog(int title, int message) {
		return create(title, null, message, MESSAGE_DIALOG_ID, false, false);
	}

	/** A question with OK and cancel; OK hands the given id to doPositiveClick. */
	public static AlertDialogFragment newOkCancelDialog(String message, int dialogId) {
		return create(0, message, 0, dialogId, true, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int dialogId = args.getInt(ARGS_DIALOG_ID);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (args.getInt(ARGS_TITLE) != 0) {
			builder.setTitle(args.getInt(ARGS_TITLE));
		}
		if (args.getInt(ARGS_MESSAGE_ID) != 0) {
			builder.setMessage(args.getInt(ARGS_MESSAGE_ID));
		} else {
			builder.setMessage(args.getString(ARGS_MESSAGE));
		}

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((BaseActivity) getActivity()).doPositiveClick(dialogId);
			}
		});
		if (args.getBoolean(ARGS_CANCEL)) {
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((BaseActivity) getActivity()).doNegativeClick();
				}
			});
		}
		if (args.getBoolean(ARGS_HELP)) {
			builder.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((ProSqlActivity) getActivity()).onActionHelp();
				}
			});
		}
		return builder.create();
	}
}
