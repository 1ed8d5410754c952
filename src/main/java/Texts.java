/*
 * Texts reads the whole resource into a buffer, then splits it at each newline into KEY=value
 * pairs held in a table. getText() looks a key up and falls back to the key itself.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/** The game's texts, KEY=value lines of /texts.txt (UTF-8, \n for a new line). */
public final class Texts {
	private final Hashtable table = new Hashtable();

	Texts() {
		StringBuffer all = new StringBuffer();
		try {
			InputStream in = getClass().getResourceAsStream("/texts.txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int ch;
			while ((ch = reader.read()) != -1) {
				all.append((char) ch);
			}
			reader.close();
		} catch (IOException e) {
			DebugLog.enter("! /texts.txt: " + e.getMessage());
		}
		String text = all.toString();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			// trim() also strips a trailing \r, so CRLF files parse the same. Lines without '=',
			// or starting with it, are skipped, and a repeated key keeps its last value.
			String line = text.substring(start, end).trim();
			int eq = line.indexOf('=');
			if (eq > 0) {
				table.put(line.substring(0, eq), unescape(line.substring(eq + 1)));
			}
			start = end + 1;
		}
	}

	private static String unescape(String value) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Only a backslash followed by n becomes a newline; any other backslash, including a
			// trailing one, is kept as written.
			if (ch == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
				out.append('\n');
				i++;
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}

	String getText(String key) {
		String value = (String) table.get(key);
		// A missing key yields the key string itself, so an absent text shows its key instead of
		// null.
		return value == null ? key : value;
	}
}
