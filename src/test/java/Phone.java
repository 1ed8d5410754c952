import java.io.InputStream;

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
	static RecordStoreManager rms;
	static Main midlet;
	static Canvas canvas;
	/** The screen the start showed. */
	static Screen startScreen;

	@BeforeClass
	public static void startPhone() throws Exception {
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
		MemoryRecordStoreManager memory = new MemoryRecordStoreManager();
		memory.init(MIDletBridge.getMicroEmulator());
		rms = memory;
		midlet = new Main();
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
		for (int i = 0; i < 100 && Navigator.current == null; i++) {
			Thread.sleep(50);
		}
		startScreen = Navigator.current;
		canvas = (Canvas) javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
		parkFrameLoop();
	}

	/** Holds the frame loop inside a screen's update() so that the tests drive the screens alone. */
	private static void parkFrameLoop() throws InterruptedException {
		final Object lock = new Object();
		final boolean[] parked = { false };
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
		synchronized (lock) {
			while (!parked[0]) {
				lock.wait();
			}
		}
	}
}
