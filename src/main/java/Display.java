/** The canvas size, set once at start. */
public final class Display {
	static int width;
	static int height;
}
