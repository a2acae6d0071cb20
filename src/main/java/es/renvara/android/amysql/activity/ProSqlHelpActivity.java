/*
 * Help page screen that applies the user's light or dark theme before handing setup to the shared
 * help page activity; setTheme must run before super.onCreate for the layout to use it.
 */
package es.renvara.android.amysql.activity;

import android.os.Bundle;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.tilib.help.HelpPageActivity;

public class ProSqlHelpActivity extends HelpPageActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set theme depending on user preferences
        int theme = AppConfig.getTheme(this);
        if (theme==0) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate(savedInstanceState);
    }
}
