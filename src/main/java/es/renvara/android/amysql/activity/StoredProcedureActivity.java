/*
 * Hosts a FragmentStoredProcedureSql in the single-fragment layout. The fragment shows the CREATE
 * text of the connection manager's entity (a procedure, a function or a view), or a template when
 * there is none, and hands the edited text to ConfirmSqlActivity; when that has run it
 * (RESULT_OK), the procedure is saved and the activity closes. The options menu adds "new
 * procedure" and "new function": each clears the entity and puts a new fragment in place, set to
 * the matching template.
 */
package es.renvara.android.amysql.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.fragment.FragmentStoredProcedureSql;

public class StoredProcedureActivity extends ProSqlActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        // The fragment keeps no state of the entity it shows, so a new one replaces any restored one.
        showFragment(false);

        setNavigationDrawer();
    }

    protected void showFragment(boolean isFunction) {
        FragmentStoredProcedureSql fragment = new FragmentStoredProcedureSql();

        fragment.setFunction(isFunction);
        // Tells the fragment what it edits: the name it shows and what its apply drops first.
        fragment.onEntityChanged(getConnectionManager().getEntity());

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment, fragment);
        trans.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, R.id.item_create_procedure, Menu.NONE, R.string.create_sp);
        menu.add(Menu.NONE, R.id.item_create_function, Menu.NONE, R.string.create_sf);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.item_create_procedure) {
            getConnectionManager().setEntity(null);
            showFragment(false);
        }
        else if (item.getItemId() == R.id.item_create_function) {
            getConnectionManager().setEntity(null);
            showFragment(true);
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment starts ConfirmSqlActivity with request code 1.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            getConnectionManager().getActiveCache().clear();
            Toast.makeText(this, R.string.procedure_saved, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public DrawerListAdapter.NavigationItem getNavigationSection() {
        return DrawerListAdapter.NavigationItem.ENTITIES;
    }
}
