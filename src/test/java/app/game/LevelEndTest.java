/*
 * Moves the player to x 1445 in level 1-1a to clear it. Level 1-2a must load, and the score must
 * grow by exactly the time left plus the level bonus. The level's actor of kind 5000 is then
 * beaten, and its win message leads to the submit screen.
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelEndTest {

	@Test
	public void levelClearLoadsTheNextLevelWithBonusesAndTheBossWinEndsTheGame() throws Exception {
		MainCanvas game = Game.toMenu();
		LevelScene level = Game.play(game, 1);
		GoodGuy player = (GoodGuy) level.player;
		int score = player.score;
		player.x = 1445;
		waitFor("the next level", () -> "1-2a.level".equals(get(level, "levelName"))
				&& game.getState() == 2 && ((Integer) get(level, "clearY")) == -1);
		assertTrue(player.timeLeft > 0);
		// The score is read after the next level has loaded, so both bonuses must already be added
		// by then.
		assertEquals(score + player.timeLeft + player.levelBonus, player.score);

		Monster boss = (Monster) Game.find(level, Monster.class, 5000);
		boss.onCollide(200, player);
		waitFor("the win script's message", () -> emu.Phone.<Boolean>get(level, "messageActive"));
		sleep(300);
		action(Canvas.FIRE);
		waitFor("the submit screen", () -> game.getState() == 8);
	}
}
