// Stand-in for the app's backend (not available): recipes, their categories and favourites.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RecipeApis {
    /** RecipeListModle fields. */
    static final String[] LIST = {"id", "uid", "subject", "title", "digest", "mpic", "message", "mainingredient", "cover",
            "mscover", "fcover", "collnum", "replynum", "viewnum", "dateline", "mcover", "avatar_small", "avatar", "likenum",
            "isfav", "username", "recipenum", "weight", "edittime", "r4", "state"};
    /** RecipeInfoModle fields. */
    static final String[] INFO = {"isfav", "message", "shareurl", "id", "uid", "c640", "username", "avatar", "subject", "title",
            "mainingredient", "state", "copyright", "tips", "dateline", "technicsid", "level", "levelid", "technics", "during",
            "duringid", "cuisine", "cuisineid", "eventid", "r4", "tags", "photoallpic", "ingredientgroups", "cookers", "steps"};
    /** MainRecipeClassifyComment fields. */
    static final String[] BEST = {"title", "pic", "url"};

    static void register(StubServer s) {
        s.apis.put("recipe_getRecipeList", RecipeApis::recipeList);
        s.apis.put("recipe_getRecipeInfo", RecipeApis::recipeInfo);
        s.apis.put("recipe_getRecipeNumer", RecipeApis::numbers);
        s.apis.put("user_getUserRecipe", RecipeApis::userRecipes);
        s.apis.put("category_tagTuiJian", c -> Call.shape(c.store.table("tags"), BEST));
        s.apis.put("category_ingredientTuiJian", c -> Call.shape(c.store.table("ingredients"), BEST));
        s.apis.put("recipe_recipeFavById", c -> fav(c, "recipe", true));
        s.apis.put("recipe_unRecipeFavById", c -> fav(c, "recipe", false));
        s.apis.put("fav_getUserFavRecipeList", RecipeApis::favRecipes);
        s.apis.put("fav_getUserFavRecipePic", RecipeApis::favPics);
        s.apis.put("fav_getUserFavIdList", c -> favIds(c, c.login().getString("uid"), c.s("type")));
        s.statics.put("bestTag.json", "category_tagTuiJian");
        s.statics.put("bestIngredient.json", "category_ingredientTuiJian");
    }

    static boolean published(JSONObject r) {
        return "1".equals(r.getString("state"));
    }

    /** type: video (r4 > 0), recommend (weight), hot (views), popular (favourites), weekhot (views of the last 7 days), else newest. */
    static Object recipeList(Call c) {
        String type = c.s("type");
        long weekAgo = System.currentTimeMillis() / 1000 - 7 * 86400;
        List<JSONObject> rows = c.store.where("recipes", r -> published(r)
                && (!type.equals("video") || r.getIntValue("r4") > 0)
                && (!type.equals("weekhot") || r.getLongValue("dateline") >= weekAgo));
        rows.sort(Store.NEWEST);
        if (type.equals("recommend")) rows.sort(desc("weight"));
        if (type.equals("hot") || type.equals("weekhot")) rows.sort(desc("viewnum"));
        if (type.equals("popular")) rows.sort((a, b) -> favCount(c, b) - favCount(c, a));
        return listItems(c, c.page(rows));
    }

    static Comparator<JSONObject> desc(String key) {
        return (a, b) -> Long.compare(b.getLongValue(key), a.getLongValue(key));
    }

    /** Recipes as RecipeListModle rows, with author, counts and the caller's favourite mark. */
    static List<JSONObject> listItems(Call c, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(Call.shape(withCounts(c, r), LIST));
        return out;
    }

    static JSONObject withCounts(Call c, JSONObject r) {
        JSONObject o = new JSONObject(true);
        o.putAll(r);
        JSONObject author = c.store.user(r.getString("uid"));
        if (author != null) {
            o.put("username", author.getString("username"));
            o.put("avatar", author.getString("avatar"));
            o.put("avatar_small", author.getString("avatar"));
        }
        o.put("collnum", favCount(c, r));
        o.put("replynum", String.valueOf(MessageApis.commentCount(c, "recipeid", r.getString("id"))));
        o.put("isfav", isFav(c, "recipe", r.getString("id")) ? "1" : "0");
        return o;
    }

    static int favCount(Call c, JSONObject r) {
        String id = r.getString("id");
        return c.store.count("favs", f -> "recipe".equals(f.getString("type")) && id.equals(f.getString("id")));
    }

    static boolean isFav(Call c, String type, String id) {
        String me = c.myUid();
        return c.store.count("favs", f -> type.equals(f.getString("type")) && id.equals(f.getString("id")) && me.equals(f.getString("uid"))) > 0;
    }

    static JSONObject recipe(Call c, String id) throws Api.ApiError {
        JSONObject r = c.store.find("recipes", "id", id);
        if (r == null) throw new Api.ApiError(-2, "菜谱不存在");
        return r;
    }

    /** The recipe; a draft only for its author. Each read counts a view. */
    static Object recipeInfo(Call c) throws Api.ApiError {
        JSONObject r = recipe(c, c.s("id"));
        if (!published(r) && !r.getString("uid").equals(c.myUid())) throw new Api.ApiError(-2, "菜谱不存在");
        r.put("viewnum", String.valueOf(r.getIntValue("viewnum") + 1));
        return Call.shape(withCounts(c, r), INFO);
    }

    static Object numbers(Call c) throws Api.ApiError {
        JSONObject r = recipe(c, c.s("id"));
        JSONObject o = new JSONObject(true);
        o.put("favnum", String.valueOf(favCount(c, r)));
        o.put("likenum", String.valueOf(r.getIntValue("likenum")));
        o.put("commentnum", String.valueOf(MessageApis.commentCount(c, "recipeid", r.getString("id"))));
        return o;
    }

    /** type 1: published recipes of uid; type 0: the caller's own drafts. show "hot" sorts by views. */
    static Object userRecipes(Call c) throws Api.ApiError {
        String uid = c.uidParam();
        boolean drafts = c.i("type", 1) == 0;
        if (drafts && !uid.equals(c.login().getString("uid"))) throw new Api.ApiError(-1, "无权查看");
        List<JSONObject> rows = c.store.where("recipes", r -> uid.equals(r.getString("uid")) && published(r) != drafts);
        rows.sort(Store.NEWEST);
        if (c.s("show").equals("hot")) rows.sort(desc("viewnum"));
        return listItems(c, c.page(rows));
    }

    /** Adds (on) or removes a favourite of the signed-in user; answers the new count. */
    static Object fav(Call c, String type, boolean on) throws Api.ApiError {
        String uid = c.login().getString("uid");
        String id = c.s("id");
        if (type.equals("recipe")) recipe(c, id);
        c.store.delete("favs", f -> type.equals(f.getString("type")) && id.equals(f.getString("id")) && uid.equals(f.getString("uid")));
        if (on) {
            JSONObject f = new JSONObject();
            f.put("uid", uid);
            f.put("type", type);
            f.put("id", id);
            f.put("dateline", Store.now());
            c.store.insert("favs", f);
        }
        return c.store.count("favs", f -> type.equals(f.getString("type")) && id.equals(f.getString("id")));
    }

    /** Ids of the user's favourites of one type, newest first. */
    static List<String> favIds(Call c, String uid, String type) {
        List<JSONObject> favs = c.store.where("favs", f -> uid.equals(f.getString("uid")) && type.equals(f.getString("type")));
        favs.sort(Store.NEWEST);
        List<String> ids = new ArrayList<>();
        for (JSONObject f : favs) ids.add(f.getString("id"));
        return ids;
    }

    static List<JSONObject> favRecipeRows(Call c, String uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (String id : favIds(c, uid, "recipe")) {
            JSONObject r = c.store.find("recipes", "id", id);
            if (r != null) rows.add(r);
        }
        return rows;
    }

    static Object favRecipes(Call c) {
        return listItems(c, c.page(favRecipeRows(c, c.uidParam())));
    }

    /** MenuListModle whose photolist holds the covers of the user's newest favourite recipes. */
    static Object favPics(Call c) {
        List<JSONObject> rows = favRecipeRows(c, c.uidParam());
        JSONObject o = new JSONObject(true);
        List<String> pics = new ArrayList<>();
        for (JSONObject r : rows.subList(0, Math.min(3, rows.size()))) pics.add(r.getString("cover"));
        o.put("recipecollcount", String.valueOf(rows.size()));
        o.put("photolist", pics);
        return o;
    }
}
