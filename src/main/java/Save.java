/** The run's flags and counters; the shop sets the flags before a run from the chosen character's inventory. */
public final class Save {
	/** The chosen character's money during play. */
	static int coins;
	/** 1, or 2 with a helmet. */
	static int level = 1;
	/**
	 * ShopScreen.apply sets rescueOn from these two, so the three must change together.
	 */
	static boolean lift;
	static boolean rescueBird;
	/** lift || rescueBird: a rescue is ready. */
	static boolean rescueOn;
	static boolean headStart;
	static boolean boosterOn;
	static boolean ghostOn;
	static boolean antennaOn;
	static boolean snowOn;
	/** Graffiti. */
	static boolean tagEnabled;
	/**
	 * This is the last flag apply sets from the inventory. flashEnabled keeps its own value
	 * between runs.
	 */
	static boolean catsOn;
	/** Flying birds. */
	static boolean flashEnabled = true;

	/** Head start length in metres. */
	static int headStartLength = 300;
	/** Booster length in tiles. */
	static int boosterLength = 40;
	/** Ghost carry length in tiles. */
	static int ghostCarryLength = 30;
	/** Tiles flown by the rescue bird before billboards come. */
	static int birdFlightLength = 20;

	/** The runner dropped onto the booster pad; the booster run is on. */
	static boolean boosting;
	/**
	 * Player.endCarry clears boosting when the booster carry ends.
	 */
	static boolean boostStarted;
	static boolean boosterTriggered;
	static int gamesPlayed;
	static int lastScore;
}
