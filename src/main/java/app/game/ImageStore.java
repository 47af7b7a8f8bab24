package app.game;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Caches images by key so each resource is decoded once and later lookups share the same Image.
 */
public final class ImageStore {
    // Lookup table for assets already loaded into memory
    private Hashtable images = new Hashtable();

    /**
     * Returns null, after logging the key, when the key was never loaded or its load failed.
     */
    public final Image findImage(String key) {
        if (images.containsKey(key)) {
            return ((SpriteImage) images.get(key)).image;
        }
        System.out.println(new StringBuffer().append("ImageStore.findImage(): kunde inte hitta ").append(key).toString());
        return null;
    }

    // Loads an image from the application resources if it was not loaded already
    public final boolean loadImage(String key) {
        // A key already present counts as loaded, so repeated calls do no resource I/O.
        if (images.containsKey(key)) {
            return true;
        }

        try {
            SpriteImage sprite = new SpriteImage();
            // The key is appended directly after "/grafik", so it must carry its own leading
            // slash, e.g. "/hero.png" gives "/grafik/hero.png".
            sprite.image = Image.createImage(new StringBuffer().append("/grafik").append(key).toString());
            images.put(key, sprite);
            return true;
        } catch (IOException e) {
            // Nothing is stored on failure, so findImage keeps returning null for this key.
            return false;
        }
    }

    // Stores a copy of the source image under a new key, with matching
    // colours replaced by the given values.
    final boolean recolorImage(String source, String target, int oldSeg0, int newSeg0, int oldSeg1, int newSeg1, int oldSeg2, int newSeg2) {
        Image src = findImage(source);
        if (src == null) {
            System.out.println(new StringBuffer().append("swapColors->hittade ej ").append(source).toString());
            return false;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        // One ARGB int per pixel, e.g. a 16x16 image needs 256 entries.
        int[] pixels = new int[w * h];
        src.getRGB(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixels.length; i++) {
            // Replace the RGB part, keep the alpha channel
            if ((pixels[i] & 0xFFFFFF) == oldSeg0) {
                pixels[i] = (pixels[i] & 0xFF000000) | newSeg0;
            }
            if ((pixels[i] & 0xFFFFFF) == oldSeg1) {
                pixels[i] = (pixels[i] & 0xFF000000) | newSeg1;
            }
            if ((pixels[i] & 0xFFFFFF) == oldSeg2) {
                pixels[i] = (pixels[i] & 0xFF000000) | newSeg2;
            }
        }

        SpriteImage cloned = new SpriteImage();
        // Alpha is processed so transparent pixels stay transparent; an existing entry under
        // target is replaced.
        cloned.image = Image.createRGBImage(pixels, src.getWidth(), src.getHeight(), true);
        images.put(target, cloned);
        return true;
    }
}
