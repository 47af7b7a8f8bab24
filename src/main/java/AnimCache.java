/*
 * Loads animation definitions from script files under /data/anims/ and caches each file's frames
 * and image under its file name. getFrames and getImage return null until loadAnims has succeeded
 * for that name; a name already cached is never reread. The image is loaded and then found through
 * the owner's ImageStore. The owning game screen is redrawn once per parsed frame.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class AnimCache {

    public GameScreen game;

    /**
     * One cached animation file: its parsed frame table and the image those frames cut from.
     */
    private static final class Entry {

        public AnimFrame frames[];
        public Image image;
        
    }

    private Hashtable cache = new Hashtable();
    public ImageStore images;
    
    public AnimCache(GameScreen owner) {
        this.images = owner.images;
        this.game = owner;
    }

    public final AnimFrame[] getFrames(String name) {
        if (cache.containsKey(name)) {
            Entry entry = (Entry)cache.get(name);
            return entry.frames;
        } else {
            return null;
        }
    }

    public final Image getImage(String name) {
        if (cache.containsKey(name)) {
            Entry entry = (Entry)cache.get(name);
            return entry.image;
        } else {
            return null;
        }
    }

    /**
     * Returns true at once for a cached name, or after parsing every frame; on any exception it
     * prints the trace, stores nothing and returns false, so a later call retries from scratch.
     */
    public final boolean loadAnims(String name) {
        if (cache.containsKey(name)) {
            return true;            
        } else {
            ScriptReader reader;
            Entry entry;
            try {
                reader = new ScriptReader("/data/anims/"+name, game);

                entry = new Entry();
                reader.seekSectionOrSkip("file");
                // The file section supplies two words in turn: the first is passed to loadImage,
                // the second to findImage.
                images.loadImage(reader.getWord());
                entry.image = images.findImage(reader.getWord());
            
                reader.seekSectionOrSkip("numanims");
                // The numanims value sizes the frame array; it is the loop bound for both loops
                // below.
                int n = reader.wordAsInt();
                entry.frames = new AnimFrame[n];

                // Every frame object exists before the anims section is read, so each field
                // assignment below has a target.
                for (int i = 0; i < n; i++) {
                    entry.frames[i] = new AnimFrame();
                }

                reader.seekSectionOrSkip("anims");
                for (int i = 0; i < n; i++) {
                    // Each value is preceded by one word that is read and dropped; sixteen values
                    // per line, then one more word and the rest of the line are skipped.
                    reader.readWord();
                    entry.frames[i].nextAnim = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].duration = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].moveLeft = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].moveRight = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].moveUp = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].moveDown = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].hitStrength = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].hitX = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].hitY = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].offsetX = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].offsetY = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].srcX = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].srcY = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].srcWidth = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].srcHeight = reader.wordAsInt();
                    reader.readWord();
                    entry.frames[i].kind = reader.wordAsInt();
                    reader.readWord();
                    reader.nextLine();
                    
                    game.redraw();

                }
                // Stored only after all n frames parse, so a failed load never leaves a partial
                // entry.
                cache.put(name, entry);
                return true;            
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

}
