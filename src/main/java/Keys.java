/** Key flags set by the canvas before it calls the current screen's handleInput(). */
public final class Keys {
	/** FIRE / 5. */
	static boolean pressedA;
	/** Right soft key: pause, back, done. */
	static boolean pressedB;
	/** Left soft key: menu/quit, confirm. */
	static boolean okPressed;
	static boolean upPressed;
	static boolean downPressed;
	static boolean leftPressed;
	static boolean rightPressed;
	/** Key repeat of UP / DOWN. */
	static boolean upHeld;
	static boolean downHeld;
}
