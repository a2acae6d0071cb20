/*
 * Finds SQL keywords, control words, functions, types and '--' comments in a text and returns them
 * as markers holding a start offset, a length and a type. The word arrays fill a static lookup map
 * in initInstance, which must have run before parseWord or parse, since both read that map. parse
 * first walks the text with a tokenizer for words and then scans it separately for comments, so
 * words inside a comment can also carry word markers.
 */
package es.renvara.android.amysql.sqleditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class to manage SQL keywords and match them on the editor
 */
public class SqlHighlighter {

    /**
     * KEYWORDS also seeds the word list that SQLEditorView builds.
     */
    public static final String[] KEYWORDS = new String[] {"select", "insert", "update", "from",
            "join", "into", "order", "by", "on", "in", "use", "limit", "where", "group",
            "create", "procedure", "declare", "alter", "table", "change", "modify"};

    public static final String[] CONTROL = new String[] {"if", "then", "else", "begin", "end"};

    public static final String[] FUNCTIONS = new String[] {
         "concat", "md5"
    };

    public static final String[] TYPES = new String[] {
         "integer", "int", "smallint", "tinyint", "mediumint", "bigint",
         "decimal", "numeric", "float", "double", "bit", "date",
         "datetime", "timestamp", "time", "year",
         "char", "varchar", "binary", "varbinary", "blob", "text", "enum", "set"
    };

    /** Singleton */
    private static HashMap<String, MarkerType> keyWords;

    /**
     * The TYPES of markers supported
     */
    public enum MarkerType {

        /** keyword */
        KEYWORD,
        /** sql comment */
        COMMENT,
        /** sql function */
        FUNCTION,
        /** a sql datatype */
        TYPE,
        /** a string literal */
        STRING,
        /** a control word */
        CONTROL
    }

    /**
     * Singleton Constructor. Creates the instance
     */
    public static synchronized void initInstance() {

        // Each call builds a fresh map with every word stored in lower case; a word present in
        // several arrays keeps the type of the array put last.
        SqlHighlighter.keyWords = new HashMap<String, MarkerType>();
        for (String s : KEYWORDS) {
            keyWords.put(s.toLowerCase(), MarkerType.KEYWORD);
        }
        for (String s : CONTROL) {
            keyWords.put(s.toLowerCase(), MarkerType.CONTROL);
        }
        for (String s : FUNCTIONS) {
            keyWords.put(s.toLowerCase(), MarkerType.FUNCTION);
        }
        for (String s : TYPES) {
            keyWords.put(s.toLowerCase(), MarkerType.TYPE);
        }
    }

    /**
     * Finds a MarkerType representing the specific word somehow
     * @param s word
     * @return MarkerType or null if none found
     */
    public static MarkerType parseWord(String s) {
        // The lookup ignores case because both the stored words and the token are lower-cased; for
        // example, "SELECT" maps to KEYWORD and "*" to null.
        return s == null ? null : keyWords.get(s.toLowerCase());
    }

	/**
	 * Class representing a keyword in the sql code
	 */
	public static class Marker {
		/** start position */
		private int start;
		/** length */
		private int length;
		/** marker type */
		private MarkerType markerType;

		/**
		 * Constructor
		 * @param markerType marker type
		 */
		public Marker(MarkerType markerType) {
			this.markerType = markerType;
        }

		/**
		 * The length of the marker
		 * @return length previously set
		 */
		final public int getLength() {
			return length;
        }

		/**
		 * The marker type 
		 * @return the type
		 */
		public MarkerType getMarkerType() {
            return markerType;
        }

		/**
		 * Start position of the marker 
		 * @return start previously set
		 */
		final public int getStart() {
			return start;
        }

		/**
		 * Set length
		 * @param length the value to set
		 */
		final public void setLength(int length) {
			this.length = length;
        }

		/**
		 * Set the marker type
		 * @param markerType the value to set
		 */
		public void setMarkerType(MarkerType markerType) {
			this.markerType = markerType;
        }

		/**
		 * Set the start position
		 * @param start the value to set
		 */
		final public void setStart(int start) {
			this.start = start;
        }
    }

    /**
	 * Parse the sql text and return a list of markers
	 * @param text the sql to parse
	 * @return a list with items found. Never null.
	 */
	final public List<Marker> parse(String text) {

		// The tokenizer also returns the delimiters as tokens, so adding every token's length
		// keeps pos equal to its offset; for example, "select(a)" gives select at 0, "(" at 6, a
		// at 7 and ")" at 8. Words joined by any other character, such as a comma, form one token
		// and are not matched.
		StringTokenizer tk = new StringTokenizer(text, " \n\t;\r()", true);
		List<Marker> list = new ArrayList<Marker>();
		int pos = 0;
		while (tk.hasMoreTokens())  {
			String t = tk.nextToken();
			MarkerType mt = parseWord(t);
			if (mt != null) {
                Marker m = new Marker(mt);
                m.setStart(pos);
                m.setLength(t.length());
                list.add(m);
            }
			// pos advances for matched and unmatched tokens alike, so later offsets stay exact.
			pos += t.length();
        }

		// mark comments using a simple mechanism by looking for '--'
		pos = 0;
        // The loop ends when indexOf finds no further "--" and returns -1.
        while (pos >= 0 && pos <= text.length()) {
            // search for the beginning of the comment
            pos = text.indexOf("--", pos);
            if (pos >= 0) {
                // search for the end of line, else the comment runs to the end of the text
                int endline = text.indexOf("\n", pos + 2);
                if (endline == -1) {
                    endline = text.length();
                }

                // add this comment line to the list to show
                final Marker m = new Marker(MarkerType.COMMENT);
                m.setStart(pos);
                m.setLength(endline - pos);
                list.add(m);

                // continue
                pos += 1; // just to move to the next position of the string so we dont have infinite loop
            }
        }

        // mark strings from a quote to the same quote, else to the end of the text
        for (pos = 0; pos < text.length(); pos++) {
            final char quote = text.charAt(pos);
            if (quote == '\'' || quote == '"') {
                int end = text.indexOf(quote, pos + 1);
                end = (end == -1) ? text.length() : end + 1;
                final Marker m = new Marker(MarkerType.STRING);
                m.setStart(pos);
                m.setLength(end - pos);
                list.add(m);
                pos = end - 1;
            }
        }
		return list;
	}
}
