// Stand-in for the app's backend (not available): menus (collects), lists of recipes users make.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuApis {
    /** MenuListModle fields. */
    static final String[] MENU = {"id", "subject", "message", "mscover", "mcover", "cover", "descr", "pic", "uid", "username", "avatar",
            "dateline", "viewnum", "replynum", "collnum", "recipecollcount", "innum", "state", "custom", "stitle", "top",
            "lastactivity", "lasttime", "type", "isFav", "shareurl", "photolist"};

    static void register(StubServer s) {
        s.apis.put("collect_getUserCollectList", MenuApis::userMenus);
        s.apis.put("collect_getCollectInRecipeListId", MenuApis::recipesInMyMenus);
        s.apis.put("collect_getCollectList", MenuApis::allMenus);
        s.apis.put("collect_getCollectInfo", c -> info(c, menu(c, c.s("id"))));
        s.apis.put("collect_getCollectRecipeList", MenuApis::recipes);
        s.apis.put("collect_getCollectNumer", c -> Collections.singletonMap("favnum", String.valueOf(favCount(c, menu(c, c.s("id"))))));
        s.apis.put("collect_createCollect", MenuApis::create);
        s.apis.put("collect_editCollectInfo", MenuApis::edit);
        s.apis.put("collect_deleteCollect", c -> {
            JSONObject menu = own(c, c.s("collectid"));
            return c.store.delete("collects", m -> m == menu);
        });
        s.apis.put("collect_editCollectRecipeUnote", c -> {
            notes(own(c, c.s("collectid"))).put(inMenu(c), c.s("unote"));
            return c.s("unote");
        });
        s.apis.put("collect_editTopCollectRecipe", MenuApis::top);
        s.apis.put("fav_addCollectFav", c -> favMenu(c, true));
        s.apis.put("fav_delCollectFav", c -> favMenu(c, false));
        // The menus of the 烘焙 (hongbei) and 妈妈派 (mama) categories, of one kind ("type": 101-104), newest first.
        s.apis.put("category_hongbei", c -> categoryMenus(c, "hongbei"));
        s.apis.put("category_mama", c -> categoryMenus(c, "mama"));
        s.apis.put("recipe_getRecipeInCollect", c -> list(c, c.store.where("collects", m -> published(m) && recipeIds(m).contains(c.s("id")))));
    }

    static boolean published(JSONObject m) {
        return !"-1".equals(m.getString("state"));
    }

    static JSONObject menu(Call c, String id) throws Api.ApiError {
        JSONObject m = c.store.find("collects", "id", id);
        if (m == null) throw new Api.ApiError(-2, "菜单不存在");
        return m;
    }

    /** A menu of the signed-in user; another's is refused. */
    static JSONObject own(Call c, String id) throws Api.ApiError {
        JSONObject m = menu(c, id);
        if (!m.getString("uid").equals(c.login().getString("uid"))) throw new Api.ApiError(-1, "只能修改自己的菜单");
        return m;
    }

    /** The signed-in user favourites (on) or un-favourites menu "id"; answers its count. */
    static Object favMenu(Call c, boolean on) throws Api.ApiError {
        menu(c, c.s("id"));
        return RecipeApis.fav(c, "collect", on);
    }

    static int favCount(Call c, JSONObject m) {
        return c.store.count("favs", f -> "collect".equals(f.getString("type")) && m.getString("id").equals(f.getString("id")));
    }

    static List<JSONObject> list(Call c, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(rows)) out.add(menu(c, m, ""));
        return out;
    }

    /** show "new": newest first; else (recommend) most favourited, then most viewed. */
    static Object allMenus(Call c) {
        List<JSONObject> rows = c.store.where("collects", m -> published(m) && !recipeIds(m).isEmpty());
        rows.sort(Store.NEWEST);
        if (!c.s("show").equals("new")) {
            rows.sort(RecipeApis.desc("viewnum"));
            rows.sort((a, b) -> favCount(c, b) - favCount(c, a));
        }
        return list(c, rows);
    }

    static Object categoryMenus(Call c, String category) {
        return list(c, PaiApis.sorted(c.store.where("collects", m -> published(m) && category.equals(m.getString("category"))
                && c.s("type").equals(m.getString("categorytype")))));
    }

    /** The menu with its date of last change (lastactivity) and share link; each read counts a view. */
    static Object info(Call c, JSONObject m) {
        m.put("viewnum", String.valueOf(m.getIntValue("viewnum") + 1));
        JSONObject o = menu(c, m, "");
        long last = m.containsKey("lasttime") ? m.getLongValue("lasttime") : m.getLongValue("dateline");
        o.put("lasttime", String.valueOf(last));
        o.put("lastactivity", Store.time(last, "yyyy-MM-dd"));
        o.put("shareurl", RecipeApis.WEB + "/collect/" + m.getString("id") + "/");
        return o;
    }

    static JSONObject notes(JSONObject m) {
        JSONObject n = m.getJSONObject("unotes");
        if (n == null) m.put("unotes", n = new JSONObject());
        return n;
    }

    /** The recipeid param, which must stand in the menu. */
    static String inMenu(Call c) throws Api.ApiError {
        String id = c.s("recipeid");
        if (!recipeIds(own(c, c.s("collectid"))).contains(id)) throw new Api.ApiError(-2, "菜单里没有这道菜谱");
        return id;
    }

    /** The menu's recipes, pinned ones (weight 5) first, the others weight 1, each with the owner's note (unote). */
    static Object recipes(Call c) throws Api.ApiError {
        JSONObject m = menu(c, c.s("id"));
        JSONArray tops = m.getJSONArray("tops");
        List<JSONObject> rows = new ArrayList<>();
        for (Object id : recipeIds(m)) {
            JSONObject r = c.store.find("recipes", "id", String.valueOf(id));
            if (r != null && RecipeApis.published(r)) rows.add(r);
        }
        if (tops != null) rows.sort((a, b) -> (tops.contains(b.getString("id")) ? 1 : 0) - (tops.contains(a.getString("id")) ? 1 : 0));
        List<JSONObject> out = RecipeApis.listItems(c, c.page(rows));
        for (JSONObject r : out) {
            r.put("fcover", r.getString("cover"));
            r.put("unote", notes(m).getString(r.getString("id")));
            r.put("weight", tops != null && tops.contains(r.getString("id")) ? "5" : "1");
        }
        return out;
    }

    /** A new menu of the signed-in user named subject; with "id" the recipe goes in it. */
    static Object create(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        if (c.s("subject").trim().isEmpty()) throw new Api.ApiError(-2, "请输入菜单名");
        JSONObject m = new JSONObject(true);
        m.put("id", c.store.nextId("collects", "id"));
        m.put("uid", uid);
        m.put("subject", c.s("subject").trim());
        m.put("message", "");
        m.put("dateline", Store.now());
        m.put("viewnum", "0");
        m.put("state", "1");
        m.put("recipes", new JSONArray());
        if (!c.s("id").isEmpty()) recipeIds(m).add(RecipeApis.recipe(c, c.s("id")).getString("id"));
        c.store.insert("collects", m);
        return m.getString("id");
    }

    /** The owner renames a menu, sets its description and, with a "pic" file, its picture. */
    static Object edit(Call c) throws Api.ApiError {
        JSONObject m = own(c, c.s("id"));
        if (c.s("subject").trim().isEmpty()) throw new Api.ApiError(-2, "请填写标题");
        m.put("subject", c.s("subject").trim());
        m.put("message", c.s("message"));
        if (c.files.containsKey("pic")) m.put("pic", c.files.get("pic"));
        m.put("lasttime", Store.now());
        return m.getString("id");
    }

    /** Pins the recipe (weight 5) in the owner's menu, or with "cancel" unpins it. */
    static Object top(Call c) throws Api.ApiError {
        String id = inMenu(c);
        JSONObject m = own(c, c.s("collectid"));
        JSONArray tops = m.getJSONArray("tops");
        if (tops == null) m.put("tops", tops = new JSONArray());
        tops.remove(id);
        if (c.s("cancel").isEmpty()) tops.add(id);
        return tops.size();
    }

    static JSONArray recipeIds(JSONObject menu) {
        JSONArray a = menu.getJSONArray("recipes");
        if (a == null) menu.put("recipes", a = new JSONArray());
        return a;
    }

    /** Ids of the recipes that stand in any menu of the signed-in user. */
    static Object recipesInMyMenus(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<String> ids = new ArrayList<>();
        for (JSONObject m : c.store.where("collects", m -> uid.equals(m.getString("uid")))) {
            for (Object id : recipeIds(m)) if (!ids.contains(String.valueOf(id))) ids.add(String.valueOf(id));
        }
        return ids;
    }

    /** The menus of uid (default the caller), newest first; with "id", isFav marks those holding that recipe. */
    static Object userMenus(Call c) {
        String uid = c.uidParam();
        List<JSONObject> rows = c.store.where("collects", m -> uid.equals(m.getString("uid")));
        rows.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(rows)) out.add(menu(c, m, c.s("id")));
        return out;
    }

    /** A menu row with its author, first pictures, counts and its description as message and descr ("" for none). */
    static JSONObject menu(Call c, JSONObject m, String recipeId) {
        JSONObject o = new JSONObject(true);
        o.putAll(m);
        JSONArray ids = recipeIds(m);
        List<String> pics = new ArrayList<>();
        for (Object id : ids) {
            JSONObject r = c.store.find("recipes", "id", String.valueOf(id));
            if (r != null && pics.size() < 3) pics.add(r.getString("cover"));
        }
        JSONObject author = c.store.user(m.getString("uid"));
        if (author != null) {
            o.put("username", author.getString("username"));
            o.put("avatar", author.getString("avatar"));
        }
        if (!pics.isEmpty() && !o.containsKey("cover")) o.put("cover", pics.get(0));
        if (!o.containsKey("pic")) o.put("pic", o.getString("cover"));
        o.putIfAbsent("message", "");
        o.putIfAbsent("descr", o.getString("message"));
        o.put("photolist", pics);
        o.put("innum", String.valueOf(ids.size()));
        o.put("recipecollcount", String.valueOf(ids.size()));
        o.put("collnum", c.store.count("favs", f -> "collect".equals(f.getString("type")) && m.getString("id").equals(f.getString("id"))));
        if (!recipeId.isEmpty()) o.put("isFav", ids.contains(recipeId) ? "1" : "0");
        return Call.shape(o, MENU);
    }
}
