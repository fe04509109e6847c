/*
 * The base of a row piece. Subclasses set the width and height that the layout reads and draw
 * themselves at a given point. Input hooks do nothing unless overridden.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;

/**
 * A piece of a row that measures and draws itself; Paragraph places it at its view position.
 */
public abstract class Item {
	protected int itemWidth;
	protected int itemHeight;
	private int itemViewX;
	private int itemViewY;

	public int getItemViewX() {
		return itemViewX;
	}

	public void setItemViewX(int itemViewX) {
		this.itemViewX = itemViewX;
	}

	public int getItemViewY() {
		return itemViewY;
	}

	public void setItemViewY(int itemViewY) {
		this.itemViewY = itemViewY;
	}

	/**
	 * Moves the item vertically by dy, for example when its row shifts.
	 */
	public void addItemViewY(int dy) {
		itemViewY += dy;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public abstract void itemPaint(Graphics g, int x, int y, boolean reverseColor);

	public void itemKeyPressed(int keyCode, int action) {
	}

	public void itemPointerPressed(int x, int y) {
	}
}
