/*
 * Plays whole runs of GameScreen frame by frame through the Phone helpers, and reads or sets
 * GameScreen's private fields by name to check distance, speed, coins, hazards, pause and the
 * game-over panel. Roof layouts go to rooftops as pairs of column count and row, with row 0 as a
 * gap. Save, Scores and Player are static and outlive each run, so a test that needs a known
 * value, such as Save.coins, sets it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** A run: GameScreen with the runner, the rooftops, coins, hazards, pause and the game-over panel. */
public class RunTest extends Phone {
	static final int PLAY = 1;
	static final int DEAD = 2;
	static final int PAUSE = 3;
	static final int CRASH = 5;

	static int score() throws Exception {
		return ((Integer) field(GameScreen.class, "score")).intValue();
	}

	/**
	 * Ten roof columns of row 7, a gap, then roofs of the given row; FIRE is
	 * pressed at frame takeOff and held for hold frames. Returns how high the
	 * runner rose, negative when it did not end up running beyond the gap.
	 */
	static int jump(int gap, int row, int takeOff, int hold) throws Exception {
		GameScreen run = newRun(0);
		rooftops(new int[] { 10, 7, gap, 0, 1, row });
		int start = Player.getY();
		int highest = start;
		// At most 200 frames, and the loop ends as soon as the run leaves PLAY, as on a fall into
		// the gap.
		for (int frame = 0; frame < 200 && state(run) == PLAY; frame++) {
			if (frame == takeOff) {
				((Navigator) canvas).keyPressed(FIRE);
			}
			// With hold 0 the press and the release both come before the take-off frame's update,
			// which makes a tap.
			if (frame == takeOff + hold) {
				((Navigator) canvas).keyReleased(FIRE);
			}
			run.update(50);
			highest = Math.min(highest, Player.getY());
			// A landing counts only when the runner is grounded past the ten columns and the gap,
			// on top of the target roof, which is row tile heights up from the bottom of the
			// screen.
			if (Player.isGrounded() && score() >= 10 + gap && Player.getY() == Display.height - row * GameResources.tileHeight) {
				return start - highest;
			}
		}
		return -1;
	}

	@Test
	public void playStartsARunThatScrollsAndSpeedsUp() throws Exception {
		Navigator.current = new MenuScreen(canvas, 0);
		key(FIRE);
		key(FIRE);
		assertTrue(Navigator.current instanceof GameScreen);
		GameScreen run = (GameScreen) Navigator.current;
		Vector roof = (Vector) field(GameScreen.class, "segments");
		assertEquals("the first roof starts with its left edge", 0, ((Segment) roof.elementAt(0)).getKind());
		run.update(50);
		assertEquals(PLAY, state(run));
		assertTrue(Player.isGrounded());
		assertEquals(Display.height - 7 * GameResources.tileHeight, Player.getY());
		rooftops(new int[] { 1, 7 });
		int speed = ((Integer) field(GameScreen.class, "speedLevel")).intValue();
		frames(run, 200);
		assertEquals(PLAY, state(run));
		assertTrue(score() > 40);
		assertTrue(((Integer) field(GameScreen.class, "speedLevel")).intValue() > speed);
	}

	@Test
	public void aTapHopsAboutATileAndAHeldKeyJumpsFar() throws Exception {
		// A tap at frame 34 over three gap columns must rise 15 to 30 pixels.
		int hop = jump(3, 7, 34, 0);
		assertTrue("tap clears 3 tiles, rose " + hop, hop >= 15 && hop <= 30);
		// FIRE held from frame 33 to the end must carry seven gap columns onto a roof two rows up.
		int far = jump(7, 9, 33, 200);
		assertTrue("held jump clears 7 tiles onto a roof 2 rows higher, rose " + far, far >= 100 && far <= 140);
		assertTrue("lands on a lower roof", jump(3, 6, 34, 0) > 0);
		assertTrue("a tap does not clear 7 tiles", jump(7, 7, 33, 0) < 0);
	}

	@Test
	public void aGapOrAHigherWallEndsTheRunAndTheRecordStays() throws Exception {
		GameScreen run = newRun(0);
		// Ten roof columns, then a gap with nothing after it, so the runner falls and scrolling
		// stops.
		rooftops(new int[] { 10, 7, 1, 0 });
		runUntil(run, DEAD);
		assertEquals(DEAD, state(run));
		assertTrue(((Boolean) field(GameScreen.class, "scrollStopped")).booleanValue());
		int fell = score();
		run = newRun(0);
		// A row-10 wall after twelve row-7 columns leaves the runner below the bottom of the
		// screen.
		rooftops(new int[] { 12, 7, 1, 10 });
		runUntil(run, DEAD);
		assertEquals(DEAD, state(run));
		assertTrue(Player.getY() > Display.height);
		int best = Math.max(fell, score());
		// Scores.load returns the better of the two runs.
		assertEquals(best, Scores.load());
		newRun(1);
		assertEquals(String.valueOf(best), field(GameScreen.class, "mRecordStr"));
	}

	@Test
	public void coinsAreCollectedAndAFlagKnocksThemOut() throws Exception {
		GameScreen run = newRun(0);
		rooftops(new int[] { 1, 7 });
		Save.coins = 10;
		int[][] items = (int[][]) field(GameScreen.class, "items");
		items[0] = new int[] { 5, 40, 160, 2, 8, 0, 0 };
		run.update(50);
		assertEquals(11, Save.coins);
		// Once taken, the item is marked by -9999 in its first field.
		assertEquals(-9999, items[0][0]);
		items[1] = new int[] { 5, Player.getX() - 8, Player.getY() - GameResources.playerHeight - 4, 2, 8, 0, 0 };
		run.update(50);
		assertEquals("an item reaching down into the runner", 12, Save.coins);
		int[][] hazards = (int[][]) field(GameScreen.class, "hazards");
		hazards[0] = new int[] { 0, Player.getX(), Player.getY() - GameResources.flagHeight };
		run.update(50);
		// A flag at the runner's spot knocks out between one and nine coins, and only once.
		assertTrue(Save.coins < 12 && Save.coins >= 12 - 9);
		int knocked = Save.coins;
		run.update(50);
		assertEquals("one knock per hazard", knocked, Save.coins);
	}

	/** An icicle falls onto the runner. */
	static void dropIcicle(GameScreen run) throws Exception {
		// Sets the platform 20 px left of and 40 px above the runner, with its top at the runner's
		// y, which is the roof top while grounded, and clears both flags before the one update in
		// which the icicle hits.
		setField(GameScreen.class, "platformX", new Integer(Player.getX() - 20));
		setField(GameScreen.class, "platformY", new Integer(Player.getY() - 40));
		setField(GameScreen.class, "platformTop", new Integer(Player.getY()));
		setField(GameScreen.class, "spawnReady", Boolean.FALSE);
		setField(GameScreen.class, "boardHandled", Boolean.FALSE);
		run.update(50);
	}

	@Test
	public void anIcicleEndsTheRunUnlessAHelmetTakesTheHit() throws Exception {
		GameScreen run = newRun(0);
		rooftops(new int[] { 1, 7 });
		dropIcicle(run);
		assertEquals(DEAD, state(run));
		// The extra argument gives the run item 0, the helmet by this test's name: it takes the
		// first icicle, and the second ends the run.
		run = newRun(0, 0);
		rooftops(new int[] { 1, 7 });
		dropIcicle(run);
		assertEquals(PLAY, state(run));
		frames(run, 5);
		dropIcicle(run);
		assertEquals(DEAD, state(run));
	}

	@Test
	public void jumpingIntoABillboardCrashesTheRunner() throws Exception {
		GameScreen run = newRun(0);
		rooftops(new int[] { 1, 7 });
		((Navigator) canvas).keyPressed(FIRE);
		frames(run, 10);
		// slamX is set 40 past the current distance, and slamY at the row-7 roof top, while FIRE
		// is still held.
		setField(GameScreen.class, "slamX", new Integer(40 + ((Integer) field(GameScreen.class, "distance")).intValue()));
		setField(GameScreen.class, "slamY", new Integer(Display.height - 7 * GameResources.tileHeight));
		setField(GameScreen.class, "slamActive", Boolean.TRUE);
		run.update(50);
		((Navigator) canvas).keyReleased(FIRE);
		assertEquals(CRASH, state(run));
		runUntil(run, DEAD);
		assertEquals(DEAD, state(run));
	}

	@Test
	public void pauseStopsTheRunUntilResumedOrQuit() throws Exception {
		GameScreen run = newRun(0);
		rooftops(new int[] { 1, 7 });
		key(SOFT_RIGHT);
		assertEquals(PAUSE, state(run));
		int distance = score();
		frames(run, 50);
		assertEquals(distance, score());
		key(SOFT_RIGHT);
		assertEquals(PLAY, state(run));
		// A tap in the bottom-right corner also pauses, and FIRE resumes.
		tap(Display.width - 5, Display.height - 5);
		assertEquals(PAUSE, state(run));
		key(FIRE);
		assertEquals(PLAY, state(run));
		key(SOFT_RIGHT);
		tap(5, Display.height - 5);
		assertTrue(Navigator.current instanceof MenuScreen);
		assertEquals("the quitting tap stays out of the menu", 0, ((Integer) field(Navigator.current, "page")).intValue());
	}

	@Test
	public void theGameOverPanelRetriesOrOpensTheShopOrTheTable() throws Exception {
		Save.gamesPlayed = 0;
		GameScreen run = newRun(0);
		rooftops(new int[] { 10, 7, 1, 0 });
		runUntil(run, DEAD);
		// On the game-over panel, DOWN then FIRE retries in the same GameScreen, starting again at
		// distance 0.
		key(UP);
		assertEquals(0, ((Integer) field(run, "menuSel")).intValue());
		key(DOWN);
		key(FIRE);
		assertEquals(PLAY, state(run));
		assertEquals(0, score());
		rooftops(new int[] { 10, 7, 1, 0 });
		runUntil(run, DEAD);
		tap(Display.width - 5, Display.height - 5);
		assertTrue(Navigator.current instanceof ShopScreen);
		run = newRun(0);
		rooftops(new int[] { 3, 7, 1, 0 });
		runUntil(run, DEAD);
		// Matching the lowest table score keeps the run from qualifying, since ties do not, so the
		// bottom-left tap opens the table on page 2 rather than the name prompt.
		MenuScreen.topScores[4] = score();
		tap(5, Display.height - 5);
		assertTrue(Navigator.current instanceof MenuScreen);
		assertEquals(2, ((Integer) field(Navigator.current, "page")).intValue());
	}
}
