import javax.microedition.lcdui.Graphics;

/** One screen of the game: the frame loop and the canvas events go to the current one. */
public interface Screen {
	void update(long frameMs);

	void handleInput();

	void onHide();

	void render(Graphics g);

	void onIdle(int msLeft);

	void pointerPressed(int x, int y);

	void pointerReleased(int x, int y);
}
