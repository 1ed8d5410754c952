import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** The record store of scores: one record with the best distance and the top-score table. */
public final class Scores {
	private static final String STORE = "scores";
	/**
	 * This is a copy in memory: save() only sets it, and flush or commit writes it.
	 */
	private static int best;

	/** Reads the best distance and the top-score table back; returns the best distance. */
	static int load() {
		try {
			DataInputStream in = readRecord(STORE);
			if (in != null) {
				// The record layout is an int best followed by five pairs of a UTF name and an int
				// score. write() must keep the same order.
				best = in.readInt();
				for (int i = 0; i < MenuScreen.topScores.length; i++) {
					MenuScreen.topNames[i] = in.readUTF();
					MenuScreen.topScores[i] = in.readInt();
				}
			}
		} catch (Exception e) {
			// If a record is short or broken, the fields read before the failure keep their new
			// values.
			DebugLog.enter("! scores: " + e);
		}
		// With no record and nothing set earlier, this is 0.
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
		// The coins go with it so a run's money is kept even if destroyApp never runs.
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
			writeRecord(STORE, bytes.toByteArray());
		} catch (Exception e) {
			DebugLog.enter("! scores: " + e);
		}
	}

	/** The first record of the named store, or null when there is none. */
	static DataInputStream readRecord(String name) throws RecordStoreException {
		// Opening with true creates an empty store on the first read. Record ids start at 1, so
		// record 1 is the first one added.
		RecordStore store = RecordStore.openRecordStore(name, true);
		byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
		store.closeRecordStore();
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Writes the data as the first record of the named store. */
	static void writeRecord(String name, byte[] data) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// The first write adds record 1; later writes replace it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}
}
