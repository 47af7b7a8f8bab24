/*
 * Holds one public Image reference and nothing else.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class SpriteImage {

	public SpriteImage() {
	}

	public Image image;
}
