/*
 * A row of tappable SQL keyword chips for the SQL editor. The constructor builds one TextView per
 * entry in SQLHELP and sets the spacing. A tap passes the chip's text to the registered
 * OnKeywordClickedListener. Each chip is tagged with its own text, so setShowTableEntry can later
 * find the "<TABLE>" chip by tag and show or hide it.
 */
package es.renvara.android.amysql.sqleditor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.renvara.android.amysql.AppConfig;
import es.renvara.android.amysql.R;
import es.renvara.android.tilib.util.FlowLayout;

public class SqlInputHelper extends FlowLayout implements View.OnClickListener {

    /**
     * Order here is the display order of the chips. Each string is also the chip's view tag, so
     * setShowTableEntry depends on the exact text "<TABLE>" staying in this list.
     */
    static final String[] SQLHELP = { "SELECT", "SELECT *", "WHERE", "FROM", "INSERT", "INSERT INTO", "UPDATE", "ORDER BY", "GROUP BY", "LIMIT", "LIMIT 10", "LIMIT 100", "now()", "<TABLE>" };

    private OnKeywordClickedListener onKeywordClickedListener;

    public SqlInputHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // populate the flow layout
        createChildren();
        // set view attributes
        setVerticalSpacing(5);
        setHorizontalSpacing(5);
    }

    // creates a clickable keyword entry in the flow layout
    protected void createChild(String text) {
        TextView tv = new TextView(getContext());
        tv.setPadding(5, 5, 5, 5);
        tv.setText(text);
        // The tag equals the text so findViewWithTag(text) can find this chip later.
        tv.setTag(text);

        addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // In the layout editor preview the theme lookup and click wiring are skipped, so chips
        // show without a background.
        if (!isInEditMode()) {
            // background depends on the configured theme
            int theme = AppConfig.getTheme(getContext());

            // A theme value of 0 selects element_sql_help, and any other value selects the dark
            // variant.
            if (theme == 0) {

                tv.setBackgroundResource(R.drawable.element_sql_help);
            }
            else {
                tv.setBackgroundResource(R.drawable.element_sql_help_dark);
            }
            tv.setOnClickListener(this);
        }
    }

    // populates the flow layout
    protected void createChildren() {
        // instantiate each child view
        for (String text : SQLHELP) {
            createChild(text);
        }
    }

    /*
     * PUBLIC GETTERS AND SETTERS
     */

    public OnKeywordClickedListener getOnKeywordClickedListener() {
        return onKeywordClickedListener;
    }

    /*
     * UI EVENT HANDLERS
     */

    @Override
    public void onClick(View v) {
        if (onKeywordClickedListener != null) {
            // Reads the clicked chip's displayed text, so the listener receives the keyword
            // exactly as listed in SQLHELP. Clicks are dropped while no listener is set.
            onKeywordClickedListener.onKeywordClicked(((TextView) v).getText().toString());
        }
    }

    public void setOnKeywordClickedListener(OnKeywordClickedListener onKeywordClickedListener) {
        this.onKeywordClickedListener = onKeywordClickedListener;
    }

    public void setShowTableEntry(boolean showTableEntry) {
        Log.d("ProSQL", "SqlInputHelper::setShowTableEntry() " + showTableEntry);
        View v = findViewWithTag("<TABLE>");

        // If the "<TABLE>" chip is missing, the call does nothing. GONE also frees its space in
        // the flow layout.
        if (v != null) {
            v.setVisibility(showTableEntry ? View.VISIBLE : View.GONE);
        }
    }

}
