/*
 * Fills the ad cache and focuses the tel: link, then fires Call. The call must be written as a
 * call_id entry in record 3 of the ad cache's TOC store, and the browser canvas must stay shown.
 */
package unnamed;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CallTest {

	@Test
	public void theCallCommandRequestsTheNumberAndTracksIt() throws Exception {
		GameCanvas2 canvas = Portal.open();
		AdCacheManager.loadAd(canvas, true); // creates the ad cache, whose TOC keeps the tracking
		waitFor("the download ends", () -> AdCacheManager.downloadThread == null);
		tap(Canvas.DOWN);
		assertEquals("tel:5550100", ((LinkItem) Portal.page().focused).href);
		command("Call");
		waitFor("the call is tracked", () -> tracking().startsWith("call_id="));
		assertSame(canvas, current());
	}

	/**
	 * Returns an empty string when the store or record is missing or empty, so the wait above
	 * keeps polling instead of failing.
	 */
	static String tracking() {
		try {
			RecordStore toc = RecordStore.openRecordStore("AdCacheTOC", false);
			byte[] data = toc.getRecord(3);
			toc.closeRecordStore();
			return data == null ? "" : new String(data);
		} catch (Exception e) {
			return "";
		}
	}
}
