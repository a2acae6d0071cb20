/*
 * Reads the app's settings from the default SharedPreferences under the PREF_ key constants, with
 * a fallback for each. The public getters choose a key and a default and pass them to getBoolean,
 * getInteger or getString. Those helpers return the default when the context is null or the stored
 * value has another type. Numeric settings are stored as strings and parsed. The class also writes
 * a comment header for generated SQL.
 */
package es.renvara.android.amysql;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import es.renvara.android.amysql.activity.BaseActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Defines all preferences and simplifies access
 */
public final class AppConfig {

    public static final String PREF_PAGE_SIZE = "pref_show_lines";

    public static final String PREF_THEME = "pref_theme";

    public static final String PREF_SYNTAX_HIGHLIGHT = "pref_syntax_highlight";

    public static final String PREF_SHOW_COMMENTS = "pref_show_comments";

    public static final String PREF_PRETTY_OUTPUT = "pref_pretty_output";

    public static final String PREF_COMMENT_SQL = "pref_comment_sql";

    public static final String PREF_SQL_FONT_SIZE = "pref_sql_font_size";

    public static final String PREF_EXPORT_DIR = "pref_path_export";

    /**
     * Shared formatter for the SQL header timestamp, in the default locale's default date-time
     * style.
     */
    private static DateFormat DEFAULT_DATE_FORMAT = SimpleDateFormat.getDateTimeInstance();

    private AppConfig() {

    }

    /**
     * Falls back to 50 when nothing is stored or the stored text is not a number; see getInteger.
     */
    public static int getPageSize(Context context) {
        return getInteger(context, PREF_PAGE_SIZE, 50);
    }

    /**
     * Return enabled format or not in generated SQL
     *
     * @param context
     * @return
     */
    public static boolean getPrettyPrint(Context context) {
        return getBoolean(context, PREF_PRETTY_OUTPUT, true);
    }

    /**
     * Return enabled show comments in generated SQL
     *
     * @param context
     * @return
     */
    public static boolean getShowComments(Context context) {
        return getBoolean(context, PREF_SHOW_COMMENTS, true);
    }

    /**
     * Theme type.
     *
     * @param context
     * @return 0 - light, 1 - dark
     */
    public static int getTheme(Context context) {
        // The value is stored as a string and parsed here, so nothing stored gives "0", the light
        // theme. ProSqlApp.setupThemeColors treats 0 as light and any other number as dark.
        return Integer.parseInt(getString(context, PREF_THEME, "0"));
    }

    /**
     * Return if the syntax highlighter is enabled
     *
     * @param context
     * @return
     */
    public static boolean getSyntaxHighlight(Context context) {
        return getBoolean(context, PREF_SYNTAX_HIGHLIGHT, true);
    }

    /**
     * Returns the user-chosen export directory, or the public Downloads directory when no path has
     * been stored. Here the directory is neither created nor checked for existence.
     */
    public static File getSqlFileDirectory(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String path = prefs.getString(PREF_EXPORT_DIR, null);
        File result = null;
        if (path == null) {
            result = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            // use the user selected file filepath
            result = new File(path);
        }
        return result;
    }

    /**
     * Returns the SQL font-size in points
     *
     * @param context
     * @return
     */
    public static int getSqlFontSize(final Context context, Activity activity) {
        // The result is 12 when either argument is null. Otherwise the default depends on the
        // screen: a diagonal of at least 6 inches gives 12 and a smaller one gives 10. A stored
        // value overrides either default.
        int fontSize = 12;
        if ((context != null) && (activity != null)) {
            try {
                boolean isLarger = BaseActivity.checkScreenSize(activity, 6.0);
                int defaultValue = isLarger ? 12 : 10;
                fontSize = getInteger(context, PREF_SQL_FONT_SIZE, defaultValue);
            } catch (ClassCastException e) {
                Log.e(ProSqlApp.TAG, "AppConfig::getSqlFontSize()", e);
            }
        }
        return fontSize;
    }

    public static boolean isCommentSQL(final Context context) {
        return getBoolean(context, PREF_COMMENT_SQL, true);
    }

    // ////////////////////////////////////////////////////////
    // Helper methods

    protected static boolean getBoolean(final Context pContext, final String pKey, final boolean pDefault) {
        // Starting from the default means a null context, or a value stored under another type
        // (ClassCastException), yields pDefault.
        boolean result = pDefault;
        try {
            if (pContext != null) {
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(pContext);
                result = settings.getBoolean(pKey, pDefault);
            }
        } catch (ClassCastException e) {
            Log.e(ProSqlApp.TAG, "AppConfig::getBoolean()", e);
        }
        return result;
    }

    protected static int getInteger(final Context pContext, final String pKey, final int pDefault) {
        int result = pDefault;
        if (pContext != null) {
            try {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
                // Integers are kept as strings, so the default is turned into text and parsed
                // back: default 50 with nothing stored gives "50" and then 50. Non-numeric text,
                // or a value stored as another type, throws an exception that is logged and leaves
                // the default in place.
                final String value = sharedPreferences.getString(pKey, "" + pDefault);
                result = Integer.parseInt(value);
            } catch (Exception e) {
                Log.e(ProSqlApp.TAG, "AppConfig::getInteger()", e);
            }
        }
        return result;
    }

    /**
     * Uses the same fallback as getBoolean, for a null context or a wrong stored type, but for
     * string values.
     */
    protected static String getString(final Context pContext, final String pKey, final String pDefault) {
        String result = pDefault;
        try {
            if (pContext != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
                result = prefs.getString(pKey, pDefault);
            }
        } catch (ClassCastException e) {
            Log.e(ProSqlApp.TAG, "AppConfig::getString()", e);
        }
        return result;
    }

    /**
     * Appends three SQL comment lines that each start with "--". The middle line holds the current
     * date and time from DEFAULT_DATE_FORMAT. The lines go onto the caller's buffer at its current
     * end, so call this before appending statements if the header should come first.
     */
    public static void addDefaultSqlHeader(final Context pContext, final StringBuffer sql) {
        sql.append("--\n");
        sql.append("-- SQL created by ProSQL on (");
        sql.append(DEFAULT_DATE_FORMAT.format(new Date()));
        sql.append(")\n");
        sql.append("--\n");
    }
}
