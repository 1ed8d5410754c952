import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** The record store of scores: record 1 the best distance, record 2 the top-score table. */
public final class Scores {
	private static final String STORE = "scores";
	private static int best;

	/** Reads the best distance and the top-score table back; returns the best distance. */
	static int load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() >= 2) {
				best = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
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

	/** Writes the best distance. */
	static void flush() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeInt(best);
		} catch (IOException e) {
			DebugLog.enter("! scores: " + e);
		}
		write(1, bytes.toByteArray());
	}

	/** Writes the top-score table. */
	static void commit() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < MenuScreen.topScores.length; i++) {
				out.writeUTF(MenuScreen.topNames[i]);
				out.writeInt(MenuScreen.topScores[i]);
			}
		} catch (IOException e) {
			DebugLog.enter("! scores: " + e);
		}
		write(2, bytes.toByteArray());
	}

	private static void write(int id, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			while (store.getNumRecords() < 2) {
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(id, data, 0, data.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			DebugLog.enter("! scores: " + e);
		}
	}
}
