import java.util.Random;

/** Random numbers and integer trigonometry. */
public final class Utils {
	static Random random = new Random();

	static int nextInt(int n) {
		return random.nextInt(n);
	}

	static int nextIndex(int n) {
		return random.nextInt(n);
	}

	/** Sine of an angle in degrees, scaled by 256. */
	static int sin(long degrees) {
		return (int) (Math.sin(Math.toRadians(degrees)) * 256);
	}
}
