// Stand-in for the app's backend (not available): accounts, sign-in, follows and the follow feed.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registers handlers in the server's apis map, each keyed by a request name, and maps the
 * bestAvatar.json static to the avatar handler. Each handler reads its Call's params and the
 * store's rows, then either answers a JSON-ready value or throws Api.ApiError with code -2. A user
 * keeps the uids they follow in a "following" array, which following() creates on first read, and
 * keeps the time of each follow in "followdates". Follower counts come from scanning every user.
 * The "codes" table holds one code per phone, and checkCode uses it up before a phone login, a
 * password change or a phone binding.
 */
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
        s.apis.put("user_sendVerificationCode", UserApis::sendCode);
        s.apis.put("user_userPhoneLogin", UserApis::phoneLogin);
        s.apis.put("user_userUpdatePassword", UserApis::updatePassword);
        s.apis.put("user_userBindingPhone", UserApis::bindPhone);
        s.apis.put("user_getUserOtherInfo", c -> Call.shape(c.login(), OTHER));
        s.apis.put("user_updateUserAvatar", UserApis::avatar);
        s.apis.put("user_updateUsername", UserApis::rename);
        s.apis.put("user_editSpaceField", c -> edit(c, "sex", "plug_sign"));
        s.apis.put("user_editUserAddress", c -> edit(c, "realname", "province", "city", "district", "address", "tel"));
        s.apis.put("user_starTrial", UserApis::starTrial);
        s.apis.put("follow_followMe", c -> follow(c, true));
        s.apis.put("follow_unfollowMe", c -> follow(c, false));
        s.apis.put("follow_getMyFollowingUserList", c -> userRows(c, c.page(users(c, following(user(c)))), null));
        s.apis.put("follow_getFollowedMyUserList", UserApis::fans);
        s.apis.put("follow_getRecommendFollowUserList", UserApis::recommend);
        s.apis.put("user_getDaRenList", UserApis::ranking);
        s.apis.put("user_getStarUserIdList", c -> {
            List<String> uids = new ArrayList<>();
            for (JSONObject u : c.store.where("users", u -> u.getIntValue("isDaren") == 1)) uids.add(u.getString("uid"));
            return uids;
        });
        s.apis.put("search_getUserListByName", c -> userRows(c, c.page(c.store.where("users",
                u -> u.getString("username").toLowerCase().contains(c.s("keyword").toLowerCase()))), null));
        s.apis.put("fav_getUserFavPaiList", c -> PaiApis.items(c, c.page(favRows(c, "pai", "pais", "id"))));
        s.apis.put("fav_getUserFavCollectList", UserApis::favMenus);
        s.apis.put("fav_getUserFavMofangList", c -> Call.shape(c.page(favRows(c, "mofang", "mofangs", "mfid")), MOFANG));
        s.apis.put("fav_getUserFavArticleList", c -> Call.shape(c.page(favRows(c, "article", "articles", "ArticleID")), ARTICLE));
    }

    /** UserInfoOtherModle, MofangListModle and ArticleListModle fields. */
    static final String[] OTHER = {"uid", "sex", "tel", "province", "city", "district", "address", "isDaren", "realname", "isQq", "isSina", "isWeiXin"};
    static final String[] MOFANG = {"mfid", "title", "summary", "fcover", "subject", "collnum", "inappurl", "bannerpic", "bannertype"};
    static final String[] ARTICLE = {"ArticleID", "Title", "ArticlePic", "Datetime"};
    private static final java.util.Random RANDOM = new java.util.Random();

    static String today() {
        return Store.time(System.currentTimeMillis() / 1000, "yyyyMMdd");
    }

    /** username (or the bound phone) + password; answers the UserInfoModle with a new session. */
    static Object login(Call c) throws Api.ApiError {
        JSONObject u = c.store.find("users", "username", c.s("username"));
        if (u == null) u = c.store.find("users", "mobile", c.s("username"));
        if (u == null || !c.s("password").equals(u.getString("password"))) throw new Api.ApiError(-2, "用户名或密码错误");
        return signIn(c, u);
    }

    /** Starts a new session of u; answers its UserInfoModle with the session. */
    static Object signIn(Call c, JSONObject u) {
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
        JSONObject o = Call.shape(u, "uid", "addluckdraw", "avatar", "bigavatar", "credit", "lv", "mobiletail",
                "plug_del", "plug_rank", "plug_sign", "shareurl", "username", "usertotal");
        if (self) o.put("session", u.getString("session"));
        o.put("dateline", date(u.getLongValue("dateline")));
        o.put("recipecount", c.store.count("recipes", r -> uid.equals(r.getString("uid")) && RecipeApis.published(r)));
        o.put("draftrecipecount", c.store.count("recipes", r -> uid.equals(r.getString("uid")) && !RecipeApis.published(r)));
        o.put("paicount", c.store.count("pais", p -> uid.equals(p.getString("uid"))));
        o.put("collectcount", c.store.count("collects", m -> uid.equals(m.getString("uid"))));
        o.put("followingcount", String.valueOf(following(u).size()));
        o.put("followedcount", String.valueOf(c.store.count("users", f -> following(f).contains(uid))));
        JSONObject me = c.me();
        boolean mutual = me != null && following(u).contains(me.getString("uid"));
        o.put("guanZhu", me != null && following(me).contains(uid) ? mutual ? "2" : "1" : "0");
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
     * The posts of the users the caller follows (everyone's for a signed-out reader), newest first,
     * 10 at a time before "lasttime": recipes (template 10004), pai (10011) and, for type "all",
     * their recipe comments (10013).
     */
    static Object feed(Call c) {
        JSONObject me = c.me();
        return feedOf(c, uid -> me == null || following(me).contains(uid));
    }

    /** The feed (see feed) of the posts of the users that by accepts. */
    static Object feedOf(Call c, java.util.function.Predicate<String> by) {
        long before = c.params.getLongValue("lasttime");
        List<JSONObject> feed = new ArrayList<>();
        for (JSONObject r : c.store.where("recipes", r -> by.test(r.getString("uid")) && RecipeApis.published(r))) {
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
        for (JSONObject p : c.store.where("pais", p -> by.test(p.getString("uid")))) {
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
            for (JSONObject m : c.store.where("comments", m -> by.test(m.getString("authorid")) && "recipeid".equals(m.getString("idtype")))) {
                JSONObject r = c.store.find("recipes", "id", m.getString("id"));
                if (r == null) continue;
                JSONObject t = template(c, m);
                c.putUser(t, m.getString("authorid"));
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

    static JSONObject template(Call c, JSONObject row) {
        JSONObject t = new JSONObject(true);
        c.putUser(t, row.getString("uid"));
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

    // ---- Phone codes, profile, follows, user lists and favourites of the account screens ----

    static String date(long seconds) {
        return seconds <= 0 ? "" : Store.time(seconds, "yyyy/MM/dd");
    }

    /** The user of the "uid" param, else the signed-in one. */
    static JSONObject user(Call c) throws Api.ApiError {
        JSONObject u = c.store.user(c.uidParam());
        if (u == null) throw new Api.ApiError(-2, "用户不存在");
        return u;
    }

    /**
     * Sends a 6-digit code to "phone" (kept by the server and written to its log). type 0 logs in
     * or registers any phone, 1 resets the password of the account bound to it, 2 changes the
     * signed-in user's password through their bound phone, 3 binds it to the signed-in user.
     */
    static Object sendCode(Call c) throws Api.ApiError {
        String phone = c.s("phone");
        int type = c.i("type", 0);
        if (!phone.matches("1\\d{10}")) throw new Api.ApiError(-2, "手机号格式错误");
        JSONObject owner = c.store.find("users", "mobile", phone);
        if (type == 1 && owner == null) throw new Api.ApiError(-2, "该手机号未绑定账号");
        if (type == 2 && owner != c.login()) throw new Api.ApiError(-2, "请输入已绑定的手机号");
        if (type == 3 && owner != null && owner != c.login()) throw new Api.ApiError(-2, "该手机号已绑定其他账号");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        c.store.delete("codes", r -> phone.equals(r.getString("phone")));
        JSONObject row = new JSONObject();
        row.put("phone", phone);
        row.put("code", code);
        row.put("dateline", Store.now());
        c.store.insert("codes", row);
        System.err.println("stubserver: verification code for " + phone + ": " + code);
        return "";
    }

    /** Uses up the code sent to "phone"; a wrong or missing one is refused. */
    static void checkCode(Call c) throws Api.ApiError {
        String phone = c.s("phone");
        JSONObject row = c.store.find("codes", "phone", phone);
        if (row == null || c.s("code").isEmpty() || !c.s("code").equals(row.getString("code"))) throw new Api.ApiError(-2, "验证码错误");
        c.store.delete("codes", r -> phone.equals(r.getString("phone")));
    }

    /** Logs in the account bound to the phone, registering a new one for an unknown phone. */
    static Object phoneLogin(Call c) throws Api.ApiError {
        checkCode(c);
        String phone = c.s("phone");
        JSONObject u = c.store.find("users", "mobile", phone);
        if (u == null) u = newUser(c, null, phone);
        return signIn(c, u);
    }

    /** Stores a new account, bound to phone when given, named name (or after its uid). */
    static JSONObject newUser(Call c, String name, String phone) {
        JSONObject u = new JSONObject();
        String uid = c.store.nextId("users", "uid");
        u.put("uid", uid);
        u.put("username", name == null ? "手机用户" + uid : name);
        u.put("avatar", "/img/u" + uid + ".png");
        u.put("bigavatar", "/img/u" + uid + ".png");
        u.put("credit", "0");
        u.put("lv", "1");
        u.put("dateline", Store.now());
        u.put("plug_rank", "0");
        u.put("plug_del", "0");
        u.put("mobile", phone);
        u.put("mobiletail", phone == null ? "0" : phone.substring(7));
        u.put("following", new JSONArray());
        c.store.insert("users", u);
        return u;
    }

    /** Sets the password of the account bound to the phone; its session ends. */
    static Object updatePassword(Call c) throws Api.ApiError {
        checkCode(c);
        JSONObject u = c.store.find("users", "mobile", c.s("phone"));
        if (u == null) throw new Api.ApiError(-2, "该手机号未绑定账号");
        u.put("password", c.s("password"));
        u.remove("session");
        return "";
    }

    static Object bindPhone(Call c) throws Api.ApiError {
        JSONObject u = c.login();
        checkCode(c);
        u.put("mobile", c.s("phone"));
        u.put("mobiletail", c.s("phone").substring(7));
        return "";
    }

    static Object avatar(Call c) throws Api.ApiError {
        JSONObject u = c.login();
        String url = c.files.get("pic");
        if (url == null) throw new Api.ApiError(-2, "请选择图片");
        u.put("avatar", url);
        u.put("bigavatar", url);
        JSONObject o = new JSONObject();
        o.put("avatar", url);
        return o;
    }

    static Object rename(Call c) throws Api.ApiError {
        JSONObject u = c.login();
        JSONObject other = c.store.find("users", "username", c.s("newusername"));
        if (other != null && other != u) throw new Api.ApiError(-2, "用户名已存在");
        u.put("username", c.s("newusername"));
        u.put("renamed", Store.now());
        return "";
    }

    /** Stores the given profile fields that the request carries. */
    static Object edit(Call c, String... fields) throws Api.ApiError {
        JSONObject u = c.login();
        for (String f : fields) if (c.params.containsKey(f)) u.put(f, c.s(f));
        return "";
    }

    /** An application for the expert badge: under review (-1) until someone decides. */
    static Object starTrial(Call c) throws Api.ApiError {
        JSONObject u = c.login();
        u.put("isDaren", -1);
        JSONObject row = Call.shape(c.params, "realname", "tel", "ps");
        row.put("uid", u.getString("uid"));
        row.put("dateline", Store.now());
        c.store.insert("trials", row);
        return "";
    }

    static Object follow(Call c, boolean on) throws Api.ApiError {
        JSONArray a = following(c.login());
        String other = c.s("otheruid");
        if (c.store.user(other) == null) throw new Api.ApiError(-2, "用户不存在");
        if (other.equals(c.myUid())) throw new Api.ApiError(-2, "不能关注自己");
        a.remove(other);
        JSONObject dates = c.login().getJSONObject("followdates");
        if (dates == null) c.login().put("followdates", dates = new JSONObject());
        if (on) {
            a.add(other);
            dates.put(other, Store.now());
        }
        return String.valueOf(c.store.count("users", f -> following(f).contains(other)));
    }

    static List<JSONObject> users(Call c, List<?> uids) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object uid : uids) {
            JSONObject u = c.store.user(String.valueOf(uid));
            if (u != null) rows.add(u);
        }
        return rows;
    }

    /** UserListModle rows; with followed, dateline is the day each row's user followed them. */
    static List<JSONObject> userRows(Call c, List<JSONObject> users, String followed) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : users) {
            JSONObject o = Call.shape(u, "uid", "username", "avatar", "plug_sign");
            JSONObject dates = u.getJSONObject("followdates");
            if (followed != null) o.put("dateline", date(dates == null ? 0 : dates.getLongValue(followed)));
            out.add(o);
        }
        return out;
    }

    /** The users who follow uid (default the caller). */
    static Object fans(Call c) throws Api.ApiError {
        String uid = user(c).getString("uid");
        return userRows(c, c.page(c.store.where("users", u -> following(u).contains(uid))), uid);
    }

    static int pais(Call c, JSONObject u) {
        return c.store.count("pais", p -> u.getString("uid").equals(p.getString("uid")));
    }

    static int published(Call c, JSONObject u) {
        return c.store.count("recipes", r -> u.getString("uid").equals(r.getString("uid")) && RecipeApis.published(r));
    }

    /** Users the caller does not follow yet (RecommentUserListModle), those with the most recipes first. */
    static Object recommend(Call c) {
        JSONObject me = c.me();
        List<JSONObject> users = c.store.where("users", u -> me == null || u != me && !following(me).contains(u.getString("uid")));
        users.sort((a, b) -> published(c, b) - published(c, a));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : c.page(users, 20)) {
            String uid = u.getString("uid");
            JSONObject o = Call.shape(u, "uid", "username", "avatar");
            int fans = c.store.count("users", f -> following(f).contains(uid));
            o.put("fancount", String.valueOf(fans));
            o.put("recipecount", String.valueOf(published(c, u)));
            o.put("paicount", String.valueOf(pais(c, u)));
            o.put("countstr", published(c, u) + "篇菜谱 · " + fans + "位粉丝");
            List<JSONObject> recipes = c.store.where("recipes", r -> uid.equals(r.getString("uid")) && RecipeApis.published(r));
            recipes.sort(Store.NEWEST);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject r : recipes.subList(0, Math.min(3, recipes.size()))) {
                JSONObject item = Call.shape(r, "id", "uid");
                item.put("mpic", r.getString("cover"));
                list.add(item);
            }
            o.put("recipelist", list);
            out.add(o);
        }
        return out;
    }

    /** Cooks ranked by published recipes ("recipe") or pai ("pai"); "daren": the certified experts by credit. */
    static Object ranking(Call c) {
        String type = c.s("type");
        List<JSONObject> users;
        if (type.equals("daren")) {
            users = c.store.where("users", u -> u.getIntValue("isDaren") == 1);
            users.sort((a, b) -> b.getIntValue("credit") - a.getIntValue("credit"));
        } else {
            boolean pai = type.equals("pai");
            users = c.store.where("users", u -> (pai ? pais(c, u) : published(c, u)) > 0);
            users.sort((a, b) -> pai ? pais(c, b) - pais(c, a) : published(c, b) - published(c, a));
        }
        return userRows(c, c.page(users, 20), null);
    }

    /** The rows of table (keyed by key) that uid (default the caller) favoured as type, newest first. */
    static List<JSONObject> favRows(Call c, String type, String table, String key) {
        List<JSONObject> rows = new ArrayList<>();
        for (String id : RecipeApis.favIds(c, c.uidParam(), type)) {
            JSONObject r = c.store.find(table, key, id);
            if (r != null) rows.add(r);
        }
        return rows;
    }

    static Object favMenus(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(favRows(c, "collect", "collects", "id"))) out.add(MenuApis.menu(c, m, ""));
        return out;
    }
}
