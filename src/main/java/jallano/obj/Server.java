/*
 * One entry of the server list that GameLogic reads from a type 4 reply, with the account's roles
 * on that server attached after parsing.
 */
package jallano.obj;

import jallano.sprite.RoleSprite;

/**
 * A game server from the portal's list, with the account's roles on it.
 */
public class Server {
	private int serverId;
	private String serverName;
	private String serverIp;
	private String serverPath;
	/** 4 new, 3 recommended. */
	private int state;
	/** 1 busy, 2 full, 5 closed. */
	private int state2;
	private String intr;
	private RoleSprite[] roleSprite;

	/**
	 * The parameters follow the order in which GameLogic.receive reads them, so a change here
	 * means a change there.
	 */
	public Server(int serverId, String serverName, String serverIp, String serverPath, int state, int state2,
			String intr) {
		this.serverId = serverId;
		this.serverName = serverName;
		this.serverIp = serverIp;
		this.serverPath = serverPath;
		this.state = state;
		this.state2 = state2;
		this.intr = intr;
	}

	public int getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerIp() {
		return serverIp;
	}

	public String getServerPath() {
		return serverPath;
	}

	public int getState() {
		return state;
	}

	public int getState2() {
		return state2;
	}

	public String getIntr() {
		return intr;
	}

	public RoleSprite[] getRoleSprite() {
		return roleSprite;
	}

	public void setRoleSprite(RoleSprite[] roleSprite) {
		this.roleSprite = roleSprite;
	}

	public int getRoleNum() {
		// A server that was never given roles counts 0 rather than failing.
		return roleSprite == null ? 0 : roleSprite.length;
	}
}
