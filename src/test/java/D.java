/*
 * Helpers that start program D and drive it through emu.Phone. browser waits for a portal document
 * with a focused widget, toMenu goes on from there to the main menu, and play starts a level from
 * that menu. Fields that are not accessible are read by name through get.
 */
import static emu.Phone.*;

import javax.microedition.lcdui.Canvas;

/** Starts program D and drives its browser and game. */
final class D {
	static Browser browser() throws Exception {
		startStub();
		start("WRAPPER");
		waitFor("the portal page", () -> current() instanceof Browser && document((Browser) current()) != null
				&& document((Browser) current()).focused != null);
		return (Browser) current();
	}

	static GameScreen toMenu() throws Exception {
		browser();
		command("Goto Game");
		// State 7 is the one this test treats as the splash; FIRE then leads on to the main menu.
		waitFor("the splash", () -> current() instanceof GameScreen && ((GameScreen) current()).getState() == 7);
		GameScreen game = (GameScreen) current();
		action(Canvas.FIRE);
		waitFor("the main menu", () -> game.getState() == GameScreen.MAINMENU);
		return game;
	}

	/** Chooses a main menu entry by moving down from the top. */
	static void choose(GameScreen game, int entry) {
		GameScreen.Menu menu = get(game, "mainMenu");
		// Moves to the top first, so entry counts from the first item: entry 5 means five DOWN
		// presses.
		while (menu.selected > 0)
			action(Canvas.UP);
		for (int i = 0; i < entry; i++)
			action(Canvas.DOWN);
		action(Canvas.FIRE);
	}

	static LevelScreen play(GameScreen game, String level) {
		choose(game, 0); // Intro level on the first run
		waitFor("the level plays", () -> game.getState() == 2);
		return game.world;
	}

	static Document document(Browser b) {
		return get(b, "document");
	}


	static String text(Widget w) {
		StringBuffer b = new StringBuffer();
		w.appendText(b);
		return b.toString();
	}
}
