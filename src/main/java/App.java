/** The game's shared services. */
public final class App {
	static Music music;
	static String musicTrack = "/music.mid";
	static Texts texts;
}
