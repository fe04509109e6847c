/*
 * Paints the player's role sprite on a black screen, centred, with its name below. The sprite sits
 * in a static field that other code reads and replaces through getMySprite and setMySprite. Events
 * and input are ignored.
 */
package jallano.stage;

import game.Stage;

import javax.microedition.lcdui.Graphics;

import jallano.sprite.RoleSprite;

import util.StringUtils;

/**
 * The world the player enters. The world itself lies outside this code: this stage draws the
 * player's role and nothing more.
 */
public class WorldStage extends Stage {
	private static RoleSprite mySprite = new RoleSprite(21, 38);

	public WorldStage() {
		super(null);
	}

	public static RoleSprite getMySprite() {
		return mySprite;
	}

	public static void setMySprite(RoleSprite sprite) {
		mySprite = sprite;
	}

	public void StagePaint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Nothing is drawn until the sprite has a name. Each paint also advances the frame, so the
		// animation runs at the paint rate.
		if (mySprite.getName() != null) {
			mySprite.paint(g, getWidth() / 2, getHeight() / 2, 0);
			mySprite.nextFrame();
			g.setFont(StringUtils.font);
			g.setColor(0xffff00);
			g.drawString(mySprite.getName(), getWidth() / 2, getHeight() / 2 + rowDh, Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	public void StageRun(int frameTime) {
	}

	public void doEvent(int type, Object value) {
	}

	public void keyPressed(int key, int gameAction) {
	}

	public int pointerPressed(int x, int y) {
		return -1;
	}

	public int pointerDragged(int x, int y, int dx, int dy) {
		return -1;
	}
}
