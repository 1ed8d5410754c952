/** Saved state shared by the screens. */
public final class GameState {
	/** Colour of the ground half, sampled from back.png. */
	static int backgroundColor;
	/** Each character's saved coins. */
	static int[] playerMoney = new int[3];
}
