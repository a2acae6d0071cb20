/*
 * Callback for a keyword the user picks in the SQL input helper.
 */
package es.renvara.android.amysql.sqleditor;

public interface OnKeywordClickedListener {

    /**
     * Keyword clicked by user
     * @param keyword keyword selected
     */
    void onKeywordClicked(String keyword);
}
