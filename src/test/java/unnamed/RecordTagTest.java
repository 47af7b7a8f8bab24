/*
 * Checks record-store tags on portal pages. The portal page writes "1" to portalvisit, and
 * following the link to page two deletes that store. With no user stored, the start command logs
 * in and saves username subscriber1 and password hash1.
 */
package unnamed;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordTagTest {

	@Test
	public void recordStoreTagsCreateDeleteAndLogIn() throws Exception {
		GameCanvas2 canvas = Portal.open();
		assertEquals("1", new String(record("portalvisit")));
		action(Canvas.FIRE); // the link to page two deletes it
		waitFor("page two", () -> current() == canvas && Portal.text(Portal.page()).contains("Page two."));
		assertNull(record("portalvisit"));

		command(UiStrings.startText); // no stored user: the login query is sent by POST
		waitFor("logged in", () -> current() == canvas && Portal.page().loggedIn);
		assertEquals("subscriber1", GameCanvas2.readUsername());
		assertEquals("hash1", GameCanvas2.readPassword());
	}

	/**
	 * Returns null when the store is missing or record 1 cannot be read, so a deleted store reads
	 * as null and not as an error.
	 */
	static byte[] record(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
