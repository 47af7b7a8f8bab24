/*
 * Parses animation data files into sets of frames plus their image, cached by file name. loadAnims
 * reads a file once through ScriptReader and loads its image through the canvas's ImageStore. It
 * then fills one Frame per animation and stores the set. getAnims and getImage only read that
 * cache, returning null for a name that was never loaded or whose load failed.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class AnimationLoader {
    // Cached animation sets by data file name
    private Hashtable loaded;
    private ImageStore images;
    private MainCanvas game;

    public AnimationLoader(MainCanvas canvas) {
        this.loaded = new Hashtable();
        this.images = canvas.images;
        this.game = canvas;
    }

    /**
     * Reads the cache only and never triggers a load.
     */
    public final Frame[] getAnims(String key) {
        if (this.loaded.containsKey(key)) {
            return ((AnimationSet) this.loaded.get(key)).anims;
        }
        return null;
    }

    public final Image getImage(String key) {
        if (this.loaded.containsKey(key)) {
            return ((AnimationSet) this.loaded.get(key)).image;
        }
        return null;
    }

    /**
     * A cache hit returns true at once without touching the file again.
     */
    public final boolean loadAnims(String filename) {
        // Return directly if the animation file has already been loaded
        if (this.loaded.containsKey(filename)) {
            return true;
        } else {
            try {
                // Start reading the animation file
                ScriptReader reader = new ScriptReader(new StringBuffer().append("/data/anims/").append(filename).toString(), this.game);
                AnimationSet anims = new AnimationSet();

                // Locate the Image associated with this file
                reader.seekSection("file");
                // seekSection leaves the first word of the line after [file] in the reader, and
                // that word is the key for both loading and lookup. If loadImage fails, its false
                // result is ignored and findImage gives a null image.
                this.images.loadImage(reader.currentWord());
                anims.image = this.images.findImage(reader.currentWord());

                // Number of animations in the file
                reader.seekSection("numanims");
                // The word after [numanims] is already current, so readInt parses it directly; a
                // non-integer throws and the load returns false.
                int frameCount = reader.readInt();
                // A count of zero gives an empty set. A negative count makes the allocation throw,
                // which also ends in a false return.
                anims.anims = new Frame[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    anims.anims[i] = new Frame();
                }

                // Parse the values of each anim
                reader.seekSection("anims");

                // readWord advances to the next token and readInt parses it. The line's first
                // token, already current after seekSection or nextLine, is therefore skipped.
                // Sixteen integers follow in this fixed order, and one more token is consumed
                // after them.
                for (int i = 0; i < frameCount; i++) {
                    reader.readWord();
                    anims.anims[i].nextAnim = reader.readInt();
                    reader.readWord();
                    anims.anims[i].duration = reader.readInt();
                    reader.readWord();
                    anims.anims[i].moveLeft = reader.readInt();
                    reader.readWord();
                    anims.anims[i].moveRight = reader.readInt();
                    reader.readWord();
                    anims.anims[i].moveUp = reader.readInt();
                    reader.readWord();
                    anims.anims[i].moveDown = reader.readInt();
                    reader.readWord();
                    anims.anims[i].hitStrength = reader.readInt();
                    reader.readWord();
                    anims.anims[i].hitX = reader.readInt();
                    reader.readWord();
                    anims.anims[i].hitY = reader.readInt();
                    reader.readWord();
                    anims.anims[i].offsetX = reader.readInt();
                    reader.readWord();
                    anims.anims[i].offsetY = reader.readInt();
                    reader.readWord();
                    anims.anims[i].srcX = reader.readInt();
                    reader.readWord();
                    anims.anims[i].srcY = reader.readInt();
                    reader.readWord();
                    anims.anims[i].srcWidth = reader.readInt();
                    reader.readWord();
                    anims.anims[i].srcHeight = reader.readInt();
                    reader.readWord();
                    anims.anims[i].kind = reader.readInt();
                    reader.readWord();
                    // Moves past blank lines and lines starting with # to the next content line,
                    // and loads that line's first token for the next iteration.
                    reader.nextLine();
                    // The canvas is refreshed once per parsed anim line, just as ScriptReader
                    // refreshes it every hundred bytes while reading.
                    this.game.refreshScreen();
                }

                // Stored only after every anim has parsed, so a partial set never enters the
                // cache.
                this.loaded.put(filename, anims);
                return true;

            } catch (Exception e) {
                // On any failure (missing file, bad integer, negative count) the cache is left
                // unchanged, so a later call retries the whole file.
                return false;
            }
        }
    }
}
