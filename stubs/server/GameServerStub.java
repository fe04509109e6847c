package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the game's server, which we do not have: the portal (the server list and
 * role deletes) and the game servers (role creation, entering) in one small HTTP program on a
 * loopback port. It answers from a data file (see data.txt) and from what it is asked, and prints
 * each request it gets. It lets a role in (5) only on its own game server and when the role is
 * not blocked; else it answers 8 with the reason. The game servers it lists point back at itself,
 * at "/game/<id>".
 *
 * Run: java stubs/server/GameServerStub.java [port] [data file]
 */
public class GameServerStub {
    private String version;
    private String updateUrl;
    private int startMapId;
    private String startMapName;
    private final List<String[]> servers = new ArrayList<String[]>();
    private final List<Role> roles = new ArrayList<Role>();
    private int nextRoleId = 1;
    /** Every request line printed, for whoever started the stand-in in-process. */
    public final List<String> requests = new ArrayList<String>();

    static class Role {
        int id;
        String account;
        int serverId;
        String name;
        int type;
        int sex;
        int lvl;
        int mapId;
        String mapName;
        int allowLogin;
        String allowIntr;
        String head;
    }

    public GameServerStub(String dataFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.replace("\\n", "\n").split("\\|", -1);
            if (f[0].equals("version")) {
                version = f[1];
                updateUrl = f[2];
            } else if (f[0].equals("startmap")) {
                startMapId = Integer.parseInt(f[1]);
                startMapName = f[2];
            } else if (f[0].equals("server")) {
                servers.add(f);
            } else if (f[0].equals("role")) {
                Role r = new Role();
                r.id = nextRoleId++;
                r.account = f[1];
                r.serverId = Integer.parseInt(f[2]);
                r.name = f[3];
                r.type = Integer.parseInt(f[4]);
                r.sex = Integer.parseInt(f[5]);
                r.lvl = Integer.parseInt(f[6]);
                r.mapId = Integer.parseInt(f[7]);
                r.mapName = f[8];
                r.allowLogin = Integer.parseInt(f[9]);
                r.allowIntr = f[10];
                r.head = f[11];
                roles.add(r);
            }
        }
        in.close();
    }

    /** Serves on the loopback port (0 picks a free one) and returns the server. */
    public HttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        String self = exchange.getRequestHeaders().getFirst("Host");
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        int count = 0;
        synchronized (this) {
            String account = in.readUTF();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                int type = in.readInt();
                String content = in.readUTF();
                String printed = path + " " + account + " " + type + " " + content;
                System.out.println(printed);
                requests.add(printed);
                ByteArrayOutputStream value = new ByteArrayOutputStream();
                int replyType = answer(type, content, account, path, self, new DataOutputStream(value));
                if (replyType != 0) {
                    DataOutputStream out = new DataOutputStream(replies);
                    out.writeInt(replyType);
                    out.writeInt(value.size());
                    value.writeTo(out);
                    count++;
                }
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DataOutputStream(body).writeInt(count);
        replies.writeTo(body);
        exchange.sendResponseHeaders(200, body.size());
        OutputStream os = exchange.getResponseBody();
        body.writeTo(os);
        os.close();
    }

    /** Writes the answer to one request and returns its type, or 0 when it has none. */
    private int answer(int type, String content, String account, String path, String self, DataOutputStream out)
            throws IOException {
        String[] f = content.split("`B1!", -1);
        if (type == 4) {
            out.writeUTF(version);
            out.writeUTF(updateUrl);
            out.writeInt(servers.size());
            for (String[] s : servers) {
                out.writeInt(Integer.parseInt(s[1]));
                out.writeUTF(s[2]);
                out.writeUTF(self);
                out.writeUTF("/game/" + s[1]);
                out.writeInt(Integer.parseInt(s[3]));
                out.writeInt(Integer.parseInt(s[4]));
                out.writeUTF(s[6]);
                writeRoles(out, account, Integer.parseInt(s[1]));
            }
            return 4;
        } else if (type == 7) {
            int serverId = serverIdOf(path);
            String[] server = findServer(serverId);
            if (rolesOf(account, serverId).size() >= Integer.parseInt(server[5])) {
                out.writeUTF("\u6bcf\u4e2a\u670d\u52a1\u5668\u6700\u591a\u521b\u5efa" + server[5]
                        + "\u4e2a\u89d2\u8272\u3002");
                return 8;
            }
            Role r = new Role();
            r.id = nextRoleId++;
            r.account = account;
            r.serverId = serverId;
            r.name = "\u4fa0\u5ba2" + r.id;
            r.type = Integer.parseInt(f[1]);
            r.sex = Integer.parseInt(f[2]);
            r.head = f[3];
            r.lvl = 1;
            r.mapId = startMapId;
            r.mapName = startMapName;
            r.allowIntr = "";
            roles.add(r);
            writeRoles(out, account, serverId);
            return 7;
        } else if (type == 90) {
            int serverId = Integer.parseInt(f[0]);
            int roleId = Integer.parseInt(f[1]);
            for (Role r : rolesOf(account, serverId)) {
                if (r.id == roleId) {
                    roles.remove(r);
                    out.writeBoolean(true);
                    out.writeInt(serverId);
                    out.writeInt(roleId);
                    return 90;
                }
            }
            out.writeBoolean(false);
            return 90;
        } else if (type == 5) {
            if (!path.startsWith("/game/")) {
                out.writeUTF("\u8fd9\u91cc\u4e0d\u662f\u6e38\u620f\u670d\u52a1\u5668\u3002");
                return 8;
            }
            int roleId = Integer.parseInt(f[0]);
            for (Role r : rolesOf(account, serverIdOf(path))) {
                if (r.id == roleId) {
                    if (r.allowLogin == 1) {
                        out.writeUTF(r.allowIntr);
                        return 8;
                    }
                    return 5;
                }
            }
            out.writeUTF("\u8be5\u670d\u52a1\u5668\u4e0a\u6ca1\u6709\u8fd9\u4e2a\u89d2\u8272\u3002");
            return 8;
        }
        return 0;
    }

    /** The id of the game server that a "/game/<id>" path names. */
    private static int serverIdOf(String path) {
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    private String[] findServer(int id) {
        for (String[] s : servers) {
            if (Integer.parseInt(s[1]) == id) {
                return s;
            }
        }
        throw new IllegalArgumentException("no server " + id);
    }

    private List<Role> rolesOf(String account, int serverId) {
        List<Role> list = new ArrayList<Role>();
        for (Role r : roles) {
            if (r.account.equals(account) && r.serverId == serverId) {
                list.add(r);
            }
        }
        return list;
    }

    private void writeRoles(DataOutputStream out, String account, int serverId) throws IOException {
        List<Role> list = rolesOf(account, serverId);
        out.writeInt(list.size());
        for (Role r : list) {
            out.writeInt(r.id);
            out.writeUTF(r.name);
            out.writeInt(r.mapId);
            out.writeUTF(r.mapName);
            out.writeInt(r.allowLogin);
            out.writeUTF(r.allowIntr);
            out.writeUTF(r.head);
            out.writeInt(r.type);
            out.writeInt(r.sex);
            out.writeInt(r.lvl);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String data = args.length > 1 ? args[1] : "stubs/data.txt";
        HttpServer http = new GameServerStub(data).start(port);
        System.out.println("game server stand-in on " + http.getAddress());
    }
}
