/*
 * Application subclass that does process-wide setup in onCreate. It attaches a logging handler,
 * starts several singletons and the help table of contents, loads the MySQL and PostgreSQL JDBC
 * driver classes, applies the theme colours and builds the date formatters. UI and syntax colours
 * are kept in static fields that setupThemeColors overwrites from the theme preference. The static
 * getters and getColorForMarker read those fields, so they reflect the most recent call. The class
 * also formats dates and converts dp to pixels.
 */
package es.renvara.android.amysql;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;

import es.renvara.android.amysql.connection.ConfigurationManager;
import es.renvara.android.amysql.history.SqlHistoryLogger;
import es.renvara.android.amysql.sqleditor.SqlHighlighter;
import es.renvara.android.amysql.util.InAppHandler;
import es.renvara.android.tilib.help.HelpManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Needed for Application Context configuration...
 */

public class ProSqlApp extends Application {

    public static final boolean DEVELOPER_MODE = false;

    public static final String TAG = "ProSQL";

    // ///////////////////////////////////////////////////////////
    // COLOR DEFINITIONS

    private static int bgColorNormal = 0xff000000;

    /**
     * These colour fields hold only initial values; setupThemeColors replaces every one of them
     * during onCreate.
     */
    private static int bgColorAlternate = 0xff05013B;

    private static int textColorNormal = 0xffeeeeee;

    private static int textColorAlternate = 0xffffffff;

    private static int separatorColor = 0xff303030;

    private static int selectedColor = 0xff0A84AD;

    /**
     * Six colours per theme, indexed by getColorForMarker: 0 keyword, 1 control, 2 function, 3
     * comment, 4 type, 5 string. In both themes, control and function share one colour.
     */
    private static int[] SYNTAX_LIGHT = new int[] { 0xff0000AF, 0xff156E28, 0xff156E28, 0xff878086, 0xffC2892F,
            0xff49106E };

    private static int[] SYNTAX_DARK = new int[] { 0xff3995FF, 0xff24BF45, 0xff24BF45, 0xffA69FA5, 0xffE1A036,
            0xff9D21EC };

    /**
     * Points at one of the two palettes; it starts as light and setupThemeColors swaps it.
     */
    private static int syntaxColors[] = SYNTAX_LIGHT;

    @Override
    public void onCreate() {
        // Sends messages logged to the global java.util.logging logger through InAppHandler as
        // well.
        Logger globalLogger = Logger.getLogger("global");
        globalLogger.addHandler(new InAppHandler());

        // Each singleton receives the application context, which lasts as long as the process
        // rather than a single activity.
        ConfigurationManager.initInstance(getApplicationContext());
        SqlHistoryLogger.initInstance(getApplicationContext());
        SqlHighlighter.initInstance();
        HelpManager.initInstance(getApplicationContext());
        HelpManager.getInstance().registerToc("help/toc.txt", "en");

        // ////////////////////////////////////////////////////////////////////
        // DATABASE INITIALIZATION
        // ////////////////////////////////////////////////////////////////////

        try {
            // Loading a driver class registers it with DriverManager. Both loads share one try, so
            // if the first class is missing the second is not loaded either.
            Class.forName("com.mysql.jdbc.Driver");
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            Log.e(ProSqlApp.TAG, "Exception", e);
        }

        // Colours are set here from the saved theme, so the getters return themed values from the
        // first screen onward.
        setupThemeColors(this);

        // dateFormatDate follows the device's date-format setting; dateFormatDateTime formats only
        // the time, in the default locale.
        dateFormatDate = android.text.format.DateFormat.getDateFormat(this);
        dateFormatDateTime = SimpleDateFormat.getTimeInstance();

        super.onCreate();
    }

    /**
     * Sets the UI and syntax colors according to the theme preference.
     *
     * @param context
     */
    public static void setupThemeColors(Context context) {
        // Theme 0 selects the light palette, and any other value, 1 included, selects dark.
        // selectedColor is the same in both.
        int type = AppConfig.getTheme(context);
        if (type == 0) {
            // bright
            bgColorNormal = 0xffeeeeee;
            bgColorAlternate = 0xffDDDDDD;
            textColorNormal = 0xFF000000;
            textColorAlternate = 0xFF33B5E5;
            separatorColor = 0xffCECECE;
            selectedColor = 0xff0A84AD;
            syntaxColors = SYNTAX_LIGHT;
        } else {
            // dark
            bgColorNormal = 0xff222222;
            bgColorAlternate = 0xff333333;
            textColorNormal = 0xffeeeeee;
            textColorAlternate = 0xffeeeeee;
            separatorColor = 0xff303030;
            selectedColor = 0xff0A84AD;
            syntaxColors = SYNTAX_DARK;
        }
    }

    /**
     * Turns on StrictMode. From API 9 a thread policy detects all violations, and from API 11 a VM
     * policy detects leaked SQLite and closeable objects. Violations are only logged.
     */
    protected void setupDeveloperOptions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setupDeveloperOptions_v9();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setupDeveloperOptions_v11();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setupDeveloperOptions_v11() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().build());
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void setupDeveloperOptions_v9() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    }

    public static int getBgColorNormal() {
        return bgColorNormal;
    }

    public static int getBgColorAlternate() {
        return bgColorAlternate;
    }

    public static int getTextColorNormal() {
        return textColorNormal;
    }

    public static int getTextColorAlternate() {
        return textColorAlternate;
    }

    public static int getSeparatorColor() {
        return separatorColor;
    }

    public static int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Maps a highlighter marker type to its slot in the active palette; a type with no slot gets
     * opaque white.
     */
    public static int getColorForMarker(final SqlHighlighter.MarkerType pType) {
        int result;
        switch (pType) {
            case KEYWORD:
                result = syntaxColors[0];
                break;
            case CONTROL:
                result = syntaxColors[1];
                break;
            case FUNCTION:
                result = syntaxColors[2];
                break;
            case COMMENT:
                result = syntaxColors[3];
                break;
            case TYPE:
                result = syntaxColors[4];
                break;
            case STRING:
                result = syntaxColors[5];
                break;
            default:
                result = 0xffffffff;
                break;
        }
        return result;
    }

    /**
     * Both formatters are assigned in onCreate and stay null until it runs, so the format methods
     * need the application to be created first.
     */
    private static DateFormat dateFormatDate;

    private static DateFormat dateFormatDateTime;

    /**
     * The result is the date, then a space, then the time.
     */
    public static String formatDateTime(final Date date) {
        return dateFormatDate.format(date) + " " + dateFormatDateTime.format(date);
    }

    public static String formatDate(final Date date) {
        return dateFormatDate.format(date);
    }

    public static String formatTime(final Date date) {
        return dateFormatDateTime.format(date);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density,
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int dpToPixel(final Context context, final int dp) {
        // Get the screen's density scale
        final Resources r = context.getResources();
        // Convert the dps to pixels, based on density scale
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

}
