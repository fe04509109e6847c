/*
 * Draws a number from a digit strip, one image region per digit.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.Resources;

/**
 * A number drawn from the digit image "r/num<style>.hf" (ten digits side by side), each digit
 * followed by space pixels.
 */
public class NumItem extends Item {
	private Image image;
	private String digits;
	private int digitW;
	private int space;

	public NumItem(int num, int style, int space) {
		image = Resources.getParagraphShowImage("r/num" + style + ".hf");
		// An unknown style falls back to style 0.
		if (image == null) {
			image = Resources.getParagraphShowImage("r/num0.hf");
		}
		digits = String.valueOf(num);
		digitW = image.getWidth() / 10;
		this.space = space;
		// Each digit, the last one included, takes space extra pixels. For example, 120 with
		// digitW 8 and space 1 is 27 px.
		itemWidth = (digitW + space) * digits.length();
		itemHeight = image.getHeight();
	}

	public void itemPaint(Graphics g, int x, int y, boolean reverseColor) {
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			// A character outside 0–9, such as a minus sign, is skipped but keeps its slot.
			if (d >= 0 && d <= 9) {
				g.drawRegion(image, d * digitW, 0, digitW, image.getHeight(), 0, x + (digitW + space) * i, y,
						Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
