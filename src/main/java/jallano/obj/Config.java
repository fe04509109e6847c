/*
 * The player's settings: account, role, display and area choices, and a server address and path.
 * Only the account is read by the code here: CommunicationManager writes it at the head of every
 * request body.
 */
package jallano.obj;

/**
 * The player's settings, kept in RMS by RmsUtils.
 */
public class Config {
	/**
	 * Sent as the account in every request, so it has to be set before the first send.
	 */
	private String username;
	private int roleId;
	private boolean hasDefaultPersonNumber;
	private int showName;
	private String serverIp;
	private String serverPath;
	private int myAreaId;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public boolean isHasDefaultPersonNumber() {
		return hasDefaultPersonNumber;
	}

	public void setHasDefaultPersonNumber(boolean hasDefaultPersonNumber) {
		this.hasDefaultPersonNumber = hasDefaultPersonNumber;
	}

	public int getShowName() {
		return showName;
	}

	public void setShowName(int showName) {
		this.showName = showName;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public int getMyAreaId() {
		return myAreaId;
	}

	public void setMyAreaId(int myAreaId) {
		this.myAreaId = myAreaId;
	}
}
