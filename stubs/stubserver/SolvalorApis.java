// Stand-in for the app's backend (not available): the API names that only the middle screens
// (com.solvalor) call, answered from the Store in the field names of their beans (com.solvalor.bean).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SolvalorApis {

    public static void register(StubServer s) {
        s.apis.put("pai_getClassPaiList", SolvalorApis::paiList);
        s.apis.put("advert_requestWelcomeAd", SolvalorApis::welcomeAd);
        s.apis.put("user_getUserCounts", SolvalorApis::userCounts);
        s.apis.put("device_setPushGroup", c -> "1");
        s.apis.put("user_getUserInfo", SolvalorApis::userInfo);
        s.apis.put("feed_getHomeFeed", SolvalorApis::homeFeed);
    }

    /**
     * A page of pai as PaiItemData reads it: the list of PaiApis (type 0 newest, 1 hot, 2 elite,
     * 3 by the latest comment; classify the tip), with its pictures as {p800: [..], c180: [..]}.
     */
    static Object paiList(Call c) {
        String[] types = {"new", "hot", "elite", "all"};
        String type = c.s("type");
        if (type.matches("\\d")) c.params.put("type", types[Math.min(3, Integer.parseInt(type))]);
        @SuppressWarnings("unchecked")
        List<JSONObject> rows = (List<JSONObject>) PaiApis.paiList(c);
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject o = new JSONObject(true);
            o.putAll(row);
            Object photo = row.get("photo");
            JSONArray pics = photo instanceof JSONArray ? (JSONArray) photo : new JSONArray();
            if (pics.isEmpty() && row.getString("bigpic") != null) pics.add(row.getString("bigpic"));
            JSONObject p = new JSONObject(true);
            p.put("p800", pics);
            p.put("c180", pics);
            o.put("photo", p);
            o.put("title", row.getString("subject"));
            out.add(o);
        }
        return out;
    }

    /** The cover ad of the start screen: the first ad of the store with a cover, or "" for none. */
    static Object welcomeAd(Call c) {
        for (JSONObject ad : c.store.table("ads"))
            if (ad.getString("cover") != null) return JSON.toJSONString(ad);
        return "";
    }

    /** The signed-in user's counts by name: orders, duties (tasks not done) and unread messages. */
    static Object userCounts(Call c) throws Api.ApiError {
        JSONObject me = c.login();
        String uid = me.getString("uid");
        JSONObject counts = new JSONObject(true);
        counts.put("order", c.store.count("orders", o -> uid.equals(o.getString("uid"))));
        counts.put("duty", c.store.count("tasks", t -> {
            JSONArray done = t.getJSONArray("doneby");
            return done == null || !done.contains(uid);
        }));
        counts.put("message", c.store.count("messages", m -> uid.equals(m.getString("touid")) && "1".equals(m.getString("unread"))));
        return counts;
    }
    /** A user's profile as UserInfoData reads it (the signed-in user's when no uid is given); no password or session. */
    static Object userInfo(Call c) throws Api.ApiError {
        JSONObject u = c.store.user(c.uidParam());
        if (u == null) throw new Api.ApiError(-2, "用户不存在");
        JSONObject o = new JSONObject(true);
        o.putAll(u);
        o.remove("password");
        o.remove("session");
        String uid = u.getString("uid");
        o.put("recipenum", c.store.count("recipes", r -> uid.equals(r.getString("uid"))));
        o.put("paicount", c.store.count("pais", p -> uid.equals(p.getString("uid"))));
        o.put("gold", String.valueOf(SolvalorShopApis.gold(c.store, uid)));
        return o;
    }
    /**
     * The home feed as Admagic_home rows: the recipes and pai of the store, newest first, on the
     * first load ("freshtype" 0); a pull for newer ones (1) or an older page (2) finds none.
     */
    static Object homeFeed(Call c) {
        JSONArray out = new JSONArray();
        if (!c.s("freshtype").isEmpty() && !c.s("freshtype").equals("0")) return out;
        List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject r : c.store.table("recipes")) {
            JSONObject o = new JSONObject(true);
            o.put("adid", "recipe_" + r.getString("id"));
            o.put("type", "recipe");
            o.put("subid", r.getString("id"));
            o.put("subject", r.getString("title"));
            o.put("pic", r.getString("cover"));
            o.put("desc", r.getString("message"));
            o.put("sendtime", r.getString("dateline"));
            o.put("weight", "1");
            rows.add(o);
        }
        for (JSONObject p : c.store.table("pais")) {
            JSONObject o = new JSONObject(true);
            o.put("adid", "pai_" + p.getString("id"));
            o.put("type", "pai");
            o.put("subid", p.getString("id"));
            o.put("subject", p.getString("subject"));
            o.put("pic", p.getString("bigpic"));
            o.put("sendtime", p.getString("dateline"));
            o.put("weight", "1");
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("sendtime"), a.getLongValue("sendtime")));
        out.addAll(rows);
        return out;
    }
}
