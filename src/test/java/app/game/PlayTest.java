/*
 * Plays level 1-1a and checks the player's walk, jump, duck guard and combo attack.
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

	@Test
	public void playerWalksJumpsDucksGuardsAndScoresWithACombo() throws Exception {
		MainCanvas game = Game.toMenu();
		LevelScene level = Game.play(game, 1); // "Start game": 1-1a.level
		// A 1 in row 7's last cell shows the map was read up to the end of its file.
		assertEquals("the map's last tile ends the file", 1, level.tileMap[7][level.tileMap[7].length - 1]);
		GoodGuy player = (GoodGuy) level.player;
		int x = player.x;
		hold(Canvas.RIGHT, 600);
		assertTrue("walked right", player.x > x + 10);

		int y = player.y;
		int top = y;
		action(Canvas.UP);
		// Samples y every 30 ms for about 600 ms and keeps the smallest value, the jump's peak,
		// since y grows downward.
		for (int i = 0; i < 20; i++, sleep(30))
			top = Math.min(top, player.y);
		assertTrue("jumped", top < y - 5);
		waitFor("landed", () -> player.y == y);

		press(Canvas.DOWN);
		// Frame 10 with height 19 is the ducked pose, and standing height is 29.
		waitFor("ducked", () -> player.frameIndex == 10 && player.height == 19);
		int energy = player.energy;
		// hurt returns false when the hit is guarded, and energy must stay unchanged.
		assertFalse("ducking guards", player.hurt(10));
		assertEquals(energy, player.energy);
		release(Canvas.DOWN);
		waitFor("stood up", () -> player.height == 29);

		player.x = 160; // in reach of the slimy dude at 180
		int score = player.score;
		for (int i = 0; i < 3; i++)
			action(Canvas.FIRE);
		waitFor("the combo hits and scores", () -> player.score > score);

		player.x = 40; // away from the slimy dude
		// Standing at 40 keeps further hits from landing while the attack runs out to frame 0.
		waitFor("the attack ends", () -> player.frameIndex == 0);
		hold(Canvas.RIGHT, 200);
		waitFor("stopped after a run", () -> player.frameIndex == 1);
		// tap releases after 20 ms, so each press counts once instead of repeating. Three taps
		// from the standing frame must bring comboStep to 4.
		for (int i = 0; i < 3; i++)
			tap(Canvas.FIRE);
		waitFor("the third attack chains on", () -> emu.Phone.<Integer>get(player, "comboStep") == 4);
	}
}
