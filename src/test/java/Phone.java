/*
 * Boots the game once per JVM inside MicroEmulator with no window, a 240x320 display and record
 * stores held in memory. It then traps the MIDlet's frame thread inside a blocking screen, so
 * tests can call screen methods on their own thread. The helpers build seeded runs from chosen
 * shop items, reshape the rooftop columns, reach private fields by reflection, step frames, and
 * send keys and taps through the game's canvas. startPhone() has to run first, because the helpers
 * use canvas and the running Navigator.
 */
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: MicroEmulator's headless phone at 240x320 with record stores in memory. */
public abstract class Phone {
	/** Key codes MicroEmulator sends. */
	static final int FIRE = -5;
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	/**
	 * The emulator below reads this lazily, so it can be assigned after that emulator is
	 * installed.
	 */
	static RecordStoreManager rms;
	static Main midlet;
	static Canvas canvas;
	/** The screen the start showed. */
	static Screen startScreen;

	@BeforeClass
	public static void startPhone() throws Exception {
		// Static state outlives a test class, so later calls keep the running MIDlet.
		if (midlet != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return Phone.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		// Record stores come from rms, every permission check returns 1, and no launcher,
		// properties or resources are given.
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return rms;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return null;
			}

			public InputStream getResourceAsStream(String name) {
				return null;
			}

			public void notifyDestroyed(MIDletContext midletContext) {
			}

			public void destroyMIDletContext(MIDletContext midletContext) {
			}

			public int checkPermission(String permission) {
				return 1;
			}

			public boolean platformRequest(String url) {
				return false;
			}
		});
		// Stores live in memory only, so each JVM starts with empty score and shop records.
		MemoryRecordStoreManager memory = new MemoryRecordStoreManager();
		memory.init(MIDletBridge.getMicroEmulator());
		rms = memory;
		midlet = new Main();
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
		// Waits up to 100 polls of 50 ms, about 5 seconds, for the frame thread to show the first
		// screen.
		for (int i = 0; i < 100 && Navigator.current == null; i++) {
			Thread.sleep(50);
		}
		startScreen = Navigator.current;
		canvas = (Canvas) javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
		parkFrameLoop();
	}

	static Object field(Object owner, String name) throws Exception {
		// A Class means a static field with a null receiver. getDeclaredField sees only the
		// class's own fields, not inherited ones.
		Class type = owner instanceof Class ? (Class) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		Class type = owner instanceof Class ? (Class) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner instanceof Class ? null : owner, value);
	}

	/** A run of the character holding the given shop items, started as the menu does, with seeded randomness. */
	static GameScreen newRun(int player, int... items) {
		// Seed 7 makes every Utils random draw repeat between runs.
		Utils.random = new Random(7);
		Main.selectedPlayer = player;
		ShopScreen.slots[player] = new ShopScreen.Inventory();
		for (int i = 0; i < items.length; i++) {
			// Coins are refilled before each purchase so every item is affordable, but a kept item
			// listed twice is refused the second time.
			Save.coins = 1000;
			ShopScreen.slots[player].buy(items[i]);
		}
		// The run therefore starts with 0 coins.
		GameState.playerMoney[player] = 0;
		ShopScreen.apply(player);
		GameScreen run = new GameScreen(canvas, player);
		Navigator.current = run;
		run.update(50);
		return run;
	}

	/** Replaces the rooftops from the left edge: pairs of column count and row (0 a gap); the last pair goes on. */
	static void rooftops(int[] countRowPairs) throws Exception {
		Vector segments = (Vector) field(GameScreen.class, "segments");
		segments.removeAllElements();
		for (int pair = 0; pair < countRowPairs.length; pair += 2) {
			int row = countRowPairs[pair + 1];
			// The last pair's count is replaced by 80. For example, {5, 1, 2, 0, 1, 2} gives five
			// row-1 columns, two gaps and then 80 row-2 columns.
			int count = pair + 2 == countRowPairs.length ? 80 : countRowPairs[pair];
			for (int i = 0; i < count; i++) {
				Segment segment = new Segment();
				// A gap gets type 0 and kind 0 with its top at the screen bottom; a roof gets type
				// 1 and kind 10.
				segment.init(row, row == 0 ? 0 : 1, Display.height - row * GameResources.tileHeight, row == 0 ? 0 : 10);
				segments.addElement(segment);
			}
		}
	}

	static int state(GameScreen run) throws Exception {
		return ((Integer) field(run, "state")).intValue();
	}

	/** Runs until the run is in the given state; fails after 600 frames. */
	static void runUntil(GameScreen run, int state) throws Exception {
		// 600 frames of 50 ms equal 30 seconds of game time, and the assert shows the state
		// reached.
		for (int frame = 0; frame < 600 && state(run) != state; frame++) {
			run.update(50);
		}
		org.junit.Assert.assertEquals(state, state(run));
	}

	static void frames(Screen screen, int count) {
		for (int i = 0; i < count; i++) {
			screen.update(50);
		}
	}

	/** A key press and release on the game's canvas. */
	static void key(int keyCode) {
		((Navigator) canvas).keyPressed(keyCode);
		((Navigator) canvas).keyReleased(keyCode);
	}

	static void tap(int x, int y) {
		((Navigator) canvas).pointerPressed(x, y);
		((Navigator) canvas).pointerReleased(x, y);
	}

	/** Holds the frame loop inside a screen's update() so that the tests drive the screens alone. */
	private static void parkFrameLoop() throws InterruptedException {
		final Object lock = new Object();
		final boolean[] parked = { false };
		// On its next update() the frame thread signals the test thread, then waits forever; only
		// an interrupt lets it return.
		Navigator.current = new Screen() {
			public void update(long frameMs) {
				synchronized (lock) {
					parked[0] = true;
					lock.notifyAll();
					while (true) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}

			public void handleInput() {
			}

			public void onHide() {
			}

			public void render(Graphics g) {
			}

			public void onIdle(int msLeft) {
			}

			public void pointerPressed(int x, int y) {
			}

			public void pointerReleased(int x, int y) {
			}
		};
		// Returns only once the frame thread is held, so no frame runs alongside a test.
		synchronized (lock) {
			while (!parked[0]) {
				lock.wait();
			}
		}
	}
}
