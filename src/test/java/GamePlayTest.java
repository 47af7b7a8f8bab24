/*
 * Checks the player's movement on the first level: walking right, jumping and landing at the same
 * height, and ducking. It also checks that a three-hit combo raises the score. firstLevel plays
 * the intro and skips to the first level for the other tests.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GamePlayTest {

	@Test
	public void playerWalksJumpsDucksGuardsAndScoresWithACombo() throws Exception {
		LevelScreen level = GamePlayTest.firstLevel();
		// The last tile of row 7 must be 1, which shows the whole map file was read.
		assertEquals("the map's last tile ends the file", 1, level.tileMap[7][level.tileMap[7].length - 1]);
		Player2 player = (Player2) level.player;
		int x = player.x;
		hold(Canvas.RIGHT, 600);
		assertTrue("walked right", player.x > x + 10);

		int y = player.y;
		int top = y;
		action(Canvas.UP);
		for (int i = 0; i < 20; i++, sleep(30))
			top = Math.min(top, player.y);
		assertTrue("jumped", top < y - 5);
		waitFor("landed", () -> player.y == y);

		press(Canvas.DOWN);
		waitFor("ducked", () -> player.curAnim == 10);
		int health = player.health;
		// While ducking, hurt returns false and health stays the same.
		assertFalse("ducking guards", player.hurt(10));
		assertEquals(health, player.health);
		release(Canvas.DOWN);

		player.x = 160; // in reach of the slimy dude at 180
		int score = player.score;
		for (int i = 0; i < 3; i++)
			action(Canvas.FIRE);
		waitFor("the combo hits and scores", () -> player.score > score);
	}

	/** Plays the intro, then runs its next script into the first level. */
	static LevelScreen firstLevel() throws Exception {
		return firstLevel(D.toMenu());
	}

	static LevelScreen firstLevel(GameScreen game) throws Exception {
		LevelScreen level = D.play(game, "0-0.level");
		// Star, 7, 5 runs the intro's next script, which loads the first level.
		key('*');
		key('7');
		key('5'); // resumes
		waitFor("the first level", () -> "1-1a.level".equals(level.levelName) && game.getState() == 2
				&& level.clearTimer == -1);
		// Gives a level message time to appear, then closes it with FIRE if one is showing.
		sleep(500);
		if (level.messageShowing)
			action(Canvas.FIRE);
		waitFor("no message", () -> !level.messageShowing);
		return level;
	}
}
