// Stand-in for the push server of the app's oldest screens (com.jallafen.tianxiameishi.android.push
// .PushService): a TCP server speaking its framing, each packet 1 type byte, a 2-byte big-endian
// length and that many bytes of UTF-8 text. A client first sends its register packet
// {"App":..,"OS":..,"CID":..,"SID":..}; when SID is the session of a signed-in user, the server
// sends each of that user's unread messages in the Store, oldest first, as
// {"type":"1","aps":{"alert":"<sender>: <message>"}}, and keeps the connection open, pushing each
// message stored for that user meanwhile; each message is pushed once. A client that is not signed
// in is let go (it registers again later).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public class PushServer {
    private final Store store;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    /** The signed-in clients' connections, each with its user's session. */
    private final Map<Socket, JallafenApis> connections = new ConcurrentHashMap<>();
    /** The pids of the messages pushed. */
    private final Set<String> pushed = ConcurrentHashMap.newKeySet();
    private final BiConsumer<String, JSONObject> onInsert = this::pushStored;

    private PushServer(Store store, int port) throws IOException {
        this.store = store;
        store.insertListeners.add(onInsert);
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        pool.execute(this::accept);
    }

    /** Starts a push server on the port (0 for a free one) over the HTTP server's store. */
    public static PushServer start(Store store, int port) throws IOException {
        return new PushServer(store, port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** How many signed-in clients are connected. */
    public int connected() {
        return connections.size();
    }

    /** Whether the message was pushed to a client. */
    public boolean pushed(String pid) {
        return pushed.contains(pid);
    }

    /** Stops listening and closes every client's connection. */
    public void stop() {
        List<java.io.Closeable> open = new ArrayList<>(clients);
        open.add(socket);
        store.insertListeners.remove(onInsert);
        for (java.io.Closeable c : open) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
        pool.shutdownNow();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                clients.add(client);
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            JSONObject register = JSON.parseObject(read(in));
            String sid = register.getString("SID");
            if (sid != null) {
                // A session that is no user's is refused here and the connection closed.
                JallafenApis api = new JallafenApis(store, Collections.singletonMap("sid", sid), Collections.<String, String>emptyMap());
                synchronized (store) {
                    push(api, c);
                    connections.put(c, api);
                }
            }
            // The connection stays open until the client leaves.
            while (true) read(in);
        } catch (IOException | JallafenApis.Refused e) {
            // the client left, or is not signed in
        } finally {
            connections.remove(client);
        }
    }

    /** A message stored goes to its user's open connections. */
    private void pushStored(String table, JSONObject row) {
        if (!"messages".equals(table)) return;
        for (Map.Entry<Socket, JallafenApis> connection : connections.entrySet()) {
            try {
                push(connection.getValue(), connection.getKey());
            } catch (IOException | JallafenApis.Refused e) {
                // that client left, or signed out
            }
        }
    }

    /** Sends the user's unread messages not pushed before, oldest first. */
    private void push(JallafenApis api, Socket client) throws IOException, JallafenApis.Refused {
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        synchronized (store) {
            List<JSONObject> messages = api.messages();
            for (int k = messages.size() - 1; k >= 0; k--) {
                if (!"1".equals(messages.get(k).getString("unread")) || !pushed.add(messages.get(k).getString("pid"))) continue;
                JSONObject aps = new JSONObject(true);
                aps.put("alert", api.messageRow(messages.get(k)).get("note"));
                JSONObject packet = new JSONObject(true);
                packet.put("type", "1");
                packet.put("aps", aps);
                write(out, packet.toJSONString());
            }
        }
    }

    static String read(DataInputStream in) throws IOException {
        in.readByte();
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    static void write(DataOutputStream out, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        out.writeByte(1);
        out.writeShort(data.length);
        out.write(data);
        out.flush();
    }
}
