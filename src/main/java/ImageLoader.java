import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Loads the game's images from the jar. */
public final class ImageLoader {
	static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			DebugLog.enter("! " + path + ": " + e.getMessage());
			return null;
		}
	}

	/** A sprite of cols x rows equal frames. */
	static Sprite load(String path, int cols, int rows) {
		Image image = load(path);
		if (image == null) {
			return null;
		}
		return new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
	}
}
