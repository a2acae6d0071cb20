/*
 * Builds the create-schema dialog. It fills a collation spinner from the connection and preselects
 * utf8_general_ci when that collation is offered. On OK it starts a CreateAndOpenSchemaTask with
 * the entered name and the chosen collation. The host activity must implement TaskObserver,
 * because it is registered to receive the task's completion. The connection manager is passed in
 * through newInstance, not through fragment arguments.
 */
package es.renvara.android.amysql.schema;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.exception.DatabaseException;
import es.renvara.android.amysql.task.CreateAndOpenSchemaTask;
import es.renvara.android.tilib.util.TaskObserver;

import java.util.ArrayList;

/**
 * Dialog to ask for the schema name and charset to create a new schema.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CreateSchemaDialogFragment extends DialogFragment {

	/**
	 * The field is static, so every instance uses the manager given to the most recent newInstance
	 * call. It must be set before onCreateDialog runs.
	 */
	private static ConnectionManager connectionManager;

	/**
	 * create new instance (we don't use a constructor)
	 */
	public static CreateSchemaDialogFragment newInstance(ConnectionManager connectionManager) {
		CreateSchemaDialogFragment frag = new CreateSchemaDialogFragment();
		CreateSchemaDialogFragment.connectionManager = connectionManager;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_create_schema, null);

		// pre-fill the collation list
		try {
			// If the collation list cannot be read, the error is only logged and the spinner stays
			// empty.
			ArrayList<String> collationList = connectionManager.getCollationList();
			Spinner spinnerCollation = (Spinner)view.findViewById(R.id.spinnerCollation);
			spinnerCollation.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, collationList));

			int preselectIndex = 0;
			int ctr = 0;
			// The last case-insensitive match wins, and with no match index 0 stays selected. For
			// [latin1_swedish_ci, utf8_general_ci] the index becomes 1.
			for (String s : collationList) {
				if (s.equalsIgnoreCase("utf8_general_ci")) {
					preselectIndex = ctr;
				}
				ctr++;
			}
			spinnerCollation.setSelection(preselectIndex);

		} catch (DatabaseException e) {
			Log.e("ProSQL", "CreateSchemaDialogFragment() ", e);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog, int whichButton) {

				EditText text = (EditText)view.findViewById(R.id.editSchemaName);
				Spinner spinner = (Spinner)view.findViewById(R.id.spinnerCollation);

				String schemaName = text.getText().toString().trim();
				// An empty or blank name closes the dialog without creating anything.
				if (schemaName == null || schemaName.equals("")) {
					return; // no name given
				}
				schemaName = schemaName.trim();
				// getSelectedItem returns the collation string itself, because the spinner adapter
				// holds plain strings.
				String collation = (String)spinner.getSelectedItem();

				CreateAndOpenSchemaTask task = new CreateAndOpenSchemaTask(connectionManager, schemaName, collation);
				task.registerTaskObserver((TaskObserver)getActivity());
				task.execute();
			}
		})
		;

		builder.setTitle(R.string.create_new_database);
		builder.setView(view);

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog, int whichButton) {

				CreateSchemaDialogFragment.this.dismiss();
			}
		};

		builder.setNegativeButton(android.R.string.cancel, cancelListener);

		return builder.create();
	}

}
