import javax.microedition.lcdui.Graphics;

/**
 * The runner. Positions are set by the left/top corner; getX() gives the right
 * edge and getY() the feet. The vertical position and speed are kept in
 * 1/256 pixels.
 */
public final class Player {
	private static final int AIR = 0;
	private static final int RUNNING = 1;
	private static final int CRASHED = 2;
	private static final int CARRIED = 3;

	/**
	 * Positions and speeds are in 1/256 pixel. GRAVITY 200 adds about 0.8 pixel a frame to the
	 * speed every frame.
	 */
	private static final int SHIFT = 8;
	private static final int GRAVITY = 200;
	/** Take-off speed per meter point. */
	private static final int TAKE_OFF = 80;
	/** Extra lift per meter point gained while the key is held on the way up. */
	private static final int BOOST = 100;

	private static int state = RUNNING;
	private static int x;
	private static int y;
	private static int velocity;
	private static int meter;
	private static int hits;
	private static int frame;
	private static boolean frozen;

	static void spawn() {
		state = RUNNING;
		velocity = 0;
	}

	static void moveTo(int left, int top) {
		x = left;
		y = top << SHIFT;
		state = RUNNING;
		velocity = 0;
	}

	static void setX(int left) {
		x = left;
	}

	static void setY(int top) {
		y = top << SHIFT;
	}

	/** Right edge. */
	static int getX() {
		return x + GameResources.playerWidth;
	}

	/** Feet. */
	static int getY() {
		return (y >> SHIFT) + GameResources.playerHeight;
	}

	/** Vertical speed in pixels a frame, negative going up. */
	static int getVelocity() {
		return velocity >> SHIFT;
	}

	static int getState() {
		return state;
	}

	/** Takes off when running, with a speed from the meter. */
	static void release() {
		if (state == RUNNING && !frozen) {
			state = AIR;
			// For example, meter 10 gives -800, which getVelocity shifts to -4 pixels a frame
			// because the shift rounds down.
			velocity = -meter * TAKE_OFF;
		}
	}

	/** While the key is held the growing meter lifts the jump further. */
	static void setMeter(int level) {
		// Lift is added only while rising and only for the growth of the meter. A falling meter is
		// just recorded.
		if (state == AIR && velocity < 0 && level > meter) {
			velocity -= (level - meter) * BOOST;
		}
		meter = level;
	}

	static void update() {
		if (state == RUNNING) {
			// frame runs 0..5, and draw shows frame >> 1, so each of sprite frames 0..2 lasts two
			// updates. Frame 3 is used in every other state.
			frame = (frame + 1) % 6;
		}
		// A frozen runner gets no gravity even in the air.
		if (state == RUNNING || state == CARRIED || frozen) {
			return;
		}
		velocity += GRAVITY;
		y += velocity;
	}

	/** A runner with nothing under it starts to fall. */
	static void halt() {
		if (state == RUNNING) {
			state = AIR;
			velocity = 0;
		}
	}

	static boolean isFalling() {
		return state == AIR && velocity > 0;
	}

	static boolean isDropping() {
		return isFalling();
	}

	static boolean isLanding() {
		// Unlike isFalling, this includes the top of the jump, where the speed is 0.
		return state == AIR && velocity >= 0;
	}

	static void snapTo(int speed) {
		velocity = speed << SHIFT;
	}

	static boolean isGrounded() {
		return state == RUNNING;
	}

	static boolean isTouched() {
		return state == RUNNING;
	}

	/** Hit a wall: falls straight down. */
	static void crash() {
		if (state != CRASHED) {
			// Only the first crash zeroes the speed; later calls leave the fall going.
			state = CRASHED;
			velocity = 0;
		}
	}

	/** Hits the runner can take; 2 wears the helmet. */
	static void setHits(int count) {
		hits = count;
	}

	static void hit() {
		hits--;
	}

	/** True when no hit is left. */
	static boolean isOutOfHits() {
		// Extra hits below zero still count as out.
		return hits <= 0;
	}

	/** Carried by the ghost or the booster. */
	static void startCarry() {
		state = CARRIED;
		velocity = 0;
	}

	static boolean isCarried() {
		return state == CARRIED;
	}

	/** Ends a carry or a rescue: the runner falls again; after a booster the run goes back to its normal pace. */
	static void endCarry() {
		// A running runner is left running.
		if (state != RUNNING) {
			state = AIR;
			velocity = 0;
		}
		// The section length saved when the booster started is restored.
		if (Save.boosting) {
			Save.boosting = false;
			GameScreen.baseSectionLength = GameScreen.savedSectionLength;
		}
	}

	/** Stops the vertical motion. */
	static void stop() {
		velocity = 0;
	}

	/** Head start: no gravity, no jump. */
	static void setFrozen(boolean on) {
		frozen = on;
	}

	static void draw(int offsetY, Graphics g) {
		int top = (y >> SHIFT) + offsetY;
		g.setClip(0, 0, Display.width, Display.height);
		GameResources.playerSprite.setFrame(state == RUNNING ? frame >> 1 : 3);
		GameResources.playerSprite.setPosition(x, top);
		GameResources.playerSprite.paint(g);
		// The helmet shows only while two or more hits are left, so it goes with the first hit.
		if (hits >= 2) {
			g.drawImage(GameResources.helmetImage, x, top, 0);
		}
	}
}
