/*
 * A green level text, optionally headed by a job name.
 */
package jallano.item;

import jallano.GameLogic;

/**
 * A level, with the job name when a role type is given.
 */
public class LevelItem extends StringItem {
	public LevelItem(int lvl) {
		super(0x00ff00, lvl + "\u7ea7");
	}

	/** Job names are indexed by the job (roletype % 10, 1 to 3) less one. */
	public LevelItem(int roletype, int lvl) {
		// For example, roletype 12 is job 2, and (2 + 2) % 3 = 1 picks the second name.
		super(0x00ff00, GameLogic.roleTypeName[(roletype % 10 + 2) % 3] + " " + lvl + "\u7ea7");
	}
}
