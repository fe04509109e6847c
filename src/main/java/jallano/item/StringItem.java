/*
 * Text in one colour, measured once when it is made. Subclasses that change the text later keep
 * the first width.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;

import util.StringUtils;

/**
 * Text in one colour; the other text items build their text and draw through it.
 */
public class StringItem extends Item {
	protected int color;
	protected String text;

	public StringItem(int color, String text) {
		this.color = color;
		this.text = text;
		itemWidth = StringUtils.getFontWidth(text);
		itemHeight = StringUtils.FH;
	}

	public void itemPaint(Graphics g, int x, int y, boolean reverseColor) {
		g.setFont(StringUtils.font);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
