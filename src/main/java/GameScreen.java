/*
 * Runs one endless side-scrolling run as a state machine: update advances the current state once
 * per frame, render draws that state, and handleInput plus the two pointer methods turn keys and
 * touches into state changes. The world is a Vector of Segment columns. scrollWorld builds up
 * sub-tile scroll in distance, and each time a full tile passes it drops the first column, shifts
 * every spawned object one tile left and appends a newly generated column, so the Vector keeps its
 * length. Most fields are static, so the constructor and resetGame must set them again for each
 * run. resetGame runs from the STATE_LOAD tick, which has to come before any play tick because the
 * play code reads segments by index. Collisions, scoring, coins and rescue items read and write
 * the shared Save, Player and GameResources state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Core gameplay screen.
 * The runner auto-scrolls over a generated row of ground segments, jumping
 * gaps and collecting coins, while boards, walls, hazards and bonuses are
 * spawned along the way.
 */
public final class GameScreen implements Screen {

	/* ------------------------------------------------------------------
	 * On-screen game states.
	 * ------------------------------------------------------------------ */
	private static final int STATE_LOAD = 0;
	private static final int STATE_PLAY = 1;
	private static final int STATE_DEAD = 2;
	private static final int STATE_PAUSE = 3;
	/**
	 * Entered only through beginAction, for the bird or lift rescue after a fall.
	 */
	private static final int STATE_DRIFT = 4;
	/**
	 * Entered from checkSlam when the player runs into a slam obstacle outside the rescue state.
	 */
	private static final int STATE_CRASH = 5;
	private static final int STATE_STAGE_CLEAR = 6;
	private static final int STATE_ENTER_NAME = 7;

	/* ------------------------------------------------------------------
	 * Scroll speed state.
	 * ------------------------------------------------------------------ */
	private static int speedDivisorDefault = 9;
	/**
	 * Divisor of the sub-tile scroll accumulator in scrollWorld. Head start sets it to 1, and it
	 * is restored from speedDivisorDefault when head start ends.
	 */
	private static int baseSpeed = 9;
	/**
	 * Rescue kind picked by beginAction: 0 runs the bird branch of the drift state, 1 runs the
	 * lift branch.
	 */
	private static int actionType = 0;
	/**
	 * Vertical shift added to every world y when drawing. It rises by 2 per frame while the
	 * player's velocity is negative, then sinks back by fallStep to GameResources.screenOffsetY.
	 */
	private static int groundOffset;
	private static int fallStep = 2;
	/**
	 * Horizontal offset of the parallax background, always half of backScrollTick.
	 */
	private static int scrollDelta = 0;
	private static int backScrollTick = 0;

	private Canvas mCanvas;
	private int state;

	/**
	 * Sub-tile scroll in pixels. After each wrap in scrollWorld it lies in [0, tileWidth) and is
	 * subtracted from every world x when drawing.
	 */
	private static int distance = 0;

	/* ------------------------------------------------------------------
	 * Segments and spawned objects.
	 * ------------------------------------------------------------------ */
	private static Vector segments = new Vector();
	/**
	 * Drawn as centred lines by drawHud; textLines is drawn the same way in the game-over panel.
	 */
	private static Vector resultLines = new Vector();
	private static Vector textLines = new Vector();
	/**
	 * Ten slots for gap plots. A kind of -9999 marks a slot as free; x is in world pixels counted
	 * from segment column 0.
	 */
	private static int[][] gridTiles = new int[10][3];   // kind, x, y
	/**
	 * Five slots for coin-draining hazards, using the same -9999 free marker and coordinate base
	 * as gridTiles.
	 */
	private static int[][] hazards = new int[5][3];   // kind, x, y
	/**
	 * Reset on every tile step in scrollWorld, so hazard contact drains coins at most once per
	 * tile.
	 */
	private static int hitCount = 0;
	private static Segment newSegment = new Segment();
	private static Segment tmpSegment = new Segment();
	/**
	 * Scratch reference reused by the play checks for the column being tested, usually index 2 or
	 * 3.
	 */
	private static Segment currentSegment = new Segment();

	/* ------------------------------------------------------------------
	 * Section generation state.
	 * ------------------------------------------------------------------ */
	private int sectionLength = 0;
	/**
	 * sectionLength counts down the columns still to generate in the current section and doubles
	 * as the position that obstacle columns are matched against; sectionHeight is the ground
	 * height in tile rows, 0 for a gap.
	 */
	private int sectionHeight = 0;
	/**
	 * Set when sectionLength reaches 0, so that the next tile step starts a new ground or gap
	 * section.
	 */
	private static boolean needsSection = true;
	private static int initialMeter = 20;
	/** 1 = ground section, 0 = gap. */
	private static int sectionKind = 1;
	/**
	 * While true, scrollWorld returns at once and the background stops, which freezes the world.
	 */
	private static boolean scrollStopped = false;
	/**
	 * Marks a fall that must end in game over once the player leaves the bottom of the screen; in
	 * the drift state checkSlam sets it to start the bird's drop.
	 */
	private static boolean diving = false;
	/**
	 * Tile style of the current ground section, 0 or 2. It picks the body, obstacle, wall and slam
	 * tile frames.
	 */
	private static int sectionStyle = 0;

	/* ------------------------------------------------------------------
	 * Jump meter state.
	 * ------------------------------------------------------------------ */
	private static int pulseCounter = 0;
	/**
	 * Jump meter handed to Player.setMeter. A press starts it at 20, and it grows by 2 per frame
	 * while held, up to maxMeter.
	 */
	private static int meterLevel = 20;
	/**
	 * Counts tile steps while Player.getState() is 1. Every fifth one raises speedLevel, and a
	 * hazard hit sets it back to 0.
	 */
	private static int idleCount = 0;
	/**
	 * True while the jump key or touch is held in play.
	 */
	private boolean pressed = false;
	/**
	 * Five sparkle slots (flag, x, y) spawned around a collected item, in world pixels like the
	 * items.
	 */
	private static int[][] pickups = new int[5][3];

	/* ------------------------------------------------------------------
	 * Raised wall and slam obstacle state.
	 * ------------------------------------------------------------------ */
	private static int wallX = 0;
	private static int wallY = 0;
	private static int wallWidth = 0;
	private static int wallLeft = 0;
	/**
	 * Columns still to generate before the raised wall section starts lifting segments.
	 */
	private static int wallCountdown = 0;
	/**
	 * Extra tile rows added to the height of newly generated segments: 3 while a wall is being
	 * laid out, otherwise 0.
	 */
	private static int wallOffset = 0;
	/**
	 * Player velocity captured on the last jump release; snapTo uses it when a fall lands below a
	 * column top.
	 */
	private static int lastSnap = 0;
	private static int wallKind = 0;
	private static boolean wallActive = false;
	private static boolean wallStarting = false;
	/**
	 * Y that the crash fall counts from, starting at the player's top when the slam hit happened.
	 */
	private static int crashY = 0;
	private static int slamX = 0;
	private static int slamY = 0;
	private static int slamKind = 0;
	private static boolean slamActive = false;
	/**
	 * Upper cap of meterLevel; applyScreenSize sets it per resolution.
	 */
	private static int maxMeter = 40;
	/**
	 * Bounce step for a landing board, applied just before the board is fixed in place.
	 */
	private static int boardBounce = 3;
	/**
	 * Floor for speedLevel. It is also the starting speedLevel and the zero point of computeSpeed.
	 */
	private static int minLevel = 40;
	/**
	 * Ceiling for speedLevel as it rises with distance.
	 */
	private static int maxSpeed = 91;
	/**
	 * Pixels the falling board drops per frame.
	 */
	private static int lineStep = 12;
	private static int ghostBaseY = 0;
	/**
	 * Amount added to the sub-tile accumulator each frame, so it sets the scroll speed in units of
	 * 1/baseSpeed pixel.
	 */
	private static int speedLevel = 0;

	/* ------------------------------------------------------------------
	 * Score and record.
	 * ------------------------------------------------------------------ */
	private static StringBuffer mDistanceStr = new StringBuffer();
	/**
	 * Record as text for the HUD, refreshed whenever gameOver updates record.
	 */
	private static String mRecordStr = "0";
	private static int record = 0;
	private static int score = 0;
	private static int lastScore = 0;
	/**
	 * Cat sprite frame. It is rerolled after every fifth draw of a cat plot.
	 */
	private static int catFrame = 0;
	private static int catTick = 0;

	/* ------------------------------------------------------------------
	 * Background flash sprite.
	 * ------------------------------------------------------------------ */
	private static boolean flashActive = false;
	/**
	 * Bird flight sprite that crosses the sky from the right edge, moving 6 px per frame.
	 */
	private static int flashX = 30;
	private static int flashY = 40;
	private static int flashFrame = 0;

	/* ------------------------------------------------------------------
	 * Falling board state.
	 * ------------------------------------------------------------------ */
	private static boolean spawnReady = true;
	/**
	 * Set to the board's column when it spawns and lowered by one per tile step.
	 */
	private static int pillarsCount = 0;
	/**
	 * Board animation and landing phase: 0 falling, 1 bouncing, 2 settled. It is also used as the
	 * sprite frame.
	 */
	private static int boardPhase = 0;
	/**
	 * Board position: x in world pixels from segment column 0, y in screen pixels without
	 * groundOffset.
	 */
	private static int platformX = -20;
	private static int platformY = -20;
	/**
	 * Y of the ground top the board lands on.
	 */
	private static int platformTop = 0;
	/**
	 * Shortest length of a ground section; computeSpeed derives it from speedLevel.
	 */
	static int baseSectionLength = 11;
	private static int gcCounter = 0;
	/**
	 * Screen-space board box and player probe, rebuilt on each board collision check.
	 */
	private static int boardLeft = 1000;
	private static int boardTop = 1000;
	private static int probeX = 0;
	private static int probeY = 0;

	/* ------------------------------------------------------------------
	 * Collectable items: kind, x, y, column, row.
	 * ------------------------------------------------------------------ */
	private static int[][] items = new int[4][7];
	/**
	 * Bob offset for items. It swings between -3 and 3 as waveStep flips.
	 */
	private static int waveOffset = 0;
	private static int waveStep = 1;
	/**
	 * Hazard threshold: a section gets a hazard when nextInt(14) falls below it. It drops by 1
	 * every 300 frames, down to 2.
	 */
	private static int spawnRate = 9;
	private static int spawnTimer = 0;
	/**
	 * Whether the current wall shows the tag image at GameResources.tagX.
	 */
	private static boolean wallTagged = false;
	/**
	 * Top of the colour fill in drawWorld, set to half the screen height on load.
	 */
	private static int skyY = 0;
	/**
	 * Height of the last ground section. Coin rows and gap items are placed relative to it.
	 */
	private static int groundLevel = 0;
	/**
	 * Tile steps since the current booster or ghost carry began; scrollWorld adds one per tile.
	 */
	private static int landingFrames = 0;
	/**
	 * baseSectionLength as it was before a booster raised it.
	 */
	static int savedSectionLength = 0;

	/* ------------------------------------------------------------------
	 * Rescue drift / lift state.
	 * ------------------------------------------------------------------ */
	private static int driftY = 0;
	/**
	 * Bird wing and bob offset. It swings between 0 and 11 as bounceStep flips.
	 */
	private static int bounceOffset = 0;
	private static int bounceStep = 1;
	/**
	 * 0 while the bird carries the player. Once diving starts it grows by 10 per frame and moves
	 * the bird sprite right.
	 */
	private static int driftOffset = 0;
	/**
	 * fallDelay counts frames before a drop starts, and fallVelocity grows by 1 per frame of that
	 * drop.
	 */
	private static int fallDelay = 0;
	private static int fallVelocity = 0;
	/**
	 * Tile steps taken during the drift. When it reaches Save.birdFlightLength a slam is placed
	 * ahead.
	 */
	private static int landedCount = 0;
	/**
	 * Climb accumulator for the bird rescue. The climb per frame is fallSpeed >> 3, so it speeds
	 * up over time.
	 */
	private static int fallSpeed = 2;
	/**
	 * Lift hook y, and its direction: 1 descending, 0 rising with the player.
	 */
	private static int liftY = 0;
	private static int liftDir = 1;
	/**
	 * Rescues left in this run; resetGame sets it to 1.
	 */
	private static int lives = 1;
	/**
	 * Hits left before a board hit ends the run. It starts at Save.level and is read by gameOver.
	 */
	private static int hitsLeft = 0;
	/**
	 * Head-start mode. Scrolling runs at baseSpeed 1, the player is frozen and kept on the column
	 * top, and the speed-up is skipped.
	 */
	static boolean suppressed = false;
	private static int[][] particles = new int[21][3];   /* snow particles: x, y, fall */
	/**
	 * Coin count as text, rebuilt after every change to Save.coins.
	 */
	private static StringBuffer scoreText = new StringBuffer();
	/**
	 * Save slot index, used for resources and for the ShopScreen.slots items used up in this run.
	 */
	private static int saveSlot = 0;

	/* ------------------------------------------------------------------
	 * Floating ghost that can carry the player.
	 * ------------------------------------------------------------------ */
	private static int ghostX = 50;
	private static int ghostY = 0;
	/**
	 * Pixels per frame the ghost moves left, rolled at spawn.
	 */
	private static int ghostStep = 1;
	private static int ghostAngle = 0;
	private static boolean ghostHeld = false;
	/**
	 * ghostHeld is true while the ghost carries the player; ghostDone stops the same ghost from
	 * grabbing the player again after release.
	 */
	private static boolean ghostDone = false;

	/** UI menu cursor (0=top score, 1=retry, 2=shop). */
	private int menuSel = 0;
	/**
	 * X of the hand pointer, set by render from menuSel.
	 */
	private int menuX = 0;

	/**
	 * Off-screen starting x values; the spawn checks in scrollWorld look for values this far left.
	 */
	private static int antennaX = -100;
	private static int antennaY = 0;
	private static int boosterX = -50;
	private static int boosterY = 0;
	private static boolean crushed = false;

	/**
	 * Hand pointer bob on the game-over screen. It swings between -6 and 6.
	 */
	private int menuAnim = 0;
	private int menuAnimStep = 1;

	/**
	 * Hazard flag animation. It swings between 0 and 12, and frame pulse >> 2 runs from 0 to 3.
	 */
	private static int pulse = 0;
	private static int pulseStep = 1;
	/**
	 * Flag pole x; -1000 keeps it off screen until a section places it.
	 */
	private static int flagX = -1000;
	private static int flagY = 0;
	/**
	 * driftStopY is the y below which the bird's climb lets scrolling resume; driftTopY is where
	 * the climb stops.
	 */
	private static int driftStopY = 80;
	private static int driftTopY = 30;
	/**
	 * Per-resolution nudge of the rescue bird sprite, set in applyScreenSize.
	 */
	private static int offsetY = 0;
	private static int offsetX = 0;

	/** Sub-tile scroll accumulator. */
	private int subTick = 0;

	/**
	 * Pixels the world scrolls this frame. scrollWorld derives it, except during drift or
	 * boosting, where other code sets it directly.
	 */
	private static int scrollSpeed = 0;
	/**
	 * Screen shake: shakeAmp is a random vertical jitter rerolled each draw until shakeTime passes
	 * 15.
	 */
	private static int shakeTime = 0;
	private static int shakeAmp = 0;
	private static boolean shaking = false;
	/**
	 * Fan decoration variant (0 to 2) and position; fanX at or below -200 marks it as free.
	 */
	private static int fanKind = 0;
	private static int fanX = 20;
	private static int fanY = 20;
	private static int blink = 0;
	/**
	 * Name typed for a high score, at most 8 characters.
	 */
	private static StringBuffer nameBuffer = new StringBuffer();

	/**
	 * One-shot cursor moves passed to NameEntry.update, cleared on each new input.
	 */
	private boolean keyLeft = false;
	private boolean keyRight = false;
	/**
	 * Countdown positions within the section that get the obstacleKind tile; -1 means none.
	 */
	private int obstacleA = -1;
	private int obstacleB = -1;
	private int obstacleKind = 14;
	/**
	 * Alternating body tile kinds for the even and odd countdown columns of a ground section.
	 */
	private int bodyA = 0;
	private int bodyB = 0;
	/**
	 * Top-left of the 3x2 bubble block, in world pixels like the items.
	 */
	private int bubbleX = 0;
	private int bubbleY = 0;
	private boolean bubbleVisible = false;

	/**
	 * Marks the current falling board as already resolved against the player, so it hits at most
	 * once.
	 */
	private static boolean boardHandled = false;

	/**
	 * Resets only part of the static state and stores the slot. The full reset waits for resetGame
	 * in the first STATE_LOAD tick. The stored record is loaded here so the HUD banner shows it.
	 */
	GameScreen(Canvas canvas, int slot) {
		DebugLog.enter("> GameScreen.GameScreen()");
		this.mCanvas = canvas;
		saveSlot = slot;
		needsSection = true;
		scrollStopped = false;
		diving = false;
		sectionKind = 1;
		score = 0;
		distance = 0;
		platformX = -20;
		platformY = -40;
		diving = false;
		spawnReady = true;
		idleCount = 0;
		groundOffset = GameResources.screenOffsetY;
		scrollDelta = 0;
		backScrollTick = 0;
		spawnRate = 9;
		spawnTimer = 0;
		scoreText.setLength(0);
		scoreText.append(Save.coins);
		state = STATE_LOAD;
		/* read previous record for the banner */
		record = Scores.load();
		mRecordStr = Integer.toString(record);
		DebugLog.leave("< GameScreen.GameScreen()");
	}

	/* ================================================================
	 * update() - per-frame game tick, dispatched on 'state'.
	 * ================================================================ */
	@Override
	public final void update(long frameMs) {
		// Play code below reads segments at index 3, so it relies on resetGame having built at
		// least four columns in STATE_LOAD.
		switch (state) {
		case STATE_LOAD:
			GameResources.loadGameResources(saveSlot);
			App.music.stop();
			App.music.prepare(true);
			if (Config.musicOn) {
				App.music.stop();
				App.music.play(App.musicTrack, -1);
			}
			// The load tick loads resources, restarts music, builds the world, then repaints and
			// flushes at once so the first play frame is on screen before the next tick.
			skyY = Display.height >> 1;
			resetGame();
			state = STATE_PLAY;
			mCanvas.repaint();
			mCanvas.serviceRepaints();
			return;

		case STATE_PLAY: {
			/* background parallax */
			if (!scrollStopped) {
				// Example with backWidth 100: a tick of 202 gives scrollDelta 101, and 100 - 101 <
				// 0 resets the tick to 1. The two copies drawn at -scrollDelta and backWidth -
				// scrollDelta then wrap around.
				scrollDelta = ++backScrollTick >> 1;
				if (GameResources.backWidth - scrollDelta < 0) {
					backScrollTick = Math.abs(GameResources.backWidth - scrollDelta);
				}
			}
			if (pressed) {
				// pulseCounter is reset on the frame it reaches 1, so the meter gains 2 every held
				// frame. Example: from 20 with maxMeter 40 it hits the cap after 10 frames.
				if (++pulseCounter == 1) {
					pulseCounter = 0;
					if ((meterLevel += 2) > maxMeter) {
						meterLevel = maxMeter;
					}
				}
				Player.setMeter(meterLevel);
			}
			if (!suppressed) {
				// Column 3 is the next column ahead. If it is ground and the player has passed
				// tileStep - distance while being lower than its top row, the player has run into
				// its face.
				int frontType = (currentSegment = (Segment) segments.elementAt(3)).getType();
				if (frontType != 0) {
					int px = Player.getX();
					int py = Player.getY();
					if (px > GameResources.tileStep - distance && py > Display.height - currentSegment.getRow() * GameResources.tileHeight) {
						Player.crash();
						scrollStopped = true;
					}
				}
			}
			Player.update();

			/* -----------------------------------------------
			 * Falling board collision
			 * ----------------------------------------------- */
			if (platformX <= Display.width && !spawnReady && !boardHandled) {
				boardLeft = platformX - distance - scrollSpeed;
				boardTop = platformY + groundOffset;
				probeX = Player.getX() - 6;
				probeY = Player.getY();
				if (probeX > boardLeft && probeX < boardLeft + GameResources.icicleWidth + (GameResources.playerWidth >> 1) && probeY >= boardTop) {
					// A ghost carry protects the player from losing a hit and from the run ending.
					if (!ghostHeld) {
						Player.hit();
						hitsLeft--;
					}
					if (Player.isOutOfHits() && !ghostHeld) {
						scrollStopped = true;
						diving = true;
						gameOver(score);
						Navigator.advance();
					}
					// Set on any overlap, so one board costs at most one hit.
					boardHandled = true;
				}
			}
			// Scrolling happens after the board test, so the test uses this frame's positions from
			// before the scroll.
			scrollWorld();

			/* -----------------------------------------------
			 * Gap and ceiling checks against the segments ahead
			 * ----------------------------------------------- */
			boolean overGap;
			// Past half a tile the column ahead (3) is tested, otherwise column 2. Example with
			// tileWidth 16: distance 9 tests column 3, distance 8 tests column 2, and distance
			// below 8 skips the test unless in head start.
			if (suppressed || distance >= GameResources.tileWidth >> 1) {
				if (distance > GameResources.tileWidth >> 1) {
					overGap = ((Segment) segments.elementAt(3)).getType() == 0;
				} else {
					overGap = ((Segment) segments.elementAt(2)).getType() == 0;
				}
			} else {
				overGap = false;
			}
			if (overGap) {
				Player.halt();
			}
			boolean belowGround;
			// Halts the player when its y is above the top y of column 2 or 3, tested once
			// distance reaches a quarter tile, or at any distance in head start.
			if (suppressed || distance >= GameResources.tileWidth >> 2) {
				if (((Segment) segments.elementAt(3)).getY() > Player.getY()) {
					belowGround = true;
				} else if (((Segment) segments.elementAt(2)).getY() > Player.getY()) {
					belowGround = true;
				} else {
					belowGround = false;
				}
			} else {
				belowGround = false;
			}
			if (belowGround) {
				Player.halt();
			}
			boolean snapBack;
			// A fall that ends below the top of column 2 or 3 is set back through snapTo with the
			// velocity captured at the last jump.
			if (Player.isFalling() && !scrollStopped) {
				if (((Segment) segments.elementAt(3)).getY() < Player.getY()) {
					snapBack = true;
				} else if (((Segment) segments.elementAt(2)).getY() < Player.getY()) {
					snapBack = true;
				} else {
					snapBack = false;
				}
			} else {
				snapBack = false;
			}
			if (snapBack) {
				Player.snapTo(lastSnap);
			}
			// In head start the player is kept standing on column 3 as long as that column is
			// ground.
			if (suppressed && (currentSegment = (Segment) segments.elementAt(3)).getType() != 0) {
				Player.setY(currentSegment.getY() - GameResources.playerHeight);
			}
			checkSlam();

			/* -----------------------------------------------
			 * Hazard collision: drops coins
			 * ----------------------------------------------- */
			int px = Player.getX();
			int py = Player.getY();
			for (int hz = 0; hz < 5; hz++) {
				if (hazards[hz][0] != -9999 && (hazards[hz][0] == 0 || hazards[hz][0] == 1) && px + scrollSpeed >= hazards[hz][1]
						&& px + scrollSpeed <= hazards[hz][1] + GameResources.tileWidth && py > hazards[hz][2]) {
					idleCount = 0;
					// Only the first frame of contact per tile step costs coins: three rolls, each
					// taking 1, 2 or 3 coins. Each roll that leaves the balance at 0 or more
					// throws a coin popup spread at -7, 0 and +7; a negative balance is set to 0.
					if (hitCount == 0) {
						Popups.reset();
						for (int spawnCount = 0; spawnCount < 3; spawnCount++) {
							int lootType;
							if ((lootType = Utils.nextInt(4)) == 0) {
								Save.coins--;
							}
							if (lootType == 1) {
								Save.coins -= 2;
							}
							if (lootType == 2) {
								Save.coins -= 3;
							}
							if (lootType == 3) {
								Save.coins -= 3;
							}
							if (Save.coins >= 0) {
								int xOff = 0;
								switch (spawnCount) {
								case 0:
									xOff = -7;
									break;
								case 1:
									xOff = 0;
									break;
								case 2:
									xOff = 7;
									break;
								default:
									break;
								}
								Popups.spawn(hazards[hz][1] - (GameResources.playerHeight >> 1) + Utils.nextIndex(GameResources.money1Image.getWidth() / 2),
										Player.getY() + Utils.nextIndex(GameResources.money1Image.getHeight() / 2), scrollSpeed + 5 + xOff, -15 + Utils.nextIndex(7), -1, lootType);
							} else {
								Save.coins = 0;
							}
							scoreText.setLength(0);
							scoreText.append(Save.coins);
						}
						// A hit slows the run by 15 speed levels. Example: 60 with minLevel 40
						// becomes 45 and baseSectionLength is left as is; 50 falls to 35, is
						// raised to 40, and computeSpeed sets the length back to 10.
						if ((speedLevel -= 15) <= minLevel) {
							speedLevel = minLevel;
							computeSpeed();
						}
						hitCount++;
					}
				}
			}

			/* -----------------------------------------------
			 * Falling off the screen: rescue or game over
			 * ----------------------------------------------- */
			if (scrollStopped && Save.rescueOn && Player.getY() > Display.height + 15 && lives > 0) {
				scrollStopped = false;
				driftY = Player.getY();
				if (Save.lift) {
					beginAction(1);
				}
				if (Save.rescueBird) {
					beginAction(0);
				}
			} else {
				// With no rescue, a stopped or diving player ends the run once fully below the
				// screen.
				if (scrollStopped && Player.getY() > Display.height + GameResources.playerHeight) {
					gameOver(score);
				}
				if (diving && Player.getY() > Display.height + GameResources.playerHeight) {
					gameOver(score);
				}
			}
			if (Save.flashEnabled && !flashActive && Utils.nextInt(200) == 50) {
				flashX = Display.width;
				flashY = Utils.nextInt(60);
				flashActive = true;
			}
			updateFlash();

			/* -----------------------------------------------
			 * Falling board landing
			 * ----------------------------------------------- */
			if (platformX < Display.width) {
				if ((platformY += lineStep) > Display.height) {
					spawnReady = true;
				}
				if (platformY + GameResources.icicleHeight >= platformTop) {
					platformY -= lineStep;
					if (boardPhase == 0) {
						platformY += boardBounce;
						boardPhase = 1;
					}
					if (boardPhase == 1) {
						platformY = platformTop - GameResources.icicleHeight + 3;
						boardPhase = 2;
						shaking = true;
						shakeTime = 0;
					}
				}
			}

			/* -----------------------------------------------
			 * Item pickup collision
			 * ----------------------------------------------- */
			for (int it = 0; it < 4; it++) {
				if (items[it][0] != -9999 && items[it][3] > 0 && items[it][3] < 4) {
					// The player box runs from x - playerWidth to x and from y - playerHeight to
					// y. An item matches when one of its horizontal edges and one of its vertical
					// edges lie strictly inside that box.
					int left = Player.getX() - GameResources.playerWidth;
					int top = Player.getY() - GameResources.playerHeight;
					int right = Player.getX();
					int bottom = Player.getY();
					int itemLeft = items[it][1];
					int itemRight = items[it][1] + GameResources.giftWidth;
					int itemTop = items[it][2];
					int itemBottom = items[it][2] + GameResources.giftHeight;
					if ((itemLeft < right && itemLeft > left || itemRight < right && itemRight > left)
							&& (itemTop < bottom && itemTop > top || itemBottom < bottom && itemBottom > top)) {
						int hitSx = items[it][1];
						int hitSy = items[it][2];
						for (int pk = 0; pk < 5; pk++) {
							pickups[pk][0] = 1;
							pickups[pk][1] = hitSx + Utils.nextIndex(3) * 5;
							pickups[pk][2] = hitSy + Utils.nextIndex(3) * 3;
						}
						// Value by kind: 5 gives 1 coin, 6 gives 2, kinds below 3 give 3, and
						// kinds 3 and 4 give 4.
						if (items[it][0] == 5) {
							Save.coins++;
						} else if (items[it][0] == 6) {
							Save.coins += 2;
						} else if (items[it][0] < 3) {
							Save.coins += 3;
						} else {
							Save.coins += 4;
						}
						scoreText.setLength(0);
						scoreText.append(Save.coins);
						items[it][0] = -9999;
						items[it][1] = -9999;
						items[it][2] = -9999;
						items[it][3] = -9999;
						items[it][4] = -9999;
					}
				}
			}
			// Example with fallStep 2: an offset 3 px above screenOffsetY drops to 1, then to -1,
			// and the next frame sets it back to screenOffsetY.
			if (!Player.isCarried()) {
				if (Player.getVelocity() < 0) {
					groundOffset += 2;
				} else if (groundOffset > GameResources.screenOffsetY) {
					groundOffset -= fallStep;
				} else {
					groundOffset = GameResources.screenOffsetY;
				}
			}
			// Every 300 play frames spawnRate drops by 1, down to 2, so later sections get fewer
			// hazards.
			if (++spawnTimer >= 300) {
				spawnTimer = 0;
				if (--spawnRate < 2) {
					spawnRate = 2;
				}
			}

			/* -----------------------------------------------
			 * Landing on the segment under the player
			 * ----------------------------------------------- */
			int curType = (currentSegment = (Segment) segments.elementAt(2)).getType();
			if (Player.isLanding()) {
				if (curType != 0 && currentSegment.getY() <= Player.getY() + GameResources.playerHeight - GameResources.tileHeight) {
					Player.moveTo(GameResources.tileWidth, currentSegment.getY() - GameResources.playerHeight);
				}
				if (curType == 0 && currentSegment.getY() < Player.getY() + GameResources.playerHeight) {
					Player.halt();
					scrollStopped = true;
				}
			}
			// The booster carry starts on the first grounded frame after scrollWorld set
			// Save.boosting.
			if (Player.isGrounded() && Save.boosting && Save.boosterOn) {
				landingFrames = 0;
				Player.startCarry();
				Save.boostStarted = true;
			}
			// While carried, scrollWorld leaves scrollSpeed alone, so it rises by 1 per frame for
			// the first half of boosterLength tile steps and then falls by 1 down to 10. The carry
			// ends after boosterLength steps, at the first point canLand allows.
			if (Player.isCarried()) {
				if (landingFrames < Save.boosterLength >> 1) {
					scrollSpeed++;
				}
				if (landingFrames >= Save.boosterLength >> 1 && --scrollSpeed < 10) {
					scrollSpeed = 10;
				}
				if (landingFrames > Save.boosterLength && canLand()) {
					Player.endCarry();
					Player.halt();
				}
			}
			updateParticles();
			// Head start ends once the score passes headStartLength and canLand allows it; the
			// normal divisor comes back.
			if (suppressed && score > Save.headStartLength && canLand()) {
				baseSpeed = speedDivisorDefault;
				suppressed = false;
				Player.setFrozen(false);
			}

			/* -----------------------------------------------
			 * Ghost spawn and carry
			 * ----------------------------------------------- */
			if (Utils.nextInt(100) <= 20 && Save.ghostOn && ghostX <= -49 && score % 100 == 0 && Utils.nextInt(10) <= 2) {
				ghostX = Display.width;
				ghostStep = 1 + Utils.nextInt(3);
				ghostDone = false;
			}
			// While active, the angle wraps after 360 and the ghost bobs around ghostBaseY. While
			// it carries the player, it stops moving and holds the player 10 px below it.
			if (ghostX >= -50 && Save.ghostOn) {
				if (++ghostAngle > 360) {
					ghostAngle = 0;
				}
				ghostY = ghostBaseY + (Utils.sin(ghostAngle << 1) >> 3);
				if (!ghostHeld) {
					ghostX -= ghostStep;
				}
				if (ghostHeld) {
					Player.setY(ghostY + 10);
				}
				int left = Player.getX() - (GameResources.playerWidth >> 1);
				int right = Player.getX();
				int top = Player.getY() + groundOffset - GameResources.playerHeight;
				// Grab when the player's right half-width span covers the ghost's left edge or
				// centre and the player's top (with groundOffset) is less than 10 px below the
				// ghost. No grab happens while boosting, while already held, or after this ghost
				// has been used.
				if ((left < ghostX && right > ghostX || left < ghostX + (GameResources.ghostWidth >> 1) && right > ghostX + (GameResources.ghostWidth >> 1))
						&& top < ghostY + GameResources.ghostHeight + 10 && !ghostDone && !Save.boosting && !ghostHeld) {
					ghostHeld = true;
					landingFrames = 0;
					Player.startCarry();
				}
				// Release after ghostCarryLength tile steps, at the first point canLand allows.
				if (landingFrames > Save.ghostCarryLength && ghostHeld && canLand()) {
					ghostDone = true;
					ghostHeld = false;
					Player.endCarry();
					Player.halt();
				}
			}
			// pulse swings between 0 and 12 for the hazard flag frames; blink runs from 0 to 5.
			if ((pulse += pulseStep) <= 0) {
				pulseStep = -pulseStep;
			}
			if (pulse >= 12) {
				pulseStep = -pulseStep;
			}
			if (++blink > 5) {
				blink = 0;
			}
			// Asks for garbage collection every 21 play frames.
			if (++gcCounter > 20) {
				System.gc();
				gcCounter = 0;
			}
			mCanvas.repaint();
			return;
		}

		case STATE_DEAD:
			// Swings menuAnim between -6 and 6 to bob the hand pointer.
			if (Math.abs(menuAnim += menuAnimStep) >= 6) {
				menuAnimStep = -menuAnimStep;
			}
			mCanvas.repaint();
			mCanvas.serviceRepaints();
			return;

		case STATE_PAUSE:
			mCanvas.repaint();
			mCanvas.serviceRepaints();
			return;

		// The drift state still scrolls the world, so the rescue is drawn over the moving scene.
		case STATE_DRIFT:
			scrollWorld();
			updateFlash();
			updateParticles();
			/* carried up by the bird */
			if (actionType == 0) {
				// The bird rescue fixes speedLevel at 10 and baseSectionLength at 12, and sets
				// scrollSpeed to 30 while climbing. scrollWorld keeps that speed in this state.
				speedLevel = 10;
				baseSectionLength = 12;
				// Climb: driftY drops by fallSpeed >> 3. Example: fallSpeed 2 to 7 gives 0 px, 8
				// gives 1 px, and the climb speeds up as fallSpeed grows. Scrolling resumes once
				// above driftStopY, or at the latest at driftTopY.
				if (driftY > driftTopY && driftOffset == 0) {
					driftY -= fallSpeed >> 3;
					fallSpeed++;
					Player.setY(driftY);
					scrollSpeed = 30;
					if (driftY < driftStopY) {
						scrollStopped = false;
					}
				} else if (driftOffset == 0) {
					scrollStopped = false;
				}
				// diving is cleared each frame so that only a slam hit on this frame starts the
				// bird's drop.
				diving = false;
				checkSlam();
				if (!diving) {
					Player.setY(driftY + (bounceOffset >> 1));
				}
				if (diving) {
					scrollStopped = true;
					if (driftOffset == 0) {
						driftOffset = 1;
					}
				}
				// Once the drop starts, the bird flies right by 10 px per frame. After 10 frames
				// the player falls with a velocity that grows by 1 each frame, and the run ends
				// below the screen.
				if (driftOffset != 0) {
					driftOffset += 10;
					if (++fallDelay >= 10) {
						Player.setY(driftY += fallVelocity >> 1);
						fallVelocity++;
						if (Player.getY() > Display.height + GameResources.playerHeight) {
							gameOver(score);
						}
					}
				}
			}
			/* pulled up by the lift */
			if (actionType == 1) {
				// The lift hook comes down 6 px per frame until it reaches the player, then rises
				// 4 px per frame pulling the player up. Scrolling resumes once the player is above
				// the lift image height, and a point canLand allows returns to play.
				if (liftDir == 1) {
					liftY += 6;
				}
				if (liftDir == 0) {
					liftY -= 4;
				}
				if (liftY >= Player.getY()) {
					liftDir = 0;
				}
				if (liftDir == 0) {
					Player.setY(driftY -= 4);
					if (driftY < GameResources.liftImage.getHeight()) {
						scrollStopped = false;
					}
				}
				if (canLand()) {
					Player.endCarry();
					Player.halt();
					state = STATE_PLAY;
				}
			}
			// Flips bounceStep when bounceOffset reaches 11 or 0; both paths fall through to the
			// repaint after the switch.
			if ((bounceOffset += bounceStep) < 11 && bounceOffset > 0) {
				break;
			}
			bounceStep = -bounceStep;
			break;

		case STATE_CRASH:
			// After 7 frames of delay the crushed player falls with a growing velocity, and the
			// run ends once off the screen.
			if (crushed && ++fallDelay >= 7) {
				Player.setY(crashY += fallVelocity >> 1);
				fallVelocity++;
				if (Player.getY() > Display.height + GameResources.playerHeight) {
					diving = true;
					gameOver(score);
				}
			}
			mCanvas.repaint();
			return;

		// Stage clear does no work in update and asks for no repaint.
		case STATE_STAGE_CLEAR:
			return;

		case STATE_ENTER_NAME:
			NameEntry.update(keyLeft, keyRight);
			break;

		default:
			return;
		}
		mCanvas.repaint();
	}

	/* ================================================================
	 * scrollWorld() - advances the world and generates new segments.
	 * ================================================================ */
	private void scrollWorld() {
		if (scrollStopped) {
			return;
		}
		// Example with speedLevel 40 and baseSpeed 9: subTick 40 gives speed 4 with 4 left over,
		// 44 gives 4 with 8 left, and 48 gives 5 with 3 left, for an average of 40/9 px per frame.
		if (state != STATE_DRIFT && !Save.boosting) {
			subTick += speedLevel;
			scrollSpeed = subTick / baseSpeed;
			subTick %= baseSpeed;
		}
		// Only one column is consumed per call. If scrollSpeed exceeds tileWidth, the rest of
		// distance is kept, but the window still moves one column.
		if ((distance += scrollSpeed) >= GameResources.tileWidth) {
			distance %= GameResources.tileWidth;
			segments.removeElementAt(0);
			if (state == STATE_DRIFT) {
				landedCount++;
			}
			// The score counts tiles, shown as meters.
			score++;
			landingFrames++;
			mDistanceStr.setLength(0);
			mDistanceStr.append(Integer.toString(score));
			mDistanceStr.append("m");
			// While Player.getState() is 1, every fifth tile step raises speedLevel by one up to
			// maxSpeed and recomputes the section length. Head start skips this.
			if (Player.getState() == 1 && ++idleCount % 5 == 0 && !suppressed) {
				if (++speedLevel >= maxSpeed) {
					speedLevel = maxSpeed;
				}
				computeSpeed();
			}
			// Object x values are counted from column 0, so dropping a column shifts them one tile
			// left. The item column counter drops with it and feeds the pickup test.
			for (int it = 0; it < 4; it++) {
				if (items[it][0] != -9999) {
					items[it][1] -= GameResources.tileWidth;
					items[it][3]--;
					if (items[it][1] < -GameResources.tileWidth) {
						items[it][0] = -9999;
						items[it][1] = -9999;
						items[it][2] = -9999;
					}
				}
			}
			for (int pk = 0; pk < 5; pk++) {
				if (pickups[pk][0] != -9999) {
					pickups[pk][1] -= GameResources.tileWidth;
					if (pickups[pk][1] < 0) {
						pickups[pk][0] = -9999;
						pickups[pk][1] = -9999;
						pickups[pk][2] = -9999;
					}
				}
			}
			// The wall is freed once wallX passes -wallWidth times tileHeight, the same unit used
			// when wallX was set.
			if (wallActive && (wallX -= GameResources.tileWidth) <= -wallWidth * GameResources.tileHeight) {
				wallActive = false;
			}
			if (slamActive && (slamX -= GameResources.tileWidth) < -6 * GameResources.tileWidth) {
				slamActive = false;
			}
			// Holds the antenna at -100 once it has gone further left, so the spawn test for -99
			// or less keeps passing.
			if (Save.antennaOn && !scrollStopped && antennaX < -100) {
				antennaX = -100;
			}
			// Dropping onto the booster pad while none is running saves baseSectionLength and
			// raises it to 15 if it is below 16. Example: 12 becomes 15, and 16 or more stays. The
			// carry itself starts in update on the next grounded frame.
			if (!scrollStopped && Save.boosterOn && !suppressed && !Save.boosting) {
				if (Save.boosterOn && Player.isDropping() && Player.getX() > boosterX && Player.getX() < boosterX + GameResources.boosterWidth && !Save.boosterTriggered) {
					savedSectionLength = baseSectionLength;
					if (baseSectionLength < 16) {
						baseSectionLength = 15;
					}
					Save.boosting = true;
				}
				// Once the pad has scrolled off, it is parked at -100 and can trigger again.
				if (boosterX < -GameResources.boosterWidth) {
					boosterX = -100;
					Save.boosterTriggered = false;
				}
			}
			if (bubbleX < -3 * GameResources.tileWidth) {
				bubbleVisible = false;
			}
			if (flagX >= -4 * GameResources.poleWidth) {
				flagX -= GameResources.tileWidth;
			}
			if (fanX >= -200) {
				fanX -= GameResources.tileWidth;
			}
			boosterX -= GameResources.tileWidth;
			antennaX -= GameResources.tileWidth;
			platformX -= GameResources.tileWidth;
			bubbleX -= GameResources.tileWidth;
			pillarsCount--;
			if (platformX < -GameResources.tileWidth) {
				spawnReady = true;
			}
			// Plots are freed 8 tiles off screen and hazards 2 tiles off; hitCount is cleared here
			// every tile step.
			for (int t = 0; t < 10; t++) {
				gridTiles[t][1] -= GameResources.tileWidth;
				if (gridTiles[t][1] < -(GameResources.tileWidth << 3)) {
					gridTiles[t][0] = -9999;
				}
				if (t < 5) {
					hazards[t][1] -= GameResources.tileWidth;
					if (hazards[t][1] < -(GameResources.tileWidth << 1)) {
						hazards[t][0] = -9999;
					}
					hitCount = 0;
				}
			}

			/* -----------------------------------------------
			 * Start of a new section: alternate ground and gap
			 * ----------------------------------------------- */
			boolean midSection = true;
			if (needsSection) {
				// Sections alternate between ground and gap. A gap has 4 plus nextInt(4) columns
				// and height 0.
				if (sectionKind == 0) {
					sectionKind = 1;
				} else {
					sectionKind = 0;
				}
				if (sectionKind == 0) {
					sectionLength = 4 + Utils.nextInt(4);
					sectionHeight = 0;
				}
				// A ground section has baseSectionLength plus nextInt(5) columns, a height of 6
				// plus nextInt(3) rows, and style 0 or 2, which pick the body tile kind ranges.
				if (sectionKind == 1) {
					sectionLength = baseSectionLength + Utils.nextInt(5);
					sectionHeight = 6 + Utils.nextInt(3);
					int styleRoll;
					if ((styleRoll = Utils.nextInt(2)) == 0) {
						sectionStyle = 0;
					}
					if (styleRoll == 1) {
						sectionStyle = 2;
					}
					if (sectionStyle == 0) {
						bodyA = 8 + Utils.nextInt(4);
						bodyB = 8 + Utils.nextInt(4);
					}
					if (sectionStyle == 2) {
						bodyA = 12 + Utils.nextInt(4);
						bodyB = 12 + Utils.nextInt(4);
					}
					obstacleA = -1;
					obstacleB = -1;
					// Obstacle positions are countdown values of sectionLength. Example: length 9
					// puts obstacleA at 5; an even length up to 11 gets none; 13 gives 10 and 4;
					// 16 gives 12 and 5. A break skips the bubble, so the bubble is tried only
					// when the obstacle roll fails or the length is odd and at least 14.
					bubbleCheck: {
						if (Utils.nextInt(100) < 70) {
							if (sectionStyle == 0) {
								obstacleKind = 4 + Utils.nextInt(2);
							}
							if (sectionStyle == 2) {
								obstacleKind = 6 + Utils.nextInt(2);
							}
							if (sectionLength <= 11) {
								if (sectionLength % 2 == 1) {
									obstacleA = sectionLength / 2 + 1;
									break bubbleCheck;
								}
								obstacleA = -1;
								break bubbleCheck;
							}
							if (sectionLength <= 13) {
								obstacleA = sectionLength - 3;
								obstacleB = 4;
								break bubbleCheck;
							}
							obstacleA = sectionLength - 4;
							obstacleB = 5;
							if (sectionLength % 2 != 1) {
								break bubbleCheck;
							}
						}
						// The bubble goes over the middle of the section, two tile rows above the
						// screen bottom, if none is already showing.
						int bubbleColumnX = (segments.size() - 1 + sectionLength / 2) * GameResources.tileWidth;
						int bubbleTop = Display.height - 2 * GameResources.tileHeight;
						if (Utils.nextInt(100) >= 30 && !bubbleVisible) {
							bubbleX = bubbleColumnX;
							bubbleY = bubbleTop;
							bubbleVisible = true;
						}
					}
					groundLevel = sectionHeight;
					if (sectionStyle == 0 || sectionStyle == 2) {
						// During a bird drift that has run Save.birdFlightLength tile steps, a
						// slam is placed just past the new column.
						if (state == STATE_DRIFT && landedCount >= Save.birdFlightLength) {
							spawnSlam((segments.size() + 1) * GameResources.tileWidth, Display.height - sectionHeight * GameResources.tileHeight, sectionStyle);
						}
					}
					int carryFlag;
					// Even split. 0 may place a falling board and a flag pole; 1 may place a wall,
					// slam or hazard.
					if ((carryFlag = Utils.nextInt(100) < 50 ? 0 : 1) == 0) {
						int xSlot = segments.size() * GameResources.tileWidth;
						int sectionTop = Display.height - sectionHeight * GameResources.tileHeight;
						// A board needs a free board slot, a section of at least 14 columns and a
						// score of 250 or more. Its chance grows with score. Example: at score 600
						// the roll must be below 15.
						if (!Save.boosting && !suppressed && spawnReady && sectionLength >= 14 && score >= 250) {
							int roll = Utils.nextInt(100);
							if (score < 500 && roll < 10
									|| score < 750 && roll < 15
									|| score < 1100 && roll < 20
									|| score < 1500 && roll < 35
									|| score < 2000 && roll < 50
									|| score < 2700 && roll < 60
									|| score < 3500 && roll < 70
									|| score >= 3500 && roll < 80) {
								boardPhase = 0;
								platformTop = sectionTop;
								platformY = -20;
								// The board lands near the middle of the section, half its length
								// plus nextIndex(3) columns in; pillarsCount stores that column.
								pillarsCount = (platformX = xSlot + ((sectionLength >> 1) + Utils.nextIndex(3)) * GameResources.tileWidth) / GameResources.tileWidth;
								spawnReady = false;
								boardHandled = false;
							}
						}
					}
					if (carryFlag == 1) {
						if (!suppressed) {
							// hazardRoll picks between a hazard and a wall or slam. The hazard's
							// column is 2 plus nextInt(sectionLength - 4) into the section.
							boolean hazardRoll = Utils.nextInt(14) < spawnRate;
							int hazardOffset = Utils.nextInt(sectionLength - 4) + 2;
							if (!hazardRoll && sectionStyle != 3) {
								// Only sections longer than 12 get a wall or slam; a coin flip
								// picks between them.
								if (sectionLength > 12) {
									if (Utils.nextInt(2) == 0) {
										// The wall is 3 rows above the ground and sectionLength -
										// 8 columns wide. It starts 3 plus nextInt(2) columns
										// ahead, and wallCountdown holds that distance. The tag is
										// centred on the width - 1 tiles the wall covers.
										int wallColumn = segments.size() + 3 + Utils.nextInt(2);
										int wallTop = Display.height - (sectionHeight + 3) * GameResources.tileHeight;
										int width = sectionLength - 8;
										if (!wallActive) {
											wallKind = sectionStyle;
											wallCountdown = wallColumn - segments.size();
											wallX = wallColumn * GameResources.tileHeight;
											wallY = wallTop;
											wallWidth = width;
											wallTagged = false;
											if (Utils.nextInt(4) < 2) {
												wallTagged = true;
												GameResources.tagX = (width - 1) * GameResources.tileWidth - GameResources.tagWidth >> 1;
											}
											wallStarting = true;
											wallActive = true;
										}
									} else if (sectionLength > 7) {
										// Slam chance grows with score. Example: at score 450 the
										// roll must be below 30. No slam is placed during a rescue
										// drift. It goes 1 plus nextInt(sectionLength - 7) columns
										// into the section.
										int roll = Utils.nextInt(100);
										if ((score < 200 && roll < 10
												|| score < 300 && roll < 20
												|| score < 500 && roll < 30
												|| score < 800 && roll < 40
												|| score < 1500 && roll < 50
												|| score < 2000 && roll < 60
												|| score < 3000 && roll < 70
												|| score >= 3000 && roll < 80)
												&& state != STATE_DRIFT) {
											int extraRange = sectionLength - 7;
											int extraBlock = 0;
											if (extraRange > 0) {
												extraBlock = Utils.nextInt(extraRange);
											}
											spawnSlam((segments.size() + 1 + extraBlock) * GameResources.tileWidth, Display.height - sectionHeight * GameResources.tileHeight, sectionStyle);
										}
									}
								}
							} else if (hazardRoll) {
								// Uses the first free hazard slot, standing on the section's
								// ground top; some rolls also add an item 3 rows above it. When
								// all five slots are busy, no hazard is placed.
								for (int hz = 0; hz < 5; hz++) {
									if (hazards[hz][0] == -9999) {
										hazards[hz][0] = Utils.nextInt(2);
										hazards[hz][1] = (segments.size() + hazardOffset) * GameResources.tileWidth;
										hazards[hz][2] = Display.height - sectionHeight * GameResources.tileHeight - GameResources.flagHeight;
										if (Utils.nextInt(10) > 7) {
											spawnItem(hazards[hz][1], hazards[hz][2] - GameResources.tileHeight * 3, 1);
										}
										break;
									}
								}
							}
						}
					} else {
						// The flag pole is placed only after the previous one has scrolled past -4
						// pole widths.
						int flagColumnX = (segments.size() + 1 + Utils.nextInt(sectionLength - 4)) * GameResources.tileWidth;
						int flagTop = Display.height - sectionHeight * GameResources.tileHeight - GameResources.poleHeight;
						if (flagX <= -4 * GameResources.poleWidth) {
							flagX = flagColumnX;
							flagY = flagTop;
						}
					}
					// Antenna, booster and fan each respawn only after their previous one has
					// scrolled far enough off screen.
					int antennaColumnX = (segments.size() + 1 + Utils.nextInt(sectionLength - 2)) * GameResources.tileWidth;
					int antennaTop = Display.height - sectionHeight * GameResources.tileHeight;
					if (antennaX <= -99 && Utils.nextInt(10) <= 2 && Save.antennaOn) {
						antennaX = antennaColumnX;
						antennaY = antennaTop - GameResources.antennaHeight;
					}
					int boosterColumnX = (segments.size() + 2) * GameResources.tileWidth;
					int boosterTop = Display.height - sectionHeight * GameResources.tileHeight - GameResources.boosterImage.getHeight() - 4;
					if (Utils.nextInt(100) <= 5 && boosterX < -100 && Save.boosterOn && !suppressed && !Save.boosting) {
						boosterX = boosterColumnX;
						boosterY = boosterTop;
					}
					int fanColumnX = (segments.size() + 1 + Utils.nextInt(sectionLength - 2)) * GameResources.tileWidth;
					int fanTop = Display.height - (sectionHeight - Utils.nextInt(3)) * GameResources.tileHeight;
					if (fanX <= -200) {
						fanKind = Utils.nextInt(3);
						fanX = fanColumnX;
						fanY = fanTop;
					}
				}
				needsSection = false;
				/* a row of coins above a ground section */
				if (sectionKind != 0 && Utils.nextInt(2) == 0) {
					// Half of the ground sections get a row of 1 to 4 coins in consecutive
					// columns, 2 to 4 rows above the ground. spawnItem drops any coin that finds
					// all four item slots taken.
					int itemSpawnBaseRow = GameResources.screenRows - groundLevel - 2;
					int itemSpawnY = (itemSpawnBaseRow - Utils.nextInt(3)) * GameResources.tileHeight;
					int startColumn = Utils.nextInt(sectionLength - 2);
					int count = Utils.nextInt(4) + 1;
					for (int idx = 0; idx < count; idx++) {
						spawnItem(segments.size() * GameResources.tileWidth + (startColumn + idx) * GameResources.tileWidth, itemSpawnY, 0);
					}
				}
				midSection = false;
			}
			// At the start of a gap, an item may be placed over its middle, and a plot is centred
			// in the gap in the first free slot. Cat plots (kind 2) appear only when Save.catsOn
			// is set.
			if (sectionKind == 0 && !midSection) {
				if (Utils.nextInt(2) == 0) {
					int platSpawnBaseRow = GameResources.screenRows - groundLevel - 3;
					spawnItem((segments.size() + (sectionLength >> 1)) * GameResources.tileWidth, (platSpawnBaseRow - Utils.nextInt(4)) * GameResources.tileHeight, 1);
				}
				int tLen = sectionLength;
				for (int t = 0; t < 10; t++) {
					if (gridTiles[t][0] == -9999) {
						if (Save.catsOn) {
							gridTiles[t][0] = Utils.nextInt(3);
						} else {
							gridTiles[t][0] = Utils.nextInt(2);
						}
						// Centred as ((tLen * tileWidth - plotWidth) >> 1); the shift applies
						// after the subtraction.
						gridTiles[t][1] = segments.size() * GameResources.tileWidth + (tLen * GameResources.tileWidth - GameResources.plotWidth >> 1);
						gridTiles[t][2] = Display.height - GameResources.plotHeight;
						break;
					}
				}
			}
			// Starts the wall's column budget on the step after the wall was scheduled.
			if (wallStarting) {
				wallLeft = wallWidth;
				wallOffset = 0;
				wallStarting = false;
			}

			/* -----------------------------------------------
			 * Append the new segment
			 * ----------------------------------------------- */
			newSegment = new Segment();
			// Later init calls overwrite earlier ones. The first column gets kind sectionStyle,
			// the last (countdown 1) gets 1 + sectionStyle, and middle columns take bodyA on even
			// and bodyB on odd countdowns, unless the countdown equals an obstacle position.
			if (!midSection) {
				// wallOffset lifts the column by 3 tile rows while the wall is being laid out.
				newSegment.init(sectionHeight, sectionKind, Display.height - sectionHeight * GameResources.tileHeight - wallOffset * GameResources.tileHeight, 0 + sectionStyle);
			}
			if (sectionLength == 1) {
				newSegment.init(sectionHeight, sectionKind, Display.height - sectionHeight * GameResources.tileHeight - wallOffset * GameResources.tileHeight, 1 + sectionStyle);
			}
			if (sectionLength != 1 && midSection) {
				if (obstacleA != sectionLength && obstacleB != sectionLength && sectionLength % 2 == 0) {
					newSegment.init(sectionHeight, sectionKind, Display.height - sectionHeight * GameResources.tileHeight - wallOffset * GameResources.tileHeight, bodyA);
				}
				if (sectionLength % 2 == 1) {
					newSegment.init(sectionHeight, sectionKind, Display.height - sectionHeight * GameResources.tileHeight - wallOffset * GameResources.tileHeight, bodyB);
				}
				if (obstacleA == sectionLength || obstacleB == sectionLength) {
					newSegment.init(sectionHeight, sectionKind, Display.height - sectionHeight * GameResources.tileHeight - wallOffset * GameResources.tileHeight, obstacleKind);
				}
			}
			segments.addElement(newSegment);
			sectionLength--;
			// Once the countdown runs out, each step spends one wallLeft. wallOffset stays 3 until
			// wallLeft reaches 0, which raises width - 1 columns, matching the wall drawing. After
			// that the later check keeps setting it back to 0.
			if (--wallCountdown <= 0) {
				wallLeft--;
			}
			if (wallCountdown <= 0) {
				wallOffset = 3;
				wallCountdown = 0;
			}
			if (wallLeft <= 0) {
				wallOffset = 0;
			}
			if (sectionLength == 0) {
				needsSection = true;
			}
		}
	}

	/**
	 * Despite the name, it only sets the section length. Example: speedLevel 61 with minLevel 40
	 * gives 10 + 21/7 = 13.
	 */
	private static void computeSpeed() {
		baseSectionLength = 10 + (speedLevel - minLevel) / 7;
	}

	/** True when two gaps are followed by solid ground low enough to land on. */
	private static boolean canLand() {
		Segment seg1 = (Segment) segments.elementAt(0);
		Segment seg3;
		if (seg1.getType() == 0 && ((Segment) segments.elementAt(1)).getType() == 0 && (seg3 = (Segment) segments.elementAt(2)).getType() != 0
				&& seg3.getY() >= Player.getVelocity() + GameResources.playerHeight) {
			return true;
		}
		return false;
	}

	/*
	 * =================================================================
	 * handleInput() - dispatch key events based on 'state'.
	 * =================================================================
	 */
	@Override
	public final void handleInput() {
		switch (state) {
		case STATE_LOAD:
			return;

		case STATE_PLAY:
			// Any play input while Player.getState() is 1 starts a new jump charge at 20.
			if (Player.getState() == 1) {
				pressed = true;
				meterLevel = 20;
				Player.setMeter(20);
			}
			if (Keys.pressedA) {
				// Stores the velocity at release for a later snapTo.
				lastSnap = Player.getVelocity();
				Player.release();
			}
			if (Keys.pressedB) {
				pauseGame();
			}
			return;

		case STATE_DEAD:
			// Up and down move the selection and wrap through 0 to 2.
			if ((Keys.upPressed || Keys.upHeld) && --menuSel < 0) {
				menuSel = 2;
			}
			if ((Keys.downPressed || Keys.downHeld) && ++menuSel > 2) {
				menuSel = 0;
			}
			if (Keys.pressedA) {
				// Top score frees the game images, then opens name entry if the score qualifies,
				// else the menu. Retry restarts in place without reloading. Shop saves all slots
				// first and stops the music.
				if (menuSel == 0) {
					GameResources.releaseGameImages();
					System.gc();
					GameResources.overlayImage = ImageLoader.load("/s.png");
					if (MenuScreen.qualifies(score)) {
						NameEntry.layout(GameResources.windowWidth - 10);
						nameBuffer.setLength(0);
						state = STATE_ENTER_NAME;
					} else {
						Navigator.current = Navigator.menu = new MenuScreen(mCanvas, 2);
					}
				}
				if (menuSel == 1) {
					resetGame();
					state = STATE_PLAY;
				}
				if (menuSel == 2) {
					GameResources.releaseGameImages();
					System.gc();
					ShopScreen.saveAll();
					GameResources.overlayImage = ImageLoader.load("/s.png");
					Navigator.current = new ShopScreen(mCanvas, saveSlot);
					App.music.stop();
				}
			}
			return;

		case STATE_PAUSE:
			// A or B resumes and restarts the music if enabled; OK leaves for the main menu.
			if (Keys.pressedB || Keys.pressedA) {
				if (Config.musicOn) {
					App.music.play(App.musicTrack, -1);
				}
				state = STATE_PLAY;
			}
			if (Keys.okPressed) {
				GameResources.releaseGameImages();
				GameResources.overlayImage = ImageLoader.load("/s.png");
				Navigator.current = Navigator.menu = new MenuScreen(mCanvas, 0);
				mCanvas.repaint();
				mCanvas.serviceRepaints();
			}
			return;

		case STATE_STAGE_CLEAR:
			if (Keys.okPressed) {
				state = STATE_DEAD;
			}
			return;

		case STATE_ENTER_NAME: {
			keyLeft = false;
			keyRight = false;
			// Up and down set one-frame cursor moves for NameEntry. A appends the current letter,
			// and at 8 characters it replaces the last one.
			if (Keys.upPressed) {
				keyLeft = true;
			} else if (Keys.downPressed) {
				keyRight = true;
			} else if (Keys.pressedA) {
				if (nameBuffer.length() < 8) {
					nameBuffer.append(NameEntry.currentLetter());
				} else {
					nameBuffer.deleteCharAt(7).append(NameEntry.currentLetter());
				}
			}
			NameEntry.apply();
			// B stores the name with the score and commits the table before opening the menu.
			if (Keys.pressedB) {
				MenuScreen.saveName(score, nameBuffer.toString());
				Scores.commit();
				Navigator.current = Navigator.menu = new MenuScreen(mCanvas, 2);
			}
			break;
		}

		default:
			break;
		}
	}

	@Override
	public final void onHide() {
		NameEntry.reset();
		switch (state) {
		case STATE_LOAD:
			return;

		case STATE_PLAY:
			pressed = false;
			break;

		default:
			break;
		}
	}

	/* ================================================================
	 * pauseGame() - pauses play and stops the music.
	 * ================================================================ */
	public final void pauseGame() {
		if (state == STATE_PLAY) {
			state = STATE_PAUSE;
		}
		App.music.stop();
		mCanvas.repaint();
		mCanvas.serviceRepaints();
	}

	/* ================================================================
	 * render() - per-frame draw dispatch.
	 * ================================================================ */
	@Override
	public final void render(Graphics g) {
		switch (state) {
		case STATE_LOAD:
			GameResources.drawLoadingScreen(g);
			return;

		case STATE_PLAY:
			drawWorld(g);
			GameResources.drawPauseButton(g);
			return;

		case STATE_DEAD: {
			drawWorld(g);
			g.setClip(0, 0, Display.width, Display.height);
			// Shift binds after subtraction. Example for height 320: panelHeight (320 - 10) >> 1 =
			// 155, and panelTop (320 - 155) >> 1 = 82.
			int panelHeight = Display.height - 10 >> 1;
			int panelTop;
			GameResources.drawWindow(panelTop = Display.height - panelHeight >> 1, GameResources.windowWidth, panelHeight, g);
			g.drawImage(GameResources.cornerButtonImage, 10, Display.height - 10 - GameResources.hudIcon8Image.getHeight(), 0);
			g.drawImage(GameResources.hudIcon13Image, Display.width >> 1, Display.height - 10 - GameResources.hudIcon10Image.getHeight(), Graphics.TOP | Graphics.HCENTER);
			g.drawImage(GameResources.hudIcon10Image, Display.width - 10 - GameResources.hudIcon8Image.getWidth(), Display.height - 10 - GameResources.hudIcon8Image.getHeight(), 0);
			// The hand is placed over the button that menuSel picks and bobbed by menuAnim.
			if (menuSel == 0) {
				menuX = 10;
			}
			if (menuSel == 1) {
				menuX = Display.width - GameResources.hudIcon10Image.getWidth() >> 1;
			}
			if (menuSel == 2) {
				menuX = Display.width - 10 - GameResources.hudIcon8Image.getWidth();
			}
			g.drawImage(GameResources.handImage, menuX + (GameResources.hudIcon8Image.getWidth() >> 1), Display.height - GameResources.handHeight + (menuAnim >> 1), 0);
			g.setColor(16776960);
			try {
				if (textLines != null) {
					g.setFont(Fonts.font);
					for (int line = 0; line < textLines.size(); line++) {
						String text = textLines.elementAt(line).toString();
						g.drawString(text, Display.width - Fonts.font.stringWidth(text) >> 1, panelTop + 5 + line * Fonts.font.getHeight(), 0);
					}
				}
			} catch (Exception ignored) {}
			String distanceText = score + "m";
			int textX = Display.width - distanceText.length() * GameResources.digitWidth >> 1;
			GameResources.selectDigitFont(2);
			GameResources.drawDigits(distanceText, textX, Display.height - GameResources.activeDigitHeight >> 1, 0, g);
			int labelBottom = panelTop + panelHeight;
			String label = "";
			g.setClip(0, 0, Display.width, Display.height);
			g.setFont(Fonts.font);
			if (menuSel == 0) {
				label = App.texts.getText("TOP_SCORE");
			}
			if (menuSel == 1) {
				label = App.texts.getText("RESTART_RETRY");
			}
			if (menuSel == 2) {
				label = App.texts.getText("RESTART_SHOP");
			}
			// The label sits 5 px above the panel bottom, using the small font height for the
			// offset.
			g.drawString(label, Display.width - Fonts.font.stringWidth(label) >> 1, labelBottom - Fonts.smallFont.getHeight() - 5, 0);
			System.gc();
			return;
		}

		case STATE_PAUSE:
			drawWorld(g);
			g.setClip(0, 0, Display.width, Display.height);
			g.drawImage(GameResources.pauseImage, 5, Display.height - 5 - GameResources.pauseImage.getHeight(), 0);
			g.drawImage(GameResources.hudIcon9Image, Display.width - 5 - GameResources.hudIcon8Image.getWidth(), Display.height - 5 - GameResources.hudIcon8Image.getHeight(), 0);
			g.drawImage(GameResources.hudIcon16Image, Display.width >> 1, Display.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
			return;

		case STATE_DRIFT:
			drawWorld(g);
			return;

		case STATE_CRASH:
			drawWorld(g);
			return;

		case STATE_STAGE_CLEAR:
			drawWorld(g);
			drawHud(g);
			break;

		case STATE_ENTER_NAME: {
			GameResources.drawOverlay(g);
			g.setClip(0, 0, Display.width, Display.height);
			int panelH = Display.height - 10 >> 1;
			int panelTop;
			GameResources.drawWindow(panelTop = Display.height - panelH >> 1, GameResources.windowWidth, panelH, g);
			g.setColor(16776960);
			String prompt = App.texts.getText("SC_ENTER_NAME");
			// Works out to (panelH - 65 + small font height) >> 1. Example: panelH 155 with a 14
			// px font gives 52, placing the typed name midway between the prompt and the letter
			// row.
			int nameOffset = panelTop + panelH - 40 - (panelTop + 25 - Fonts.smallFont.getHeight()) >> 1;
			g.drawString(nameBuffer.toString(), Display.width - Fonts.font.stringWidth(nameBuffer.toString()) >> 1, panelTop + nameOffset, 0);
			g.drawString(prompt, Display.width - Fonts.font.stringWidth(prompt) >> 1, panelTop + 5, 0);
			// The letter row sits 40 px above the panel bottom.
			NameEntry.setTop(panelTop + panelH - 40);
			NameEntry.draw(g);
			g.drawImage(GameResources.hudIcon11Image, Display.width - 5 - GameResources.hudIcon8Image.getWidth(), Display.height - 5 - GameResources.hudIcon8Image.getHeight(), 0);
			return;
		}

		default:
			break;
		}
	}

	/*
	 * =================================================================
	 * drawHud() - result panel with centred text lines.
	 * =================================================================
	 */
	private static void drawHud(Graphics g) {
		int hudH = Display.height - 15 - GameResources.hudIcon8Image.getHeight();
		GameResources.drawWindow(5, GameResources.windowWidth, hudH, g);
		g.drawImage(GameResources.hudIcon11Image, Display.width - 5 - GameResources.hudIcon12Image.getWidth(), Display.height - 5 - GameResources.hudIcon12Image.getHeight(), 0);
		g.drawImage(GameResources.hudIcon12Image, 5, Display.height - 5 - GameResources.hudIcon11Image.getHeight(), 0);
		int startY = hudH - resultLines.size() * Fonts.smallFont.getHeight() >> 1;
		int count = resultLines.size();
		g.setColor(16776960);
		for (int i = 0; i < count; i++) {
			String line = resultLines.elementAt(i).toString();
			g.drawString(line, Display.width - g.getFont().stringWidth(line) >> 1,
					startY + 5 + i * g.getFont().getHeight(), 0);
		}
	}

	/*
	 * =================================================================
	 * drawWorld() - full gameplay scene and HUD counters.
	 * =================================================================
	 */
	private void drawWorld(Graphics g) {
		if (GameResources.backBuffer != null) {
			g.drawImage(GameResources.backBuffer, 0, 0, 0);
		}
		g.setClip(0, 0, Display.width, Display.height);
		g.setColor(GameState.backgroundColor);
		// Fills from skyY down by skyY pixels, which covers the lower half when skyY is half the
		// height.
		g.fillRect(0, skyY, Display.width, skyY);
		if (GameResources.backImage != null) {
			g.drawImage(GameResources.backImage, -scrollDelta, GameResources.backOffsetY, 0);
			g.drawImage(GameResources.backImage, GameResources.backWidth - scrollDelta, GameResources.backOffsetY, 0);
		}
		if (shaking) {
			shakeAmp = Utils.nextIndex(3);
			// The shake lasts 16 draws, from shakeTime 0 to 15. shakeAmp keeps its last value
			// after that.
			if (++shakeTime > 15) {
				shaking = false;
			}
		}
		if (Save.flashEnabled && flashActive && GameResources.birdFlightSprite != null) {
			g.setClip(flashX, flashY, GameResources.birdFlightWidth, GameResources.birdFlightHeight);
			GameResources.birdFlightSprite.setFrame(flashFrame);
			GameResources.birdFlightSprite.setPosition(flashX, flashY);
			GameResources.birdFlightSprite.paint(g);
		}
		g.setClip(0, 0, Display.width, Display.height);

		/* vertical offset of the world including screen shake */
		int worldY = groundOffset + shakeAmp;

		/* items */
		if (Math.abs(waveOffset += waveStep) == 3) {
			waveStep = -waveStep;
		}
		for (int item = 0; item < 4; item++) {
			if (items[item][0] != -9999) {
				if (items[item][0] < 3) {
					// Gift kinds 0 and 1 use their own frame, kind 2 reuses frame 1; loot kinds 3
					// and 4 map to frames 0 and 1.
					GameResources.giftSprite.setFrame(items[item][0] < 2 ? items[item][0] : 1);
					GameResources.giftSprite.setPosition(items[item][1] - distance, items[item][2] + waveOffset + worldY);
					GameResources.giftSprite.paint(g);
				} else if (items[item][0] < 5) {
					GameResources.lootSprite.setFrame(items[item][0] - 3);
					GameResources.lootSprite.setPosition(items[item][1] - distance, items[item][2] + waveOffset + worldY);
					GameResources.lootSprite.paint(g);
				} else if (items[item][0] == 5) {
					g.drawImage(GameResources.money1Image, items[item][1] - distance, items[item][2] + waveOffset + worldY, 0);
				} else if (items[item][0] == 6) {
					g.drawImage(GameResources.money2Image, items[item][1] - distance, items[item][2] + waveOffset + worldY, 0);
				}
			}
		}

		/* pickup sparkles */
		for (int pickupSlot = 4; pickupSlot >= 0; pickupSlot--) {
			if (pickups[pickupSlot][0] != -9999 && GameResources.particleSprite != null) {
				GameResources.particleSprite.setFrame(Utils.nextInt(2));
				GameResources.particleSprite.setPosition(pickups[pickupSlot][1] - distance, pickups[pickupSlot][2] + worldY);
				GameResources.particleSprite.paint(g);
			}
		}

		/* plots with an optional bird or cat */
		for (int i = 0; i < 10; i++) {
			if (gridTiles[i][0] != -9999) {
				if (gridTiles[i][0] == 1 && GameResources.birdImage != null) {
					g.drawImage(GameResources.birdImage, gridTiles[i][1] - distance + (GameResources.plotWidth >> 1), gridTiles[i][2] + worldY - 4, 0);
				}
				if (gridTiles[i][0] == 2 && GameResources.catSprite != null) {
					if (++catTick > 4) {
						catTick = 0;
						catFrame = Utils.nextInt(3);
					}
					GameResources.catSprite.setFrame(catFrame);
					GameResources.catSprite.setPosition(gridTiles[i][1] - distance + 12, gridTiles[i][2] - 7 + worldY);
					GameResources.catSprite.paint(g);
				}
				g.drawImage(GameResources.plotImage, gridTiles[i][1] - distance, gridTiles[i][2] + worldY, 0);
			}
		}

		/* ground segments */
		for (int col = 0; col < GameResources.visibleColumnCount; col++) {
			tmpSegment = (Segment) segments.elementAt(col);
			if (GameResources.skyTiles[tmpSegment.getKind()] == null) {
				break;
			}
			if (tmpSegment.getType() != 0 && tmpSegment.getKind() < 16) {
				g.drawImage(GameResources.skyTiles[tmpSegment.getKind()], col * GameResources.tileWidth - distance, Display.height - tmpSegment.getRow() * GameResources.tileHeight + worldY, 0);
			}
		}

		/* bubble: 3x2 block of tile frames */
		if (bubbleVisible) {
			// Frames 14 to 16 form the top row and 17 to 19 the bottom row of the 3x2 bubble.
			g.setClip(0, 0, Display.width, Display.height);
			GameResources.tileSprite.setFrame(14);
			GameResources.tileSprite.setPosition(bubbleX - distance, bubbleY + worldY);
			GameResources.tileSprite.paint(g);
			GameResources.tileSprite.setFrame(17);
			GameResources.tileSprite.setPosition(bubbleX - distance, bubbleY + GameResources.tileHeight + worldY);
			GameResources.tileSprite.paint(g);
			GameResources.tileSprite.setFrame(15);
			GameResources.tileSprite.setPosition(bubbleX + GameResources.tileWidth - distance, bubbleY + worldY);
			GameResources.tileSprite.paint(g);
			GameResources.tileSprite.setFrame(18);
			GameResources.tileSprite.setPosition(bubbleX + GameResources.tileWidth - distance, bubbleY + GameResources.tileHeight + worldY);
			GameResources.tileSprite.paint(g);
			GameResources.tileSprite.setFrame(16);
			GameResources.tileSprite.setPosition(bubbleX + (GameResources.tileWidth << 1) - distance, bubbleY + worldY);
			GameResources.tileSprite.paint(g);
			GameResources.tileSprite.setFrame(19);
			GameResources.tileSprite.setPosition(bubbleX + (GameResources.tileWidth << 1) - distance, bubbleY + GameResources.tileHeight + worldY);
			GameResources.tileSprite.paint(g);
		}

		/* rescue: carrying bird or lift */
		if (state == STATE_DRIFT) {
			g.setClip(0, 0, Display.width, Display.height);
			// The bird's frame follows the wing bob, and its x adds driftOffset so it flies off
			// when the drop starts. The lift draws a rope as a 4 px rectangle from the top of the
			// screen to the hook.
			if (actionType != 1) {
				GameResources.birdSprite.setFrame(bounceOffset >> 2);
				GameResources.birdSprite.setPosition(Player.getX() - 35 + driftOffset + offsetX, Player.getY() - 30 + offsetY);
				GameResources.birdSprite.paint(g);
			} else {
				g.drawImage(GameResources.liftImage, Player.getX() - GameResources.playerWidth + GameResources.liftImage.getWidth() + 2, liftY, 0);
				g.setColor(6031632);
				g.fillRect(Player.getX() - GameResources.playerWidth + GameResources.liftImage.getWidth() + 5, 0, 4, liftY);
			}
		}

		/* ghost and its rope to the player */
		if (Save.ghostOn) {
			g.setClip(0, 0, Display.width, Display.height);
			// While held, a line ties the ghost's centre to the player's top edge.
			if (ghostHeld) {
				g.setColor(0);
				g.drawLine(ghostX + (GameResources.ghostWidth >> 1), ghostY + (GameResources.ghostHeight >> 1), Player.getX() - (GameResources.playerWidth >> 1), Player.getY() + groundOffset);
			}
			g.drawImage(GameResources.ghostImage, ghostX, ghostY, 0);
		}
		if (Save.antennaOn) {
			g.setClip(0, 0, Display.width, Display.height);
			g.drawImage(GameResources.antennaImage, antennaX - distance, antennaY + worldY, 0);
		}
		Player.draw(groundOffset + shakeAmp, g);
		if (Save.boosterOn && !suppressed && !Save.boosting) {
			g.setClip(0, 0, Display.width, Display.height);
			g.drawImage(GameResources.boosterImage, boosterX - distance, boosterY + groundOffset, 0);
		}

		/* raised wall */
		int wallScreenX = wallX - distance;
		int wallScreenY = wallY + groundOffset + shakeAmp;
		int wallTiles = wallWidth;
		if (wallActive) {
			// Style 2 uses tile frame 7, the other styles frame 1, matching the slam colours.
			if (wallKind != 0 && wallKind != 3) {
				GameResources.tileSprite.setFrame(7);
			} else {
				GameResources.tileSprite.setFrame(1);
			}
			// The top row is a left cap, wallTiles - 2 middle blocks and a right cap, with a tile
			// strip three rows lower under each column except the right cap.
			if (GameResources.blockTiles[0] != null) {
				int wallTail = wallTiles - 2;
				g.setClip(0, 0, Display.width, Display.height);
				g.drawImage(GameResources.blockTiles[0], wallScreenX, wallScreenY, 0);
				GameResources.tileSprite.setPosition(wallScreenX, wallScreenY + 3 * GameResources.tileHeight);
				GameResources.tileSprite.paint(g);
				for (int col = 0; col < wallTail; col++) {
					g.drawImage(GameResources.blockTiles[1], wallScreenX + (col + 1) * GameResources.tileWidth, wallScreenY, 0);
					GameResources.tileSprite.setPosition((col + 1) * GameResources.tileWidth + wallScreenX, wallScreenY + 3 * GameResources.tileHeight);
					GameResources.tileSprite.paint(g);
				}
				g.drawImage(GameResources.blockTiles[2], wallScreenX + wallTail * GameResources.tileWidth, wallScreenY, 0);
				if (wallTagged && GameResources.tagImage != null && Save.tagEnabled) {
					g.drawImage(GameResources.tagImage, wallScreenX + GameResources.tagX, wallScreenY + GameResources.tagY, 0);
				}
			}
		}

		/* slam obstacle */
		if (slamActive) {
			if (slamKind == 0) {
				GameResources.tileSprite.setFrame(1);
			} else if (slamKind == 2) {
				GameResources.tileSprite.setFrame(7);
			}
			int slamScreenX = slamX - distance;
			int slamScreenY = slamY + worldY;
			if (GameResources.fillTiles[0] != null) {
				// Clipped to the slam's 6 tiles. A billboard sits on three pillars (left, middle
				// and right) above a 6-tile strip.
				g.setClip(slamScreenX, 0, 6 * GameResources.tileWidth, Display.height);
				g.drawImage(GameResources.billboardImage, slamScreenX, slamScreenY - GameResources.pillarHeight - GameResources.billboardHeight, 0);
				for (int col = 0; col < 6; col++) {
					GameResources.tileSprite.setPosition(slamScreenX + col * GameResources.tileWidth, slamScreenY);
					GameResources.tileSprite.paint(g);
				}
				g.drawImage(GameResources.pillarImage, slamScreenX + 4, slamScreenY - GameResources.pillarHeight, 0);
				g.drawImage(GameResources.pillarImage, slamScreenX + 6 * GameResources.tileWidth - GameResources.pillarWidth - 4, slamScreenY - GameResources.pillarHeight, 0);
				g.drawImage(GameResources.pillarImage, slamScreenX + 3 * GameResources.tileWidth - GameResources.pillarWidth, slamScreenY - GameResources.pillarHeight, 0);
			}
		}
		g.setClip(0, (Display.height >> 1) + worldY, Display.width, Display.height >> 1);

		/* hazards */
		g.setClip(0, 0, Display.width, Display.height);
		// Only hazards whose screen x is at or before the right edge are drawn.
		for (int hz = 0; hz < 5; hz++) {
			if (hazards[hz][1] - distance <= Display.width) {
				g.setClip(0, 0, Display.width, Display.height);
				if (hazards[hz][0] == 0) {
					GameResources.flagSprite1.setFrame(pulse >> 2);
					GameResources.flagSprite1.setPosition(hazards[hz][1] - distance, hazards[hz][2] + worldY);
					GameResources.flagSprite1.paint(g);
				}
				if (hazards[hz][0] == 1) {
					GameResources.flagSprite2.setFrame(pulse >> 2);
					GameResources.flagSprite2.setPosition(hazards[hz][1] - distance, hazards[hz][2] + worldY);
					GameResources.flagSprite2.paint(g);
				}
			}
		}

		/* falling board */
		if (GameResources.icicleSprite != null && (state == STATE_PLAY || boardPhase != 0)) {
			g.setClip(platformX - distance, platformY + worldY, GameResources.icicleWidth, GameResources.icicleHeight);
			GameResources.icicleSprite.setFrame(boardPhase);
			GameResources.icicleSprite.setPosition(platformX - distance, platformY + worldY);
			GameResources.icicleSprite.paint(g);
		}
		if (Save.snowOn) {
			g.setClip(0, 0, Display.width, Display.height);
			g.setColor(255);
			for (int ps = 20; ps >= 0; ps--) {
				g.fillRect(particles[ps][0], particles[ps][1], 2, 2);
			}
		}

		/* HUD: coins, distance and record */
		g.setClip(10, 0, GameResources.moneyIconWidth, GameResources.moneyIconHeight);
		g.drawImage(GameResources.moneyIconImage, 10, 0, 0);
		if (GameResources.digitFont0 != null) {
			GameResources.selectDigitFont(0);
			String coinsText = scoreText.toString();
			GameResources.drawDigits(coinsText, GameResources.moneyIconWidth + 10, 10, 0, g);
		}
		if (GameResources.digitFont0 != null) {
			GameResources.selectDigitFont(0);
			String distanceText = mDistanceStr.toString();
			GameResources.drawDigits(distanceText, Display.width - 10 - distanceText.length() * GameResources.digitWidth, 10, 0, g);
		}
		if (GameResources.digitFont1 != null) {
			GameResources.selectDigitFont(1);
			int recordX = Display.width - 10 - mRecordStr.length() * GameResources.digitWidth;
			GameResources.drawDigits(mRecordStr, recordX, 10 + GameResources.digitFontHeight, 0, g);
		}
		g.setClip(0, 0, Display.width, Display.height);
		Popups.draw(g);
		if (GameResources.poleImage != null) {
			g.drawImage(GameResources.poleImage, flagX - distance, flagY + groundOffset + shakeAmp, 0);
		}
		if (fanKind == 0 && GameResources.p1FanImage != null) {
			g.drawImage(GameResources.p1FanImage, fanX - distance, fanY + groundOffset + shakeAmp, 0);
		}
		if (fanKind == 1 && GameResources.p2FanImage != null) {
			g.drawImage(GameResources.p2FanImage, fanX - distance, fanY + groundOffset + shakeAmp, 0);
		}
		if (fanKind == 2 && GameResources.p3FanImage != null) {
			g.drawImage(GameResources.p3FanImage, fanX - distance, fanY + groundOffset + shakeAmp, 0);
		}
	}

	/**
	 * Placing the pad this way marks it as triggered. scrollWorld then ignores it until it scrolls
	 * off and the flag is cleared.
	 */
	public static void setBoosterAt(int x, int y) {
		boosterX = x;
		boosterY = y;
		Save.boosterTriggered = true;
	}

	/** Per-frame snowflake motion. */
	private static void updateParticles() {
		if (!Save.snowOn) {
			return;
		}
		for (int i = 20; i >= 0; i--) {
			particles[i][0] -= scrollSpeed;
			particles[i][1] += particles[i][2];
			if (particles[i][0] < 0) {
				particles[i][0] = Utils.nextInt(Display.width + (Display.width >> 1));
				if (particles[i][0] > Display.width) {
					particles[i][1] = 20 + Utils.nextInt(Display.height - 20);
				}
				if (particles[i][0] < Display.width) {
					particles[i][1] = -2;
				}
				particles[i][2] = 5 + Utils.nextInt(5);
			}
		}
	}

	/**
	 * checkSlam() - hits the player against the slam obstacle.
	 */
	private void checkSlam() {
		if (!slamActive) {
			return;
		}
		if (crushed) {
			return;
		}
		int playerRight = Player.getX();
		int playerTop = Player.getY() - GameResources.playerHeight;
		int slamScreenX = slamX - distance;
		// The hit needs the slam on screen, the player's right edge within its first 5 tiles, and
		// the player's top above landY (the pillar top minus two tile rows). It also needs
		// Player.getState() to be 0 or the drift state.
		int landY = slamY + groundOffset - GameResources.pillarHeight - (GameResources.tileHeight << 1);
		if (slamScreenX < Display.width && slamScreenX > 0 && playerRight >= slamScreenX && playerRight <= slamScreenX + 5 * GameResources.tileWidth && playerTop < landY
				&& (Player.getState() == 0 || state == STATE_DRIFT)) {
			// Pushes the player back against the slam's left side.
			Player.setX(slamScreenX - GameResources.playerWidth + 8);
			if (state == STATE_DRIFT) {
				diving = true;
			}
			// Outside the drift state the hit stops the world, resets the fall counters and
			// switches to the crash state.
			if (state != STATE_DRIFT) {
				crushed = true;
				fallDelay = 0;
				fallVelocity = 0;
				scrollStopped = true;
				crashY = Player.getY() - GameResources.playerHeight;
				state = STATE_CRASH;
			}
		}
	}

	/**
	 * Only one slam exists at a time; a new request is ignored while one is active.
	 */
	private static void spawnSlam(int x, int y, int kind) {
		if (slamActive) {
			return;
		}
		slamKind = kind;
		slamX = x;
		slamY = y;
		slamActive = true;
	}

	/** Places an item in a free slot; type 0 always spawns a coin. */
	private static void spawnItem(int x, int y, int type) {
		int kind = 0;
		int column = x / GameResources.tileWidth;
		int row = y / GameResources.tileHeight;
		if (score < 100) {
			kind = 5;
		} else if (score < 200) {
			kind = Utils.nextInt(2) == 0 ? 5 : Utils.nextInt(3);
		} else if (score >= 200) {
			kind = Utils.nextInt(5);
		}
		if (type == 0) {
			kind = 5 + Utils.nextInt(2);
		}
		for (int slot = 0; slot < 4; slot++) {
			if (items[slot][0] == -9999) {
				items[slot][0] = kind;
				items[slot][1] = x;
				items[slot][2] = y;
				items[slot][3] = column;
				items[slot][4] = row;
				return;
			}
		}
		System.gc();
	}

	/**
	 * Frames cycle from 0 to 8 while the sprite moves 6 px left; it stops once past -tileWidth.
	 */
	private static void updateFlash() {
		if (!Save.flashEnabled) {
			return;
		}
		if (!flashActive) {
			return;
		}
		if (++flashFrame > 8) {
			flashFrame = 0;
		}
		if ((flashX -= 6) < -GameResources.tileWidth) {
			flashActive = false;
		}
	}

	/**
	 * Saves the record and uses up one charge of the head start and of the extra hits item. Each
	 * item slot is cleared once its count reaches 0.
	 */
	private void gameOver(int score) {
		Save.gamesPlayed++;
		lastScore = score;
		if (record <= lastScore) {
			record = lastScore;
		}
		mRecordStr = Integer.toString(record);
		Scores.save(record);
		if (Save.headStart) {
			ShopScreen.slots[saveSlot].mark(2);
			if (ShopScreen.slots[saveSlot].count(2) == 0) {
				ShopScreen.slots[saveSlot].clear(2);
				ShopScreen.saveAll();
				Save.headStart = false;
			}
		}
		// The extra hits item is charged only when at most one hit was left, and it drops the
		// level to 1 once used up.
		if (Save.level != 1 && hitsLeft <= 1) {
			ShopScreen.slots[saveSlot].mark(0);
			if (ShopScreen.slots[saveSlot].count(0) == 0) {
				Save.level = 1;
				ShopScreen.slots[saveSlot].clear(0);
				ShopScreen.saveAll();
			}
		}
		Scores.flush();
		/* every fifth game preselects top score or shop */
		menuSel = 1;
		if (Save.gamesPlayed % 5 == 0) {
			if (Save.lastScore < score) {
				menuSel = 0;
			}
			if (Save.lastScore >= score) {
				menuSel = 2;
			}
		}
		Save.lastScore = score;
		state = STATE_DEAD;
	}

	/**
	 * Spends a rescue and stops the world. An unknown kind returns without entering the drift
	 * state.
	 */
	private void beginAction(int n) {
		actionType = n;
		lives--;
		scrollStopped = true;
		switch (actionType) {
		case 0:
			Player.stop();
			Player.setHits(0);
			break;

		case 1:
			// The lift starts just above the screen and uses up one lift charge; when none are
			// left, the lift and rescue are turned off.
			liftY = -GameResources.liftImage.getHeight();
			liftDir = 1;
			ShopScreen.slots[saveSlot].mark(1);
			if (ShopScreen.slots[saveSlot].count(1) == 0) {
				ShopScreen.slots[saveSlot].clear(1);
				ShopScreen.saveAll();
				Save.lift = false;
				Save.rescueOn = false;
			}
			break;

		default:
			return;
		}
		state = STATE_DRIFT;
	}

	/**
	 * Rebuilds the opening world: visibleColumnCount ground columns 7 rows high, with the first
	 * column kind 0, the last kind 1 and the rest kind 10. All object slots are freed and the run
	 * counters are reset.
	 */
	private void resetGame() {
		lives = 1;
		crushed = false;
		for (int col = 0; col < 10; col++) {
			gridTiles[col][0] = -9999;
			if (col < 5) {
				hazards[col][0] = -9999;
			}
		}
		segments.setSize(0);
		for (int col = 0; col < 10; col++) {
			gridTiles[col][0] = -9999;
			if (col < 5) {
				hazards[col][0] = -9999;
			}
		}
		for (int col = 0; col < GameResources.visibleColumnCount; col++) {
			newSegment = new Segment();
			if (col == 0) {
				newSegment.init(7, 1, Display.height - 7 * GameResources.tileHeight, 0);
			} else if (col == GameResources.visibleColumnCount - 1) {
				newSegment.init(7, 1, Display.height - 7 * GameResources.tileHeight, 1);
			} else {
				newSegment.init(7, 1, Display.height - 7 * GameResources.tileHeight, 10);
			}
			segments.addElement(newSegment);
		}
		// Paints the top half of the back buffer in a solid colour once per reset.
		Graphics gfx = GameResources.backBuffer.getGraphics();
		gfx.setColor(12255053);
		gfx.fillRect(0, 0, Display.width, Display.height >> 1);
		groundLevel = 7;
		for (int i = 0; i < 4; i++) {
			items[i][0] = -9999;
			items[i][1] = -9999;
			items[i][2] = -9999;
			items[i][3] = -9999;
			items[i][4] = -9999;
		}
		for (int i = 0; i < 5; i++) {
			pickups[i][0] = -9999;
			pickups[i][1] = -9999;
			pickups[i][2] = -9999;
		}
		wallActive = false;
		wallStarting = false;
		wallLeft = 0;
		wallOffset = 0;
		wallX = 0;
		wallY = 0;
		wallWidth = 0;
		slamActive = false;
		slamX = 0;
		slamY = 0;
		fanX = -190;
		fallSpeed = 2;
		spawnRate = 8;
		spawnTimer = 0;
		antennaX = -100;
		platformX = -200;
		platformY = -40;
		diving = false;
		spawnReady = true;
		boardPhase = 2;
		boosterX = -50;
		needsSection = true;
		scrollStopped = false;
		diving = false;
		sectionKind = 1;
		score = 0;
		distance = 0;
		baseSectionLength = 10;
		idleCount = 0;
		suppressed = false;
		speedLevel = minLevel;
		scrollDelta = 0;
		backScrollTick = 0;
		driftY = 0;
		driftOffset = 0;
		fallVelocity = 0;
		landedCount = 0;
		fallDelay = 0;
		boardHandled = false;
		boosterX = -50;
		boosterY = 0;
		Save.boosting = false;
		// Head start divides by 1, so scrollSpeed equals speedLevel. Example: 40 px per frame at
		// minLevel 40.
		if (Save.headStart) {
			baseSpeed = 1;
			suppressed = true;
			Player.setFrozen(true);
		}
		hitsLeft = Save.level;
		Player.setHits(Save.level);
		// Places the player one tile in, standing on the 7-row opening ground.
		Player.moveTo(GameResources.tileWidth, Display.height - GameResources.tileHeight * 7 - GameResources.playerHeight);
		Player.spawn();
		flagX = -1000;
	}

	/**
	 * pointerPressed(x,y) - maps touches to the key flags.
	 */
	public final void pointerPressed(int downX, int downY) {
		Keys.okPressed = false;
		Keys.pressedB = false;
		Keys.pressedA = false;
		keyRight = false;
		keyLeft = false;
		if (state == STATE_ENTER_NAME) {
			if (NameEntry.hitsLeft(downX, downY)) {
				keyLeft = true;
			} else if (NameEntry.hitsRight(downX, downY)) {
				keyRight = true;
			} else if (NameEntry.hitsLetter(downX, downY)) {
				if (nameBuffer.length() < 8) {
					nameBuffer.append(NameEntry.currentLetter());
				} else {
					nameBuffer.deleteCharAt(7).append(NameEntry.currentLetter());
				}
			}
			NameEntry.apply();
		}
		if (state == STATE_PAUSE) {
			if (GameResources.isInBottomLeftCorner(downX, downY)) {
				Keys.okPressed = true;
				handleInput();
				Keys.okPressed = false;
				return;
			}
			if (GameResources.isInBottomRightCorner(downX, downY)) {
				Keys.pressedB = true;
				handleInput();
				Keys.pressedB = false;
				return;
			}
		}
		if (state == STATE_PLAY) {
			/* pause button in the bottom-right corner */
			if (downY > Display.height - (GameResources.pauseHeight << 1) && downX > Display.width - (GameResources.pauseWidth << 1)) {
				pauseGame();
				return;
			}
			if (Player.isTouched()) {
				Keys.pressedA = true;
				pressed = true;
				handleInput();
			}
		}
	}

	/**
	 * pointerReleased(x,y) - ends the jump press and routes the on-screen
	 * buttons of the menus.
	 */
	public final void pointerReleased(int upX, int upY) {
		if (state == STATE_PLAY) {
			pressed = false;
			Keys.pressedA = false;
		}
		Keys.okPressed = false;
		Keys.pressedB = false;
		Keys.pressedA = false;
		if (state == STATE_ENTER_NAME) {
			NameEntry.reset();
			if (GameResources.isInBottomLeftCorner(upX, upY)) {
				Keys.okPressed = true;
				handleInput();
				Keys.okPressed = false;
				return;
			}
			if (GameResources.isInBottomRightCorner(upX, upY)) {
				Keys.pressedB = true;
				handleInput();
				Keys.pressedB = false;
				return;
			}
		}
		if (state == STATE_STAGE_CLEAR) {
			if (GameResources.isInBottomLeftCorner(upX, upY)) {
				Keys.okPressed = true;
				handleInput();
				Keys.okPressed = false;
				return;
			}
			if (GameResources.isInBottomRightCorner(upX, upY)) {
				Keys.pressedB = true;
				handleInput();
				Keys.pressedB = false;
				return;
			}
		}
		if (state == STATE_DEAD && upY > Display.height - 10 - GameResources.hudIcon8Image.getHeight()) {
			/* bottom row is split into three buttons */
			menuSel = upX / (Display.width / 3);
			Keys.pressedA = true;
			handleInput();
		}
	}

	/**
	 * Left empty.
	 */
	@Override
	public final void onIdle(int value) {}

	/**
	 * Per-resolution tuning of speeds and sprite offsets.
	 */
	static void applyScreenSize(int w, int h) {
		/* 128x128 */
		if (w == 128 && h == 128) {
			minLevel = 3;
			lineStep = 10;
			boardBounce = 3;
			maxMeter = 30;
		}
		/* 128x160 */
		if (w == 128 && h == 160) {
			baseSpeed = 6;
			minLevel = 40;
			lineStep = 10;
			boardBounce = 3;
			maxMeter = 40;
		}
		/* 176x208 */
		if (w == 176 && h == 208) {
			minLevel = 40;
			lineStep = 10;
			boardBounce = 3;
			maxMeter = 50;
			offsetX = 10;
		}
		/* 176x220 */
		if (w == 176 && h == 220) {
			offsetY = 10;
			minLevel = 40;
			lineStep = 10;
			boardBounce = 3;
			maxMeter = 50;
		}
		/* 240x300 */
		if (w == 240 && h == 300) {
			minLevel = 40;
			lineStep = 10;
			boardBounce = 3;
			maxMeter = 50;
		}
		/* 240x320 */
		if (w == 240 && h == 320) {
			offsetY = -10;
			minLevel = 40;
			lineStep = 25;
			boardBounce = 3;
			maxMeter = 50;
		}
		/* 240x348 */
		if (w == 240 && h == 348) {
			minLevel = 40;
			lineStep = 25;
			boardBounce = 3;
			maxMeter = 50;
		}
		/* 240x400 */
		if (w == 240 && h == 400) {
			ghostBaseY = 190;
			minLevel = 40;
			lineStep = 25;
			boardBounce = 3;
			maxMeter = 50;
		}
		/* 240x432 */
		if (w == 240 && h == 432) {
			ghostBaseY = 180;
			minLevel = 40;
			lineStep = 25;
			boardBounce = 3;
			maxMeter = 50;
		}
		/* 320x240 */
		if (w == 320 && h == 240) {
			offsetY = 20;
			driftTopY = -20;
			minLevel = 40;
			lineStep = 25;
			boardBounce = 3;
			maxMeter = 50;
			fallStep = 4;
		}
		/* 320x480 */
		if (w == 320 && h == 480) {
			minLevel = 40;
			lineStep = 25;
			boardBounce = 3;
			maxMeter = 50;
		}
		/* 360x640 */
		if (w == 360 && h == 640) {
			baseSpeed = 5;
			speedDivisorDefault = 5;
			ghostBaseY = 200;
			offsetX = -20;
			offsetY = -55;
			driftTopY = 200;
			minLevel = 40;
			lineStep = 40;
			boardBounce = 3;
			maxMeter = 50;
		}
		/* 480x640 */
		if (w == 480 && h == 640) {
			minLevel = 40;
			lineStep = 60;
			boardBounce = 7;
			maxMeter = 50;
		}
		/* 480x696 */
		if (w == 480 && h == 696) {
			baseSpeed = 5;
			speedDivisorDefault = 5;
			minLevel = 40;
			lineStep = 60;
			boardBounce = 7;
			maxMeter = 50;
		}
		/* 480x800 */
		if (w == 480 && h == 800) {
			baseSpeed = 5;
			speedDivisorDefault = 5;
			ghostBaseY = 180;
			offsetY = -80;
			offsetX = -30;
			driftTopY = 200;
			minLevel = 40;
			lineStep = 60;
			boardBounce = 7;
			maxMeter = 50;
		}
		/* 480x854 */
		if (w == 480 && h == 854) {
			baseSpeed = 5;
			speedDivisorDefault = 5;
			minLevel = 40;
			lineStep = 60;
			boardBounce = 7;
			maxMeter = 50;
		}
		speedLevel = minLevel;
	}
}
