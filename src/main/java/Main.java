import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game's canvas and starts its frame loop. */
public final class Main extends MIDlet {
	static TextFormatter textRenderer;
	/** The chosen character, 0..2. */
	static int selectedPlayer = 0;
	static Main instance;

	private Navigator canvas;

	protected void startApp() {
		if (canvas != null) {
			return;
		}
		instance = this;
		canvas = new Navigator();
		javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		ShopScreen.saveAll();
		if (App.music != null) {
			App.music.prepare(false);
		}
	}
}
