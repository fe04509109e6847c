/*
 * Saves and loads the Config as one record in a record store that each call opens, creating it
 * when absent. saveConfig writes the fields with DataOutputStream in a fixed order and loadConfig
 * reads them back in the same order, so adding or moving a field means changing both. Null strings
 * are written as empty ones, and on loading only an empty username turns back into null.
 */
package util;

import jallano.obj.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the config in the record store "config", one record.
 */
public class RmsUtils {
    private static final String CONFIG_STORE = "config";

    public static void saveConfig(Config config) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(config.getUsername() == null ? "" : config.getUsername());
            out.writeInt(config.getRoleId());
            out.writeBoolean(config.isHasDefaultPersonNumber());
            out.writeInt(config.getShowName());
            out.writeUTF(config.getServerIp() == null ? "" : config.getServerIp());
            out.writeUTF(config.getServerPath() == null ? "" : config.getServerPath());
            out.writeInt(config.getMyAreaId());
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(CONFIG_STORE, true);
            // Record IDs start at 1, so the first save adds record 1 and every later save
            // overwrites it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /** The stored config, or a new one when none is stored. */
    public static Config loadConfig() {
        Config config = new Config();
        try {
            RecordStore rs = RecordStore.openRecordStore(CONFIG_STORE, true);
            if (rs.getNumRecords() > 0) {
                // A record holding fewer fields raises EOFException part way through, which leaves
                // the fields already read set and the rest at the new Config's values.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                String username = in.readUTF();
                config.setUsername(username.length() == 0 ? null : username);
                config.setRoleId(in.readInt());
                config.setHasDefaultPersonNumber(in.readBoolean());
                config.setShowName(in.readInt());
                config.setServerIp(in.readUTF());
                config.setServerPath(in.readUTF());
                config.setMyAreaId(in.readInt());
            }
            rs.closeRecordStore();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return config;
    }
}
