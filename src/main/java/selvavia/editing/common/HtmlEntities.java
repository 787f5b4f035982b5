package selvavia.editing.common;

import org.jsoup.parser.Parser;

/**
 * encode escapes &amp; &lt; &gt; and the double quote; the single quote is left to the caller.
 */
public class HtmlEntities {

	public static String encode(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String decode(String s) {
		return Parser.unescapeEntities(s, false);
	}
}
