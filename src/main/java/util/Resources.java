/*
 * Loads images from the jar and keeps them in static Hashtable caches keyed by path, with "#z"
 * appended for zoomed copies, so one path can be cached both plain and zoomed. Map images stay
 * until clearMapStageImages; nothing here drops stage temp or paragraph images. Heads sit in an
 * instance table on the single shared Resources object; addRHeadImageCache fills it at startup and
 * getRHeadImage reads it.
 */
package util;

import game.MyLayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images and texts from the jar, with their caches. The ".hf" names are the game's image names;
 * the files under them are PNG.
 */
public class Resources {
    private static Resources resources = new Resources();

    private static Hashtable mapStageImages = new Hashtable();
    private static Hashtable stageTempImages = new Hashtable();
    private static Hashtable paragraphImages = new Hashtable();
    private static Hashtable blocks = new Hashtable();

    private Hashtable rHeadImages = new Hashtable();

    public static Resources getResources() {
        return resources;
    }

    /** An image from the jar, or null when there is none under that name. */
    public static Image loadImageCode(String path) {
        try {
            // The leading slash makes the path start at the jar root; a missing file raises
            // IOException, which becomes null.
            return Image.createImage("/" + path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Scales img by MyLayer.getZoom(), pixel by pixel. */
    public static Image zoomImage(Image img) {
        int zoom = MyLayer.getZoom();
        // A null image, or a zoom of 1, comes back unchanged, so a caller can pass loadImageCode's
        // result straight in.
        if (img == null || zoom == 1) {
            return img;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] src = new int[w * h];
        img.getRGB(src, 0, w, 0, 0, w, h);
        int[] dst = new int[w * h * zoom * zoom];
        for (int y = 0; y < h * zoom; y++) {
            for (int x = 0; x < w * zoom; x++) {
                // Each output pixel copies source pixel (x / zoom, y / zoom); with zoom 2 a 3x2
                // image becomes 6x4, and output (5, 3) reads source (2, 1).
                dst[y * w * zoom + x] = src[(y / zoom) * w + x / zoom];
            }
        }
        return Image.createRGBImage(dst, w * zoom, h * zoom, true);
    }

    private static Image cached(Hashtable cache, String path, boolean zoom) {
        String key = zoom ? path + "#z" : path;
        Image img = (Image) cache.get(key);
        // A miss loads the image and caches it. A missing file is never cached, so every later
        // call tries to load it again.
        if (img == null) {
            img = loadImageCode(path);
            if (img != null) {
                if (zoom) {
                    img = zoomImage(img);
                }
                cache.put(key, img);
            }
        }
        return img;
    }

    /** Images of the current map, dropped by clearMapStageImages on a map change. */
    public static Image getMapStageImage(String path) {
        return cached(mapStageImages, path, false);
    }

    public static Image getMapStageImage(String path, boolean zoom) {
        return cached(mapStageImages, path, zoom);
    }

    public static void clearMapStageImages() {
        mapStageImages.clear();
    }

    public static Image getStageTempImage(String path) {
        return cached(stageTempImages, path, false);
    }

    public static Image getStageTempImage(String path, boolean zoom) {
        return cached(stageTempImages, path, zoom);
    }

    /** An image for Paragraph, or null when absent. */
    public static Image getParagraphShowImage(String path) {
        return cached(paragraphImages, path, false);
    }

    public static void addRHeadImageCache(String key, Image img) {
        resources.rHeadImages.put(key, img);
    }

    /** The cached head for a code such as "01_1", or null when it is not cached. */
    public Image getRHeadImage(String code) {
        return (Image) rHeadImages.get("head/" + code + ".hf");
    }

    /**
     * Fills a translucent block: "back_b" dims what lies under it, "unselect_on" darkens an
     * unselected row.
     */
    public static void drawBlock(Graphics g, int x, int y, int w, int h, String name) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Blocks are cached per name and size, for example "back_b40x20". Any name other than
        // back_b gets the lighter 0x66 alpha.
        String key = name + w + "x" + h;
        Image block = (Image) blocks.get(key);
        if (block == null) {
            int[] argb = new int[w * h];
            int color = name.equals("back_b") ? 0x99000000 : 0x66000000;
            for (int i = 0; i < argb.length; i++) {
                argb[i] = color;
            }
            block = Image.createRGBImage(argb, w, h, true);
            blocks.put(key, block);
        }
        g.drawImage(block, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The lines of the text resource "/text/<name>.txt". */
    public static String[] getArrayText(String name) {
        InputStream in = Resources.class.getResourceAsStream("/text/" + name + ".txt");
        if (in == null) {
            return new String[0];
        }
        try {
            byte[] buf = new byte[512];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n;
            // Reading stops when read returns 0 or -1. The text is then decoded as UTF-8, its
            // carriage returns are removed, and it is split at newlines, with a trailing empty
            // line dropped.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            String text = new String(out.toByteArray(), "UTF-8");
            return StringUtils.split(StringUtils.replaceAll(text, "\r", ""), "\n");
        } catch (IOException e) {
            return new String[0];
        }
    }
}
