// Stand-in for the app's backend (not available): the pai, comment, favourite and menu (collect)
// names of the middle screens (com.solvalor) whose answers take another shape or form than the
// names the server already serves; each reuses the handlers of PaiApis, MessageApis, MenuApis and
// RecipeApis and answers in the field names of com.solvalor.bean.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SolvalorPaiApis {

    static void register(StubServer s) {
        s.apis.put("user_refreshGlobalData", SolvalorApis::userCounts);
        s.apis.put("pai_getPaiListByTip", c -> items(c, c.page(PaiApis.sorted(c.store.where("pais", p -> !PaiApis.shielded(p) && (!c.s("tagid").isEmpty()
                ? c.s("tagid").equals(p.getString("classify")) || PaiApis.hasTip(c, p, c.s("tagid"))
                : c.s("fromtitle").isEmpty() ? c.s("tipid").equals(p.getString("classify")) : PaiApis.hasTip(c, p, c.s("fromtitle"))))))));
        s.apis.put("pai_getPaiVoteList", SolvalorPaiApis::voteList);
        s.apis.put("pai_getGlobalTopPaiList", c -> items(c, c.page(PaiApis.sorted(c.store.where("pais", p -> "1".equals(p.getString("stick")) && !PaiApis.shielded(p))))));
        s.apis.put("advert_getRankingdata", SolvalorPaiApis::rankingBoards);
        s.apis.put("pai_getMyHelpPais", c -> {
            String uid = c.login().getString("uid");
            return items(c, c.page(PaiApis.sorted(c.store.where("pais", p -> uid.equals(p.getString("uid")) && "feedback".equals(p.getString("type"))))));
        });
        s.apis.put("pai_getPaiDetail", SolvalorPaiApis::detail);
        s.apis.put("pai_getPaiStatus", SolvalorPaiApis::status);
        s.apis.put("pai_setPaiDigest", c -> mark(c, "digest", "1"));
        s.apis.put("pai_cancelPaiDigest", c -> mark(c, "digest", "0"));
        s.apis.put("pai_setPaiShield", c -> mark(c, "state", c.s("opt")));
        s.apis.put("user_check", c -> c.login().getString("uid"));
        s.apis.put("event_getActivityInfo", SolvalorPaiApis::eventOfPai);
        s.apis.put("pai_getPaiComments", SolvalorPaiApis::paiComments);
        s.apis.put("comment_getHotComments", SolvalorPaiApis::hotComments);
        s.apis.put("pai_getPaiLikeUsers", SolvalorPaiApis::likeUsers);
        s.apis.put("user_getTipTarget", c -> {
            if (c.store.find("tips", "tipname", c.s("tiptitle")) == null) throw new Api.ApiError(-2, "话题不存在");
            return "0";
        });
        s.apis.put("user_checkDeleted", SolvalorPaiApis::checkDeleted);
        s.apis.put("comment_postComment", SolvalorPaiApis::postComment);
        s.apis.put("comment_deleteComment", c -> {
            RecipeApis.deleteComment(c);
            return 1;
        });
        s.apis.put("comment_getCommentCount", c -> String.valueOf(MessageApis.commentCount(c, MessageApis.idType(c.s("type")), c.s("id"))));
        s.apis.put("pai_uploadPaiPackage", SolvalorPaiApis::uploadPackage);
        s.apis.put("collect_saveCollect", SolvalorPaiApis::saveCollect);
        s.apis.put("recipe_addRecipeToCollect", SolvalorPaiApis::addToCollect);
        // "1" when recipe "recipeid" stands in the signed-in user's collect "id"; an error while it does not.
        s.apis.put("recipe_addRecipeToFolder", c -> {
            if (!MenuApis.recipeIds(MenuApis.own(c, c.s("id"))).contains(c.s("recipeid"))) throw new Api.ApiError(1, "菜单里还没有这道菜谱");
            return "1";
        });
        s.apis.put("collect_getCollectStats", c -> {
            JSONObject m = MenuApis.menu(c, c.s("id"));
            Map<String, Object> o = new HashMap<>();
            o.put("collnum", String.valueOf(MenuApis.favCount(c, m)));
            o.put("isfav", RecipeApis.isFav(c, "collect", m.getString("id")) ? "1" : "0");
            o.put("replynum", String.valueOf(MessageApis.commentCount(c, "collectid", m.getString("id"))));
            return o;
        });
        s.apis.put("fav_deleteFavorite", c -> {
            RecipeApis.fav(c, "recipe", false);
            return "1";
        });
        s.apis.put("pai_getFavPais", c -> items(c, c.page(UserApis.favRows(c, "pai", "pais", "id"))));
        s.apis.put("user_getHotTips", c -> {
            c.params.put("keyword", "");
            @SuppressWarnings("unchecked")
            List<JSONObject> tips = (List<JSONObject>) PaiApis.searchTips(c);
            tips.sort(RecipeApis.desc("num"));
            return tips;
        });
        s.apis.put("event_getPaiActivityList", c -> {
            c.params.put("type", "pai");
            return PaiApis.doingEvents(c);
        });
    }

    /** Pai rows as PaiItemData reads them: with author and counts, their pictures as {p800: [..], c180: [..]}. */
    static List<JSONObject> items(Call c, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject o = PaiApis.items(c, new ArrayList<>(Collections.singletonList(row))).get(0);
            o.put("photo", photo(row));
            o.put("classify", row.getString("classify"));
            o.put("digest", digest(row));
            if (o.getString("title") == null) o.put("title", row.getString("subject"));
            out.add(o);
        }
        return out;
    }

    /** The elite mark as the middle screens read it: "2" for an elite pai (digest 1 in the store). */
    static String digest(JSONObject pai) {
        return "1".equals(pai.getString("digest")) ? "2" : "0";
    }

    /** A signed-in user sets key (digest, state: -2 shielded, 2 shown) of pai "paiid". */
    static Object mark(Call c, String key, String value) throws Api.ApiError {
        c.login();
        PaiApis.pai(c, c.s("paiid")).put(key, value);
        return 1;
    }

    static JSONObject photo(JSONObject pai) {
        JSONArray pics = new JSONArray();
        for (JSONObject p : PaiApis.pictures(pai)) pics.add(p.getString("pic"));
        JSONObject photo = new JSONObject(true);
        photo.put("p800", pics);
        photo.put("c180", pics);
        return photo;
    }

    /**
     * The ranking boards in the order their screen opens them (recipes of the week, newest,
     * most favourited, recommended; menus; experts; the cooks with the most recipes and pai), each
     * with the picture and name of its first entry.
     */
    static Object rankingBoards(Call c) {
        String[][] boards = {{"一周热门", "recipe", "weekhot"}, {"最新发布", "recipe", "new"}, {"人气菜肴", "recipe", "popular"},
                {"明星菜谱", "recipe", "recommend"}, {"食神菜单", "menu", ""}, {"达人", "user", "daren"},
                {"一周活跃菜谱作者", "user", "recipe"}, {"一周活跃话题作者", "user", "pai"}};
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < boards.length; i++) {
            c.params.put("type", boards[i][2]);
            c.params.put("pagesize", "1");
            boolean user = boards[i][1].equals("user");
            List<?> first = (List<?>) (boards[i][1].equals("recipe") ? RecipeApis.recipeList(c) : user ? UserApis.ranking(c) : MenuApis.allMenus(c));
            JSONObject top = first.isEmpty() ? new JSONObject() : (JSONObject) first.get(0);
            JSONObject o = new JSONObject(true);
            o.put("idx", String.valueOf(i));
            o.put("title", boards[i][0]);
            o.put("pic", top.getString(user ? "avatar" : "cover"));
            o.put("desc", top.getString(user ? "username" : "subject"));
            out.add(o);
        }
        return out;
    }

    /** The pai of one kind ("listtype": 1 experience, 2 question, 3 vote); pailisttype new, hot (most liked), elite (digest) or all. */
    static Object voteList(Call c) {
        String kind = c.s("pailisttype");
        List<JSONObject> rows = PaiApis.sorted(c.store.where("pais", p -> c.s("listtype").equals(p.getString("type")) && !PaiApis.shielded(p)
                && (!kind.equals("elite") || "1".equals(p.getString("digest")))));
        if (kind.equals("hot")) rows.sort(RecipeApis.desc("likenum"));
        return items(c, c.page(rows));
    }

    /** One pai as PaiDetailsInfo reads it: posttime as its dateline, its pictures, tip name and the caller's like and favourite. */
    static Object detail(Call c) throws Api.ApiError {
        c.params.put("id", c.s("paiid"));
        JSONObject o = (JSONObject) PaiApis.paiInfo(c);
        JSONObject p = PaiApis.pai(c, c.s("paiid"));
        o.put("dateline", p.getLongValue("dateline"));
        o.remove("p800");
        o.put("photo", photo(p));
        o.put("digest", digest(p));
        JSONObject tip = c.store.find("tips", "id", p.getString("classify"));
        if (tip != null) o.put("classifyname", tip.getString("tipname"));
        o.putAll(status(c));
        return o;
    }

    /** The event pai "paiid" was posted to (pid, psubject, appurl) and its part that takes pai (cid, csubject). */
    static Object eventOfPai(Call c) throws Api.ApiError {
        return eventPart(c, PaiApis.pai(c, c.s("paiid")).getString("hd_id"), "pai");
    }

    /** Event eventId as EventPaiDetailInfo (pid, psubject, appurl) with its part that takes worktype (cid, csubject). */
    static Object eventPart(Call c, String eventId, String worktype) throws Api.ApiError {
        JSONObject event = c.store.find("events", "id", eventId);
        if (event == null) throw new Api.ApiError(-2, "没有参加活动");
        JSONObject o = new JSONObject(true);
        o.put("pid", event.getString("id"));
        o.put("psubject", event.getString("subject"));
        o.put("appurl", event.getString("appurl"));
        JSONArray parts = event.getJSONArray("children");
        for (int i = 0; parts != null && i < parts.size(); i++) {
            if (!worktype.equals(parts.getJSONObject(i).getString("worktype"))) continue;
            o.put("cid", parts.getJSONObject(i).getString("id"));
            o.put("csubject", parts.getJSONObject(i).getString("subject"));
        }
        return o;
    }

    /** The caller's like (islike) and favourite (isfav) of pai "paiid", and its comment count. */
    static Map<String, Object> status(Call c) throws Api.ApiError {
        String id = PaiApis.pai(c, c.s("paiid")).getString("id"), me = c.myUid();
        Map<String, Object> o = new HashMap<>();
        o.put("islike", c.store.count("likes", l -> me.equals(l.getString("uid")) && "pai".equals(l.getString("type")) && id.equals(l.getString("id"))) > 0 ? "1" : "0");
        o.put("isfav", RecipeApis.isFav(c, "pai", id) ? "1" : "0");
        o.put("replynum", String.valueOf(MessageApis.commentCount(c, "paiid", id)));
        return o;
    }

    /** The comments on pai "paiid": sortorder asc (oldest first), hot (most liked) or else newest first; commentfilter 1 keeps the author's. */
    static Object paiComments(Call c) throws Api.ApiError {
        JSONObject p = PaiApis.pai(c, c.s("paiid"));
        List<JSONObject> rows = MessageApis.comments(c, "paiid", p.getString("id"));
        if (c.s("commentfilter").equals("1")) rows.removeIf(m -> !p.getString("uid").equals(m.getString("authorid")));
        if (!c.s("sortorder").equals("asc")) rows.sort(Store.NEWEST);
        if (c.s("sortorder").equals("hot")) rows.sort(RecipeApis.desc("dingnum"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(rows)) out.add(MessageApis.comment(c, m));
        return out;
    }

    /** The liked comments on "id" of kind "idtype" (paiid, recipeid), most liked first. */
    static Object hotComments(Call c) {
        List<JSONObject> rows = MessageApis.comments(c, c.s("idtype"), c.s("id"));
        rows.removeIf(m -> m.getIntValue("dingnum") <= 0);
        rows.sort(RecipeApis.desc("dingnum"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows) out.add(MessageApis.comment(c, m));
        return out;
    }

    /** The users who liked pai "paiid", the latest like first, as UserInfoData. */
    static Object likeUsers(Call c) throws Api.ApiError {
        String id = PaiApis.pai(c, c.s("paiid")).getString("id");
        List<JSONObject> likes = c.store.where("likes", l -> "pai".equals(l.getString("type")) && id.equals(l.getString("id")));
        likes.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : c.page(likes)) {
            JSONObject u = new JSONObject(true);
            c.putUser(u, l.getString("uid"));
            out.add(u);
        }
        return out;
    }

    /** Answers "1" when the content "id" of "type" (pai, recipe, collect, mofang, article; others are recipes) is gone, and an error while it stands. */
    static Object checkDeleted(Call c) throws Api.ApiError {
        String idtype = c.s("type").equals("mofang") ? "mfid" : MessageApis.idType(c.s("type"));
        String[] where = MessageApis.TARGETS.getOrDefault(idtype, MessageApis.TARGETS.get("recipeid"));
        if (c.store.find(where[0], where[1], c.s("id")) != null) throw new Api.ApiError(1, "内容存在");
        return "1";
    }

    /**
     * A comment with an optional picture (the file part "pic") on "id" of kind "idtype" (paiid,
     * recipeid, collectid, mfid, articleid), stored by comment_addComment; answers 1.
     */
    static Object postComment(Call c) throws Api.ApiError {
        if (c.files.containsKey("pic")) c.params.put("pic", c.files.get("pic"));
        String about = c.s("aboutusers");
        if (!about.isEmpty()) c.params.put("aboutusers", JSON.parseArray(about));
        MessageApis.addComment(c);
        return 1;
    }

    /**
     * A pai sent as one zip (the file part "file"): its pictures and a "manifest" (name: the text,
     * title, steps: [{pic: a file name in the zip}], classify, city, county, seat, activityid),
     * stored by pai_uploadPai with the pictures as its uploads.
     */
    static Object uploadPackage(Call c) throws Api.ApiError {
        Map<String, byte[]> entries = c.unzip(c.files.get("file"));
        JSONObject manifest = JSON.parseObject(new String(entries.get("manifest"), java.nio.charset.StandardCharsets.UTF_8));
        JSONArray pics = new JSONArray();
        JSONArray steps = manifest.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            String key = c.keep(entries, "pai/" + c.store.nextId("pais", "id") + "_", steps.getJSONObject(i).getString("pic"));
            if (!key.isEmpty()) pics.add(key);
        }
        c.params.put("content", manifest.getString("name"));
        c.params.put("pics", pics);
        for (String k : new String[]{"title", "classify", "city", "county", "seat"}) c.params.put(k, manifest.getString(k));
        c.params.put("hd_id", manifest.getString("activityid"));
        return PaiApis.upload(c);
    }

    /**
     * Creates (empty "collectid") or edits a menu from "paramsstr" (subject, message, idtype the
     * kind it holds, with "id" a recipe to put in it), the file part "file" as its picture; answers "1".
     */
    static Object saveCollect(Call c) throws Api.ApiError {
        JSONObject in = JSON.parseObject(c.s("paramsstr"));
        String id = in.getString("collectid");
        Call call = new Call(c.store, in, c.env, new HashMap<>());
        if (c.files.containsKey("file")) call.files.put("pic", c.files.get("file"));
        if (id == null || id.isEmpty()) {
            id = (String) MenuApis.create(call);
            MenuApis.menu(c, id).put("type", in.getString("idtype"));
            if (in.getString("message") == null && call.files.isEmpty()) return "1";
        }
        in.put("id", id);
        MenuApis.edit(call);
        return "1";
    }

    /** Puts recipe "id" with its note "unote" into the caller's menu "collectid" (from "param"); "-1" when it stands there already. */
    static Object addToCollect(Call c) throws Api.ApiError {
        JSONObject in = JSON.parseObject(c.s("param"));
        Call call = new Call(c.store, in, c.env, c.files);
        JSONObject menu = MenuApis.own(call, in.getString("collectid"));
        if (MenuApis.recipeIds(menu).contains(in.getString("id"))) return "-1";
        RecipeApis.menuEntry(call, true);
        if (!call.s("unote").isEmpty()) MenuApis.notes(menu).put(in.getString("id"), in.getString("unote"));
        return "1";
    }
}
