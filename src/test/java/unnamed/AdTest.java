/*
 * Uses a stored login to reach the start page and starts an ad download into an empty cache. The
 * download must create the AdCache-128 record store. The info command must then show the ad, "Play
 * more games!", with its image.
 */
package unnamed;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class AdTest {

	@Test
	public void adsAreDownloadedIntoTheCacheAndTheNewestShowsWithItsImage() throws Exception {
		GameCanvas2 canvas = Portal.open();
		storeLogin("tester", "secret");
		command(UiStrings.startText); // a stored user gets the start page, which offers the ad
		waitFor("the start page", () -> Portal.text(Portal.page()).startsWith("Start"));
		assertNull(AdCacheManager.loadAd(canvas, true)); // empty cache: starts the download
		waitFor("the download ends", () -> AdCacheManager.downloadThread == null);
		assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("AdCache-128"));
		command(UiStrings.infoText);
		waitFor("the ad shows", () -> Portal.text(Portal.page()).contains("Play more games!"));
		ImageItem image = (ImageItem) Portal.page().findChildren(ImageItem.ownClass).elementAt(0);
		// The width of 64 matches a 60-pixel-wide image plus 4, the same sum as the portal banner
		// in PageTest.
		assertEquals("the image came from the cache", 64, image.width);
	}
}
