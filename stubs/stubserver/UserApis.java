// Stand-in for the app's backend (not available): accounts, sign-in, follows and the follow feed.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UserApis {
    static void register(StubServer s) {
        s.apis.put("user_userLogin", UserApis::login);
        s.apis.put("user_getUserinfo", UserApis::getUserinfo);
        s.apis.put("user_getUserIsSign", c -> today().equals(c.login().getString("signdate")) ? "1" : "0");
        s.apis.put("follow_getfollowavatar", UserApis::suggestedAvatars);
        s.apis.put("feed_getFeedList", UserApis::feed);
        s.apis.put("follow_getMyFollowingUserListOS", c -> following(c.login()));
        s.apis.put("like_getUserLikeIdList", UserApis::likeIds);
        s.statics.put("bestAvatar.json", "follow_getfollowavatar");
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** username + password; answers the UserInfoModle with a new session. */
    static Object login(Call c) throws Api.ApiError {
        JSONObject u = c.store.find("users", "username", c.s("username"));
        if (u == null || !c.s("password").equals(u.getString("password"))) throw new Api.ApiError(-2, "用户名或密码错误");
        u.put("session", UUID.randomUUID().toString().replace("-", ""));
        return userInfo(c, u, true);
    }

    static Object getUserinfo(Call c) throws Api.ApiError {
        JSONObject u = c.store.user(c.uidParam());
        if (u == null) throw new Api.ApiError(-2, "用户不存在");
        return userInfo(c, u, u.getString("uid").equals(c.myUid()));
    }

    static JSONArray following(JSONObject u) {
        JSONArray a = u.getJSONArray("following");
        if (a == null) u.put("following", a = new JSONArray());
        return a;
    }

    /** UserInfoModle of u, its counts computed; the session only for the user themself. */
    static JSONObject userInfo(Call c, JSONObject u, boolean self) {
        String uid = u.getString("uid");
        JSONObject o = Call.shape(u, "uid", "addluckdraw", "avatar", "bigavatar", "credit", "dateline", "lv", "mobiletail",
                "plug_del", "plug_rank", "shareurl", "username", "usertotal");
        if (self) o.put("session", u.getString("session"));
        o.put("plug_sign", today().equals(u.getString("signdate")) ? "1" : "0");
        o.put("recipecount", c.store.count("recipes", r -> uid.equals(r.getString("uid")) && RecipeApis.published(r)));
        o.put("draftrecipecount", c.store.count("recipes", r -> uid.equals(r.getString("uid")) && !RecipeApis.published(r)));
        o.put("paicount", c.store.count("pais", p -> uid.equals(p.getString("uid"))));
        o.put("collectcount", c.store.count("collects", m -> uid.equals(m.getString("uid"))));
        o.put("followingcount", String.valueOf(following(u).size()));
        o.put("followedcount", String.valueOf(c.store.count("users", f -> following(f).contains(uid))));
        JSONObject me = c.me();
        o.put("guanZhu", me != null && following(me).contains(uid) ? "1" : "0");
        return o;
    }

    /** Ids of the recipes or pai ("type") the signed-in user liked, newest first. */
    static Object likeIds(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> likes = c.store.where("likes", l -> uid.equals(l.getString("uid")) && c.s("type").equals(l.getString("type")));
        likes.sort(Store.NEWEST);
        List<String> ids = new ArrayList<>();
        for (JSONObject l : likes) ids.add(l.getString("id"));
        return ids;
    }

    /** Avatars of the users the caller does not follow yet, those with the most recipes first. */
    static Object suggestedAvatars(Call c) {
        JSONObject me = c.me();
        List<JSONObject> users = c.store.where("users", u -> me == null || !u.getString("uid").equals(me.getString("uid"))
                && !following(me).contains(u.getString("uid")));
        users.sort((a, b) -> recipes(c, b) - recipes(c, a));
        List<String> avatars = new ArrayList<>();
        for (JSONObject u : users.subList(0, Math.min(5, users.size()))) avatars.add(u.getString("avatar"));
        return avatars;
    }

    private static int recipes(Call c, JSONObject u) {
        return c.store.count("recipes", r -> u.getString("uid").equals(r.getString("uid")));
    }

    /**
     * The posts of the users the caller follows, newest first, 10 at a time before "lasttime":
     * recipes (template 10004), pai (10011) and, for type "all", their recipe comments (10013).
     */
    static Object feed(Call c) throws Api.ApiError {
        JSONArray follows = following(c.login());
        long before = c.params.getLongValue("lasttime");
        List<JSONObject> feed = new ArrayList<>();
        for (JSONObject r : c.store.where("recipes", r -> follows.contains(r.getString("uid")) && RecipeApis.published(r))) {
            JSONObject t = template(c, r);
            t.put("recipe_id", r.getString("id"));
            t.put("recipe_name", r.getString("title"));
            t.put("recipe_img", r.getString("cover"));
            t.put("recipe_bigimg", r.getString("cover"));
            t.put("summary", r.getString("message"));
            t.put("commentCount", MessageApis.commentCount(c, "recipeid", r.getString("id")));
            t.put("favCount", RecipeApis.favCount(c, r));
            feed.add(feedItem("10004", "r" + r.getString("id"), t));
        }
        for (JSONObject p : c.store.where("pais", p -> follows.contains(p.getString("uid")))) {
            JSONObject t = template(c, p);
            t.put("pai_id", p.getString("id"));
            t.put("paiid", p.getString("id"));
            t.put("pai_img", p.getString("bigpic"));
            t.put("pai_img_num", "1");
            t.put("summary", p.getString("subject"));
            t.put("commentCount", MessageApis.commentCount(c, "paiid", p.getString("id")));
            feed.add(feedItem("10011", "p" + p.getString("id"), t));
        }
        if (!c.s("type").equals("original")) {
            for (JSONObject m : c.store.where("comments", m -> follows.contains(m.getString("authorid")) && "recipeid".equals(m.getString("idtype")))) {
                JSONObject r = c.store.find("recipes", "id", m.getString("id"));
                if (r == null) continue;
                JSONObject t = template(c, m);
                t.put("uid", m.getString("authorid"));
                JSONObject author = c.store.user(m.getString("authorid"));
                t.put("username", author == null ? "" : author.getString("username"));
                t.put("avatar", author == null ? "" : author.getString("avatar"));
                t.put("recipe_id", r.getString("id"));
                t.put("recipe_name", r.getString("title"));
                t.put("recipe_img", r.getString("cover"));
                t.put("commentnote", m.getString("message"));
                feed.add(feedItem("10013", "c" + m.getString("cid"), t));
            }
        }
        feed.sort((a, b) -> Long.compare(b.getJSONObject("template_data").getLongValue("dateline"), a.getJSONObject("template_data").getLongValue("dateline")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : feed) {
            if (before > 0 && f.getJSONObject("template_data").getLongValue("dateline") >= before) continue;
            if (out.size() < 10) out.add(f);
        }
        return out;
    }

    private static JSONObject template(Call c, JSONObject row) {
        JSONObject t = new JSONObject(true);
        JSONObject author = c.store.user(row.getString("uid"));
        t.put("uid", row.getString("uid"));
        t.put("username", author == null ? "" : author.getString("username"));
        t.put("avatar", author == null ? "" : author.getString("avatar"));
        t.put("dateline", row.getLongValue("dateline"));
        t.put("zanCount", row.getIntValue("likenum"));
        return t;
    }

    private static JSONObject feedItem(String templateId, String id, JSONObject data) {
        JSONObject f = new JSONObject(true);
        f.put("id", id);
        f.put("template_id", templateId);
        f.put("template_data", data);
        return f;
    }
}
