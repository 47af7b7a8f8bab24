package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ActorsTest {

	@Test
	public void levelActorsAct() throws Exception {
		MainCanvas game = Game.toMenu();
		LevelScene level = Game.play(game, 1);
		GoodGuy player = (GoodGuy) level.player;

		// a monster attacks a player who comes near and hurts it
		Actor slimy = Game.find(level, Monster.class, 1);
		player.x = slimy.x - 20;
		waitFor("the slimy dude hits the player", () -> player.energy < 100 || player.frameIndex == 14);

		// the rolling stone rolls
		Actor stone = Game.find(level, Monster.class, 3000);
		int stoneX = stone.x;
		player.x = stoneX - 60;
		waitFor("the stone rolls", () -> stone.x != stoneX);

		// the moving platform moves by itself
		Actor platform = Game.find(level, PatrolSprite.class, -1);
		int px = platform.x;
		waitFor("the platform moves", () -> platform.x != px);

		// the animation plays
		Actor anim = Game.find(level, AnimatedSprite.class, -1);
		int frame = anim.frameIndex;
		waitFor("the animation steps", () -> anim.frameIndex != frame);

		// the block stops the player
		Actor block = Game.find(level, Sprite.class, -1);
		player.energy = 100;
		player.y = block.y - 5;
		player.x = block.x - 20;
		hold(javax.microedition.lcdui.Canvas.RIGHT, 800);
		assertTrue("the block stops the player", player.x + player.width < block.x);

		// the anti-gravity area throws the player up
		Actor lift = Game.find(level, BurstSprite.class, -1);
		player.y = 67;
		player.x = lift.x + 5;
		int[] top = { player.y };
		for (int i = 0; i < 30; i++, sleep(20))
			top[0] = Math.min(top[0], player.y);
		assertTrue("lifted", top[0] < 60);

		// the recolouring behind the blue slimy dude swaps each given colour for its replacement
		ImageStore store = level.resources;
		int plain = rgb(store.findImage("/slimy.png"));
		store.recolorImage("/slimy.png", "swapped", plain, 0x123456, 1, 2, 3, 4);
		assertEquals(0x123456, rgb(store.findImage("swapped")));
		store.recolorImage("/slimy.png", "swapped", 1, 2, 3, 4, plain, 0x654321);
		assertEquals(0x654321, rgb(store.findImage("swapped")));
	}

	private static int rgb(javax.microedition.lcdui.Image image) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}
}
