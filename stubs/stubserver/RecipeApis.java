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
            "isfav", "username", "recipenum", "weight", "edittime", "r4", "state", "fcover"};
    /** RecipeInfoModle fields. */
    static final String[] INFO = {"isfav", "message", "shareurl", "id", "uid", "c640", "username", "avatar", "subject", "title",
            "mainingredient", "state", "copyright", "tips", "dateline", "technicsid", "level", "levelid", "technics", "during",
            "duringid", "cuisine", "cuisineid", "eventid", "r4", "tags", "photoallpic", "ingredientgroups", "cookers", "steps", "showtype", "parserurl"};
    /** The app's own web host, as its share code builds a recipe's page (VideoPlayerActivity, RecipeDetailActivity). */
    static final String WEB = "https://m.recipes.example";
    /** MainRecipeClassifyComment fields. */
    static final String[] BEST = {"title", "pic", "url"};

    static void register(StubServer s) {
        s.apis.put("recipe_getRecipeList", RecipeApis::recipeList);
        s.apis.put("recipe_getRecipeInfo", RecipeApis::detail);
        s.apis.put("recipe_getRecipeNumer", RecipeApis::numbers);
        s.apis.put("user_getUserRecipe", RecipeApis::userRecipes);
        s.apis.put("bestTag.json", c -> Call.shape(c.store.table("tags"), BEST));
        s.apis.put("category_ingredientTuiJian", c -> Call.shape(c.store.table("ingredients"), BEST));
        // With "collectid" these add the recipe to (remove it from) one of the user's menus.
        s.apis.put("recipe_recipeFavById", c -> c.s("collectid").isEmpty() ? fav(c, "recipe", true) : menuEntry(c, true));
        s.apis.put("recipe_unRecipeFavById", c -> c.s("collectid").isEmpty() ? fav(c, "recipe", false) : menuEntry(c, false));
        s.apis.put("fav_getUserFavRecipeList", RecipeApis::favRecipes);
        s.apis.put("fav_getUserFavRecipePic", RecipeApis::favPics);
        s.apis.put("fav_getUserFavIdList", c -> favIds(c, c.login().getString("uid"), c.s("type")));
        s.statics.put("bestTag.json", "category_tagTuiJian");
        s.statics.put("bestIngredient.json", "category_ingredientTuiJian");
        // The recipe screens' names (neighbours, likes, comments, lists, ingredients, video).
        s.apis.put("user_getUserRecipeIdList", RecipeApis::neighbours);
        s.apis.put("recipe_addRecipeLike", RecipeApis::like);
        s.apis.put("comment_delComment", RecipeApis::deleteComment);
        s.apis.put("comment_addCommentLike", RecipeApis::likeComment);
        s.apis.put("recipe_getTagRecipeList", c -> classified(c, r -> hasTag(r, c.s("tid"))));
        // view: level, during, cuisine or technics; tid: the id of that label.
        s.apis.put("recipe_getOtherTagRecipeList", c -> classified(c, r -> c.s("tid").equals(r.getString(c.s("view") + "id"))));
        s.apis.put("category_getOtherTagInfo", RecipeApis::otherTagInfo);
        s.apis.put("recipe_getIngredientRecipeList", c -> {
            String name = ingredientPage(c).getString("name");
            return classified(c, r -> usesIngredient(r, name));
        });
        s.apis.put("category_getTagInfo", RecipeApis::tagInfo);
        s.apis.put("ingredient_getIngredientInfo", c -> {
            JSONObject o = Call.shape(ingredientPage(c), "id", "name", "pinyin", "summary", "imgs", "info", "infotitle", "infopic", "infourl");
            o.put("shareTitle", o.getString("name"));
            o.put("shareurl", WEB + "/?type=ingredient&pinyin=" + o.getString("id"));
            return o;
        });
        s.apis.put("recipe_getPlayVideoVid", RecipeApis::playAuth);
        s.apis.put("recipe_getRecipeSamelikeList", c -> classified(c, r -> !r.getString("id").equals(c.s("recipeid"))
                && (c.s("tid").equals("0") || hasTag(r, c.s("tid")))));
    }

    static boolean published(JSONObject r) {
        return "1".equals(r.getString("state"));
    }

    /** type: video (r4 > 0), recommend (weight), hot (views), popular (favourites), weekhot (views of the 7 days up to the newest recipe), else newest. */
    static Object recipeList(Call c) {
        String type = c.s("type");
        long weekAgo = !type.equals("weekhot") ? 0
                : c.store.where("recipes", RecipeApis::published).stream().mapToLong(r -> r.getLongValue("dateline")).max().orElse(0) - 7 * 86400;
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
        if (!o.containsKey("subject")) o.put("subject", r.getString("title"));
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
        JSONObject o = withCounts(c, r);
        // The row's own showtype ("noshowad": a recipe shown without ads), else none.
        o.putIfAbsent("showtype", "");
        o.put("shareurl", WEB + "/recipe/" + r.getString("id") + "/");
        return Call.shape(o, INFO);
    }

    static Object numbers(Call c) throws Api.ApiError {
        JSONObject r = recipe(c, c.s("id"));
        JSONObject o = new JSONObject(true);
        o.put("favnum", String.valueOf(favCount(c, r)));
        o.put("likenum", String.valueOf(r.getIntValue("likenum")));
        o.put("commentnum", String.valueOf(MessageApis.commentCount(c, "recipeid", r.getString("id"))));
        return o;
    }

    /**
     * type 1: published recipes of uid; type 0: the caller's own drafts. show "hot" sorts by views.
     * edittime: the date it was last saved (made, when never edited), as the draft box prints it.
     */
    static Object userRecipes(Call c) throws Api.ApiError {
        String uid = c.uidParam();
        boolean drafts = c.i("type", 1) == 0;
        if (drafts && !uid.equals(c.login().getString("uid"))) throw new Api.ApiError(-1, "无权查看");
        List<JSONObject> rows = c.store.where("recipes", r -> uid.equals(r.getString("uid")) && published(r) != drafts);
        rows.sort(Store.NEWEST);
        if (c.s("show").equals("hot")) rows.sort(desc("viewnum"));
        List<JSONObject> items = listItems(c, c.page(rows));
        for (JSONObject o : items) o.put("edittime", Store.time(o.getLongValue(o.containsKey("edittime") ? "edittime" : "dateline"), "yyyy-MM-dd"));
        return items;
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

    // ---- Recipe screens of the detail, comments, lists, video and ingredients ----

    /** The author's published recipes just older than dateline (show "prev": just newer), nearest first. */
    static Object neighbours(Call c) {
        String uid = c.s("uid");
        long at = c.i("dateline", 0);
        boolean prev = c.s("show").equals("prev");
        List<JSONObject> rows = c.store.where("recipes", r -> published(r) && uid.equals(r.getString("uid"))
                && (prev ? r.getLongValue("dateline") > at : r.getLongValue("dateline") < at));
        rows.sort(prev ? Store.NEWEST.reversed() : Store.NEWEST);
        return listItems(c, rows.subList(0, Math.min(rows.size(), Math.max(1, c.i("pagesize", 10)))));
    }

    /** Adds the recipe to (on) or removes it from the signed-in user's menu "collectid"; answers the menu's count. */
    static Object menuEntry(Call c, boolean on) throws Api.ApiError {
        String uid = c.login().getString("uid");
        String id = recipe(c, c.s("id")).getString("id");
        JSONObject menu = c.store.find("collects", "id", c.s("collectid"));
        if (menu == null || !uid.equals(menu.getString("uid"))) throw new Api.ApiError(-2, "菜单不存在");
        com.alibaba.fastjson.JSONArray ids = MenuApis.recipeIds(menu);
        ids.remove(id);
        if (on) ids.add(0, id);
        return ids.size();
    }

    /** One like per user and recipe; answers the recipe's like count. */
    static Object like(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        JSONObject r = recipe(c, c.s("id"));
        if (c.store.count("likes", l -> uid.equals(l.getString("uid")) && "recipe".equals(l.getString("type")) && r.getString("id").equals(l.getString("id"))) == 0) {
            JSONObject l = new JSONObject();
            l.put("uid", uid);
            l.put("type", "recipe");
            l.put("id", r.getString("id"));
            l.put("dateline", Store.now());
            c.store.insert("likes", l);
            r.put("likenum", r.getIntValue("likenum") + 1);
        }
        return r.getIntValue("likenum");
    }

    /** The signed-in user deletes a comment of their own. */
    static Object deleteComment(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        JSONObject m = c.store.find("comments", "cid", c.s("cid"));
        if (m == null) throw new Api.ApiError(-2, "评论不存在");
        if (!uid.equals(m.getString("authorid"))) throw new Api.ApiError(-1, "只能删除自己的评论");
        c.store.delete("comments", x -> x == m);
        return m.getString("cid");
    }

    /** One like per user and comment; answers the comment's like count (dingnum). */
    static Object likeComment(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        JSONObject m = c.store.find("comments", "cid", c.s("cid"));
        if (m == null) throw new Api.ApiError(-2, "评论不存在");
        if (c.store.count("likes", l -> uid.equals(l.getString("uid")) && "comment".equals(l.getString("type")) && m.getString("cid").equals(l.getString("id"))) == 0) {
            JSONObject l = new JSONObject();
            l.put("uid", uid);
            l.put("type", "comment");
            l.put("id", m.getString("cid"));
            c.store.insert("likes", l);
            m.put("dingnum", String.valueOf(m.getIntValue("dingnum") + 1));
        }
        return m.getString("dingnum");
    }

    /** The detail: its cover (if any) as the one gallery picture (photoallpic) and share picture (c640), each step's big picture as its saved one (p800_pic); an ingredient with a page gets its page id in its group's "pinyin". */
    static Object detail(Call c) throws Api.ApiError {
        JSONObject o = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(recipeInfo(c)));
        String cover = recipe(c, c.s("id")).getString("cover");
        JSONObject pic = new JSONObject(true);
        pic.put("bigphoto", cover);
        pic.put("pic_w", "640");
        pic.put("pic_h", "480");
        pic.put("state", "1");
        if (cover != null && (o.getJSONArray("photoallpic") == null || o.getJSONArray("photoallpic").isEmpty())) o.put("photoallpic", java.util.Collections.singletonList(pic));
        o.put("c640", cover);
        if (o.getJSONArray("steps") != null) {
            for (Object step : o.getJSONArray("steps")) ((JSONObject) step).putIfAbsent("p800_pic", ((JSONObject) step).getString("bigpic"));
        }
        JSONObject groups = o.getJSONObject("ingredientgroups");
        if (groups != null && groups.getJSONArray("ingredient_groups") != null) {
            for (Object g : groups.getJSONArray("ingredient_groups")) {
                JSONObject pinyin = new JSONObject(true);
                for (Object item : ((JSONObject) g).getJSONArray("ingredients")) {
                    for (String name : ((JSONObject) item).keySet()) {
                        JSONObject page = c.store.find("ingredientinfo", "name", name);
                        if (page != null) pinyin.put(name, page.getString("id"));
                    }
                }
                ((JSONObject) g).put("pinyin", pinyin);
            }
        }
        return o;
    }

    static boolean hasTag(JSONObject r, String tid) {
        com.alibaba.fastjson.JSONArray tags = r.getJSONArray("tags");
        if (tags != null) for (Object t : tags) if (tid.equals(((JSONObject) t).getString("id"))) return true;
        return false;
    }

    static boolean usesIngredient(JSONObject r, String name) {
        JSONObject groups = r.getJSONObject("ingredientgroups");
        if (groups == null || groups.getJSONArray("ingredient_groups") == null) return false;
        for (Object g : groups.getJSONArray("ingredient_groups")) {
            for (Object item : ((JSONObject) g).getJSONArray("ingredients")) if (((JSONObject) item).containsKey(name)) return true;
        }
        return false;
    }

    /** The ingredient page named by "id": its page id (pinyin) or its name. */
    static JSONObject ingredientPage(Call c) throws Api.ApiError {
        JSONObject page = c.store.find("ingredientinfo", "id", c.s("id"));
        if (page == null) page = c.store.find("ingredientinfo", "name", c.s("id"));
        if (page == null) throw new Api.ApiError(-2, "食材不存在");
        return page;
    }

    /** Published recipes of a tag, ingredient or category; show: pop/recommend by weight, hot by views, else (elite, new) newest. */
    static Object classified(Call c, java.util.function.Predicate<JSONObject> in) {
        List<JSONObject> rows = c.store.where("recipes", r -> published(r) && in.test(r));
        rows.sort(Store.NEWEST);
        String show = c.s("show");
        if (show.equals("pop") || show.equals("recommend")) rows.sort(desc("weight"));
        if (show.equals("hot")) rows.sort(desc("viewnum"));
        return listItems(c, c.page(rows));
    }

    /** RecipeTagModle of a category tag ("id"): from the categories, with its recipe count as description. */
    static Object tagInfo(Call c) throws Api.ApiError {
        for (JSONObject group : c.store.table("categories")) {
            for (Object t : group.getJSONArray("categorylist")) {
                JSONObject tag = (JSONObject) t;
                if (!c.s("id").equals(tag.getString("id"))) continue;
                JSONObject o = tagModle(c, tag.getString("tagname"), tag.getString("pic"), r -> hasTag(r, tag.getString("id")));
                o.put("pinyin", tag.getString("pinyin"));
                return o;
            }
        }
        throw new Api.ApiError(-2, "分类不存在");
    }

    /** RecipeTagModle of label "id" of kind "type" (level, during, cuisine, technics), pictured by its newest recipe. */
    static Object otherTagInfo(Call c) throws Api.ApiError {
        String type = c.s("type"), name = UploadApis.label(type, c.s("id"));
        java.util.function.Predicate<JSONObject> in = r -> c.s("id").equals(r.getString(type + "id"));
        List<JSONObject> rows = c.store.where("recipes", r -> published(r) && in.test(r));
        if (rows.isEmpty() && name.equals(c.s("id"))) throw new Api.ApiError(-2, "分类不存在");
        rows.sort(Store.NEWEST);
        return tagModle(c, name, rows.isEmpty() ? null : rows.get(0).getString("cover"), in);
    }

    /** RecipeTagModle of the asked "id": its title, picture, how many published recipes are in it and its link (as UriRouter opens it). */
    static JSONObject tagModle(Call c, String title, String pic, java.util.function.Predicate<JSONObject> in) {
        JSONObject o = new JSONObject(true);
        o.put("id", c.s("id"));
        o.put("title", title);
        o.put("pic", pic);
        o.put("desc", c.store.count("recipes", r -> published(r) && in.test(r)) + "道菜谱");
        o.put("shareTitle", title);
        o.put("shareurl", WEB + "/?type=recipe_" + (c.s("type").isEmpty() ? "tag" : c.s("type")) + "&id=" + c.s("id"));
        return o;
    }

    /** The video id and a play credential of a video recipe (r4 > 0). */
    static Object playAuth(Call c) throws Api.ApiError {
        JSONObject r = recipe(c, c.s("id"));
        if (r.getIntValue("r4") <= 0) throw new Api.ApiError(-2, "该菜谱没有视频");
        JSONObject o = new JSONObject(true);
        o.put("aliyunvid", "vid-" + r.getString("id"));
        o.put("playauth", Integer.toHexString((r.getString("id") + ":" + c.myUid()).hashCode()));
        return o;
    }
}
