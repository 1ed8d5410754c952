import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** The letter picker under the name prompt: a letter between a left and a right arrow. */
public final class NameEntry {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static Sprite arrowSprite;
	private static int letter = 0;
	private static int left;
	private static int right;
	private static int top;
	private static boolean armed;
	/** -1 left arrow pressed, 1 right arrow pressed. */
	private static int pressedArrow;

	/** Places the strip, width wide, in the middle of the screen. */
	static void layout(int width) {
		arrowSprite = ImageLoader.load("/imgLRarrow.png", 2, 1);
		left = Display.width - width >> 1;
		right = left + width - arrowSprite.getWidth();
		letter = 0;
	}

	static void setTop(int y) {
		top = y;
	}

	static void draw(Graphics g) {
		int arrowHeight = arrowSprite.getHeight();
		arrowSprite.setTransform(Sprite.TRANS_NONE);
		arrowSprite.setFrame(pressedArrow == -1 ? 1 : 0);
		arrowSprite.setPosition(left, top);
		arrowSprite.paint(g);
		arrowSprite.setTransform(Sprite.TRANS_MIRROR);
		arrowSprite.setFrame(pressedArrow == 1 ? 1 : 0);
		arrowSprite.setPosition(right, top);
		arrowSprite.paint(g);
		g.setClip(0, 0, Display.width, Display.height);
		g.setFont(Fonts.font);
		g.setColor(16776960);
		String text = String.valueOf(currentLetter());
		g.drawString(text, Display.width - Fonts.font.stringWidth(text) >> 1, top + (arrowHeight - Fonts.font.getHeight() >> 1), 0);
	}

	/** Moves one letter for the press that apply() armed. */
	static void update(boolean toLeft, boolean toRight) {
		if (!armed) {
			return;
		}
		if (toLeft) {
			letter = (letter + LETTERS.length() - 1) % LETTERS.length();
			pressedArrow = -1;
		}
		if (toRight) {
			letter = (letter + 1) % LETTERS.length();
			pressedArrow = 1;
		}
		armed = false;
	}

	static void apply() {
		armed = true;
	}

	/** Releases the pressed arrow. */
	static void reset() {
		pressedArrow = 0;
	}

	static char currentLetter() {
		return LETTERS.charAt(letter);
	}

	static boolean hitsLeft(int x, int y) {
		return y >= top && y < top + arrowSprite.getHeight() && x >= left && x < left + arrowSprite.getWidth();
	}

	static boolean hitsRight(int x, int y) {
		return y >= top && y < top + arrowSprite.getHeight() && x >= right && x < right + arrowSprite.getWidth();
	}

	static boolean hitsLetter(int x, int y) {
		return y >= top && y < top + arrowSprite.getHeight() && x >= left + arrowSprite.getWidth() && x < right;
	}
}
