// Stand-in for the app's backend (not available): one API call of a request, with its params,
// the request's uid/session and the URLs of the files sent beside it.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Call {
    public final Store store;
    public final JSONObject params;
    /** The whole "p" object: openudid, uid, session, appver, device, appname. */
    public final JSONObject env;
    /** Form part name to stored URL, for the files sent with the request. */
    public final Map<String, String> files;
    /** The address the request came from ("" when not over HTTP). */
    public String from = "";

    public Call(Store store, JSONObject params, JSONObject env, Map<String, String> files) {
        this.store = store;
        this.params = params == null ? new JSONObject() : params;
        this.env = env == null ? new JSONObject() : env;
        this.files = files;
    }

    public String s(String key) {
        String v = params.getString(key);
        return v == null ? "" : v;
    }

    public int i(String key, int def) {
        try {
            return Integer.parseInt(s(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The signed-in user, or null: the uid of the request whose session matches the store's. */
    public JSONObject me() {
        JSONObject u = store.user(env.getString("uid"));
        String session = env.getString("session");
        return u != null && session != null && !session.isEmpty() && session.equals(u.getString("session")) ? u : null;
    }

    public JSONObject login() throws Api.ApiError {
        JSONObject u = me();
        if (u == null) throw new Api.ApiError(-1, "请先登录");
        return u;
    }

    public String myUid() {
        JSONObject u = me();
        return u == null ? "" : u.getString("uid");
    }

    /** The uid param, or the signed-in user's when it is empty. */
    public String uidParam() {
        return s("uid").isEmpty() || s("uid").equals("0") ? myUid() : s("uid");
    }

    /** Page "pageindex" (from 1) of "pagesize" rows (default 10). */
    public <T> List<T> page(List<T> rows) {
        return page(rows, 10);
    }

    public <T> List<T> page(List<T> rows, int defaultSize) {
        int size = Math.max(1, i("pagesize", defaultSize));
        int from = (Math.max(1, i("pageindex", 1)) - 1) * size;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** Puts uid, username and avatar of the user uid into o ("" for a user the store doesn't hold). */
    public void putUser(JSONObject o, String uid) {
        JSONObject u = store.user(uid);
        o.put("uid", uid);
        o.put("username", u == null ? "" : u.getString("username"));
        o.put("avatar", u == null ? "" : u.getString("avatar"));
    }

    /** The stored path of a file the app sent to the cloud under key (the server keeps it at /upload/<key>). */
    public static String uploaded(Object key) {
        return "/upload/" + String.valueOf(key).replaceFirst("^/", "");
    }

    /** The entries, by file name, of the zip stored at path (a package the app sent: pictures and a "manifest"). */
    public Map<String, byte[]> unzip(String path) throws Api.ApiError {
        byte[] zip = path == null ? null : store.files.get(path);
        if (zip == null) throw new Api.ApiError(-2, "上传失败");
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                entries.put(name.substring(name.lastIndexOf('/') + 1), Store.readAll(in));
            }
        } catch (IOException e) {
            throw new Api.ApiError(-2, "上传失败");
        }
        if (!entries.containsKey("manifest")) throw new Api.ApiError(-2, "上传失败");
        return entries;
    }

    /** Stores the zip's entry name as the upload prefix + name and answers that key; "" when entries lack it. */
    public String keep(Map<String, byte[]> entries, String prefix, String name) {
        if (name == null || !entries.containsKey(name)) return "";
        store.files.put(uploaded(prefix + name), entries.get(name));
        return prefix + name;
    }

    /** A copy of row with just the given fields (those a model of the app reads). */
    public static JSONObject shape(JSONObject row, String... fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) if (row.containsKey(f)) o.put(f, row.get(f));
        return o;
    }

    public static List<JSONObject> shape(List<JSONObject> rows, String... fields) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(shape(r, fields));
        return out;
    }
}
