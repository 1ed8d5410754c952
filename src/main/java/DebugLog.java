/** Trace lines on the console. */
public final class DebugLog {
	static void enter(String text) {
		System.out.println(text);
	}

	static void leave(String text) {
		System.out.println(text);
	}
}
