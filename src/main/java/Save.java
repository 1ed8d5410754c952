/** The run's flags and counters; the shop sets the flags before a run from the chosen character's inventory. */
public final class Save {
	/** The chosen character's money during play. */
	static int coins;
	/** 1, or 2 with a helmet. */
	static int level = 1;
	static boolean lift;
	/** Rescue bird. */
	static boolean dive;
	/** lift || dive. */
	static boolean pendingHit;
	/** Head start. */
	static boolean unlocked;
	/** Booster. */
	static boolean armed;
	static boolean ghostOn;
	/** Antenna. */
	static boolean wallOn;
	/** Snow. */
	static boolean sparkles;
	/** Graffiti. */
	static boolean tagEnabled;
	/** Cats. */
	static boolean extendedRange;
	/** Flying birds. */
	static boolean flashEnabled = true;

	/** Head start length in metres. */
	static int threshold = 300;
	/** Booster length in tiles. */
	static int maxStep = 40;
	/** Ghost carry length in tiles. */
	static int wallThreshold = 30;
	/** Tiles flown by the rescue bird before billboards come. */
	static int wallDistance = 20;

	static boolean stunned;
	static boolean stunStarted;
	static boolean trapTriggered;
	static int gamesPlayed;
	static int lastScore;
}
