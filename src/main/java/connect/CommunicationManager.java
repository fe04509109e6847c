/*
 * Sends the game's requests to the server over HTTP POST and hands each reply back to GameLogic.
 * Callers first queue requests with insertContent. sendContent then moves the whole queue into a
 * new CommunicationManager that owns its own URL and batch, and starts it on its own thread. That
 * thread writes the body, posts it, reads the replies one by one and calls GameLogic.receive for
 * each. A failed connection is reported as type 8 with a null value. Server, path and host
 * addresses are static and shared by every instance.
 */
package connect;

import jallano.GameLogic;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends requests to the server by HTTP POST, each send on a thread of its own, and hands every
 * reply to GameLogic.
 *
 * A request body is the account (UTF) and a count (int), then per request its type (int) and
 * content (UTF). A reply body is a count (int), then per reply its type (int), the length of its
 * value (int) and the value's bytes.
 */
public class CommunicationManager implements Runnable {
    private static String server;
    private static String path;
    /** Host names of the game and the address that stands for each, from the start's settings. */
    private static Hashtable hostAddresses = new Hashtable();

    private GameLogic gameLogic;
    private Vector queue = new Vector(4, 4);
    private String url;
    private Vector sending;

    public CommunicationManager(GameLogic gameLogic) {
        this.gameLogic = gameLogic;
    }

    /** Where the next requests go. */
    public static void setServer(String host, String path) {
        CommunicationManager.server = host;
        CommunicationManager.path = path;
    }

    public static void setHostAddress(String host, String address) {
        hostAddresses.put(host, address);
    }

    /** Queues a request to go with the next send. */
    public synchronized void insertContent(int type, String content) {
        queue.addElement(new Object[] { new Integer(type), content });
    }

    /** Sends the request with everything queued; a null content sends only what is queued. */
    public synchronized void sendContent(int type, String content) {
        if (content != null) {
            insertContent(type, content);
        }
        // The URL is built now, so a later setServer does not change a send that has already
        // started.
        String address = (String) hostAddresses.get(server);
        CommunicationManager sender = new CommunicationManager(gameLogic);
        sender.url = "http://" + (address != null ? address : server) + path;
        // The sender takes this vector and the caller gets a fresh one. The sending thread and
        // later insertContent calls never share a list, and requests queued during a send wait for
        // the next one. With nothing queued and a null content, a batch with a count of 0 is still
        // sent.
        sender.sending = queue;
        queue = new Vector(4, 4);
        new Thread(sender).start();
    }

    public void run() {
        HttpConnection conn = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The account and every request are written to memory first, so the connection is
            // opened only once the body is complete.
            out.writeUTF(GameLogic.config.getUsername());
            out.writeInt(sending.size());
            for (int i = 0; i < sending.size(); i++) {
                Object[] request = (Object[]) sending.elementAt(i);
                out.writeInt(((Integer) request[0]).intValue());
                out.writeUTF((String) request[1]);
            }
            byte[] body = bytes.toByteArray();
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = conn.openOutputStream();
            os.write(body);
            os.close();
            DataInputStream in = conn.openDataInputStream();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int type = in.readInt();
                // Each value is prefixed by its byte length. readFully waits for that many bytes,
                // or throws if the stream ends, and that throw lands in the catch below.
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                gameLogic.receive(type, value);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // GameLogic.receive runs on this sender thread, not the UI thread. Type 8 with a null
            // value is what it turns into a connection-failure message.
            gameLogic.receive(8, null);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
