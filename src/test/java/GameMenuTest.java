/*
 * Opens options from menu entry 4, switches the sound off, and returns to the menu. Record 1 of
 * store "IKFEP1" must then hold 0 at byte 1.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameMenuTest {

	@Test
	public void menuLeadsToOptionsWhoseSoundSettingIsStored() throws Exception {
		GameScreen game = D.toMenu();
		// The cursor colour must appear somewhere in the painted menu.
		assertTrue("the cursor is drawn", contains(pixels(game, game::paint), 0xE6C828));
		D.choose(game, 4);
		waitFor("the options", () -> game.getState() == 4);
		action(Canvas.FIRE);
		assertFalse(game.soundOn);
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		waitFor("the main menu", () -> game.getState() == GameScreen.MAINMENU);
		RecordStore store = RecordStore.openRecordStore("IKFEP1", false);
		assertEquals(0, store.getRecord(1)[1]);
		store.closeRecordStore();
	}
}
