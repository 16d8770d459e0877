// Stand-in for the backend of the app's oldest screens (com.jallafen.tianxiameishi.android): the
// "app/index.php?ac=..&op=.." requests of its ApiClient, with their params in the query or the
// form, answered in XML: <root><error_code>1</error_code>...fields...<list><item>..</item></list></root>
// (error_code above 0 is success). The signed-in user is the one whose session equals "sid".
// Every answer is computed from the server's Store.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JallafenApis {

    /** A refused request: its error_code (below 1) and error_descr. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String descr) {
            super(descr);
            this.code = code;
        }
    }

    /** The XML answer to one request. */
    public static String answer(Store store, Map<String, String> fields, Map<String, String> fileUrls, String host) {
        JallafenApis api = new JallafenApis(store, fields, fileUrls);
        Xml out = new Xml();
        try {
            out.field("error_code", "1");
            out.field("error_descr", "");
            api.handle(out);
        } catch (Refused e) {
            out = new Xml();
            out.field("error_code", String.valueOf(e.code));
            out.field("error_descr", e.getMessage());
        }
        return out.toString().replace(">/img/", ">" + host + "/img/").replace(">/upload/", ">" + host + "/upload/");
    }

    final Store store;
    final Map<String, String> p;
    final Map<String, String> files;

    JallafenApis(Store store, Map<String, String> fields, Map<String, String> files) {
        this.store = store;
        this.p = fields;
        this.files = files;
    }

    String s(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    int i(String key, int def) {
        try {
            return Integer.parseInt(s(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user of the request's sid, or null. */
    JSONObject me() {
        String sid = s("sid");
        if (sid.isEmpty()) return null;
        for (JSONObject u : store.table("users")) if (sid.equals(u.getString("session"))) return u;
        return null;
    }

    JSONObject login() throws Refused {
        JSONObject u = me();
        if (u == null) throw new Refused(-1, "请先登录");
        return u;
    }

    void handle(Xml out) throws Refused {
        String route = s("ac") + "/" + s("op");
        switch (route) {
            case "user/login": signIn(out); break;
            case "user/reg": register(out); break;
            case "user/newapplogin": throw new Refused(-3, "第三方登录暂不可用");
            case "user/avatar": avatar(out); break;
            case "user/plugsign": login().put("plug_sign", s("plug_sign")); break;
            case "recipe/list": list(out, recipes(r -> s("uid").isEmpty() || s("uid").equals(r.getString("uid")), "viewnum".equals(s("orderby"))), this::recipeRow); break;
            case "search/": list(out, recipes(r -> r.getString("title").contains(s("q")), false), this::recipeRow); break;
            case "type/list": list(out, recipes(this::ofType, false), this::recipeRow); break;
            case "recipe/collect": list(out, collected(), this::recipeRow); break;
            case "osrecipe/pailist": list(out, pais(r -> s("uid").isEmpty() || s("uid").equals(r.getString("uid"))), this::paiRow); break;
            case "osrecipe/paisearch": list(out, pais(r -> r.getString("subject").contains(s("q"))), this::paiRow); break;
            case "osrecipe/findone": detail(out); break;
            case "osrecipe/toupiao": vote(out); break;
            case "osrecipe/fav": fav(out); break;
            case "osrecipe/favlist": list(out, favs(), r -> "pai".equals(s("type")) ? paiRow(r) : recipeRow(r)); break;
            case "osrecipe/commentlist": list(out, comments(), this::commentRow); break;
            case "osrecipe/addcomment": addComment(); break;
            case "osrecipe/paiupload": paiUpload(out); break;
            case "osrecipe/recipeupload": recipeUpload(out); break;
            case "follow/add":
            case "follow/delete": follow(out); break;
            case "follow/list": list(out, friends(), this::userRow); break;
            case "follow/recommuser": list(out, recommended(), this::userRow); break;
            case "follow/backgroupic": background(out); break;
            case "newversion/usercenter": userCenter(out); break;
            case "newversion/blogdetail": blog(out); break;
            case "blog/list": list(out, store.where("articles", a -> s("uid").equals(a.getString("uid"))), this::blogRow); break;
            case "device/infolist": list(out, messages(), m -> messageRow(m.fluentPut("unread", "0"))); break;
            case "activity/list": list(out, store.table("events"), this::eventRow); break;
            case "activity/detail": event(out); break;
            case "app/msversion": version(out); break;
            case "info/feedback": feedback(); break;
            default: throw new Refused(-3, "未知接口");
        }
    }

    // --- users

    void signInAnswer(Xml out, JSONObject u) {
        u.put("session", UUID.randomUUID().toString().replace("-", ""));
        out.field("sid", u.getString("session"));
        out.field("id", u.getString("uid"));
        out.field("name", u.getString("username"));
        out.field("avatar_mid", u.getString("avatar"));
        out.field("avatar_big", u.getString("bigavatar"));
    }

    void signIn(Xml out) throws Refused {
        JSONObject u = store.find("users", "username", s("username"));
        if (u == null || !s("password").equals(u.getString("password"))) throw new Refused(-1, "用户名或密码错误");
        signInAnswer(out, u);
    }

    void register(Xml out) throws Refused {
        if (s("username").trim().isEmpty() || s("password").isEmpty()) throw new Refused(-2, "用户名和密码不能为空");
        if (store.find("users", "username", s("username")) != null) throw new Refused(-2, "用户名已存在");
        JSONObject u = new JSONObject(true);
        u.put("uid", store.nextId("users", "uid"));
        u.put("username", s("username"));
        u.put("password", s("password"));
        u.put("email", s("email"));
        u.put("avatar", "/img/u" + u.getString("uid") + ".png");
        u.put("bigavatar", u.getString("avatar"));
        u.put("credit", "0");
        u.put("dateline", Store.now());
        u.put("following", new JSONArray());
        store.insert("users", u);
        signInAnswer(out, u);
    }

    void avatar(Xml out) throws Refused {
        JSONObject u = login();
        String url = files.get("filedata");
        if (url == null) throw new Refused(-2, "没有图片");
        u.put("avatar", url);
        u.put("bigavatar", url);
        out.field("avatar_mid", url);
        out.field("avatar_big", url);
    }

    void background(Xml out) throws Refused {
        JSONObject u = login();
        String url = files.get("bgfile");
        if (url == null) throw new Refused(-2, "没有图片");
        u.put("plug_bg", url);
        out.field("plug_bg", url);
    }

    List<String> following(JSONObject u) {
        List<String> ids = new ArrayList<>();
        JSONArray a = u == null ? null : u.getJSONArray("following");
        if (a != null) for (int k = 0; k < a.size(); k++) ids.add(a.getString(k));
        return ids;
    }

    /** 0 not followed, 1 followed, 2 both follow each other. */
    String followState(JSONObject me, String uid) {
        if (me == null || !following(me).contains(uid)) return "0";
        return following(store.user(uid)).contains(me.getString("uid")) ? "2" : "1";
    }

    void follow(Xml out) throws Refused {
        JSONObject me = login();
        JSONObject other = store.user(s("fid"));
        if (other == null) throw new Refused(-2, "用户不存在");
        if (me.getJSONArray("following") == null) me.put("following", new JSONArray());
        JSONArray a = me.getJSONArray("following");
        a.remove(s("fid"));
        if ("add".equals(s("op"))) a.add(s("fid"));
        out.field("fensi", String.valueOf(fans(s("fid")).size()));
    }

    List<JSONObject> fans(String uid) {
        return store.where("users", u -> following(u).contains(uid));
    }

    List<JSONObject> friends() {
        String uid = s("uid");
        if (i("type", 0) == 1) return fans(uid);
        List<JSONObject> rows = new ArrayList<>();
        for (String id : following(store.user(uid))) if (store.user(id) != null) rows.add(store.user(id));
        return rows;
    }

    List<JSONObject> recommended() throws Refused {
        JSONObject me = login();
        return store.where("users", u -> !u.getString("uid").equals(me.getString("uid")) && !following(me).contains(u.getString("uid")));
    }

    Map<String, String> userRow(JSONObject u) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("uid", u.getString("uid"));
        row.put("username", u.getString("username"));
        row.put("avatar", u.getString("avatar"));
        row.put("recipenum", String.valueOf(store.count("recipes", r -> u.getString("uid").equals(r.getString("uid")))));
        return row;
    }

    void userCenter(Xml out) throws Refused {
        JSONObject me = me();
        String uid = s("uid").isEmpty() && me != null ? me.getString("uid") : s("uid");
        JSONObject u = store.user(uid);
        if (u == null) throw new Refused(-2, "用户不存在");
        out.field("uid", uid);
        out.field("username", u.getString("username"));
        out.field("avatar", u.getString("bigavatar"));
        out.field("avatar_big", u.getString("bigavatar"));
        out.field("avatar_mid", u.getString("avatar"));
        out.field("plug_bg", u.getString("plug_bg"));
        out.field("plug_sign", u.getString("plug_sign"));
        out.field("dateline", u.getString("dateline"));
        out.field("credit", u.getString("credit"));
        out.field("guanzhu", String.valueOf(following(u).size()));
        out.field("fensi", String.valueOf(fans(uid).size()));
        out.field("isfollow", followState(me, uid));
        List<JSONObject> myRecipes = recipes(r -> uid.equals(r.getString("uid")), false);
        List<JSONObject> myPais = pais(r -> uid.equals(r.getString("uid")));
        out.field("recipecount", String.valueOf(myRecipes.size()));
        out.field("painum", String.valueOf(myPais.size()));
        out.field("blognum", String.valueOf(store.count("articles", a -> uid.equals(a.getString("uid")))));
        int favRecipe = store.count("favs", f -> uid.equals(f.getString("uid")) && "recipe".equals(f.getString("type")));
        int favPai = store.count("favs", f -> uid.equals(f.getString("uid")) && "pai".equals(f.getString("type")));
        out.field("favnum", String.valueOf(favRecipe + favPai));
        out.field("favrecipe", String.valueOf(favRecipe));
        out.field("favpai", String.valueOf(favPai));
        if (!myPais.isEmpty()) out.map("pai", paiRow(myPais.get(0)));
        if (!myRecipes.isEmpty()) out.map("recipe", recipeRow(myRecipes.get(0)));
        List<Map<String, String>> space = new ArrayList<>();
        for (String id : following(u)) if (store.user(id) != null) space.add(userRow(store.user(id)));
        out.list("spacelist", space);
        List<Map<String, String>> visitors = new ArrayList<>();
        for (JSONObject f : fans(uid)) visitors.add(userRow(f));
        out.list("visitorlist", visitors);
    }

    // --- recipes and pai

    interface Filter {
        boolean test(JSONObject row);
    }

    interface Row {
        Map<String, String> of(JSONObject row);
    }

    List<JSONObject> recipes(Filter filter, boolean byViews) {
        List<JSONObject> rows = store.where("recipes", r -> "1".equals(r.getString("state")) && filter.test(r));
        rows.sort(byViews ? (a, b) -> Long.compare(b.getLongValue("viewnum"), a.getLongValue("viewnum")) : Store.NEWEST);
        return rows;
    }

    List<JSONObject> pais(Filter filter) {
        List<JSONObject> rows = store.where("pais", filter::test);
        rows.sort(Store.NEWEST);
        return rows;
    }

    /** Recipes of the ingredient ("ingredient") or cuisine tag ("cuisine") whose id is given. */
    boolean ofType(JSONObject r) {
        if ("cuisine".equals(s("type"))) return RecipeApis.hasTag(r, s("id"));
        JSONObject ingredient = store.find("ingredients", "id", s("id"));
        String name = ingredient == null ? null : ingredient.getString("title");
        return name != null && String.valueOf(r.getString("mainingredient")).contains(name);
    }

    List<JSONObject> collected() {
        JSONObject collect = store.find("collects", "id", s("id"));
        List<JSONObject> rows = new ArrayList<>();
        JSONArray ids = collect == null ? null : collect.getJSONArray("recipes");
        if (ids != null) for (int k = 0; k < ids.size(); k++) {
            JSONObject r = store.find("recipes", "id", ids.getString(k));
            if (r != null) rows.add(r);
        }
        return rows;
    }

    int favCount(String type, String id) {
        return store.count("favs", f -> type.equals(f.getString("type")) && id.equals(f.getString("id")));
    }

    int commentCount(String type, String id) {
        return store.count("comments", c -> (type + "id").equals(c.getString("idtype")) && id.equals(c.getString("id")));
    }

    String name(String uid) {
        JSONObject u = store.user(uid);
        return u == null ? "" : u.getString("username");
    }

    Map<String, String> recipeRow(JSONObject r) {
        Map<String, String> row = new LinkedHashMap<>();
        String id = r.getString("id");
        row.put("id", id);
        row.put("title", r.getString("title"));
        row.put("cover", r.getString("cover"));
        row.put("uid", r.getString("uid"));
        row.put("username", name(r.getString("uid")));
        row.put("descr", r.getString("message"));
        row.put("ingredients", r.getString("mainingredient"));
        row.put("viewnum", r.getString("viewnum"));
        row.put("likenum", r.getString("likenum"));
        row.put("collnum", String.valueOf(favCount("recipe", id)));
        row.put("replynum", String.valueOf(commentCount("recipe", id)));
        row.put("dateline", r.getString("dateline"));
        return row;
    }

    Map<String, String> paiRow(JSONObject r) {
        Map<String, String> row = new LinkedHashMap<>();
        String id = r.getString("id");
        row.put("id", id);
        row.put("title", r.getString("subject"));
        row.put("cover", r.getString("bigpic"));
        row.put("uid", r.getString("uid"));
        row.put("username", name(r.getString("uid")));
        row.put("likenum", r.getString("likenum"));
        row.put("collnum", String.valueOf(favCount("pai", id)));
        row.put("replynum", String.valueOf(commentCount("pai", id)));
        row.put("dateline", r.getString("dateline"));
        return row;
    }

    /** The recipe or pai of "id" ("type" recipe or pai; when absent, whichever has the id). */
    JSONObject item(String[] type) throws Refused {
        JSONObject r = "pai".equals(type[0]) ? null : store.find("recipes", "id", s("id"));
        if (r != null) {
            type[0] = "recipe";
            return r;
        }
        r = "recipe".equals(type[0]) ? null : store.find("pais", "id", s("id"));
        if (r != null) {
            type[0] = "pai";
            return r;
        }
        throw new Refused(-2, "内容不存在");
    }

    boolean liked(JSONObject me, String type, String id) {
        return me != null && store.count("likes", l -> me.getString("uid").equals(l.getString("uid"))
                && type.equals(l.getString("type")) && id.equals(l.getString("id"))) > 0;
    }

    boolean faved(JSONObject me, String type, String id) {
        return me != null && store.count("favs", f -> me.getString("uid").equals(f.getString("uid"))
                && type.equals(f.getString("type")) && id.equals(f.getString("id"))) > 0;
    }

    void detail(Xml out) throws Refused {
        String[] type = {s("type")};
        JSONObject r = item(type);
        JSONObject me = me();
        String id = r.getString("id");
        boolean recipe = "recipe".equals(type[0]);
        JSONObject author = store.user(r.getString("uid"));
        out.field("id", id);
        out.field("type", type[0]);
        out.field("uid", r.getString("uid"));
        out.field("username", author == null ? "" : author.getString("username"));
        out.field("avatar", author == null ? "" : author.getString("avatar"));
        out.field("name", recipe ? r.getString("title") : r.getString("subject"));
        out.field("cover", recipe ? r.getString("cover") : r.getString("bigpic"));
        out.field("mood", recipe ? r.getString("message") : "");
        out.field("time", r.getString("dateline"));
        out.field("supportnum", r.getString("likenum"));
        out.field("replynum", String.valueOf(commentCount(type[0], id)));
        out.field("collnum", String.valueOf(favCount(type[0], id)));
        out.field("viewnum", r.getString("viewnum"));
        out.field("islike", liked(me, type[0], id) ? "1" : "0");
        out.field("isfav", faved(me, type[0], id) ? "1" : "0");
        out.field("isfollow", followState(me, r.getString("uid")));
        out.field("state", r.getString("state"));
        for (String f : new String[]{"tips", "cuisine", "technics", "level", "during"}) out.field(f, r.getString(f));
        out.field("cookers", r.getString("cookers"));
        List<Map<String, String>> ingredients = new ArrayList<>();
        JSONObject groups = recipe ? r.getJSONObject("ingredientgroups") : null;
        JSONArray list = groups == null ? null : groups.getJSONArray("ingredient_groups");
        for (int g = 0; list != null && g < list.size(); g++) {
            JSONArray items = list.getJSONObject(g).getJSONArray("ingredients");
            for (int k = 0; items != null && k < items.size(); k++) {
                for (Map.Entry<String, Object> e : items.getJSONObject(k).entrySet()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("name", e.getKey());
                    row.put("quantity", String.valueOf(e.getValue()));
                    ingredients.add(row);
                }
            }
        }
        out.list("ingredient", ingredients);
        List<Map<String, String>> steps = new ArrayList<>();
        JSONArray st = recipe ? r.getJSONArray("steps") : null;
        if (recipe) {
            for (int k = 0; st != null && k < st.size(); k++) {
                JSONObject step = st.getJSONObject(k);
                Map<String, String> row = new LinkedHashMap<>();
                boolean pic = step.getString("bigpic") != null && !step.getString("bigpic").isEmpty();
                row.put("type", pic ? "pic" : "text");
                row.put("pic", step.getString("bigpic"));
                row.put("bigpic", step.getString("bigpic"));
                row.put("text", step.getString("note"));
                steps.add(row);
            }
        } else {
            JSONArray pics = r.getJSONArray("pics");
            for (int k = 0; k < (pics == null ? 1 : pics.size()); k++) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("type", "pic");
                row.put("pic", pics == null ? r.getString("mpic") : pics.getString(k));
                row.put("bigpic", pics == null ? r.getString("bigpic") : pics.getString(k));
                row.put("text", r.getString("subject"));
                steps.add(row);
            }
        }
        out.list("steps", steps);
    }

    void vote(Xml out) throws Refused {
        JSONObject me = login();
        String[] type = {s("type")};
        JSONObject r = item(type);
        String id = r.getString("id");
        if (liked(me, type[0], id)) throw new Refused(-2, "已经喜欢过了");
        JSONObject like = new JSONObject(true);
        like.put("uid", me.getString("uid"));
        like.put("type", type[0]);
        like.put("id", id);
        store.insert("likes", like);
        r.put("likenum", r.getIntValue("likenum") + 1);
        out.field("supportnum", r.getString("likenum"));
    }

    void fav(Xml out) throws Refused {
        JSONObject me = login();
        String[] type = {s("type")};
        String id = item(type).getString("id");
        String uid = me.getString("uid");
        store.delete("favs", f -> uid.equals(f.getString("uid")) && type[0].equals(f.getString("type")) && id.equals(f.getString("id")));
        if (i("check", 1) == 1) {
            JSONObject f = new JSONObject(true);
            f.put("uid", uid);
            f.put("type", type[0]);
            f.put("id", id);
            f.put("dateline", Store.now());
            store.insert("favs", f);
        }
        out.field("collnum", String.valueOf(favCount(type[0], id)));
    }

    List<JSONObject> favs() {
        String type = "pai".equals(s("type")) ? "pai" : "recipe";
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : store.where("favs", f -> s("uid").equals(f.getString("uid")) && type.equals(f.getString("type")))) {
            JSONObject r = store.find("pai".equals(type) ? "pais" : "recipes", "id", f.getString("id"));
            if (r != null) rows.add(r);
        }
        return rows;
    }

    List<JSONObject> comments() {
        String idtype = s("type") + "id";
        List<JSONObject> rows = store.where("comments", c -> idtype.equals(c.getString("idtype")) && s("id").equals(c.getString("id")));
        rows.sort(Store.NEWEST);
        return rows;
    }

    Map<String, String> commentRow(JSONObject c) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", c.getString("cid"));
        row.put("uid", c.getString("authorid"));
        row.put("author", name(c.getString("authorid")));
        row.put("message", c.getString("message"));
        row.put("pic", c.getString("pic"));
        row.put("dateline", c.getString("dateline"));
        return row;
    }

    void addComment() throws Refused {
        JSONObject me = login();
        if (s("message").trim().isEmpty()) throw new Refused(-2, "评论内容不能为空");
        JSONObject c = new JSONObject(true);
        c.put("cid", store.nextId("comments", "cid"));
        c.put("id", s("id"));
        c.put("idtype", s("idtype"));
        c.put("authorid", me.getString("uid"));
        c.put("message", s("message"));
        if (files.containsKey("pic")) c.put("pic", files.get("pic"));
        c.put("dateline", Store.now());
        store.insert("comments", c);
    }

    void paiUpload(Xml out) throws Refused {
        JSONObject me = login();
        String pic = files.get("pic0");
        if (pic == null) throw new Refused(-2, "请添加图片");
        JSONObject r = new JSONObject(true);
        r.put("id", store.nextId("pais", "id"));
        r.put("uid", me.getString("uid"));
        r.put("subject", s("mood"));
        r.put("bigpic", pic);
        r.put("mpic", pic);
        JSONArray pics = new JSONArray();
        for (int i = 0; files.containsKey("pic" + i); i++) pics.add(files.get("pic" + i));
        r.put("pics", pics);
        r.put("hd_id", s("hdid"));
        r.put("dateline", Store.now());
        r.put("likenum", 0);
        store.insert("pais", r);
        out.field("id", r.getString("id"));
    }

    void recipeUpload(Xml out) throws Refused {
        JSONObject me = login();
        if (s("name").trim().isEmpty()) throw new Refused(-2, "请填写菜谱名称");
        JSONObject r = new JSONObject(true);
        r.put("id", store.nextId("recipes", "id"));
        r.put("uid", me.getString("uid"));
        r.put("title", s("name"));
        r.put("message", "");
        r.put("tips", s("tips"));
        r.put("cuisine", s("cuisine"));
        r.put("cover", files.get("cover"));
        r.put("dateline", Store.now());
        r.put("state", "1");
        r.put("viewnum", "0");
        r.put("likenum", 0);
        JSONArray ingredients = new JSONArray();
        StringBuilder main = new StringBuilder();
        for (int k = 0; p.containsKey("ingredient" + k); k++) {
            String[] nq = s("ingredient" + k).split(",", 2);
            JSONObject one = new JSONObject(true);
            one.put(nq[0], nq.length > 1 ? nq[1] : "");
            ingredients.add(one);
            main.append(main.length() == 0 ? "" : "、").append(nq[0]);
        }
        r.put("mainingredient", main.toString());
        JSONObject group = new JSONObject(true);
        group.put("group_name", "主料");
        group.put("ingredients", ingredients);
        JSONObject groups = new JSONObject(true);
        groups.put("ingredient_groups", new JSONArray().fluentAdd(group));
        r.put("ingredientgroups", groups);
        JSONArray steps = new JSONArray();
        for (int k = 0; p.containsKey("step" + k); k++) {
            JSONObject step = new JSONObject(true);
            step.put("note", s("step" + k));
            step.put("bigpic", files.containsKey("steppic" + k) ? files.get("steppic" + k) : "");
            steps.add(step);
        }
        r.put("steps", steps);
        store.insert("recipes", r);
        out.field("id", r.getString("id"));
    }

    // --- blogs, messages, events, version, feedback

    Map<String, String> blogRow(JSONObject a) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", a.getString("ArticleID"));
        row.put("title", a.getString("Title"));
        row.put("username", name(a.getString("uid")));
        return row;
    }

    void blog(Xml out) throws Refused {
        JSONObject a = store.find("articles", "ArticleID", s("id"));
        if (a == null) throw new Refused(-2, "日志不存在");
        out.field("title", a.getString("Title"));
        out.field("replynum", String.valueOf(commentCount("blog", s("id"))));
    }

    List<JSONObject> messages() throws Refused {
        String uid = login().getString("uid");
        List<JSONObject> rows = store.where("messages", m -> uid.equals(m.getString("touid")));
        rows.sort(Store.NEWEST);
        return rows;
    }

    Map<String, String> messageRow(JSONObject m) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", m.getString("pid"));
        row.put("uid", m.getString("uid"));
        row.put("author", name(m.getString("uid")));
        row.put("note", name(m.getString("uid")) + ": " + m.getString("message"));
        row.put("dateline", m.getString("dateline"));
        return row;
    }

    Map<String, String> eventRow(JSONObject e) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", e.getString("id"));
        row.put("title", e.getString("subject"));
        row.put("pic", e.getString("wappic"));
        row.put("type", "1");
        row.put("wapurl", e.getString("appurl"));
        row.put("enddate", e.getString("endtime"));
        return row;
    }

    void event(Xml out) throws Refused {
        JSONObject e = store.find("events", "id", s("id"));
        if (e == null) throw new Refused(-2, "活动不存在");
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> entries = pais(r -> s("id").equals(r.getString("hd_id")));
        out.field("title", e.getString("subject"));
        out.field("content", e.getString("subject"));
        out.field("pic", e.getString("wappic"));
        out.field("starttime", e.getString("starttime"));
        out.field("lasttime", e.getString("endtime"));
        out.field("state", now >= e.getLongValue("starttime") && now < e.getLongValue("endtime") ? "1" : "2");
        out.field("total", String.valueOf(entries.size()));
        out.field("count", String.valueOf(entries.size()));
        java.util.Set<String> people = new java.util.HashSet<>();
        List<Map<String, String>> rows = new ArrayList<>();
        for (JSONObject r : entries) {
            people.add(r.getString("uid"));
            rows.add(paiRow(r));
        }
        out.field("canyurennum", String.valueOf(people.size()));
        out.list("list", rows);
    }

    void version(Xml out) {
        JSONObject v = store.object("version");
        out.field("version_code", v.getString("coding"));
        out.field("version_name", v.getString("version_number"));
        out.field("url", v.getString("url"));
        out.field("descr", v.getString("message"));
    }

    void feedback() throws Refused {
        if (s("message").trim().isEmpty()) throw new Refused(-2, "内容不能为空");
        JSONObject f = new JSONObject(true);
        JSONObject me = me();
        f.put("uid", me == null ? "" : me.getString("uid"));
        f.put("message", s("message"));
        f.put("dateline", Store.now());
        store.insert("feedbacks", f);
    }

    /** A page ("idx" from 1, "size" rows, default 15) of rows, with its paging fields. */
    void list(Xml out, List<JSONObject> rows, Row shape) {
        int size = Math.max(1, i("size", 15));
        int idx = Math.max(1, i("idx", 1));
        int from = (idx - 1) * size;
        List<Map<String, String>> page = new ArrayList<>();
        for (int k = from; k < Math.min(rows.size(), from + size); k++) page.add(shape.of(rows.get(k)));
        out.field("total", String.valueOf(rows.size()));
        out.field("count", String.valueOf(page.size()));
        out.field("idx", String.valueOf(idx));
        out.field("size", String.valueOf(size));
        out.list("list", page);
    }

    /** The answer being written; a time (Unix seconds) goes out as the screens show it, 2025-12-06 12:00. */
    static class Xml {
        static final List<String> TIMES = java.util.Arrays.asList("dateline", "time", "starttime", "lasttime", "enddate");
        private final StringBuilder body = new StringBuilder();

        void field(String name, String value) {
            if (TIMES.contains(name) && value != null && value.matches("\\d+")) {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
                value = format.format(new java.util.Date(Long.parseLong(value) * 1000));
            }
            body.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }

        void map(String name, Map<String, String> fields) {
            body.append('<').append(name).append('>');
            for (Map.Entry<String, String> e : fields.entrySet()) field(e.getKey(), e.getValue());
            body.append("</").append(name).append('>');
        }

        void list(String name, List<Map<String, String>> items) {
            body.append('<').append(name).append('>');
            for (Map<String, String> item : items) map("item", item);
            body.append("</").append(name).append('>');
        }

        static String escape(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        @Override
        public String toString() {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + body + "</root>";
        }
    }
}
