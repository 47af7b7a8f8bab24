/*
 * Moves the player by hand next to level actors and waits for each effect: an enemy hurting, two
 * pickups healing and adding a life, a mine hurting, and a lift raising the player.
 */
import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GameActorsTest {

	@Test
	public void enemiesHurtPickupsHealAndAddALifeTheMineBurstsAndTheLiftPushes() throws Exception {
		LevelScreen level = GamePlayTest.firstLevel();
		Player2 player = (Player2) level.player;

		Sprite slimy = find(level, 1);
		// Placed 20 pixels left of enemy type 1, close enough for it to attack.
		player.x = slimy.x - 20;
		waitFor("the slimy dude hurts the player", () -> player.health < 100);

		player.health = 50;
		player.x = 110;
		// Starting from 50 health, the pickup at this position must give exactly 80.
		waitFor("healed by 30", () -> player.health == 80);

		int lives = player.lives;
		player.x = 770;
		waitFor("a life more", () -> player.lives == lives + 1);

		player.x = 1058;
		waitFor("the mine hurts", () -> player.health < 80);

		player.health = 100;
		waitFor("standing", () -> player.curAnim == 1 || player.curAnim == 0);
		player.x = 1125;
		int[] top = { player.y };
		for (int i = 0; i < 30; i++, sleep(20))
			top[0] = Math.min(top[0], player.y);
		// The lowest y seen over about 600 ms must be above 75, meaning the player was pushed up.
		assertTrue("the lift pushes the player up", top[0] < 75);
	}

	static Sprite find(LevelScreen level, int type) {
		for (int i = 0; i < level.actors.size(); i++) {
			Object a = level.actors.elementAt(i);
			if (a instanceof Enemy && ((Integer) get(a, "type")) == type)
				return (Sprite) a;
		}
		// Fails the test when the level holds no Enemy of that type.
		throw new AssertionError("no enemy " + type);
	}
}
