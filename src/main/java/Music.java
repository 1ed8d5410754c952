import java.io.InputStream;

import javax.microedition.media.Manager;

/** The game's tune on one media player; without a sound device the game plays on silently. */
public final class Music {
	private javax.microedition.media.Player player;
	private String track;

	/** Creates and prefetches the player for App.musicTrack; false releases it. */
	void prepare(boolean load) {
		// Passing false closes the player. open() uses this to drop the old player before making a
		// new one.
		if (!load) {
			if (player != null) {
				player.close();
			}
			player = null;
			return;
		}
		open(App.musicTrack);
	}

	void play(String path, int loops) {
		try {
			open(path);
			if (player != null) {
				player.stop();
				player.setLoopCount(loops);
				player.start();
			}
		} catch (Exception e) {
			DebugLog.enter("! music: " + e);
		}
	}

	void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
			DebugLog.enter("! music: " + e);
		}
	}

	private void open(String path) {
		// The same track is reused instead of being loaded again.
		if (player != null && path.equals(track)) {
			return;
		}
		prepare(false);
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(in, "audio/midi");
			player.prefetch();
			// The track is recorded only after prefetch succeeds. On a failure the player stays
			// null, so play and stop do nothing.
			track = path;
		} catch (Exception e) {
			DebugLog.enter("! music: " + e);
			prepare(false);
			try {
				in.close();
			} catch (Exception closed) {
			}
		}
	}
}
