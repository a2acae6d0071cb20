/*
 * Shared base for the app's screens: it applies the light or dark theme before any view is built,
 * keeps one static ConnectionManager that every subclass instance reads, and routes options-menu
 * and drawer picks to other screens. onCreate picks the theme. onStart sends the user to the
 * connection list when no manager is set, except on the list, edit and log screens. onResume
 * recreates the screen if the theme preference changed and sets the title from the active schema.
 * setNavigationDrawer looks up drawer views, so it works only after the content view is set; the
 * toggle it builds is then synced in onPostCreate and given config and menu events, and error
 * reports are turned into readable text by the active database when one exists.
 */
package es.renvara.android.amysql.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.ProSqlApp;
import es.renvara.android.amysql.R;
import es.renvara.android.amysql.adapter.DrawerListAdapter;
import es.renvara.android.amysql.connection.ConnectionListActivity;
import es.renvara.android.amysql.connection.EditConnectionActivity;
import es.renvara.android.amysql.db.ConnectionManager;
import es.renvara.android.amysql.db.DatabaseConfig;
import es.renvara.android.amysql.entitylist.EntityListActivity;
import es.renvara.android.amysql.export.ExportActivity;
import es.renvara.android.amysql.sqleditor.SqlEditorActivity;
import es.renvara.android.amysql.tableview.TableViewActions;
import es.renvara.android.amysql.users.UserListActivity;
import es.renvara.android.amysql.util.LogViewActivity;

import java.util.logging.Logger;

/**
 * Base class for the application's activities.
 * Extend this class if you want the standard options menu
 */
public abstract class ProSqlActivity extends BaseActivity implements TableViewActions
{
	private DrawerLayout drawerLayout;
	/**
	 * Non-null only after setNavigationDrawer found both drawer views; every use below checks for
	 * null first.
	 */
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private DrawerListAdapter drawerListAdapter;
	/**
	 * Static, so one connection is shared by all activity instances in the process; null means no
	 * connection is open, which onStart, onResume and the drawer setup test.
	 */
	private static ConnectionManager connectionManager;
    /**
     * Created in onCreate on the main thread, so posts through it run on that thread; it is null
     * before onCreate.
     */
    private Handler mHandler;
	/**
	 * Theme index read in onCreate; onResume compares it with the current preference to detect a
	 * change.
	 */
	private int themeIndex;

	public static ConnectionManager getConnectionManager()
	{
		return connectionManager;
	}

    /**
     * Only drops the shared reference; nothing is called on the manager itself.
     */
    protected static void closeConnection()
    {
        connectionManager = null;
    }

    private void displayResult(final String result)
    {
        // Posting through mHandler shows the toast on the main thread whatever thread calls this
        // method.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(ProSqlActivity.this, result, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Empty defaults for the TableViewActions callbacks; a subclass overrides only the ones it
     * needs.
     */
    @Override
    public void onEditSql(String sql)
    {

    }

    @Override
    public void onConfirmSql(String sql)
    {

    }

    @Override
    public void onActionEditRow(int row)
    {

    }

    @Override
    public void onActionEditDone()
    {

    }

    @Override
    public void onShowResultSet()
    {

    }

    @Override
    public void onShowResultList()
    {

    }

    @Override
    public void onActionFullscreen()
    {

    }

    @Override
    public void onActionShowExport()
    {

    }

    @Override
    public void onActionShowExportPage2()
    {

    }

    /**
     * Defaults to the runtime class's simple name, so each subclass gets its own page name unless
     * it overrides this; e.g. a SqlEditorActivity instance yields "SqlEditorActivity".
     */
    protected String getHelpPageFilename()
    {
        return getClass().getSimpleName();
    }

    public void onActionHelp()
    {
        // start help activity
        Intent intent = new Intent(this, ProSqlHelpActivity.class);
        // The page name travels under the "helppage" extra key.
        intent.putExtra("helppage", getHelpPageFilename());
        startActivity(intent);
    }

    protected void onActionClose()
    {
        Intent intent = new Intent(this, ConnectionListActivity.class);
        // CLEAR_TOP makes an existing connection list in the task come forward with the activities
        // above it closed, instead of stacking a new one; the shared manager is left as it is.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void onActionSettings()
    {
        Log.d("ProSQL", "ProSqlActivity::onActionSettings()");
        // Below Honeycomb (API 11) the older settings screen is started, otherwise the HC variant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            startActivity(new Intent(this, ActivitySettings.class));
        } else {
            startActivity(new Intent(this, ActivitySettingsHC.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set theme depending on user preferences
        themeIndex = AppConfig.getTheme(this);
        // 0 selects the light theme and any other value dark; setTheme has to precede
        // super.onCreate so the views are inflated with it.
        if (themeIndex==0) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate(savedInstanceState);

        // init main thread handler
        mHandler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_base, menu);

        // The close item is made visible whenever the inflated menu contains it; findItem returns
        // null otherwise.
        MenuItem mi = menu.findItem(R.id.item_close);
        if (mi!=null) {
            mi.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        // Get item selected
        int id = item.getItemId();

        // The drawer toggle is asked first so the home button opens and closes the drawer; when it
        // consumes the item nothing else runs and handled stays true.
        if (actionBarDrawerToggle != null && actionBarDrawerToggle.onOptionsItemSelected(item)) {
            // no additional processing needed
        }
        // settings
        else if(id == R.id.item_settings) {
            onActionSettings();
        }

        // help
        else if(id == R.id.item_help) {
            onActionHelp();
        }

        // close connection
        else if(id == R.id.item_close) {
            onActionClose();
        }

        else {
            // Ids not handled here go to the superclass, whose result is returned.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // If the theme preference changed while this screen was in the background, colors are
        // refreshed and the activity recreated so onCreate applies the new theme.
        if (themeIndex != AppConfig.getTheme(this)) {
            ProSqlApp.setupThemeColors(this);
            recreate();
        }

        // Without a connection the title is the app name; with one, the schema name is used only
        // when a schema is active, otherwise the title is left unchanged.
        if (connectionManager==null) {
            onTitleChanged("ProSQL", 0);
        } else {
            if (connectionManager.getActiveSchemaName()!=null) {
                onTitleChanged(connectionManager.getActiveSchemaName(), 0);
            }
        }
    }

    /**
     * Swaps in a new manager for conf and returns the previous one, possibly null, to the caller;
     * the old manager is not touched here.
     */
    protected ConnectionManager openConnection(DatabaseConfig conf)
    {
        ConnectionManager oldConnectionManager = connectionManager;
        closeConnection();
        connectionManager = new ConnectionManager(conf, this);
        return oldConnectionManager;
    }

    public static void setMenuItemTextColor(Menu menu, int groupID, int menuColor) {
        MenuItem item = menu.findItem(groupID);
        // groupID must exist in menu, since findItem returns null for a missing id and getTitle
        // would then throw.
        String menuTitle = item.getTitle().toString();

        // Text value and color for the item
        SpannableString s = new SpannableString(menuTitle);
        // The color span covers the whole title, from 0 to its length, with no span flags.
        s.setSpan(new ForegroundColorSpan(menuColor), 0, s.length(), 0);

        // Set the  menu items text color
        item.setTitle(s);
    }

    protected void setNavigationDrawer()
    {
        // Does nothing without an open connection, and builds no drawer or toggle when the layout
        // lacks drawer_layout or left_drawer.
        if (getConnectionManager()!=null) {
            // Without an active schema the adapter leaves out the schema-bound entries, entities
            // and export.
            boolean gotSchema = getConnectionManager().getActiveSchemaName() != null;

            drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            ListView drawerList = (ListView)findViewById(R.id.left_drawer);

            if ((drawerLayout!=null) && (drawerList!=null))
            {
                // set up the drawer's list view with items and click listener
                drawerListAdapter = new DrawerListAdapter(this, getLayoutInflater(), gotSchema);

                drawerList.setAdapter(drawerListAdapter);
                drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Positions map through the adapter, whose list depends on gotSchema, so a
                        // position does not always mean the same item.
                        DrawerListAdapter.NavigationItem item = (DrawerListAdapter.NavigationItem)drawerListAdapter.getItem(position);
                        Intent intent = null;
                        switch(item)
                        {
                            case ENTITIES:
                                intent = new Intent(ProSqlActivity.this, EntityListActivity.class);
                                break;

                            case USERS:
                                intent = new Intent(ProSqlActivity.this, UserListActivity.class);
                                break;

                            case SQL_EDITOR:
                                intent = new Intent(ProSqlActivity.this, SqlEditorActivity.class);
                                break;

                            case EXPORT:
                                intent = new Intent(ProSqlActivity.this, ExportActivity.class);
                                break;
                            default:
                                break;
                        }

                        // The intent stays null only for a value with no case above, and then the
                        // drawer stays open and nothing starts.
                        if (intent!=null) {
                            drawerLayout.closeDrawers();

                            // Make sure we open a new activity
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // open new activity
                            startActivity(intent);
                        }
                    }
                });

                // Links the action bar home button to the drawer, drawing ic_drawer and using
                // app_name as both the open and close descriptions.
                actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
                    /** Called when a drawer has settled in a completely closed state. */
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);
                    }

                    /** Called when a drawer has settled in a completely open state. */
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                    }

                };
                // Registers the toggle so it follows the drawer's slide, open and close events.
                drawerLayout.setDrawerListener(actionBarDrawerToggle);

                // Shows the home affordance on which the toggle draws its drawer indicator.
                getActionBar().setDisplayHomeAsUpEnabled(true);

                TextView textViewConnection = (TextView)findViewById(R.id.textViewConnection);
                // Shows the active connection's name in the drawer; the layout must contain
                // textViewConnection.
                textViewConnection.setText(getConnectionManager().getActiveConfig().getConnectionName());

                // enable activities to navigate up to parents
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // setHomeButtonEnabled is called only from Ice Cream Sandwich (API 14) on.
                    getActionBar().setHomeButtonEnabled(true);
                }

                Button buttonDisconnect = (Button)findViewById(R.id.buttonDisconnect);
                if (buttonDisconnect!=null) {
                    // With no active config the disconnect button is hidden; otherwise it leads to
                    // the connection list just like the close menu item.
                    if ((getConnectionManager().getActiveConfig() == null)) {
                        buttonDisconnect.setVisibility(View.GONE);
                    } else {
                        buttonDisconnect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onActionClose();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // syncState aligns the drawer indicator with the drawer's open or closed state; it runs
        // only if setNavigationDrawer already built a toggle before this callback.
        if(actionBarDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (actionBarDrawerToggle!=null) {
            // Forwarded so the toggle can refresh its indicator after a configuration change.
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onStart()
    {
        // After super.onStart, a screen other than the connection list, the connection editor and
        // the log view is redirected and then finished when no connection is open.
        super.onStart();

        // Check if connection manager exists
        if ((connectionManager==null) && !(this instanceof ConnectionListActivity) &&
                !(this instanceof EditConnectionActivity) && !(this instanceof LogViewActivity)) {
            // Start connection list activity
            Intent intent = new Intent(this, ConnectionListActivity.class);
            // NEW_TASK with CLEAR_TASK starts the connection list in a fresh task and clears the
            // back stack, so Back cannot return to a screen that needs a connection.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Close this activity
            finish();
        }
    }

    @Override
    public void onTaskThrowError(int taskId, int taskParam, Exception e)
    {
        Log.d("ProSQL", "ProSqlActivity::onTaskThrowError()");
        // Any task error goes to the error dialog; taskId and taskParam are not used.
        openErrorDialog(e);
    }

    public void openErrorDialog(Exception e)
    {
        // The raw toString is logged first, then replaced by the active database's humanized text
        // when both a manager and a database exist; otherwise the raw text is shown.
        String text = e.toString();
        Logger.getLogger("global").warning(text);

        if ((getConnectionManager()!=null) &&
            (getConnectionManager().getActiveDatabase()!=null)) {
            text = getConnectionManager().getActiveDatabase().humanizeException(this, e);
        }
        super.openErrorDialog(text);
    }

    public void openErrorDialog(Exception e, boolean withHelp)
    {
        // Same text handling as openErrorDialog(Exception), with withHelp passed on to the base
        // dialog.
        String text = e.toString();
        Logger.getLogger("global").warning(text);

        if ((getConnectionManager()!=null) &&
                (getConnectionManager().getActiveDatabase()!=null)) {
            text = getConnectionManager().getActiveDatabase().humanizeException(this, e);
        }
        super.openErrorDialog(text, withHelp);
    }

    // Tells the sub classes that they have to let us know the currently selected
    // menu item
    abstract public DrawerListAdapter.NavigationItem getNavigationSection();
}
