// Stand-in for the app's backend (not available): pai (photo posts) and their tips (topics).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PaiApis {
    /** PaiListModle fields. */
    static final String[] LIST = {"id", "subject", "title", "uid", "username", "bigpic", "mpic", "steps", "dateline", "diettime",
            "partnum", "type", "digest", "stick", "collnum", "likenum", "replynum", "avatar", "stepnum", "city"};
    /** PaiTipListModle fields. */
    static final String[] TIP = {"id", "tipname", "type", "subject", "description", "pic"};

    static void register(StubServer s) {
        s.apis.put("pai_getPaiList", PaiApis::paiList);
        s.apis.put("pai_getTopPaiList", c -> items(c, c.page(sorted(c.store.where("pais", p -> "1".equals(p.getString("stick")))))));
        s.apis.put("pai_getTipsList", c -> Call.shape(c.page(c.store.table("tips"), 20), TIP));
        s.apis.put("pai_getEliteTipList", PaiApis::eliteTips);
        s.apis.put("user_getUserPaiList", PaiApis::userPais);
        s.statics.put("bestPai.json", "pai_getEliteTipList");
    }

    static List<JSONObject> sorted(List<JSONObject> rows) {
        rows.sort(Store.NEWEST);
        return rows;
    }

    /**
     * type new/all: newest; elite: digest 1; hot: most liked; feedback: the feedback posts (kept
     * out of the other lists); classify: the posts of one tip. show "active" orders by the latest
     * comment.
     */
    static Object paiList(Call c) {
        String type = c.s("type"), classify = c.s("classify");
        List<JSONObject> rows = sorted(c.store.where("pais", p -> "feedback".equals(type) == "feedback".equals(p.getString("type"))
                && (!type.equals("elite") || "1".equals(p.getString("digest")))
                && (classify.isEmpty() || classify.equals(p.getString("classify")))));
        if (type.equals("hot")) rows.sort(RecipeApis.desc("likenum"));
        if (c.s("show").equals("active")) rows.sort((a, b) -> Long.compare(active(c, b), active(c, a)));
        return items(c, c.page(rows));
    }

    private static long active(Call c, JSONObject p) {
        long t = p.getLongValue("dateline");
        for (JSONObject m : MessageApis.comments(c, "paiid", p.getString("id"))) t = Math.max(t, m.getLongValue("dateline"));
        return t;
    }

    static List<JSONObject> items(Call c, List<JSONObject> rows) {
        for (int i = 0; i < rows.size(); i++) {
            JSONObject o = new JSONObject(true);
            o.putAll(rows.get(i));
            JSONObject author = c.store.user(o.getString("uid"));
            if (author != null) {
                o.put("username", author.getString("username"));
                o.put("avatar", author.getString("avatar"));
            }
            String id = o.getString("id");
            o.put("replynum", MessageApis.commentCount(c, "paiid", id));
            o.put("collnum", c.store.count("favs", f -> "pai".equals(f.getString("type")) && id.equals(f.getString("id"))));
            rows.set(i, Call.shape(o, LIST));
        }
        return rows;
    }

    /** The tips, those with the most posts first. */
    static Object eliteTips(Call c) {
        List<JSONObject> tips = c.store.table("tips");
        tips.sort((a, b) -> posts(c, b) - posts(c, a));
        return Call.shape(tips, TIP);
    }

    private static int posts(Call c, JSONObject tip) {
        return c.store.count("pais", p -> tip.getString("id").equals(p.getString("classify")));
    }

    static Object userPais(Call c) {
        String uid = c.uidParam();
        List<JSONObject> rows = sorted(c.store.where("pais", p -> uid.equals(p.getString("uid"))));
        if (c.s("show").equals("hot")) rows.sort(RecipeApis.desc("likenum"));
        return items(c, c.page(rows));
    }
}
