/*
 * Navigator is the game's full-screen canvas and the thread that drives it. run() waits for the
 * canvas to appear, then records the screen size, builds the shared services and loads saved data,
 * drawing a splash meanwhile. It then repeatedly updates and repaints whichever Screen is in
 * current, starting with the menu. Key events set the Keys flags, and dispatch() passes them to
 * that screen once before clearing them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The game's full-screen canvas and frame loop: events and frames go to the current screen. */
public final class Navigator extends Canvas implements Runnable {
	private static final int FRAME_MS = 50;

	static Screen current;
	static Screen menu;
	private static Navigator canvas;
	private boolean shown;

	Navigator() {
		setFullScreenMode(true);
		canvas = this;
	}

	/** Repaints the current screen at once. */
	static void advance() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public void run() {
		// This polls every 20 ms until showNotify() sets shown, so getWidth() and getHeight() are
		// read only once the canvas is on screen.
		while (!shown) {
			pause(20);
		}
		int w = getWidth();
		int h = getHeight();
		Display.width = w;
		Display.height = h;
		GameResources.setScreenMetrics(w, h);
		GameScreen.applyScreenSize(w, h);
		App.texts = new Texts();
		App.music = new Music();
		Main.textRenderer = new TextFormatter();
		Scores.load();
		ShopScreen.loadAll();
		GameResources.loadCoreImages();
		// current is still null here, so this paint draws the splash over black while the HUD
		// images load.
		advance();
		GameResources.loadHudImages();
		current = menu = new MenuScreen(this, 0);
		while (true) {
			long start = System.currentTimeMillis();
			current.update(FRAME_MS);
			repaint();
			// For example, an update that takes 30 ms leaves 20 for onIdle() and the sleep. One
			// that takes 60 ms gives -10, which onIdle() receives as is, while the thread still
			// sleeps 5 ms.
			int left = FRAME_MS - (int) (System.currentTimeMillis() - start);
			current.onIdle(left);
			pause(Math.max(left, 5));
		}
	}

	private static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ignored) {
		}
	}

	protected void showNotify() {
		shown = true;
	}

	protected void paint(Graphics g) {
		if (current == null) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			GameResources.drawSplash(g);
		} else {
			current.render(g);
		}
	}

	protected void keyPressed(int keyCode) {
		setKeys(keyCode, true);
		dispatch();
	}

	protected void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		Keys.upHeld = action == UP || keyCode == KEY_NUM2;
		Keys.downHeld = action == DOWN || keyCode == KEY_NUM8;
		dispatch();
	}

	protected void keyReleased(int keyCode) {
		if (current != null) {
			current.onHide();
		}
	}

	protected void pointerPressed(int x, int y) {
		if (current != null) {
			current.pointerPressed(x, y);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (current != null) {
			current.pointerReleased(x, y);
		}
	}

	private void setKeys(int keyCode, boolean on) {
		// The soft keys -6 and -7 get action 0, so they never count as FIRE or a direction.
		int action = keyCode == -6 || keyCode == -7 ? 0 : getGameAction(keyCode);
		Keys.pressedA = on && (action == FIRE || keyCode == KEY_NUM5);
		Keys.pressedB = on && keyCode == -7;
		Keys.okPressed = on && keyCode == -6;
		Keys.upPressed = on && (action == UP || keyCode == KEY_NUM2);
		Keys.downPressed = on && (action == DOWN || keyCode == KEY_NUM8);
		Keys.leftPressed = on && (action == LEFT || keyCode == KEY_NUM4);
		Keys.rightPressed = on && (action == RIGHT || keyCode == KEY_NUM6);
	}

	/** Calls the current screen's handleInput(), then clears the one-shot flags. */
	static void dispatch() {
		if (current != null) {
			current.handleInput();
		}
		// Every flag is ANDed with on, so this clears all seven. Each press therefore reaches
		// handleInput() exactly once.
		canvas.setKeys(0, false);
		Keys.upHeld = false;
		Keys.downHeld = false;
	}
}
