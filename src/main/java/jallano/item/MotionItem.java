/*
 * An item that shows an animated sprite and advances it by one frame per paint.
 */
package jallano.item;

import javax.microedition.lcdui.Graphics;

import jallano.sprite.ShowSprite;

/**
 * An animation in the text: "[m]name[/m]" plays the strip "m/<name>.hf", an emoticon plays its
 * own sprite.
 */
public class MotionItem extends Item {
	private ShowSprite showSprite;

	public MotionItem(String name) {
		ShowSprite s = new ShowSprite(24, 24);
		s.initDefault("m/" + name, name, true);
		init(s);
	}

	/**
	 * The sprite is stored, not copied, so every item holding the same sprite moves it on each of
	 * their paints.
	 */
	public MotionItem(ShowSprite showSprite) {
		init(showSprite);
	}

	private void init(ShowSprite s) {
		showSprite = s;
		itemWidth = s.getWidth();
		itemHeight = s.getHeight();
	}

	public void itemPaint(Graphics g, int x, int y, boolean reverseColor) {
		// The sprite is placed by its bottom centre, so the item's box is filled from its top-left
		// corner.
		showSprite.paint(g, x + itemWidth / 2, y + itemHeight, 0);
		showSprite.nextFrame();
	}
}
