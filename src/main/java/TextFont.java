/** Metrics of the text renderer's font. */
public final class TextFont {
	static final int lineHeight = Fonts.smallFont.getHeight();

	static int stringWidth(String text) {
		return Fonts.smallFont.stringWidth(text);
	}
}
