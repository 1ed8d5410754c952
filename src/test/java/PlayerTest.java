/*
 * Drives the static Player directly to check take-off, jump height, falling, crashing and hits.
 * Each test starts from a fresh run with the runner unfrozen and placed on a roof, and the tests
 * expect that placing to leave it at x 50, y 180. Player state is static and shared, so this
 * @Before step keeps one test from leaking into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The runner's rules that the run rests on. */
public class PlayerTest extends Phone {
	@Before
	public void runnerOnARoof() {
		newRun(0);
		Player.setFrozen(false);
		Player.moveTo(20, 150);
	}

	/** Jumps from the roof with the meter growing for held frames; returns the highest rise. */
	private static int rise(int held) {
		// The meter starts at 20 and gains 2 per held frame, so held 15 raises it to 50, while
		// held 0 leaves a tap at 20.
		int meter = 20;
		Player.setMeter(meter);
		Player.release();
		int highest = Player.getY();
		// Screen y grows downward, so the loop stops once the runner sinks below the roof line at
		// 180, or after 60 frames.
		for (int frame = 0; frame < 60 && Player.getY() <= 180; frame++) {
			if (frame < held) {
				Player.setMeter(meter += 2);
			}
			Player.update();
			highest = Math.min(highest, Player.getY());
		}
		// Rise above the roof line, taken from the smallest y seen.
		return 180 - highest;
	}

	@Test
	public void takesOffOnlyWhenRunningAndNotFrozen() {
		assertEquals(50, Player.getX());
		assertEquals(180, Player.getY());
		Player.setFrozen(true);
		Player.release();
		assertTrue(Player.isGrounded());
		Player.setFrozen(false);
		Player.halt();
		Player.release();
		assertEquals(0, Player.getVelocity());
		assertFalse(Player.isGrounded());
	}

	@Test
	public void aHeldKeyJumpsHigherThanATap() {
		int tap = rise(0);
		Player.moveTo(20, 150);
		int held = rise(15);
		// The held jump must rise more than four times as high as the tap.
		assertTrue(tap + " < " + held, tap * 4 < held);
	}

	@Test
	public void aRunnerFallsOffAnEdgeAndDropsDownAWallAndLandsWhenMoved() {
		Player.halt();
		assertTrue(Player.isLanding());
		Player.update();
		Player.update();
		assertTrue(Player.isFalling() && Player.getY() > 180);
		Player.crash();
		Player.update();
		int speed = Player.getVelocity();
		Player.crash();
		assertEquals(speed, Player.getVelocity());
		assertFalse(Player.isLanding());
		Player.moveTo(20, 150);
		assertTrue(Player.isGrounded());
		assertEquals(0, Player.getVelocity());
		Player.halt();
		Player.snapTo(0);
		assertFalse(Player.isFalling());
	}

	@Test
	public void aHelmetTakesOneHit() {
		Player.setHits(2);
		Player.hit();
		assertFalse(Player.isOutOfHits());
		Player.hit();
		assertTrue(Player.isOutOfHits());
	}
}
