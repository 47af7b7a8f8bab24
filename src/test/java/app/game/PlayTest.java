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
		GoodGuy player = (GoodGuy) level.player;
		int x = player.x;
		hold(game, Canvas.RIGHT, 600);
		assertTrue("walked right", player.x > x + 10);

		int y = player.y;
		int top = y;
		press(game, Canvas.UP);
		for (int i = 0; i < 20; i++, sleep(30))
			top = Math.min(top, player.y);
		assertTrue("jumped", top < y - 5);
		waitFor("landed", () -> player.y == y);

		pressOnly(game, Canvas.DOWN);
		waitFor("ducked", () -> player.frameIndex == 10 && player.height == 19);
		int energy = player.energy;
		assertFalse("ducking guards", player.hurt(10));
		assertEquals(energy, player.energy);
		release(game, Canvas.DOWN);
		waitFor("stood up", () -> player.height == 29);

		player.x = 160; // in reach of the slimy dude at 180
		int charge = player.charge;
		for (int i = 0; i < 3; i++)
			press(game, Canvas.FIRE);
		waitFor("the combo hits and scores", () -> player.charge > charge);
	}

	static void press(MainCanvas game, int action) {
		key(game.getKeyCode(action));
	}

	static void pressOnly(MainCanvas game, int action) {
		org.microemu.MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed(game.getKeyCode(action));
	}

	static void release(MainCanvas game, int action) {
		org.microemu.MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyReleased(game.getKeyCode(action));
	}

	static void hold(MainCanvas game, int action, long ms) {
		pressOnly(game, action);
		sleep(ms);
		release(game, action);
	}
}
