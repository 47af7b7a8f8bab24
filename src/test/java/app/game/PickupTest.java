/*
 * Sets the player's x onto three spots in the first level. The first heals 30, from 50 to 80
 * energy, the second adds a life, and the mine at 1058 lowers energy below 80.
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {

	@Test
	public void powerUpsHealAndAddALifeAndTheMineBursts() throws Exception {
		MainCanvas game = Game.toMenu();
		LevelScene level = Game.play(game, 1);
		GoodGuy player = (GoodGuy) level.player;

		player.energy = 50;
		player.x = 110;
		waitFor("healed by 30", () -> player.energy == 80);

		int lives = player.lives;
		player.x = 770;
		waitFor("a life more", () -> player.lives == lives + 1);

		player.x = 1058;
		waitFor("the mine hurts", () -> player.energy < 80);
	}
}
