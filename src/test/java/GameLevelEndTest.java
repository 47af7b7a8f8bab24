/*
 * Uses the star, 7, 5 key sequence twice to reach the scene level and then the boss level. It
 * checks the clear bonus, the scene's sprite and message, and that beating the boss leads to the
 * submit screen.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameLevelEndTest {

	@Test
	public void nextScriptClearsTheLevelWithBonusesAndTheBossWinEndsTheGame() throws Exception {
		LevelScreen level = GamePlayTest.firstLevel();
		GameScreen game = (GameScreen) current();
		Player2 player = (Player2) level.player;
		int score = player.score;
		// Star pauses, 7 runs the level's next script and 5 resumes.
		key('*');
		key('7');
		key('5');
		waitFor("the scene level", () -> "1-2a.level".equals(level.levelName) && game.getState() == 2 && level.clearTimer == -1);
		assertTrue(player.timeLeft > 0);
		// The new score is the old score plus the time left plus the level bonus; for example 100
		// + 40 + 500 gives 640.
		assertEquals(score + player.timeLeft + player.levelBonus, player.score);

		int actors = level.actors.size();
		waitFor("the scene's sprite flies in", () -> level.actors.size() == actors + 1);
		waitFor("the scene's message", () -> level.messageShowing);
		// Waits briefly after the message appears before pressing FIRE to close it.
		sleep(300);
		action(Canvas.FIRE);
		waitFor("the message is closed", () -> !level.messageShowing);

		key('*');
		key('7');
		key('5');
		waitFor("the boss level", () -> "1-3a.level".equals(level.levelName) && game.getState() == 2 && level.clearTimer == -1);
		Enemy boss = (Enemy) GameActorsTest.find(level, 5000);
		// A 200-point hit from the player defeats the boss and triggers the win script.
		boss.takeHit(200, player);
		waitFor("the win script's message", () -> level.messageShowing);
		sleep(300);
		action(Canvas.FIRE);
		waitFor("the submit screen", () -> game.getState() == GameScreen.CONFIRM);
	}
}
