/*
 * Drives the game to its main menu and fills the ad cache. It then chooses entry 5, the last
 * entry, Exit, which shows the cached ad. Firing that ad's Exit command must end the launcher
 * MIDlet.
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.AdCacheManager;

public class ExitTest {

	@Test
	public void exitShowsTheCachedAdWhoseExitEndsTheMidlet() throws Exception {
		MainCanvas game = Game.toMenu();
		AdCacheManager.loadAd(null, false); // the cache is empty: this starts a download
		waitFor("the ads are downloaded", () -> AdCacheManager.downloadThread == null);
		Game.choose(game, 5);
		waitFor("the ad shows", () -> current() instanceof unnamed.GameCanvas2);
		command("Exit");
		waitFor("the MIDlet has ended", () -> !(midlet() instanceof unnamed.WRAPPER));
	}
}
