package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Writes a value to a fixed record number, adding empty records until that number exists.
 */
final class RecordAccess
{
	static void write(RecordStore store, int recordId, String value) throws RecordStoreException
	{
		write(store, recordId, value == null ? new byte[0] : value.getBytes());
	}

	static void write(RecordStore store, int recordId, byte[] data) throws RecordStoreException
	{
		if (data == null)
			data = new byte[0];
		while (store.getNextRecordID() <= recordId)
			store.addRecord(new byte[0], 0, 0);
		store.setRecord(recordId, data, 0, data.length);
	}
}
