/*
 * Saves login and session values plus a byte payload into a named record store on its own thread,
 * writing record ids 1 to 7 in a fixed order and keeping any exception for the caller to read
 * through getFailure after the thread has finished.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

final class RecordWriter extends Thread {

	private String storeName;

	private String url;

	String userName;

	String password;

	String status;

	String token;

	String serverTime;

	byte[] payload;

	private Exception failure;

	public RecordWriter(String storeName, String url, String userName, String password, String status, String token, String serverTime, byte[] payload) {
		this.storeName = storeName;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.status = status;
		this.token = token;
		this.serverTime = serverTime;
		this.payload = payload;
	}

	public final void run() {
		// A status of "0" skips the save entirely, leaving the store untouched.
		if ("0".equals(status)) {
			return;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			Thread.yield();
			RecordAccess.write(store, 1, url);
			RecordAccess.write(store, 2, userName);
			RecordAccess.write(store, 3, password);
			RecordAccess.write(store, 4, status);
			RecordAccess.write(store, 5, token);
			RecordAccess.write(store, 6, serverTime);
			Thread.yield();
			RecordAccess.write(store, 7, payload);
			// The payload reference is dropped once written so the buffer can be reclaimed.
			payload = null;
		} catch (Exception ex) {
			failure = ex;
		} finally {
			Launcher.closeRecordStore(store);
		}
	}

	public final Exception getFailure() {
		return failure;
	}

}
