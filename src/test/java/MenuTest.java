import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The menus and the help page's text renderer. */
public class MenuTest extends Phone {

	/** Records the words drawn and the colours set. */
	static final class Recorder extends Graphics {
		Vector words = new Vector();
		Vector xs = new Vector();
		Vector colors = new Vector();
		int color;

		public void setColor(int rgb) {
			color = rgb;
			colors.addElement(new Integer(rgb));
		}

		public int getColor() {
			return color;
		}

		public void drawString(String text, int x, int y, int anchor) {
			words.addElement(text);
			xs.addElement(new Integer(x));
		}

		int lines;

		public void drawLine(int x1, int y1, int x2, int y2) {
			lines++;
		}

		public void drawImage(Image image, int x, int y, int anchor) {
		}

		public void drawRegion(Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void setClip(int x, int y, int width, int height) {
		}

		public void setFont(Font font) {
		}

		int x(int index) {
			return ((Integer) xs.elementAt(index)).intValue();
		}

		/**
		 * This assumes TextFont measures like the font the renderer uses.
		 */
		int right(int index) {
			return x(index) + TextFont.stringWidth((String) words.elementAt(index));
		}
	}

	static MenuScreen menu(int page) {
		MenuScreen menu = new MenuScreen(canvas, page);
		Navigator.current = menu;
		return menu;
	}

	static int selected(MenuScreen menu) throws Exception {
		return ((Integer) field(menu, "selected")).intValue();
	}

	static int page(MenuScreen menu) throws Exception {
		return ((Integer) field(menu, "page")).intValue();
	}

	@Test
	public void theMainMenuMovesWithKeysAndChoosesByTap() throws Exception {
		MenuScreen menu = menu(0);
		key(UP);
		// UP from item 0 wraps to Exit; two DOWNs then go through 0 to 1.
		assertEquals(4, selected(menu));
		key(DOWN);
		key(DOWN);
		assertEquals(1, selected(menu));
		key(FIRE);
		assertEquals(2, page(menu));
		key(SOFT_RIGHT);
		assertEquals(0, page(menu));
		// y 115 maps to item 2, Help, which is page 3.
		tap(120, 30 + 20 + 2 * 30 + 5);
		assertEquals(3, page(menu));
	}

	@Test
	public void theCharacterChoiceStartsARunWithThatCharacter() throws Exception {
		Main.selectedPlayer = 0;
		MenuScreen menu = menu(0);
		key(FIRE);
		assertEquals(1, page(menu));
		key(LEFT);
		// LEFT from 0 wraps to 2, RIGHT goes back to 0, and the tap in the right third steps to 1.
		assertEquals(2, selected(menu));
		key(RIGHT);
		tap(Display.width - 5, 120);
		assertEquals(1, selected(menu));
		key(SOFT_RIGHT);
		assertEquals(0, page(menu));
		// The choice reopens on Main.selectedPlayer, 0, so RIGHT picks 1.
		key(FIRE);
		key(RIGHT);
		key(FIRE);
		assertEquals(1, Main.selectedPlayer);
		assertTrue(Navigator.current instanceof GameScreen);
		assertEquals(1, ((Integer) field(GameScreen.class, "saveSlot")).intValue());
	}

	@Test
	public void soundFlipsAndExitSaves() throws Exception {
		MenuScreen menu = menu(0);
		Config.musicOn = true;
		// y 145 maps to item 3, the sound toggle, which the tap also confirms.
		tap(120, 30 + 20 + 3 * 30 + 5);
		assertFalse(Config.musicOn);
		Recorder g = new Recorder();
		menu.render(g);
		assertTrue(g.words.contains(App.texts.getText("MENU_SOUND_OFF")));
		key(FIRE);
		assertTrue(Config.musicOn);
		Main.selectedPlayer = 2;
		Save.coins = 42;
		// DOWN from the sound item reaches Exit. The test expects exit to write the chosen
		// character's coins to the shop record.
		key(DOWN);
		key(FIRE);
		GameState.playerMoney[2] = 0;
		ShopScreen.loadAll();
		assertEquals(42, GameState.playerMoney[2]);
	}

	@Test
	public void theTopScoresPageListsTheTable() throws Exception {
		MenuScreen.topNames[0] = "ANNA";
		MenuScreen.topScores[0] = 321;
		MenuScreen menu = menu(2);
		Recorder g = new Recorder();
		menu.render(g);
		assertTrue(g.words.contains("1. ANNA"));
		assertTrue(g.words.contains("321m"));
		key(SOFT_RIGHT);
		assertEquals(0, page(menu));
	}

	@Test
	public void theHelpPageScrollsOneLineAtATimeBetweenItsEnds() throws Exception {
		menu(3);
		int lines = GameResources.textLines.size() - 2;
		assertTrue(lines > GameResources.visibleRowCount);
		// Scrolling clamps at 0 on top and at lines - visibleRowCount at the bottom.
		key(UP);
		assertEquals(0, GameResources.scrollIndex);
		key(DOWN);
		assertEquals(1, GameResources.scrollIndex);
		for (int i = 0; i < lines; i++) {
			key(DOWN);
		}
		assertEquals(lines - GameResources.visibleRowCount, GameResources.scrollIndex);
		((Navigator) canvas).pointerPressed(100, 100);
		((Navigator) canvas).pointerReleased(100, 100 + TextFont.lineHeight);
		assertEquals(lines - GameResources.visibleRowCount - 1, GameResources.scrollIndex);
	}

	@Test
	public void drawLinesJustifiesFullLinesAndLeavesParagraphEndsAlone() {
		GameResources.wrapText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen\n~lend of it", Display.width, 200);
		Vector lines = GameResources.textLines;
		Recorder g = new Recorder();
		Main.textRenderer.drawLines(lines, 0, 2, 0, Display.width, 200, g);
		String first = lines.elementAt(0).toString().trim();
		// The last word of a justified line ends at x + width - 10.
		assertEquals(2 + Display.width - 10, g.right(g.words.indexOf(first.substring(first.lastIndexOf(' ') + 1))));
		int space = TextFont.stringWidth(" ");
		int fifteen = g.words.indexOf("fifteen");
		// Index - 2 is the word before, because the space between is drawn too; a paragraph's last
		// line and a ~l line keep a plain space.
		assertEquals(g.right(fifteen - 2) + space, g.x(fifteen));
		int of = g.words.indexOf("of");
		assertEquals(g.right(of - 2) + space, g.x(of));
		g = new Recorder();
		Main.textRenderer.drawLines(lines, 1, 2, 0, Display.width, TextFont.lineHeight, g);
		assertEquals(lines.elementAt(1).toString().trim().split(" ").length * 2 - 1, g.words.size());
		assertFalse(g.words.contains("one"));
	}

	@Test
	public void drawLinesAppliesMarkupWithoutDrawingIt() {
		GameResources.wrapText("~bbold~b ~c00FF0000red~d plain ~uunder~u", Display.width, 200);
		Recorder g = new Recorder();
		g.color = 16776960;
		Main.textRenderer.drawLines(GameResources.textLines, 0, 2, 0, Display.width, 200, g);
		for (int i = 0; i < g.words.size(); i++) {
			assertEquals(-1, g.words.elementAt(i).toString().indexOf('~'));
		}
		// Bold draws each word twice in a row.
		assertEquals("drawn twice for bold", g.words.indexOf("bold") + 1, g.words.lastIndexOf("bold"));
		assertEquals(g.words.indexOf("red"), g.words.lastIndexOf("red"));
		assertTrue(g.colors.contains(new Integer(0xFF0000)));
		// Only the one underlined word draws a line.
		assertEquals(1, g.lines);
		// The caller's colour is set back at the end.
		assertEquals(16776960, g.getColor());
		GameResources.wrapText("~bone two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen~b after", Display.width, 200);
		g = new Recorder();
		Main.textRenderer.drawLines(GameResources.textLines, 1, 2, 0, Display.width, 200, g);
		assertEquals("bold carried from a line scrolled away", g.words.indexOf("fifteen") + 1, g.words.lastIndexOf("fifteen"));
		assertEquals(g.words.indexOf("after"), g.words.lastIndexOf("after"));
	}
}
