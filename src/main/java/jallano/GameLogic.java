/*
 * Shared game state, fixed name tables and the decoding of server replies. Each GameLogic creates
 * the static CommunicationManager that stages send through, and loads the emoticon sprites.
 * Replies arrive in receive on the sender's thread. receive parses the bytes by type into an event
 * object and passes it to the canvas through MyLayer.doEvent. The one exception is the first
 * server list in a quick start, which replaces the current stage directly.
 */
package jallano;

import connect.CommunicationManager;

import game.MyLayer;
import game.Stage;

import jallano.obj.Config;
import jallano.obj.Server;
import jallano.sprite.RoleSprite;
import jallano.sprite.ShowSprite;
import jallano.stage.ServerSelectStage;
import jallano.stage.WorldStage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.MainMidlet;

import util.Resources;
import util.StringUtils;
import util.Tools;

/**
 * The game's shared state and names, and the turn of server replies into the values the stages
 * take: 4 a Vector of Server, 7 a RoleSprite[], 8 a String, 90 an int[] {serverId, roleId} or
 * null when the delete failed.
 */
public class GameLogic {
	public static Config config;
	/** {latestVersion, updateUrl} when the portal reports a newer version, else null. */
	public static String[] updataStr;

	public static final String[] actionName = { "stand", "walk", "attack", "hurt", "skill" };
	public static final String[] attName = { "att" };
	/**
	 * Only indices 2, 24, 28 and 29 are filled in the static block below. Every other entry stays
	 * null.
	 */
	public static final String[] commonName = new String[30];
	public static final String[] roleTypeName = { "\u6218\u58eb", "\u6cd5\u5e08", "\u5c04\u624b" };
	public static final int realHeadW = 48;
	public static final int realHeadH = 48;
	/** Emoticon key -> ShowSprite, filled from the text resource "biaoqing". */
	public static Hashtable biaoqingList = new Hashtable();

	/**
	 * Static and replaced by each new GameLogic, so the last one created receives all replies.
	 */
	private static CommunicationManager requestListener;

	static {
		commonName[2] = "slash";
		commonName[24] = "fire";
		commonName[28] = "aura";
		commonName[29] = "arrow";
	}

	private MyLayer myLayer;
	private boolean quickStart;

	public GameLogic(MyLayer myLayer, boolean quickStart) {
		this.myLayer = myLayer;
		this.quickStart = quickStart;
		requestListener = new CommunicationManager(this);
		String[] keys = Resources.getArrayText("biaoqing");
		for (int i = 0; i < keys.length; i++) {
			ShowSprite s = new ShowSprite(24, 24);
			// Each emoticon key names both its strip "m/bq<key>" and its motion.
			s.initDefault("m/bq" + keys[i], keys[i], true);
			biaoqingList.put(keys[i], s);
		}
	}

	public static CommunicationManager getRequestListener() {
		return requestListener;
	}

	/** The stored last chat contact, or null when none is stored. */
	public static String loadLastContact() {
		try {
			// Passing true creates the store if it is missing. The contact is expected as record
			// 1, in UTF-8.
			RecordStore rs = RecordStore.openRecordStore("contact", true);
			String name = null;
			if (rs.getNumRecords() > 0) {
				name = new String(rs.getRecord(1), "UTF-8");
			}
			rs.closeRecordStore();
			return name;
		} catch (RecordStoreException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/** Drops the images of the map left behind. */
	public static void clearForChangeMap() {
		Resources.clearMapStageImages();
	}

	public Stage initWorld() {
		return new WorldStage();
	}

	/** A reply from the server; value null is a failed connection. */
	public void receive(int type, byte[] value) {
		Object event = null;
		try {
			// A null value comes only from a failed send. For type 8 that becomes a fixed message,
			// and for any other type the event stays null.
			DataInputStream in = value == null ? null : new DataInputStream(new ByteArrayInputStream(value));
			if (in == null) {
				if (type == 8) {
					event = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
				}
			} else if (type == 4) {
				// A type 4 reply lists, in order: the latest version, its URL, a server count,
				// then per server its fields and its roles.
				String latest = in.readUTF();
				String url = in.readUTF();
				updataStr = isNewer(latest, MainMidlet.version) ? new String[] { latest, url } : null;
				Vector servers = new Vector(4, 4);
				int n = in.readInt();
				for (int i = 0; i < n; i++) {
					Server s = new Server(in.readInt(), in.readUTF(), in.readUTF(), in.readUTF(), in.readInt(),
							in.readInt(), in.readUTF());
					s.setRoleSprite(readRoles(in));
					servers.addElement(s);
				}
				event = servers;
			} else if (type == 7) {
				event = readRoles(in);
			} else if (type == 8) {
				event = in.readUTF();
			} else if (type == 90) {
				event = in.readBoolean() ? new int[] { in.readInt(), in.readInt() } : null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A reply that cannot be parsed is dropped without an event.
			return;
		}
		// Only the first server list in a quick start opens the server selection. The flag is
		// cleared, so later lists go to the stages as events.
		if (type == 4 && quickStart) {
			quickStart = false;
			myLayer.setCurrentStage(new ServerSelectStage(null, (Vector) event, this, true));
			return;
		}
		myLayer.doEvent(type, event);
	}

	private static RoleSprite[] readRoles(DataInputStream in) throws IOException {
		RoleSprite[] roles = new RoleSprite[in.readInt()];
		for (int i = 0; i < roles.length; i++) {
			roles[i] = new RoleSprite(21, 38);
			// The reads follow the parameter order of setRoleData. The reply layout and that
			// signature have to change together.
			roles[i].setRoleData(in.readInt(), in.readUTF(), in.readInt(), in.readUTF(), in.readInt(), in.readUTF(),
					in.readUTF());
			roles[i].setRoletype(in.readInt());
			roles[i].setSex(in.readInt());
			roles[i].setLvl(in.readInt());
			// Every role starts on the "stand" motion, looping.
			roles[i].initDefault(actionName[0], true);
		}
		return roles;
	}

	/** Whether version a, such as "1.0.10", is newer than b, compared number by number. */
	private static boolean isNewer(String a, String b) {
		String[] x = StringUtils.split(a, ".");
		String[] y = StringUtils.split(b == null ? "" : b, ".");
		// Missing parts count as 0. For example, "1.0.10" against "1.0.9" gives 10 > 9, so true.
		// "1.1" against "1.1.0" is equal, so false.
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Tools.getInt(x[i]) : 0;
			int q = i < y.length ? Tools.getInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}
}
