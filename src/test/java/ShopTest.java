/*
 * Drives ShopScreen and the menu with key presses to check each character's money in
 * GameState.playerMoney, their item counts in ShopScreen.slots, and the Save flags and level a run
 * takes from the chosen character's items. The @Before step wipes all three characters' items and
 * money, so every count starts at zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The shop, each character's money and items, and the helpers a run takes from them. */
public class ShopTest extends Phone {

	@Before
	public void emptyInventories() {
		for (int player = 0; player < 3; player++) {
			ShopScreen.slots[player] = new ShopScreen.Inventory();
			GameState.playerMoney[player] = 0;
		}
	}

	/** Opens the character's shop with that much money, as the game-over panel does. */
	static ShopScreen shop(int player, int money) {
		Main.selectedPlayer = player;
		Save.coins = money;
		// Save.coins is set and saved before the shop is built, and the purchases below are paid
		// from GameState.playerMoney.
		ShopScreen.saveAll();
		ShopScreen shop = new ShopScreen(canvas, player);
		Navigator.current = shop;
		return shop;
	}

	@Test
	public void fireBuysWhatTheMoneyPaysForAndF2GoesBack() {
		shop(1, 220);
		// Two of item 0 at 30 each take 220 down to 160.
		key(FIRE);
		key(FIRE);
		assertEquals(2, ShopScreen.slots[1].count(0));
		assertEquals(160, GameState.playerMoney[1]);
		// UP from the first item wraps to item 9, which costs 100 and is bought only once.
		key(UP);
		key(FIRE);
		key(FIRE);
		assertEquals("a kept item is bought once", 1, ShopScreen.slots[1].count(9));
		assertEquals(60, GameState.playerMoney[1]);
		// Four DOWNs from item 9 wrap to item 3, which 60 cannot buy.
		for (int i = 0; i < 4; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertEquals("the booster is too dear", 0, ShopScreen.slots[1].count(3));
		assertEquals(60, GameState.playerMoney[1]);
		assertEquals(0, ShopScreen.slots[0].count(0));
		assertEquals(0, GameState.playerMoney[0]);
		key(SOFT_RIGHT);
		assertTrue(Navigator.current instanceof MenuScreen);
	}

	@Test
	public void theChosenCharactersItemsSetTheRunsFlags() throws Exception {
		shop(2, 10000);
		// One of each of the ten items, costing 1120 in all.
		for (int item = 0; item < 10; item++) {
			key(FIRE);
			key(DOWN);
		}
		MenuScreen menu = new MenuScreen(canvas, 0);
		Navigator.current = menu;
		// Two FIREs on the menu start a run as character 2, with that character's remaining money
		// as Save.coins.
		key(FIRE);
		key(FIRE);
		assertEquals(2, Main.selectedPlayer);
		assertEquals(10000 - 1120, Save.coins);
		assertEquals(2, Save.level);
		assertTrue(Save.lift && Save.headStart && Save.boosterOn && Save.ghostOn && Save.rescueBird && Save.rescueOn);
		assertTrue(Save.snowOn && Save.tagEnabled && Save.antennaOn && Save.catsOn && Save.flashEnabled);
		menu = new MenuScreen(canvas, 0);
		Navigator.current = menu;
		key(FIRE);
		// With key code -3 pressed between the FIREs, the run starts at level 1 with none of these
		// six flags set.
		key(-3);
		key(FIRE);
		assertEquals(1, Save.level);
		assertFalse(Save.lift || Save.headStart || Save.boosterOn || Save.ghostOn || Save.rescueBird || Save.rescueOn);
	}

	@Test
	public void aRunUsesUpTheHelmetAndTheLiftOneAtATime() throws Exception {
		// The extra arguments give this run item 0 once and item 1 twice, and the roofs end in a
		// 30-column gap.
		GameScreen run = newRun(0, 0, 1, 1);
		rooftops(new int[] { 10, 7, 30, 0, 1, 7 });
		RunTest.dropIcicle(run);
		// After the icicle and state 4, one item 1 is left and lift is still on; by DEAD item 0 is
		// gone.
		runUntil(run, 4);
		assertEquals(1, ShopScreen.slots[0].count(1));
		assertTrue(Save.lift);
		runUntil(run, 2);
		assertEquals(0, ShopScreen.slots[0].count(0));
		assertEquals(1, Save.level);
		run = newRun(0, 1);
		rooftops(new int[] { 10, 7, 30, 0, 1, 7 });
		runUntil(run, 4);
		assertEquals(0, ShopScreen.slots[0].count(1));
		assertFalse(Save.lift || Save.rescueOn);
	}

	@Test
	public void aHeadStartRunsFastAndFrozenThenNormalAndIsUsedUp() throws Exception {
		GameScreen run = newRun(0, 2);
		((Navigator) canvas).keyPressed(FIRE);
		// While the head start runs, FIRE does not take off.
		assertTrue(Player.isGrounded());
		((Navigator) canvas).keyReleased(FIRE);
		frames(run, 10);
		assertTrue(((Integer) field(GameScreen.class, "scrollSpeed")).intValue() >= 20);
		// Steps on until the head start ends; by then the distance is past headStartLength.
		while (GameScreen.suppressed) {
			run.update(50);
		}
		assertTrue(((Integer) field(GameScreen.class, "score")).intValue() > Save.headStartLength);
		frames(run, 1);
		assertTrue(((Integer) field(GameScreen.class, "scrollSpeed")).intValue() < 10);
		rooftops(new int[] { 10, 7, 1, 0 });
		runUntil(run, 2);
		assertEquals(0, ShopScreen.slots[0].count(2));
		assertFalse(Save.headStart);
	}

	@Test
	public void theCoinsOfARunAndTheItemsBoughtAreReadBack() throws Exception {
		shop(1, 100);
		key(FIRE);
		GameScreen run = newRun(0);
		rooftops(new int[] { 10, 7, 1, 0 });
		Save.coins = 55;
		runUntil(run, 2);
		// Memory is wiped before loadAll, so every value checked below is read back from storage.
		emptyInventories();
		Save.coins = 0;
		ShopScreen.loadAll();
		assertEquals(1, ShopScreen.slots[1].count(0));
		assertEquals(70, GameState.playerMoney[1]);
		assertEquals(55, GameState.playerMoney[0]);
		assertEquals(55, Save.coins);
	}
}
