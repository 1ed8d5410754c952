/*
 * Popups holds up to three flying coins in parallel arrays indexed by slot. spawn() fills a free
 * slot, and each draw() call both moves and paints every active coin. A coin frees its slot once
 * it leaves the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The coins knocked out by a hazard: they fly off and fall under gravity. */
public final class Popups {
	private static final int COUNT = 3;
	private static final int GRAVITY = 2;
	private static int[] x = new int[COUNT];
	private static int[] y = new int[COUNT];
	private static int[] speedX = new int[COUNT];
	private static int[] speedY = new int[COUNT];
	private static int[] type = new int[COUNT];
	private static boolean[] active = new boolean[COUNT];

	static void reset() {
		for (int i = 0; i < COUNT; i++) {
			active[i] = false;
		}
	}

	/** direction -1 flies left; type 0 is a single coin. */
	static void spawn(int startX, int startY, int startSpeedX, int startSpeedY, int direction, int coinType) {
		// The first inactive slot is used; if all three are active, the spawn is dropped.
		for (int i = 0; i < COUNT; i++) {
			if (!active[i]) {
				x[i] = startX;
				y[i] = startY;
				speedX[i] = startSpeedX * direction;
				speedY[i] = startSpeedY;
				type[i] = coinType;
				active[i] = true;
				return;
			}
		}
	}

	static void draw(Graphics g) {
		for (int i = 0; i < COUNT; i++) {
			if (!active[i]) {
				continue;
			}
			// Position moves before gravity applies, so a starting speedY of -6 gives steps of -6,
			// -4, -2, 0, 2 and so on.
			x[i] += speedX[i];
			y[i] += speedY[i];
			speedY[i] += GRAVITY;
			Image image = type[i] == 0 ? GameResources.money1Image : GameResources.money2Image;
			// A coin is freed once it falls below the bottom, is fully off the left edge, or
			// passes the right edge.
			if (y[i] > Display.height || x[i] < -image.getWidth() || x[i] > Display.width) {
				active[i] = false;
			} else {
				g.drawImage(image, x[i], y[i], 0);
			}
		}
	}
}
