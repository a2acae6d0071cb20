/*
 * Asks the user for a comparator and a value to filter one named column, and passes them to a
 * FilterListener when OK is pressed. The column name travels in the arguments bundle, so
 * onCreateDialog can still read it after recreation. The listener is kept in a field and, when it
 * is a Fragment, also as the target fragment. onCreateDialog must run before onClick, because
 * onClick finds its views through the dialog it stores.
 */
package es.renvara.android.amysql.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.view.ComparatorSpinner;

public class FilterDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {

	private FilterListener listener;
	private AlertDialog dialog;
	
    public static FilterDialogFragment newInstance(String columnName, FilterListener listener) {
    	FilterDialogFragment frag = new FilterDialogFragment();
        
        Bundle args = new Bundle();
        args.putString("columnName", columnName); //$NON-NLS-1$
        frag.setArguments(args);

        // This field is lost when the system recreates the fragment; the target fragment set below
        // survives, and onClick falls back to it.
        frag.listener = listener;
        if (listener instanceof Fragment) {
            frag.setTargetFragment((Fragment) listener, 0); // kept when the dialog is recreated
        }
        return frag;
    }

	@Override
	public void onClick(DialogInterface dlg, int pressedButton) {
        EditText value = (EditText) dialog.findViewById(R.id.editTextValue);
		if (value == null) {
			Log.e("ProSQL", "edittext not found"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			ComparatorSpinner spinner = (ComparatorSpinner) dialog.findViewById(R.id.spinnerComparator);
			if (spinner == null) {
				Log.e("ProSQL", "ComparatorSpinner not found"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				if (pressedButton == AlertDialog.BUTTON_POSITIVE) {
					if (listener == null) {
						listener = (FilterListener) getTargetFragment();
					}
					// Position is always 0, whatever column the dialog was opened for.
					listener.setFilter(0, spinner.getSelectedComparator(), value.getText().toString());
				}
			}
		}
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	String columnName = getArguments().getString("columnName"); //$NON-NLS-1$

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        View dv = getActivity().getLayoutInflater().inflate(R.layout.dialog_column_filter, null);

        TextView titleView = (TextView) dv.findViewById(R.id.textViewDescription);
        // Replaces the $COLUMN placeholder in the string resource with the column name, so price
        // yields a title naming price.
        String title = getResources().getString(R.string.set_filter_for_column).replace("$COLUMN", columnName);
        titleView.setText(title);
        
        builder.setView(dv);

        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        dialog = builder.create();
        return dialog;
    }

}
