/*
 * An image item whose size is that of the loaded image.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.Resources;

/**
 * An image from the jar.
 */
public class ImageItem extends Item {
	private Image image;

	public ImageItem(String path) {
		image = Resources.getParagraphShowImage(path);
		itemWidth = image.getWidth();
		itemHeight = image.getHeight();
	}

	public void itemPaint(Graphics g, int x, int y, boolean reverseColor) {
		g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
