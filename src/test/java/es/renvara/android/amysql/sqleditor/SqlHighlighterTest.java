/*
 * Checks SqlHighlighter against one SQL text that holds every kind of marker. marks() turns each
 * marker into its type and the text it covers, so a single string comparison checks the kind, the
 * offsets and the order of every marker at once.
 */
package es.renvara.android.amysql.sqleditor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The markers SqlHighlighter finds: words of each kind by their offsets, comments and strings to their end. */
public class SqlHighlighterTest {

    private static List<String> marks(String text) {
        SqlHighlighter.initInstance();
        List<String> found = new ArrayList<>();
        for (SqlHighlighter.Marker m : new SqlHighlighter().parse(text)) {
            // The marker's text is cut from its start for its length; md5 starts at offset 7 with
            // length 3, so it becomes "FUNCTION md5".
            found.add(m.getMarkerType() + " " + text.substring(m.getStart(), m.getStart() + m.getLength()));
        }
        return found;
    }

    @Test
    public void marksWordsByKindAndCommentsAndStringsToTheirEnd() {
        // The expected order groups words first, then comments, then strings, each in text order.
        // The "end" inside the comment "-- end" also yields a CONTROL word, the table name t gets
        // no marker, and the unclosed 'open runs to the end of the text.
        assertEquals("[KEYWORD SELECT, FUNCTION md5, KEYWORD from, KEYWORD where, CONTROL end, COMMENT -- all, COMMENT -- end,"
                        + " STRING 'a b', STRING \"a;b\", STRING 'open]",
                marks("SELECT md5('a b') from t -- all\nwhere \"a;b\";-- end\n'open").toString());
    }
}
