/*
 * Pairs one parsed file's frames with its image; AnimationLoader fills both fields.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class AnimationSet {

    public AnimationSet() {
    }

    public Image image;
    public Frame[] anims;
}
