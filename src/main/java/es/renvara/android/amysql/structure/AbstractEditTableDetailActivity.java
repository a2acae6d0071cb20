/*
 * Base activity for forms that edit one table detail and save on leaving. Subclasses provide
 * validateFormData, which appends string resource ids of errors, and mapFormData, which copies
 * widget values into the model. actionSave runs validation first and only maps the data when no
 * error was reported; otherwise it shows the errors in a FormatErrorDialogFragment. Both the
 * "next" menu item and the back key go through actionSave. The dialog's abort button leaves
 * without saving.
 */
package es.renvara.android.amysql.structure;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.activity.ProSqlActivity;
import es.renvara.android.amysql.dialog.FormatErrorDialogFragment;

import java.util.ArrayList;

public abstract class AbstractEditTableDetailActivity extends ProSqlActivity implements FormatErrorDialogFragment.FormatErrorDialogListener {

    protected abstract void mapFormData();
    protected abstract void validateFormData(ArrayList<Integer> errorList);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_detail, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The item counts as handled even when saving fails. In that case the activity stays open
        // with the error dialog on top.
        if (id == R.id.item_next) {
            if (actionSave()) {
                finish();
            }
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    protected boolean actionSave() {
        ArrayList<Integer> errorList = new ArrayList<>();
        boolean result = false;

        validateFormData(errorList);

        // Any error blocks mapFormData, so the model is left unchanged when the form is invalid.
        if (errorList.size() > 0) {
            StringBuffer bf = new StringBuffer();

            for (Integer errorId : errorList) {
                bf.append(getResources().getString(errorId));
                bf.append("\n");
            }

            // The dialog receives the resource ids themselves, not the text built above.
            FormatErrorDialogFragment dialog = FormatErrorDialogFragment.newInstance(errorList);

            dialog.show(getSupportFragmentManager(), "dialog");
        }
        else {
            mapFormData();
            result = true;
        }

        return result;
    }

    /**
     * Checks one EditText and adds error ids to errorList. A positive errorRequired enables the
     * empty check, and 0 disables it. A null pattern disables the format check. The pattern must
     * match the whole text (String.matches) and is only tested on non-empty text. For example,
     * with errorRequired 0 and empty text, nothing is added.
     */
    protected void validateInput(int id, String pattern, ArrayList<Integer> errorList, int errorFormat, int errorRequired) {

        EditText editText = (EditText) findViewById(id);

        // If the id is not in this layout, the error is only logged and the field adds no error,
        // so validation passes for it.
        if (editText == null) {
            Log.e("ProSQL", "EditTableStructureActivity::validateInput() EditText not found");
        }
        else {
            String text = editText.getText().toString();

            if ((errorRequired > 0) && ((text == null) || (text.length() == 0))) {
                errorList.add(errorRequired);
            }

            if ((pattern != null) && (text != null) && (text.length() > 0)) {
                if (!text.matches(pattern)) {
                    errorList.add(errorFormat);
                }
            }
        }
    }

    /**
     * FormatErrorDialogFragment.FormatErrorDialogListener interface
     */

    @Override
    public void onClickAbort() {
        // Calls the parent's back handling directly, which skips this class's onBackPressed and
        // its save check. The activity therefore leaves without running mapFormData.
        super.onBackPressed();
    }

    @Override
    public void onClickOk() {

    }

    /**
     * Back only leaves when the form validates and has been mapped. Otherwise the error dialog
     * appears and the user stays on the form.
     */
    @Override
    public void onBackPressed() {
        if (actionSave()) {
            super.onBackPressed();
        }
    }
}
