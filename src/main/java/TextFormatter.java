import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text renderer: GameResources.wrapText fills its buffers, drawLines draws
 * the wrapped lines justified, with the markup ~b bold, ~u underline, ~c and
 * eight hex digits colour, ~d default style and ~l left aligned.
 */
public final class TextFormatter {
	static StringBuffer scratchBuffer = new StringBuffer();

	Vector pendingLines = new Vector();
	Vector lines = new Vector();
	Vector auxLines = new Vector();
	Vector lineExtras = new Vector();
	Vector lineMarks = new Vector();
	StringBuffer currentLine = new StringBuffer();
	StringBuffer spaceCounts = new StringBuffer();
	StringBuffer markupWidths = new StringBuffer();
	StringBuffer strippedText = new StringBuffer();
	boolean inlineImage;
	String lastFitLine = "";
	boolean renderActive;

	private static final Font font = Fonts.smallFont;

	private boolean bold;
	private boolean underline;
	private int color;

	/**
	 * Draws the lines from first that fit in height; the last two entries of
	 * lines are the space counts and markup widths and are not drawn.
	 */
	void drawLines(Vector lines, int first, int x, int y, int width, int height, Graphics g) {
		// The last two entries are the space counts and markup widths, so fewer than three entries
		// draws nothing.
		int lineCount = lines.size() - 2;
		if (lineCount <= 0) {
			return;
		}
		int[] spaces = parseCounts((String) lines.elementAt(lineCount), lineCount);
		int defaultColor = g.getColor();
		bold = false;
		underline = false;
		color = defaultColor;
		// Lines above first are only measured (g is null) so bold, underline and colour carry over
		// from lines scrolled away.
		for (int index = 0; index < first; index++) {
			drawLine(((String) lines.elementAt(index)).trim(), x, y, 0, 0, defaultColor, null);
		}
		// last is capped at the line count.
		int last = Math.min(lineCount, first + height / TextFont.lineHeight);
		for (int index = Math.max(first, 0); index < last; index++) {
			String line = ((String) lines.elementAt(index)).trim();
			int extra = 0;
			// Only lines with gaps and no ~l are justified. The measuring pass changes the style
			// state, so it is saved and put back.
			if (spaces[index] > 0 && line.indexOf("~l") == -1) {
				boolean lineBold = bold;
				boolean lineUnderline = underline;
				int lineColor = color;
				// extra is the room left before 10 pixels short of width.
				extra = width - 10 - drawLine(line, x, y, 0, 0, defaultColor, null);
				bold = lineBold;
				underline = lineUnderline;
				color = lineColor;
			}
			drawLine(line, x, y, extra, spaces[index], defaultColor, g);
			y += TextFont.lineHeight;
		}
		g.setFont(font);
		g.setColor(defaultColor);
	}

	/** Draws one line (or only measures it when g is null) and returns its width. */
	private int drawLine(String line, int x, int y, int extra, int gaps, int defaultColor, Graphics g) {
		int left = x;
		int gap = 0;
		StringBuffer word = new StringBuffer();
		// Running to length adds a closing space that flushes the last word but adds no gap.
		for (int i = 0; i <= line.length(); i++) {
			char ch = i < line.length() ? line.charAt(i) : ' ';
			// A ~ at the end of a line is drawn as text.
			boolean code = ch == '~' && i + 1 < line.length();
			if (ch != ' ' && !code) {
				word.append(ch);
				continue;
			}
			x += drawWord(word.toString(), x, y, g);
			word.setLength(0);
			if (code) {
				i = applyCode(line, i, defaultColor);
			} else if (i < line.length()) {
				// The cumulative rounding makes the shares add up to extra exactly: 10 over 3 gaps
				// gives 3, 3, 4.
				int share = gap < gaps ? extra * (gap + 1) / gaps - extra * gap / gaps : 0;
				x += drawWord(" ", x, y, g) + share;
				gap++;
			}
		}
		return x - left;
	}

	private int drawWord(String word, int x, int y, Graphics g) {
		int wordWidth = font.stringWidth(word);
		if (g != null && wordWidth > 0) {
			g.setFont(font);
			g.setColor(color);
			g.drawString(word, x, y, Graphics.TOP | Graphics.LEFT);
			if (bold) {
				// Bold is drawn twice, one pixel apart, so that it keeps the width wrapText measured.
				g.drawString(word, x + 1, y, Graphics.TOP | Graphics.LEFT);
			}
			if (underline) {
				g.drawLine(x, y + font.getBaselinePosition() + 1, x + wordWidth - 1, y + font.getBaselinePosition() + 1);
			}
		}
		return wordWidth;
	}

	/** Applies the markup code at line[i] and returns the index of its last character. */
	private int applyCode(String line, int i, int defaultColor) {
		switch (line.charAt(i + 1)) {
		case 'b':
			bold = !bold;
			break;
		case 'u':
			underline = !underline;
			break;
		case 'd':
			bold = false;
			underline = false;
			color = defaultColor;
			break;
		case 'c':
			// Eight hex digits can exceed an int, so Long is used and the top byte is dropped:
			// 00FF0000 gives 0xFF0000. Eight characters must follow ~c.
			color = (int) (Long.parseLong(line.substring(i + 2, i + 10), 16) & 0xFFFFFF);
			return i + 9;
		// Other codes, such as ~l, skip the tilde and the letter without drawing them.
		default:
			break;
		}
		return i + 1;
	}

	private static int[] parseCounts(String list, int count) {
		int[] values = new int[count];
		int index = 0;
		int start = 0;
		while (index < count && start < list.length()) {
			// The search starts past start so each piece holds its leading space; trim removes it
			// and empty pieces are skipped. Counts that are missing stay 0, so those lines are not
			// justified.
			int end = list.indexOf(' ', start + 1);
			if (end == -1) {
				end = list.length();
			}
			String value = list.substring(start, end).trim();
			if (value.length() > 0) {
				values[index++] = Integer.parseInt(value);
			}
			start = end;
		}
		return values;
	}
}
