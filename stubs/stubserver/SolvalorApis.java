// Stand-in for the app's backend (not available): the API names that only the middle screens
// (com.solvalor) call, answered from the Store in the field names of their beans (com.solvalor.bean).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SolvalorApis {

    public static void register(StubServer s) {
        s.apis.put("pai_getClassPaiList", SolvalorApis::paiList);
        s.apis.put("advert_requestWelcomeAd", SolvalorApis::welcomeAd);
        s.apis.put("user_getUserCounts", SolvalorApis::userCounts);
        s.apis.put("device_setPushGroup", c -> "1");
        s.apis.put("user_getUserInfo", SolvalorApis::userInfo);
        s.apis.put("feed_getHomeFeed", SolvalorApis::homeFeed);
        s.apis.put("advert_getMscAdMagicList", s.apis.get("adver_getMobileAd"));
        s.apis.put("common_mSearchUserMofangIngredientView", s.apis.get("search_searchMofangIngredientView"));
        s.apis.put("category_getAllTagList", SolvalorApis::categories);
        // The pictures of the fixed entries of the category and ingredient tabs, by their number (idx).
        s.apis.put("category_tagTuiJian", c -> Call.shape(c.store.table("tagentries"), "idx", "title", "pic"));
        s.apis.put("client_hongbei", s.apis.get("category_hongbei"));
        s.apis.put("client_mama", s.apis.get("category_mama"));
        s.apis.put("ingredient_getMainCategoryByOS", c -> c.store.table("ingredientcategories"));
        s.apis.put("user_recordVisit", SolvalorApis::recordVisit);
        s.apis.put("like_addRecipeLike", s.apis.get("recipe_addRecipeLike"));
        s.apis.put("device_getClientIp", c -> c.from);
        s.apis.put("user_fetchOtherInfo", SolvalorApis::otherInfo);
        s.apis.put("pai_fetchEventPai", SolvalorApis::eventOfRecipe);
        s.apis.put("recipe_getRecipeRelated", c -> SolvalorPaiApis.items(c, c.page(related(c, RecipeApis.recipe(c, c.s("recipeid"))))));
        s.apis.put("recipe_getRecipeTagList", c -> RecipeApis.classified(c, r -> RecipeApis.hasTag(r, c.s("tagid")) && !r.getString("id").equals(c.s("recipeid"))));
        s.apis.put("search_getHotSearch", SolvalorApis::hotWords);
        s.apis.put("search_getRecipeListByNameOS", c -> {
            c.params.put("type", "recipe");
            return AppApis.search(c);
        });
        s.apis.put("ingredient_mGetSuitorunsuitedList", SolvalorApis::suits);
        s.apis.put("recipe_getSearchXiangJinRecipe", SolvalorApis::searchTags);
        s.apis.put("pai_searchPais", c -> SolvalorPaiApis.items(c, c.page(PaiApis.sorted(c.store.where("pais",
                p -> PaiApis.listed(p) && String.valueOf(p.getString("subject")).contains(c.s("keyword").trim()))))));
        // The goods whose names hold the keyword, order "new" newest first, else the most favourited first.
        s.apis.put("commodity_searchGoods", c -> Call.shape(c.page(SolvalorShopApis.goods(c, c.s("order"),
                g -> String.valueOf(g.getString("cname")).contains(c.s("keyword").trim()))), SolvalorShopApis.GOODS));
        s.apis.put("video_getVideoPlayAuth", SolvalorApis::playAuth);
        s.apis.put("video_getUserVideoList", SolvalorApis::userVideos);
        s.apis.put("mofang_loadMofangDetails", SolvalorApis::topics);
        s.apis.put("recipe_loadCategoryRecipes", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : c.page(AppApis.found(c, "mofang", c.s("title")))) rows.add(topicRow(c, m));
            return rows;
        });
    }

    /**
     * A page of pai as PaiItemData reads it (SolvalorPaiApis.items): the list of PaiApis (type 0
     * newest, 1 hot, 2 elite, 3 by the latest comment; classify the tip).
     */
    static Object paiList(Call c) {
        String[] types = {"new", "hot", "elite", "all"};
        String type = c.s("type");
        if (type.matches("\\d")) c.params.put("type", types[Math.min(3, Integer.parseInt(type))]);
        return SolvalorPaiApis.items(c, c.page(PaiApis.listRows(c)));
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
        counts.put("order", c.store.count("orders", o -> uid.equals(o.getString("uid"))));
        counts.put("duty", c.store.count("tasks", t -> {
            JSONArray done = t.getJSONArray("doneby");
            return done == null || !done.contains(uid);
        }));
        counts.put("message", c.store.count("messages", m -> uid.equals(m.getString("touid")) && "1".equals(m.getString("unread"))));
        return counts;
    }
    /**
     * A user's profile as UserInfoData reads it (the signed-in user's when no uid is given): its
     * join date (datelines), follows and fans (as UserApis counts them) and page visitors (viewnum);
     * "" for a birthplace or residence not set; no password, and the session (sid) only in the
     * signed-in user's own.
     */
    static Object userInfo(Call c) throws Api.ApiError {
        JSONObject u = c.store.user(c.uidParam());
        if (u == null) throw new Api.ApiError(-2, "用户不存在");
        JSONObject o = new JSONObject(true);
        o.putAll(u);
        o.remove("password");
        o.remove("session");
        String uid = u.getString("uid");
        if (uid.equals(c.myUid())) o.put("sid", u.getString("session"));
        o.put("recipenum", c.store.count("recipes", r -> uid.equals(r.getString("uid"))));
        o.put("paicount", c.store.count("pais", p -> uid.equals(p.getString("uid"))));
        o.put("gold", String.valueOf(SolvalorShopApis.gold(c.store, uid)));
        o.put("datelines", Store.time(u.getLongValue("dateline"), "yyyy-MM-dd"));
        for (String place : new String[]{"birthprovince", "birthcity", "resideprovince", "residecity"}) o.putIfAbsent(place, "");
        JSONObject counts = UserApis.userInfo(c, u, false);
        o.put("followingcount", counts.getString("followingcount"));
        o.put("followedcount", counts.getString("followedcount"));
        o.put("viewnum", String.valueOf(SolvalorUserApis.pageVisits(c, uid).size()));
        return o;
    }
    /**
     * The home feed as Admagic_home rows: the published recipes and the listed pai of the store,
     * newest first, on the first load ("freshtype" 0); a pull for newer ones (1) or an older page
     * (2) finds none.
     */
    static Object homeFeed(Call c) {
        JSONArray out = new JSONArray();
        if (!c.s("freshtype").isEmpty() && !c.s("freshtype").equals("0")) return out;
        List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject r : c.store.where("recipes", RecipeApis::published)) {
            JSONObject o = new JSONObject(true);
            o.put("adid", "recipe_" + r.getString("id"));
            o.put("type", "recipe");
            o.put("subid", r.getString("id"));
            o.put("subject", r.getString("title"));
            o.put("pic", r.getString("cover"));
            o.put("desc", r.getString("message"));
            o.put("sendtime", r.getString("dateline"));
            o.put("weight", "1");
            rows.add(o);
        }
        for (JSONObject p : c.store.where("pais", PaiApis::listed)) {
            JSONObject o = new JSONObject(true);
            o.put("adid", "pai_" + p.getString("id"));
            o.put("type", "pai");
            o.put("subid", p.getString("id"));
            o.put("subject", p.getString("subject"));
            o.put("pic", p.getString("bigpic"));
            o.put("sendtime", p.getString("dateline"));
            o.put("weight", "1");
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("sendtime"), a.getLongValue("sendtime")));
        out.addAll(rows);
        return out;
    }

    /**
     * The category tags ("categories") as RecipeCategoryRecipe rows, then the tag 推荐 holding the
     * recommended ones (those "tags" names); each tag opens its list (type 4).
     */
    static Object categories(Call c) {
        List<String> recommended = new ArrayList<>();
        for (JSONObject t : c.store.table("tags")) recommended.add(t.getString("title"));
        JSONArray out = new JSONArray(), best = new JSONArray();
        for (JSONObject group : c.store.table("categories")) {
            JSONObject o = new JSONObject(true);
            o.put("tagid", String.valueOf(out.size() + 1));
            o.put("tagname", group.getString("tagname"));
            JSONArray tags = new JSONArray();
            for (Object t : group.getJSONArray("categorylist")) {
                JSONObject tag = Call.shape((JSONObject) t, "id", "tagname", "pinyin", "pic");
                tag.put("type", "4");
                tags.add(tag);
                if (recommended.contains(tag.getString("tagname"))) best.add(tag);
            }
            o.put("categorylist", tags);
            out.add(o);
        }
        if (!best.isEmpty()) {
            out.add(new JSONObject(true).fluentPut("tagid", String.valueOf(out.size() + 1)).fluentPut("tagname", "推荐")
                    .fluentPut("categorylist", best));
        }
        return out;
    }

    /** Stores that the caller opened an item (id of type); answers how many visits it has. */
    static Object recordVisit(Call c) {
        JSONObject v = new JSONObject(true);
        v.put("uid", c.myUid());
        v.put("type", c.s("type"));
        v.put("id", c.s("id"));
        v.put("dateline", Store.now());
        c.store.insert("visits", v);
        return c.store.count("visits", x -> c.s("type").equals(x.getString("type")) && c.s("id").equals(x.getString("id")));
    }

    /** RecipeDetailOtherInfo of "recipeid": its counts and whether the caller liked and favourited it. */
    static Object otherInfo(Call c) throws Api.ApiError {
        JSONObject r = RecipeApis.withCounts(c, RecipeApis.recipe(c, c.s("recipeid")));
        String me = c.myUid(), id = r.getString("id");
        JSONObject o = Call.shape(r, "replynum", "collnum", "isfav");
        o.put("islike", c.store.count("likes", l -> me.equals(l.getString("uid")) && "recipe".equals(l.getString("type")) && id.equals(l.getString("id"))) > 0 ? "1" : "0");
        o.put("israting", "0");
        return o;
    }

    /** The event "recipeid" was sent to, as EventPaiDetailInfo: the event (pid) and its recipe part (cid). */
    static Object eventOfRecipe(Call c) throws Api.ApiError {
        return SolvalorPaiApis.eventPart(c, RecipeApis.recipe(c, c.s("recipeid")).getString("eventid"), "recipe");
    }

    /** The listed pai whose subjects name the recipe, newest first. */
    static List<JSONObject> related(Call c, JSONObject recipe) {
        return PaiApis.sorted(c.store.where("pais", p -> PaiApis.listed(p) && String.valueOf(p.getString("subject")).contains(recipe.getString("title"))));
    }

    /** The hot search words as SearchHotInfo (name, type). */
    static Object hotWords(Call c) {
        JSONArray out = new JSONArray();
        for (JSONObject w : c.store.table("hotwords")) {
            JSONObject o = new JSONObject(true);
            o.put("name", w.getString("key"));
            o.put("type", w.getString("type"));
            out.add(o);
        }
        return out;
    }

    /** The ingredients used with the keyword: those of the recipes found by it, the keyword left out (SearchSecondaryBean). */
    static Object suits(Call c) {
        String key = c.s("keyword").trim();
        java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
        for (JSONObject r : AppApis.found(c, "recipe", key)) {
            for (Object g : r.getJSONObject("ingredientgroups").getJSONArray("ingredient_groups")) {
                for (Object item : ((JSONObject) g).getJSONArray("ingredients")) names.addAll(((JSONObject) item).keySet());
            }
        }
        names.remove(key);
        return secondary(names);
    }

    /** The tags of the recipes found by the keyword (SearchSecondaryBean). */
    static Object searchTags(Call c) {
        java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
        for (JSONObject r : AppApis.found(c, "recipe", c.s("keyword").trim())) {
            for (Object t : r.getJSONArray("tags")) names.add(((JSONObject) t).getString("tagname"));
        }
        return secondary(names);
    }

    static JSONArray secondary(java.util.Collection<String> names) {
        JSONArray out = new JSONArray();
        for (String n : names) out.add(Collections.singletonMap("secondary", n));
        return out;
    }

    /** The play credential of a video id ("vid-" and the recipe id), as text. */
    static Object playAuth(Call c) throws Api.ApiError {
        String vid = c.s("aliyunvid");
        if (!vid.startsWith("vid-")) throw new Api.ApiError(-2, "视频不存在");
        c.params.put("id", vid.substring(4));
        return ((JSONObject) RecipeApis.playAuth(c)).getString("playauth");
    }

    /** A page of a user's published video recipes as VideoListItem rows; type "hot" by views, else newest. */
    static Object userVideos(Call c) {
        String uid = c.uidParam();
        List<JSONObject> rows = c.store.where("recipes", r -> RecipeApis.published(r) && uid.equals(r.getString("uid")) && r.getIntValue("r4") > 0);
        rows.sort(c.s("type").equals("hot") ? RecipeApis.desc("viewnum") : Store.NEWEST);
        JSONArray out = new JSONArray();
        for (JSONObject r : c.page(rows)) {
            JSONObject o = Call.shape(RecipeApis.withCounts(c, r), "id", "uid", "username", "avatar", "title", "subject", "message", "dateline", "likenum");
            o.put("vid", "vid-" + r.getString("id"));
            o.put("facepic", r.getString("cover"));
            o.put("playnum", r.getString("viewnum"));
            o.put("favnum", String.valueOf(RecipeApis.favCount(c, r)));
            out.add(o);
        }
        return out;
    }

    /** The topics, newest first, one a page, as MofangDetailInfoNew (its date as yyyy-MM-dd) whose one row (kinfo) holds the topic and its recipes. */
    static Object topics(Call c) throws Api.ApiError {
        List<JSONObject> rows = c.store.table("mofangs");
        rows.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(rows, 1)) {
            JSONObject o = Call.shape(m, "mfid", "title", "subject", "summary", "quote", "fcover", "dateline", "domain");
            o.put("dateline", Store.time(m.getLongValue("dateline"), "yyyy-MM-dd"));
            o.put("kinfo", Collections.singletonList(topicRow(c, m)));
            out.add(o);
        }
        return out;
    }

    /** A topic as a MofangInfo_kinfo_item: its info (kid, subject, ...) and its published recipes (infoin). */
    static JSONObject topicRow(Call c, JSONObject m) throws Api.ApiError {
        Call topic = new Call(c.store, new JSONObject(Collections.singletonMap("domain", m.getString("mfid"))), c.env, c.files);
        JSONObject info = Call.shape(m, "subject", "dateline", "domain");
        info.put("kid", m.getString("mfid"));
        info.put("message", m.getString("summary"));
        JSONObject row = new JSONObject(true);
        row.put("info", info);
        JSONArray recipes = ((JSONObject) AppApis.mofang(topic)).getJSONArray("kinfo");
        for (Object r : recipes) ((JSONObject) r).put("fcover", ((JSONObject) r).getString("cover"));
        row.put("infoin", recipes);
        return row;
    }
}
