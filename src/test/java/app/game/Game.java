package app.game;

import static emu.Phone.*;

import javax.microedition.lcdui.Canvas;

/** Starts program P and brings its game to the main menu. */
final class Game {
	static MainCanvas toMenu() throws Exception {
		startStub();
		start("unnamed.WRAPPER");
		waitFor("the launcher offers Goto Game", () -> current() != null && current().getClass().getSimpleName().equals("BrowserCanvas")
				&& ((Canvas) current()).getTitle() == null && ((java.util.Vector) get(current(), "commands")).size() == 3);
		key('*');
		key('3');
		waitFor("the splash", () -> current() instanceof MainCanvas && ((MainCanvas) current()).getState() == 7);
		MainCanvas game = (MainCanvas) current();
		action(Canvas.FIRE);
		waitFor("the main menu", () -> game.getState() == 0);
		return game;
	}

	/** Writes a private field. */
	static void set(Object o, String name, Object value) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Chooses a main menu entry by moving the cursor down from the top. */
	static void choose(MainCanvas game, int entry) {
		Menu menu = get(game, "mainMenu");
		while (menu.cursor > 0)
			action(Canvas.UP);
		for (int i = 0; i < entry; i++)
			action(Canvas.DOWN);
		action(Canvas.FIRE);
	}

	/** From the main menu into a level: entry 0 or 1 of the menu. */
	static LevelScene play(MainCanvas game, int entry) {
		choose(game, entry);
		waitFor("the level plays", () -> game.getState() == 2);
		return game.view;
	}

	/** The first actor of a class in the level, or of a monster kind when kind >= 0. */
	static Actor find(LevelScene level, Class<?> type, int kind) {
		for (int i = 0; i < level.actors.size(); i++) {
			Actor a = (Actor) level.actors.elementAt(i);
			if (type.isInstance(a) && (kind < 0 || ((Integer) get(a, "kind")) == kind))
				return a;
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + kind);
	}

	static void save(Canvas canvas, java.util.function.Consumer<javax.microedition.lcdui.Graphics> paint, String file) throws Exception {
		int[] px = pixels(canvas, paint);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(canvas.getWidth(), canvas.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, canvas.getWidth(), canvas.getHeight(), px, 0, canvas.getWidth());
		javax.imageio.ImageIO.write(img, "png", new java.io.File(file));
	}
}
