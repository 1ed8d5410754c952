/*
 * Checks the top-five table that MenuScreen keeps in static arrays and Scores saves to the record
 * store, and the name prompt a qualifying run opens from the game-over panel. Each test starts
 * from names P0 to P4 with scores from 500 down to 100, and state 7 is the name prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The name prompt after a qualifying run and the top-five table in the record store. */
public class ScoresTest extends Phone {

	@Before
	public void tableOfFive() {
		table(new int[] { 500, 400, 300, 200, 100 });
	}

	/** Sets the table in memory and in the record store. */
	static void table(int[] scores) {
		for (int place = 0; place < 5; place++) {
			MenuScreen.topNames[place] = "P" + place;
			MenuScreen.topScores[place] = scores[place];
		}
		// Committing makes the record store match memory, so a later Scores.load reads the same
		// table.
		Scores.commit();
	}

	/** A run that ends after the given number of roof columns, on the game-over panel's "Top score". */
	static GameScreen endedRun(int columns) throws Exception {
		Save.gamesPlayed = 0;
		GameScreen run = newRun(0);
		rooftops(new int[] { columns, 7, 1, 0 });
		runUntil(run, 2);
		key(UP);
		return run;
	}

	static String name(GameScreen run) throws Exception {
		return field(GameScreen.class, "nameBuffer").toString();
	}

	@Test
	public void aQualifyingRunAsksForTheNameAndSavesItInPlace() throws Exception {
		// With 20 and 10 at the bottom, a 30-column run scores between them and 300, so it must
		// land at place 3.
		table(new int[] { 500, 400, 300, 20, 10 });
		GameScreen run = endedRun(30);
		int score = ((Integer) field(GameScreen.class, "score")).intValue();
		assertTrue(score > 20 && score < 300);
		key(FIRE);
		assertEquals(7, state(run));
		key(DOWN);
		frames(run, 1);
		key(DOWN);
		frames(run, 1);
		key(FIRE);
		assertEquals("C", name(run));
		key(UP);
		frames(run, 3);
		// The frame is drawn before NameEntry's top is read, so the taps aim at the rows as laid
		// out.
		Graphics g = Image.createImage(Display.width, Display.height).getGraphics();
		run.render(g);
		int top = ((Integer) field(NameEntry.class, "top")).intValue();
		tap(Display.width / 2, top + 5);
		assertEquals("CB", name(run));
		tap(Display.width - 20, top + 5);
		frames(run, 3);
		// The name stops at eight letters, and a FIRE at full length replaces the last letter, as
		// the later D shows.
		for (int i = 0; i < 7; i++) {
			key(FIRE);
		}
		assertEquals("CBCCCCCC", name(run));
		key(DOWN);
		frames(run, 1);
		key(FIRE);
		assertEquals("8 letters, the last one replaced", "CBCCCCCD", name(run));
		key(SOFT_RIGHT);
		assertTrue(Navigator.current instanceof MenuScreen);
		assertEquals(2, ((Integer) field(Navigator.current, "page")).intValue());
		assertEquals("CBCCCCCD", MenuScreen.topNames[3]);
		assertEquals(score, MenuScreen.topScores[3]);
		assertEquals(20, MenuScreen.topScores[4]);
		// Clearing memory first proves that the values after load come from the record store.
		for (int place = 0; place < 5; place++) {
			MenuScreen.topNames[place] = "";
			MenuScreen.topScores[place] = 0;
		}
		assertTrue(Scores.load() >= score);
		assertEquals("read back from the record store", "CBCCCCCD", MenuScreen.topNames[3]);
		assertEquals(300, MenuScreen.topScores[2]);
	}

	@Test
	public void aRunBelowTheTableGoesStraightToIt() throws Exception {
		table(new int[] { 900, 900, 900, 900, 900 });
		GameScreen run = endedRun(12);
		key(FIRE);
		assertTrue(Navigator.current instanceof MenuScreen);
		assertEquals(2, ((Integer) field(Navigator.current, "page")).intValue());
	}

	@Test
	public void theTableKeepsFiveSortedAndTiesGoBelow() {
		// Qualifying needs strictly more than the lowest score, 100.
		assertFalse(MenuScreen.qualifies(100));
		assertFalse(MenuScreen.qualifies(99));
		assertTrue(MenuScreen.qualifies(101));
		MenuScreen.saveName(300, "TIE");
		assertEquals("P2", MenuScreen.topNames[2]);
		assertEquals("TIE", MenuScreen.topNames[3]);
		assertEquals("P3", MenuScreen.topNames[4]);
		// After TIE the table is 500, 400, 300, 300, 200, so 999 goes on top and pushes 200 out.
		MenuScreen.saveName(999, "TOP");
		assertEquals("TOP", MenuScreen.topNames[0]);
		assertEquals("P0", MenuScreen.topNames[1]);
		assertEquals(300, MenuScreen.topScores[4]);
	}
}
