/*
 * Sells ten helpers for one character, paying with Save.coins, and keeps every character's
 * holdings in static inventories. apply() turns those holdings into the Save flags a run reads.
 * saveAll() and loadAll() move all three characters' money and counts through one record of their
 * own store, in a fixed order. Keys flags drive selection and buying, and taps are converted into
 * the same flags.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The shop of one character: ten helpers bought with that character's coins. */
public final class ShopScreen implements Screen {
	private static final String STORE = "shop";
	private static final int ITEMS = 10;
	/** Items 0..2 are used up one a run, the others are kept. */
	private static final int USED_UP = 3;
	/**
	 * The item index also picks the SHOP_ text key, the art and the Save flag set in apply().
	 */
	private static final int[] PRICES = { 30, 40, 50, 150, 200, 250, 100, 100, 100, 100 };
	/** Art index in GameResources.shapeImages; below 15 the character is added. */
	private static final int[] ART = { 0, 9, 12, 3, 6, 17, 15, 16, 18, 19 };
	private static final int ROW = 24;

	/** One inventory a character. */
	static Inventory[] slots = { new Inventory(), new Inventory(), new Inventory() };

	private Canvas canvas;
	private int player;
	private int selected = 0;

	ShopScreen(Canvas canvas, int player) {
		this.canvas = canvas;
		this.player = player;
		GameResources.loadMenuImages();
	}

	/** How many of each item a character holds. */
	static final class Inventory {
		private int[] counts = new int[ITEMS];

		int count(int item) {
			return counts[item];
		}

		/** Uses one. */
		void mark(int item) {
			// Stops at zero, so marking an item that is not held changes nothing.
			if (counts[item] > 0) {
				counts[item]--;
			}
		}

		/** Drops the item. */
		void clear(int item) {
			counts[item] = 0;
		}

		/** Buys one with Save.coins; false when the money is short or a kept item is owned. */
		boolean buy(int item) {
			// Money is checked first. With 45 coins, item 1 costs 40, which leaves 5 and a count
			// of 1.
			if (Save.coins < PRICES[item] || item >= USED_UP && counts[item] > 0) {
				return false;
			}
			Save.coins -= PRICES[item];
			counts[item]++;
			return true;
		}
	}

	/** Sets the run's flags and money from the character's inventory. */
	static void apply(int player) {
		Inventory inventory = slots[player];
		Save.coins = GameState.playerMoney[player];
		// apply() only reads counts and uses nothing up; any helmet gives two hits.
		Save.level = inventory.count(0) > 0 ? 2 : 1;
		Save.lift = inventory.count(1) > 0;
		Save.headStart = inventory.count(2) > 0;
		Save.boosterOn = inventory.count(3) > 0;
		Save.ghostOn = inventory.count(4) > 0;
		Save.rescueBird = inventory.count(5) > 0;
		Save.snowOn = inventory.count(6) > 0;
		Save.tagEnabled = inventory.count(7) > 0;
		Save.antennaOn = inventory.count(8) > 0;
		Save.catsOn = inventory.count(9) > 0;
		// Derived from the two flags above, so it must follow any change to them.
		Save.rescueOn = Save.lift || Save.rescueBird;
	}

	/** Stores the chosen character's coins, then writes every character's money and items. */
	static void saveAll() {
		// Copies the run's money back first, so the record includes coins earned or spent since
		// apply().
		GameState.playerMoney[Main.selectedPlayer] = Save.coins;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Layout per character 0..2 is the money then ten counts, all ints, 132 bytes in
			// total. loadAll() must read them in the same order.
			for (int p = 0; p < slots.length; p++) {
				out.writeInt(GameState.playerMoney[p]);
				for (int item = 0; item < ITEMS; item++) {
					out.writeInt(slots[p].counts[item]);
				}
			}
			Scores.writeRecord(STORE, bytes.toByteArray());
		} catch (Exception e) {
			DebugLog.enter("! shop: " + e);
		}
	}

	/** Reads every character's money and items back. */
	static void loadAll() {
		try {
			DataInputStream in = Scores.readRecord(STORE);
			// With no record the arrays stay as they are, and a read that fails partway keeps the
			// values read so far.
			if (in != null) {
				for (int p = 0; p < slots.length; p++) {
					GameState.playerMoney[p] = in.readInt();
					for (int item = 0; item < ITEMS; item++) {
						slots[p].counts[item] = in.readInt();
					}
				}
			}
		} catch (Exception e) {
			DebugLog.enter("! shop: " + e);
		}
		// Runs even when nothing was read, so Save.coins matches the stored money of the chosen
		// character.
		Save.coins = GameState.playerMoney[Main.selectedPlayer];
	}

	private static int rowTop(int item) {
		int half = Display.height >> 1;
		// Five rows sit above the middle and five below, with a gap between. On a 320-pixel
		// screen, item 0 starts at 26, item 4 at 122 and item 5 at 172.
		return item < 5 ? half - 14 - (5 - item) * ROW : half + 12 + (item - 5) * ROW;
	}

	public void update(long frameMs) {
		canvas.repaint();
	}

	public void handleInput() {
		if ((Keys.upPressed || Keys.upHeld) && --selected < 0) {
			selected = ITEMS - 1;
		}
		if ((Keys.downPressed || Keys.downHeld) && ++selected >= ITEMS) {
			selected = 0;
		}
		if (Keys.pressedA || Keys.okPressed) {
			if (slots[player].buy(selected)) {
				saveAll();
			}
		}
		if (Keys.pressedB) {
			// Builds a fresh main menu and also keeps it as Navigator.menu.
			Navigator.current = Navigator.menu = new MenuScreen(canvas, 0);
		}
	}

	public void onHide() {
	}

	public void render(Graphics g) {
		GameResources.drawOverlay(g);
		g.setFont(Fonts.smallFont);
		// Locks are judged against the stored money, which saveAll() refreshes after each
		// purchase.
		int money = GameState.playerMoney[Main.selectedPlayer];
		for (int item = 0; item < ITEMS; item++) {
			int y = rowTop(item);
			g.setClip(0, 0, Display.width, Display.height);
			if (item == selected) {
				g.setColor(4210752);
				g.fillRect(4, y, Display.width - 8, ROW);
			}
			g.drawImage(GameResources.shapeImages[ART[item] < 15 ? ART[item] + player : ART[item]], 8, y, 0);
			g.setColor(item == selected ? 16776960 : 16777215);
			g.drawString(App.texts.getText("SHOP_" + item), 38, y + 4, 0);
			String price = String.valueOf(PRICES[item]);
			g.drawString(price, Display.width - 30 - Fonts.smallFont.stringWidth(price), y + 4, 0);
			int count = slots[player].count(item);
			// An owned kept item shows a check and an owned consumable shows its count. Anything
			// else that costs more than the money shows a lock.
			if (count > 0 && item >= USED_UP) {
				g.drawImage(GameResources.checkImage, Display.width - 24, y + 4, 0);
			} else if (count > 0) {
				g.drawString("x" + count, Display.width - 24, y + 4, 0);
			} else if (PRICES[item] > money) {
				g.drawImage(GameResources.lockImage, Display.width - 24, y + 4, 0);
			}
		}
		GameResources.drawMoneyHud(g);
		g.setClip(0, 0, Display.width, Display.height);
		Image ok = GameResources.hudIcon12Image;
		g.drawImage(ok, 5, Display.height - 5 - ok.getHeight(), 0);
		g.drawImage(GameResources.hudIcon11Image, Display.width - 5 - GameResources.hudIcon11Image.getWidth(), Display.height - 5 - GameResources.hudIcon11Image.getHeight(), 0);
	}

	public void onIdle(int msLeft) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
		if (GameResources.isInBottomLeftCorner(x, y)) {
			Keys.okPressed = true;
		} else if (GameResources.isInBottomRightCorner(x, y)) {
			Keys.pressedB = true;
		} else {
			for (int item = 0; item < ITEMS; item++) {
				// A tap only selects a row; buying still needs confirm.
				if (y >= rowTop(item) && y < rowTop(item) + ROW) {
					selected = item;
				}
			}
		}
		Navigator.dispatch();
	}
}
