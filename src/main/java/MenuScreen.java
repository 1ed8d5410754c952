/*
 * Runs the four menu pages on one canvas: the main list, the character picker that starts a
 * GameScreen, the top-five table and a scrolling help text. The frame loop only asks for repaints,
 * and handleInput() reads the Keys flags set for the frame. Pointer taps are turned into those
 * same flags and then passed to Navigator.dispatch(). The page and highlight belong to each
 * instance, while the top-five arrays are static and are also read and written by Scores.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The menus: main menu, character choice, top scores and help. */
public final class MenuScreen implements Screen {
	/**
	 * Page numbers also pick the title in render(): the picker uses ITEMS[0], and the scores and
	 * help pages use ITEMS[page - 1].
	 */
	private static final int PAGE_MAIN = 0;
	private static final int PAGE_CHOOSE = 1;
	private static final int PAGE_SCORES = 2;
	private static final int PAGE_HELP = 3;
	/**
	 * choose() and render() depend on this order: index 3 is the sound toggle and the last entry
	 * exits.
	 */
	private static final String[] ITEMS = { "MENU_PLAY", "MENU_SCORES", "MENU_HELP", "MENU_SOUND_ON", "MENU_EXIT" };
	/**
	 * Row spacing used both for drawing and for tap hit-testing, which keeps the two aligned.
	 */
	private static final int ITEM_HEIGHT = 30;
	private static final int WINDOW_TOP = 30;

	/** The top-five table, best first. */
	static String[] topNames = { "", "", "", "", "" };
	static int[] topScores = new int[5];

	private Canvas canvas;
	private int page;
	private int selected = 0;
	/** A tap is a press and a release on this screen: a paused run quits to the menu on a press. */
	private boolean touched;

	MenuScreen(Canvas canvas, int page) {
		this.canvas = canvas;
		GameResources.loadMenuImages();
		open(page);
	}

	private void open(int newPage) {
		page = newPage;
		// The picker opens on the last chosen character, and every other page opens on the first
		// row.
		selected = page == PAGE_CHOOSE ? Main.selectedPlayer : 0;
		if (page == PAGE_HELP) {
			// Wraps to the window height less 10, which is the height render() clips the help text
			// to.
			GameResources.wrapText(App.texts.getText("HELP"), Display.width, windowHeight() - 10);
		}
	}

	/** True when the score enters the top-five table. */
	static boolean qualifies(int score) {
		// The score must be strictly greater, so a tie with fifth place does not enter, and
		// neither does 0 when the table is all zeros.
		return score > topScores[topScores.length - 1];
	}

	/** Inserts the score below the ones at least as good. */
	static void saveName(int score, String name) {
		// Walks up from the last place and shifts lower scores down, overwriting the old last
		// entry. For 500,300,200,100,50 plus 250, it moves 100 and 200 down, stops at 300 and
		// gives 500,300,250,200,100.
		int place = topScores.length - 1;
		while (place > 0 && topScores[place - 1] < score) {
			topScores[place] = topScores[place - 1];
			topNames[place] = topNames[place - 1];
			place--;
		}
		topScores[place] = score;
		topNames[place] = name;
	}

	private static int windowHeight() {
		// On a 320-pixel screen this is 250.
		return Display.height - WINDOW_TOP - 40;
	}

	public void update(long frameMs) {
		canvas.repaint();
	}

	public void handleInput() {
		boolean confirm = Keys.pressedA || Keys.okPressed;
		switch (page) {
		case PAGE_MAIN:
			// Both directions wrap around, so pressing up on row 0 selects row 4. If up and down
			// arrive in the same frame, they cancel out.
			if ((Keys.upPressed || Keys.upHeld) && --selected < 0) {
				selected = ITEMS.length - 1;
			}
			if ((Keys.downPressed || Keys.downHeld) && ++selected >= ITEMS.length) {
				selected = 0;
			}
			if (confirm) {
				choose();
			}
			return;

		case PAGE_CHOOSE:
			if (Keys.leftPressed) {
				// Adding 2 modulo 3 steps back one with wrap, so 0 goes to 2.
				selected = (selected + 2) % 3;
			}
			if (Keys.rightPressed) {
				selected = (selected + 1) % 3;
			}
			if (confirm) {
				// Stores the choice, loads that character's items into Save, frees the menu art
				// and starts the run. The return skips the back-key check below.
				Main.selectedPlayer = selected;
				ShopScreen.apply(selected);
				GameResources.releaseMenuImages();
				Navigator.current = new GameScreen(canvas, selected);
				return;
			}
			break;

		case PAGE_HELP:
			if (Keys.upPressed || Keys.upHeld) {
				GameResources.scrollTextUp();
			}
			if (Keys.downPressed || Keys.downHeld) {
				GameResources.scrollTextDown();
			}
			break;

		default:
			break;
		}
		// Back returns to the main page from any page, and on the main page it resets the
		// highlight to the first row.
		if (Keys.pressedB) {
			open(PAGE_MAIN);
		}
	}

	private void choose() {
		switch (selected) {
		case 0:
			open(PAGE_CHOOSE);
			break;
		case 1:
			open(PAGE_SCORES);
			break;
		case 2:
			open(PAGE_HELP);
			break;
		case 3:
			Config.musicOn = !Config.musicOn;
			break;
		default:
			// Exiting saves through destroyApp(true) before the MIDlet ends.
			Main.instance.destroyApp(true);
			Main.instance.notifyDestroyed();
			break;
		}
	}

	public void onHide() {
	}

	public void render(Graphics g) {
		GameResources.drawOverlay(g);
		GameResources.drawHeaderBar(GameResources.windowWidth, g);
		GameResources.drawWindow(WINDOW_TOP, GameResources.windowWidth, windowHeight(), g);
		g.setClip(0, 0, Display.width, Display.height);
		g.setFont(Fonts.font);
		g.setColor(16776960);
		String title = App.texts.getText(page == PAGE_MAIN ? "TITLE" : ITEMS[page == PAGE_CHOOSE ? 0 : page - 1]);
		// Subtraction binds tighter than the shift, so this centres the text: on a 240-pixel
		// screen, a 100-pixel title starts at 70.
		g.drawString(title, Display.width - Fonts.font.stringWidth(title) >> 1, 2, 0);
		int left = Display.width - GameResources.windowWidth >> 1;
		switch (page) {
		case PAGE_MAIN:
			for (int item = 0; item < ITEMS.length; item++) {
				String text = App.texts.getText(item == 3 && !Config.musicOn ? "MENU_SOUND_OFF" : ITEMS[item]);
				int y = WINDOW_TOP + 20 + item * ITEM_HEIGHT;
				g.setColor(item == selected ? 16776960 : 16777215);
				g.drawString(text, Display.width - Fonts.font.stringWidth(text) >> 1, y, 0);
				if (item == selected) {
					g.drawImage(GameResources.handImage, left + 15, y, 0);
				}
			}
			break;

		case PAGE_CHOOSE: {
			Image[] images = { GameResources.p1Image, GameResources.p2Image, GameResources.p3Image };
			int top = WINDOW_TOP + 20;
			g.drawImage(images[selected], Display.width >> 1, top, Graphics.TOP | Graphics.HCENTER);
			// Every character's name and arrows are placed using the second portrait's height.
			int nameTop = top + GameResources.p2Height + 10;
			g.drawImage(GameResources.nameImages[selected], Display.width >> 1, nameTop, Graphics.TOP | Graphics.HCENTER);
			String name = App.texts.getText("PLAYER_" + selected);
			g.setColor(16777215);
			g.drawString(name, Display.width - Fonts.font.stringWidth(name) >> 1, nameTop, 0);
			Sprite arrow = GameResources.arrowLeftSprite;
			int arrowTop = top + (GameResources.p2Height - GameResources.arrowLeftHeight >> 1);
			// One sprite draws both arrows, unmirrored on the left and mirrored on the right.
			arrow.setFrame(0);
			arrow.setTransform(Sprite.TRANS_NONE);
			arrow.setPosition(left + 10, arrowTop);
			arrow.paint(g);
			arrow.setTransform(Sprite.TRANS_MIRROR);
			arrow.setPosition(left + GameResources.windowWidth - 10 - GameResources.arrowLeftWidth, arrowTop);
			arrow.paint(g);
			break;
		}

		case PAGE_SCORES:
			for (int place = 0; place < topScores.length; place++) {
				int y = WINDOW_TOP + 20 + place * ITEM_HEIGHT;
				String score = topScores[place] + "m";
				g.setColor(16777215);
				g.drawString((place + 1) + ". " + topNames[place], left + 15, y, 0);
				g.drawString(score, left + GameResources.windowWidth - 15 - Fonts.font.stringWidth(score), y, 0);
			}
			break;

		default:
			g.setClip(0, WINDOW_TOP + 5, Display.width, windowHeight() - 10);
			GameResources.drawTextBlock(WINDOW_TOP + 3, g);
			break;
		}
		g.setClip(0, 0, Display.width, Display.height);
		if (page == PAGE_MAIN || page == PAGE_CHOOSE) {
			// The confirm icon appears only on the pages where confirming does something.
			g.drawImage(GameResources.hudIcon12Image, 5, Display.height - 5 - GameResources.hudIcon12Image.getHeight(), 0);
		}
		if (page != PAGE_MAIN) {
			Image back = GameResources.hudIcon11Image;
			g.drawImage(back, Display.width - 5 - back.getWidth(), Display.height - 5 - back.getHeight(), 0);
		}
	}

	public void onIdle(int msLeft) {
	}

	public void pointerPressed(int x, int y) {
		touched = true;
		GameResources.setTouchY(y);
	}

	public void pointerReleased(int x, int y) {
		// A release without a press on this screen is ignored, so the press that quit a paused run
		// selects nothing here.
		if (!touched) {
			return;
		}
		touched = false;
		if (GameResources.isInBottomLeftCorner(x, y)) {
			Keys.okPressed = true;
		} else if (GameResources.isInBottomRightCorner(x, y)) {
			Keys.pressedB = true;
		} else if (page == PAGE_HELP) {
			GameResources.dragScroll(y);
		} else if (page == PAGE_MAIN) {
			// The y check is needed because integer division truncates toward zero: a tap at y 40
			// gives (40 - 50) / 30 = 0.
			int item = (y - WINDOW_TOP - 20) / ITEM_HEIGHT;
			if (y >= WINDOW_TOP + 20 && item < ITEMS.length) {
				selected = item;
				Keys.pressedA = true;
			}
		} else if (page == PAGE_CHOOSE) {
			// On a 240-pixel screen, taps left of 80 step left, taps right of 160 step right, and
			// taps between them confirm.
			Keys.leftPressed = x < Display.width / 3;
			Keys.rightPressed = x > Display.width * 2 / 3;
			Keys.pressedA = !Keys.leftPressed && !Keys.rightPressed;
		}
		Navigator.dispatch();
	}
}
