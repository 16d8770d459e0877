// Stand-in for the app's backend (not available): menus (collects), lists of recipes users make.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MenuApis {
    /** MenuListModle fields. */
    static final String[] MENU = {"id", "subject", "message", "mscover", "mcover", "cover", "descr", "pic", "uid", "username", "avatar",
            "dateline", "viewnum", "replynum", "collnum", "recipecollcount", "innum", "state", "custom", "stitle", "top",
            "lastactivity", "lasttime", "type", "isFav", "shareurl", "photolist"};

    static void register(StubServer s) {
        s.apis.put("collect_getUserCollectList", MenuApis::userMenus);
        s.apis.put("collect_getCollectInRecipeListId", MenuApis::recipesInMyMenus);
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
        o.put("photolist", pics);
        o.put("innum", String.valueOf(ids.size()));
        o.put("recipecollcount", String.valueOf(ids.size()));
        o.put("collnum", c.store.count("favs", f -> "collect".equals(f.getString("type")) && m.getString("id").equals(f.getString("id"))));
        if (!recipeId.isEmpty()) o.put("isFav", ids.contains(recipeId) ? "1" : "0");
        return Call.shape(o, MENU);
    }
}
