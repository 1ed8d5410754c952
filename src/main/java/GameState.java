/** Saved state shared by the screens. */
public final class GameState {
	/** Colour of the ground half, set when a run's art loads. */
	static int backgroundColor;
	/** Each character's saved coins. */
	static int[] playerMoney = new int[3];
}
