/*
 * Shows a loading screen while it sends the enter request and waits for the answer to arrive
 * through doEvent. StageRun counts frames for the dots and sends content 5 on its first call only.
 * doEvent switches to the world on event 5, or on event 8 returns to prevStage and passes the
 * event on. Keys and taps are ignored.
 */
package jallano.stage;

import game.Stage;

import javax.microedition.lcdui.Graphics;

import jallano.GameLogic;

import util.StringUtils;

/**
 * The wait between choosing a role and the world: it sends what was queued for entering the game,
 * shows the start map and hands over to the world when the game server answers the enter
 * request (5). A refusal (8) goes back to the screen the player came from, which shows its text.
 */
public class WaitStage extends Stage {
	private Stage world;
	private int startMap;
	private boolean sent;
	private int frame;

	public WaitStage(Stage world) {
		// prevStage is whichever stage is current when this one is built, so it must be
		// constructed before it is made current.
		super(canvasControlListener.getCurrentStage());
		this.world = world;
	}

	public void setStartMap(int mapId) {
		startMap = mapId;
	}

	public void StagePaint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(StringUtils.font);
		g.setColor(0xffe400);
		g.drawString("\u5730\u56fe " + startMap, getWidth() / 2, getHeight() / 2 - StringUtils.FH, Graphics.HCENTER
				| Graphics.TOP);
		g.setColor(0xffffff);
		// frame / 3 % 4 runs from 0 to 3 and adds a dot every three frames; for example, frame 7
		// gives 2 dots.
		g.drawString("\u8f7d\u5165\u4e2d" + "...".substring(0, frame / 3 % 4), getWidth() / 2, getHeight() / 2
				+ rowDh, Graphics.HCENTER | Graphics.TOP);
	}

	public void StageRun(int frameTime) {
		frame++;
		if (!sent) {
			sent = true;
			GameLogic.getRequestListener().sendContent(5, null);
		}
	}

	public void doEvent(int type, Object value) {
		if (type == 5) {
			canvasControlListener.setCurrentStage(world);
		} else if (type == 8) {
			canvasControlListener.setCurrentStage(prevStage);
			prevStage.doEvent(type, value);
		}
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
