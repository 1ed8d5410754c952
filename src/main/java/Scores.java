import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** The record store of scores: one record with the best distance and the top-score table. */
public final class Scores {
	private static final String STORE = "scores";
	private static int best;

	/** Reads the best distance and the top-score table back; returns the best distance. */
	static int load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				best = in.readInt();
				for (int i = 0; i < MenuScreen.topScores.length; i++) {
					MenuScreen.topNames[i] = in.readUTF();
					MenuScreen.topScores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			DebugLog.enter("! scores: " + e);
		}
		return best;
	}

	static void save(int record) {
		best = record;
	}

	/**
	 * Writes the best distance at the end of a run, and the run's coins with
	 * it: the emulator's window closes without calling destroyApp.
	 */
	static void flush() {
		write();
		ShopScreen.saveAll();
	}

	/** Writes the top-score table. */
	static void commit() {
		write();
	}

	private static void write() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(best);
			for (int i = 0; i < MenuScreen.topScores.length; i++) {
				out.writeUTF(MenuScreen.topNames[i]);
				out.writeInt(MenuScreen.topScores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			DebugLog.enter("! scores: " + e);
		}
	}
}
