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
        counts.put("order", 0);
        counts.put("duty", c.store.count("tasks", t -> {
            JSONArray done = t.getJSONArray("doneby");
            return done == null || !done.contains(uid);
        }));
        counts.put("message", c.store.count("messages", m -> uid.equals(m.getString("touid")) && "1".equals(m.getString("unread"))));
        return counts;
    }
}
