/*
 * Moves the player to x 235 to fire a scene. The scene must add one actor and show a message box
 * that is painted and keeps its final "?!". FIRE must then close the message.
 */
package app.game;

import static emu.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SceneTest {

	@Test
	public void triggerPlaysTheSceneAndItsMessageUntilFireClosesIt() throws Exception {
		MainCanvas game = Game.toMenu();
		LevelScene level = Game.play(game, 1);
		int actors = level.actors.size();
		level.player.x = 235;
		waitFor("the scene's sprite flies in", () -> level.actors.size() == actors + 1);
		waitFor("the message shows", () -> emu.Phone.<Boolean>get(level, "messageActive"));
		// White pixels in the painted frame are taken as the message box.
		assertTrue("the message box is drawn", contains(pixels(game, game::paint), 0xFFFFFF));
		java.util.Vector lines = ((TextWrapper) emu.Phone.<java.util.Vector>get(level, "messages").elementAt(0)).lines;
		assertTrue("the message keeps its last character", ((String) lines.lastElement()).endsWith("?!"));
		sleep(300);
		action(Canvas.FIRE);
		waitFor("the message is closed", () -> !emu.Phone.<Boolean>get(level, "messageActive"));
	}
}
