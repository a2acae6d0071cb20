/*
 * Offers a small dialog with three buttons that each open an editor for creating a new table, view
 * or stored procedure. onCreateDialog builds the dialog and registers the fragment itself as the
 * click listener for all three buttons, and onClick routes by view id to a helper that starts the
 * matching activity with no extras.
 */
package es.renvara.android.amysql.entitylist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.EditViewActivity;
import es.renvara.android.amysql.activity.StoredProcedureActivity;
import es.renvara.android.amysql.structure.EditTableStructureActivity;

public class ChooseEntityTypeDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Assigned on each onCreateDialog call so the fragment keeps a reference to the dialog it
     * built.
     */
    private Dialog dialog;

    public static ChooseEntityTypeDialogFragment newInstance()
    {
        return new ChooseEntityTypeDialogFragment();
    }

    @Override
    public void onClick(View v)
    {
        // Any other id is ignored, so only the three buttons wired in onCreateDialog have an
        // effect.
        switch (v.getId())
        {
        case R.id.buttonTable:
            onClickCreateTable();
            break;
        case R.id.buttonView:
            onClickCreateView();
            break;
        case R.id.buttonProcedure:
            onClickCreateProcedure();
            break;
        default:
            break;
        }
    }

    private void onClickCreateProcedure()
    {
        final Intent intent = new Intent(getActivity(), StoredProcedureActivity.class);
        startActivity(intent);
    }

    private void onClickCreateTable()
    {
        final Intent intent = new Intent(getActivity(), EditTableStructureActivity.class);
        startActivity(intent);
    }

    private void onClickCreateView()
    {
        final Intent intent = new Intent(getActivity(), EditViewActivity.class);
        startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A plain Dialog with a content layout is used rather than an AlertDialog, so the buttons
        // have to be looked up and wired by hand below.
        dialog = new Dialog(getActivity());
        dialog.setTitle(R.string.create_new_database);
        dialog.setContentView(R.layout.dialog_choose_entity_type);

        final Button buttonTable = (Button) dialog.findViewById(R.id.buttonTable);
        final Button buttonView = (Button) dialog.findViewById(R.id.buttonView);
        final Button buttonProcedure = (Button) dialog.findViewById(R.id.buttonProcedure);

        // One listener serves all three buttons; onClick tells them apart by view id.
        buttonTable.setOnClickListener(this);
        buttonView.setOnClickListener(this);
        buttonProcedure.setOnClickListener(this);

        return dialog;
    }
}
