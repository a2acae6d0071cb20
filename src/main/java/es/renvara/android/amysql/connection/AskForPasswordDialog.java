package es.renvara.android.amysql.connection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import es.renvara.android.amysql.R;

/**
 * Asks for the passwords that a connection doesn't keep; the activity gets them for this
 * connection only.
 */
public class AskForPasswordDialog extends DialogFragment {

	public interface PasswordDialogListener {
		void onPasswordDialogOk(String password, String sshPassword, String passphrase);
	}

	public static AskForPasswordDialog newInstance(boolean needPassword, boolean needSshPassword, boolean needPassphrase) {
		AskForPasswordDialog dialog = new AskForPasswordDialog();
		Bundle args = new Bundle();
		args.putBoolean("password", needPassword);
		args.putBoolean("sshPassword", needSshPassword);
		args.putBoolean("passphrase", needPassphrase);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_passwords, null);
		show(view, R.id.LinearLayoutPassword, "password");
		show(view, R.id.LinearLayoutSshPassword, "sshPassword");
		show(view, R.id.LinearLayoutPassphrase, "passphrase");

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.info_password)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((PasswordDialogListener) getActivity()).onPasswordDialogOk(text(view, R.id.editTextPassword),
								text(view, R.id.editTextSshPassword), text(view, R.id.editTextPassphrase));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	private void show(View view, int groupId, String argument) {
		view.findViewById(groupId).setVisibility(getArguments().getBoolean(argument) ? View.VISIBLE : View.GONE);
	}

	private static String text(View view, int editId) {
		return ((EditText) view.findViewById(editId)).getText().toString();
	}
}
