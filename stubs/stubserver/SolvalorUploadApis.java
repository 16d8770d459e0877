// Stand-in for the app's backend (not available): the middle screens' (com.solvalor) recipe upload
// and drafts, answered by UploadApis' draft logic, and their mofang
// topics, health articles, blogs and ingredient pages, from the Store in the field names of
// com.solvalor.bean.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SolvalorUploadApis {

    public static void register(StubServer s) {
        s.apis.put("recipe_uploadRecipeBySubject", UploadApis::createNamed);
        s.apis.put("recipe_mEditRecipeField", UploadApis::editField);
        s.apis.put("recipe_savedrafts", c -> UploadApis.draft(c).getString("id"));
        s.apis.put("recipe_delClientDraftRecipe", UploadApis::deleteDraft);
        s.apis.put("recipe_editClientRecipeCoverImage", UploadApis::addPhoto);
        s.apis.put("recipe_addClientRecipeStepsById", c -> UploadApis.step(step(c), null));
        s.apis.put("recipe_editClientRecipeStepsById", c -> UploadApis.step(step(c), c.s("stepid")) != null);
        s.apis.put("recipe_recipeStepsManageSort", c -> {
            JSONArray delete = c.params.getJSONArray("delete");
            if (delete != null) for (int i = 0; i < delete.size(); i++) delete.set(i, delete.getString(i));
            return UploadApis.sortSteps(c);
        });
        s.apis.put("recipe_SubmitAuditRecipe", c -> {
            c.params.put("eventid", c.s("activityid"));
            return UploadApis.submit(c);
        });
        s.apis.put("event_getRecipeActivityList", c -> {
            c.params.put("type", "recipe");
            return PaiApis.doingEvents(c);
        });
        s.apis.put("recipe_getUnableRecipeCount", c -> String.valueOf(ownRecipes(c, "-2").size()));
        s.apis.put("recipe_getUserRecipeListOS", SolvalorUploadApis::userRecipes);
        s.apis.put("recipe_getRecipeAttrList", c -> UploadApis.LABELS.containsKey(c.s("type")) ? UploadApis.LABELS.getJSONArray(c.s("type")) : new JSONArray());
        s.apis.put("recipe_editClientRecipeIngredient", c -> ingredients(c, c.params.getJSONObject("ingredient1"), c.params.getJSONObject("ingredient2")));

        s.apis.put("mofang_mofangList", SolvalorUploadApis::mofangList);
        s.apis.put("mofang_mofangData", SolvalorUploadApis::mofangData);
        s.apis.put("mofang_getMofangDetailList", SolvalorUploadApis::mofangParts);
        s.apis.put("mofang_mGetMofangNewInfo", c -> new JSONObject(true).fluentPut("type", "1").fluentPut("tipid", "0")
                .fluentPut("data", mofangMarks(c, (JSONObject) AppApis.mofang(c), mofang(c, c.s("domain")))));
        s.apis.put("mofang_getMofangStatus", c -> {
            JSONObject m = mofang(c, c.s("mfid"));
            return new JSONObject(true).fluentPut("isfav", mark(c, "mofang", m.getString("mfid")))
                    .fluentPut("replynum", String.valueOf(MessageApis.commentCount(c, "mfid", m.getString("mfid"))));
        });
        s.apis.put("mofang_addMofangFav", c -> fav(c, "mofang", true));
        s.apis.put("mofang_delMofangFav", c -> fav(c, "mofang", false));
        s.apis.put("mofang_addMofangLike", c -> {
            c.params.put("id", mofang(c, c.s("mfid")).getString("mfid"));
            return fav(c, "mofanglike", true);
        });
        s.apis.put("blog_getBlogInfoById", c -> blogItem(c, blog(c, c.s("id"))));
        s.apis.put("fav_addBlogFav", c -> fav(c, "blog", true));
        s.apis.put("fav_delBlogFav", c -> fav(c, "blog", false));
        s.apis.put("like_addBlogLike", c -> fav(c, "bloglike", true));
        s.apis.put("ingredient_loadIngredientContent", c -> Call.shape(note(c), "css", "content"));
        s.apis.put("ingredient_getIngredientRecognition", c -> new JSONObject(true).fluentPut("css", note(c).getString("css"))
                .fluentPut("content", note(c).getString("recognition")));
        s.apis.put("ingredient_getIngredientUseful", c -> Call.shape(note(c), "css", "ingeffect", "nutrient"));
        s.apis.put("ingredient_getIngredientYiJi", c -> new JSONObject(true).fluentPut("arYiList", matches(c, "yi")).fluentPut("arJiList", matches(c, "ji")));
        s.apis.put("fav_addFavorite", c -> fav(c, "article", true));
        // posted with an article's id by the article screens and with a pai's by the pai detail
        s.apis.put("fav_removeFavorite", c -> {
            RecipeApis.fav(c, "pai", false);
            return fav(c, "article", false);
        });
    }

    /** Stores the main (主料) and other (辅料) ingredients {name: amount} of draft "id" by UploadApis.ingredients; answers "1". */
    static Object ingredients(Call c, JSONObject main, JSONObject other) throws Api.ApiError {
        JSONArray groups = new JSONArray();
        String[] names = {"主料", "辅料"};
        JSONObject[] items = {main, other};
        for (int i = 0; i < names.length; i++) {
            groups.add(new JSONObject(true).fluentPut("group_name", names[i]).fluentPut("ingredients", items[i] == null ? new JSONObject() : items[i]));
        }
        c.params.put("json", new JSONObject(true).fluentPut("measure", "").fluentPut("ingredient_groups", groups).toJSONString());
        UploadApis.ingredients(c);
        return "1";
    }

    /** The step's text "note" under the name UploadApis.step reads ("stepnote"). */
    static Call step(Call c) {
        c.params.put("stepnote", c.s("note"));
        return c;
    }

    /** The signed-in user's recipes in one state, newest first. */
    static List<JSONObject> ownRecipes(Call c, String state) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> rows = c.store.where("recipes", r -> uid.equals(r.getString("uid")) && state.equals(r.getString("state")));
        rows.sort(Store.NEWEST);
        return rows;
    }

    /**
     * A page of uid's recipes in "state" (1 published, anyone's; 0, -1, -2 only one's own), newest
     * first or most first of "order" (collnum), each dated yyyy-MM-dd.
     */
    static Object userRecipes(Call c) throws Api.ApiError {
        String uid = c.uidParam(), state = c.s("state").isEmpty() ? "1" : c.s("state");
        List<JSONObject> rows = state.equals("1") ? c.store.where("recipes", r -> uid.equals(r.getString("uid")) && RecipeApis.published(r))
                : uid.equals(c.myUid()) ? ownRecipes(c, state) : null;
        if (rows == null) throw new Api.ApiError(-1, "无权查看");
        rows.sort(Store.NEWEST);
        List<JSONObject> items = RecipeApis.listItems(c, rows);
        if (!c.s("order").isEmpty() && !c.s("order").equals("dateline")) items.sort(RecipeApis.desc(c.s("order")));
        for (JSONObject r : items) r.put("dateline", Store.time(r.getLongValue("dateline"), "yyyy-MM-dd"));
        return c.page(items);
    }

    /** Keeps (on) or drops a favourite or like of the signed-in user ("id"); answers "1". */
    static Object fav(Call c, String type, boolean on) throws Api.ApiError {
        RecipeApis.fav(c, type, on);
        return "1";
    }

    /** "1" when the signed-in user keeps (type) the row id, else "0". */
    static String mark(Call c, String type, String id) {
        return RecipeApis.isFav(c, type, id) ? "1" : "0";
    }

    static String count(Call c, String type, String id) {
        return String.valueOf(c.store.count("favs", f -> type.equals(f.getString("type")) && id.equals(f.getString("id"))));
    }

    /** A topic by its id or domain. */
    static JSONObject mofang(Call c, String key) throws Api.ApiError {
        JSONObject m = c.store.find("mofangs", "mfid", key);
        if (m == null) m = c.store.find("mofangs", "domain", key);
        if (m == null) throw new Api.ApiError(-2, "专题不存在");
        return m;
    }

    /** o with the topic's domain, likes and the caller's marks (MofangItemData, MofangDetails). */
    static JSONObject mofangMarks(Call c, JSONObject o, JSONObject m) {
        String id = m.getString("mfid");
        o.put("mfid", id);
        o.put("domain", m.getString("domain"));
        o.put("title", m.getString("title"));
        o.put("likenum", count(c, "mofanglike", id));
        o.put("islike", mark(c, "mofanglike", id));
        o.put("isfav", mark(c, "mofang", id));
        return o;
    }

    /** The topics, newest first, as MoFangListActivity02 lists them. */
    @SuppressWarnings("unchecked")
    static Object mofangList(Call c) throws Api.ApiError {
        List<JSONObject> rows = (List<JSONObject>) AppApis.mofangs(c);
        for (JSONObject o : rows) mofangMarks(c, o, mofang(c, o.getString("mfid")));
        return rows;
    }

    /** The published recipes of a topic, its blogs and its articles. */
    static List<JSONObject> parts(Call c, JSONObject m, String part) {
        String id = m.getString("mfid");
        if (part.equals("blog")) return c.store.where("blogs", b -> id.equals(b.getString("mfid")));
        if (part.equals("article")) return c.store.where("articles", a -> id.equals(a.getString("mfid")));
        List<JSONObject> rows = new java.util.ArrayList<>();
        for (Object rid : m.getJSONArray("recipes")) {
            JSONObject r = c.store.find("recipes", "id", String.valueOf(rid));
            if (r != null && RecipeApis.published(r)) rows.add(r);
        }
        return rows;
    }

    /** MofangDetails: the topic and, for its articles, blogs and recipes, a title, their number and state_num "1" when there are any. */
    static Object mofangData(Call c) throws Api.ApiError {
        JSONObject m = mofang(c, c.s("mfid"));
        JSONObject o = mofangMarks(c, Call.shape(AppApis.withFavs(c, m, "mofang", "mfid"), "subject", "summary", "quote", "fcover", "dateline", "collnum"), m);
        String[][] titles = {{"article", "相关文章"}, {"blog", "推荐日志"}, {"recipe", "推荐菜谱"}};
        for (String[] t : titles) {
            int n = parts(c, m, t[0]).size();
            o.put(t[0], new JSONObject(true).fluentPut("title", t[1]).fluentPut("num", String.valueOf(n)).fluentPut("state_num", n > 0 ? "1" : "0"));
        }
        return o;
    }

    /** A page of a topic's articles, blogs and recipes (MofangDetailList); states ["1"/"0" for article, blog, recipe] says which. */
    static Object mofangParts(Call c) throws Api.ApiError {
        JSONObject m = mofang(c, c.s("mfid"));
        JSONArray states = c.params.getJSONArray("states");
        JSONObject out = new JSONObject(true);
        String[] names = {"article", "blog", "recipe"};
        for (int i = 0; i < names.length; i++) {
            if (states != null && !"1".equals(states.getString(i))) continue;
            List<JSONObject> page = c.page(parts(c, m, names[i]));
            JSONArray rows = new JSONArray();
            for (JSONObject r : page) {
                if (names[i].equals("blog")) rows.add(blogItem(c, r));
                else if (names[i].equals("recipe")) rows.addAll(RecipeApis.listItems(c, java.util.Collections.singletonList(r)));
                else rows.add(new JSONObject(true).fluentPut("articleid", r.getString("ArticleID")).fluentPut("mfid", r.getString("mfid"))
                        .fluentPut("title", r.getString("Title")).fluentPut("subject", r.getString("Title")).fluentPut("fcover", r.getString("ArticlePic"))
                        .fluentPut("dateline", r.getString("Datetime")).fluentPut("description", r.getString("Content")));
            }
            out.put(names[i], rows);
        }
        return out;
    }

    static JSONObject blog(Call c, String id) throws Api.ApiError {
        JSONObject b = c.store.find("blogs", "id", id);
        if (b == null) throw new Api.ApiError(-2, "日志不存在");
        return b;
    }

    /** A blog as BlogItemData reads it: its author, likes, keepers, comments and the caller's marks. */
    static JSONObject blogItem(Call c, JSONObject b) {
        JSONObject o = new JSONObject(true);
        o.putAll(b);
        String id = b.getString("id");
        c.putUser(o, b.getString("uid"));
        o.put("blogid", id);
        o.put("likenum", count(c, "bloglike", id));
        o.put("collnum", count(c, "blog", id));
        o.put("islike", mark(c, "bloglike", id));
        o.put("isfav", mark(c, "blog", id));
        o.put("replynum", String.valueOf(MessageApis.commentCount(c, "blogid", id)));
        return o;
    }

    /** The notes of ingredient "id" (its page, effects, nutrients, how to know it, what goes with it). */
    static JSONObject note(Call c) throws Api.ApiError {
        JSONObject n = c.store.find("ingredientnotes", "id", pinyin(c));
        if (n == null) throw new Api.ApiError(-2, "食材不存在");
        return n;
    }

    /** The pinyin of ingredient "id": that of the ingredient of this number in the ingredient categories, else the id itself. */
    static String pinyin(Call c) {
        for (JSONObject top : c.store.table("ingredientcategories")) {
            for (Object group : top.getJSONArray("childs")) {
                for (Object i : ((JSONObject) group).getJSONArray("childs")) {
                    if (c.s("id").equals(((JSONObject) i).getString("id"))) return ((JSONObject) i).getString("pinyin");
                }
            }
        }
        return c.s("id");
    }

    /** The ingredients that go well ("yi") or badly ("ji") with ingredient "id", each with its name as major. */
    static JSONArray matches(Call c, String kind) throws Api.ApiError {
        JSONObject page = c.store.find("ingredientinfo", "id", pinyin(c));
        JSONArray out = new JSONArray();
        JSONArray rows = note(c).getJSONArray(kind);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject o = new JSONObject(true);
            o.putAll(rows.getJSONObject(i));
            o.put("id", c.s("id") + "_" + kind + i);
            o.put("major", page == null ? "" : page.getString("name"));
            out.add(o);
        }
        return out;
    }
}
