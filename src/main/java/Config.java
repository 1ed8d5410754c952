/** Player settings. */
public final class Config {
	static boolean musicOn = true;
}
