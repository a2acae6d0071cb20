/*
 * Shows form errors, given as string resource ids, in a dialog and reports the user's choice to
 * the hosting activity. newInstance packs the id list and the negative-button flag into the
 * arguments bundle, and onCreateDialog rebuilds the view from them, so the dialog survives
 * recreation. The host activity must implement FormatErrorDialogListener, because both button
 * handlers cast getActivity() to it.
 */
package es.renvara.android.amysql.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.renvara.android.amysql.R;

import java.util.ArrayList;

public class FormatErrorDialogFragment extends DialogFragment {

	private static final String ARGS_ERRORS = "errors";  //$NON-NLS-1$
	private static final String ARGS_SHOW_NEGATIVE_BUTTON = "show_negative";  //$NON-NLS-1$
	
	/**
     * Create a new instance of FormatErrorDialogFragment showing the given
     * error string resources.
     */
    public static FormatErrorDialogFragment newInstance(ArrayList<Integer> errors, boolean showNegativeButton) {
    	FormatErrorDialogFragment frag = new FormatErrorDialogFragment();
        
        Bundle args = new Bundle();
        args.putBoolean(ARGS_SHOW_NEGATIVE_BUTTON, showNegativeButton); 
        args.putIntegerArrayList(ARGS_ERRORS, errors); 
        frag.setArguments(args);

        return frag;
    }
    
    /**
     * Create a new instance of FormatErrorDialogFragment showing the given
     * error string resources, with the negative button shown.
     */
    public static FormatErrorDialogFragment newInstance(ArrayList<Integer> errors) {
    	return newInstance(errors, true);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The list must not be null, since the loop below iterates it. An empty list shows only
    	// the description and the buttons.
    	ArrayList<Integer> errorList = getArguments().getIntegerArrayList(ARGS_ERRORS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        View dv = getActivity().getLayoutInflater().inflate(R.layout.dialog_form_errors, null);
        ViewGroup container = (ViewGroup) dv.findViewById(R.id.container);
        
        // Each id becomes its own TextView, added to the container in list order with a fixed
        // opaque text colour.
        for (Integer errorId: errorList) {
    		TextView textViewError = new TextView(dv.getContext());
    		textViewError.setText(errorId.intValue());
    		textViewError.setTextColor(0xFFCE0000);
    		container.addView(textViewError);
        }
        
        TextView textView = (TextView) dv.findViewById(R.id.textViewDescription);
        textView.setText(R.string.error_text);
        
        builder.setTitle(R.string.error);
        
        builder.setView(dv);
        
        builder.setPositiveButton(R.string.ok,
        	new DialogInterface.OnClickListener() {
	        	@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dismisses before notifying, so the dialog is closed whatever the activity
					// does next.
					dismiss();
					((FormatErrorDialogListener) getActivity()).onClickOk();
				}
        	}
        );
        
        // Defaults to true when the key is absent; the one-argument newInstance also passes true.
        boolean showNegativeButton = getArguments().getBoolean(ARGS_SHOW_NEGATIVE_BUTTON, true);
        if (showNegativeButton) {
	        builder.setNegativeButton(R.string.loose_changes,
	        	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls onClickAbort on the activity instead of onClickOk.
						dismiss();
						((FormatErrorDialogListener) getActivity()).onClickAbort();
					}
	        	}
	    	);
        }
        return builder.create();
    }

	/**
	 * onClickOk answers the positive button and onClickAbort answers the negative one.
	 */
	public interface FormatErrorDialogListener {
		public void onClickOk();
		public void onClickAbort();
	}
	

}
