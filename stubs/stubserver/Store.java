// Stand-in for the app's backend (not available): the in-memory store, loaded from seed.json.
// Each table is a list of JSON objects whose keys are the field names of the app's models
// (com.valdadex.android.modle); "password" and the link tables (favs, follows) stay inside.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

public class Store {
    public static final String SEED_FILE = "stubs/stubserver/seed.json";

    private final JSONObject root;
    /** Stored uploads, by path (for example "/upload/3_a.jpg"). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Told of each row inserted, with its table's name (the push server's). */
    final List<BiConsumer<String, JSONObject>> insertListeners = new CopyOnWriteArrayList<>();

    public Store(JSONObject root) {
        this.root = root;
    }

    /** Reads the file named by the stubserver.seed property (default stubs/stubserver/seed.json), else the class path resource. */
    public static Store loadSeed() {
        String seed = System.getProperty("stubserver.seed", SEED_FILE);
        try (InputStream in = new File(seed).exists() ? new FileInputStream(seed)
                : Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IOException(seed + " not found");
            return new Store(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The rows of a table, created empty when the seed has none. */
    public List<JSONObject> table(String name) {
        JSONArray a = root.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            root.put(name, a);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) rows.add(a.getJSONObject(i));
        return rows;
    }

    /** A single settings object of the seed, such as "version". */
    public JSONObject object(String name) {
        JSONObject o = root.getJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    public List<JSONObject> where(String table, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) if (filter.test(row)) rows.add(row);
        return rows;
    }

    public JSONObject find(String table, String key, String value) {
        for (JSONObject row : table(table)) if (value != null && value.equals(row.getString(key))) return row;
        return null;
    }

    public int count(String table, Predicate<JSONObject> filter) {
        return where(table, filter).size();
    }

    public void insert(String table, JSONObject row) {
        table(table);
        root.getJSONArray(table).add(row);
        for (BiConsumer<String, JSONObject> listener : insertListeners) listener.accept(table, row);
    }

    public boolean delete(String table, Predicate<JSONObject> filter) {
        return table(table).isEmpty() ? false : root.getJSONArray(table).removeIf(o -> filter.test((JSONObject) o));
    }

    /** One more than the largest numeric value of key in the table. */
    public String nextId(String table, String key) {
        long max = 0;
        for (JSONObject row : table(table)) max = Math.max(max, row.getLongValue(key));
        return String.valueOf(max + 1);
    }

    public JSONObject user(String uid) {
        return find("users", "uid", uid);
    }

    /** Newest first by the numeric "dateline". */
    public static final Comparator<JSONObject> NEWEST =
            (a, b) -> Long.compare(b.getLongValue("dateline"), a.getLongValue("dateline"));

    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Unix seconds in the given pattern (for example "yyyy-MM-dd"), as a screen shows them. */
    public static String time(long seconds, String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(seconds * 1000));
    }
}
