/*
 * Checks that start opens the main menu on a 240 by 320 canvas with tiles 20 pixels wide.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Phone {
	@Test
	public void startOpensTheMainMenuAtTheShownCanvasSize() {
		assertTrue(startScreen instanceof MenuScreen);
		assertEquals(240, Display.width);
		assertEquals(320, Display.height);
		assertEquals(20, GameResources.tileWidth);
	}
}
