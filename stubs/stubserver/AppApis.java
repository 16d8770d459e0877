// Stand-in for the app's backend (not available): start-up, version, ads, home timeline and
// static app/api/*.json answers.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppApis {
    /** TimeLineModule fields. */
    static final String[] TIMELINE = {"dateline", "pic640", "weight", "type", "subid", "subject", "uid", "commentCount",
            "zanCount", "favCount", "username", "sendtime", "desc", "pic", "adid", "templetid", "description", "url", "inappurl", "cover", "r4"};
    static final String[] VERSION = {"coding", "message", "url", "version_number", "forceupdate"};
    static final String[] HOTWORD = {"type", "key"};

    static void register(StubServer s) {
        s.apis.put("app_appStart", AppApis::appStart);
        s.apis.put("session_versionInit", c -> UserApis.userInfo(c, c.login(), true));
        s.apis.put("app_checkVersionMsc", c -> Call.shape(c.store.object("version"), VERSION));
        s.apis.put("adver_getMobileAd", c -> Call.shape(c.store.table("banners"), TIMELINE));
        s.apis.put("adver_getRefreshTimeLineList", AppApis::timeline);
        s.apis.put("adver_mSetAdClick", c -> {
            c.store.insert("adclicks", Call.shape(c.params, "type", "mid", "order"));
            return c.store.count("adclicks", r -> c.s("mid").equals(r.getString("mid")));
        });
        s.apis.put("adver_getAdFormsList", c -> Call.shape(ads(c, "detail"), TIMELINE));
        s.apis.put("openscreenAndroid.json", c -> firstAd(c, "openscreen"));
        s.apis.put("adver_getHuaweiOpenScreen", c -> firstAd(c, "openscreenhw"));
        s.apis.put("search_getHotWord", c -> Call.shape(c.store.table("hotwords"), HOTWORD));
        s.apis.put("event_getEventShow", MessageApis::eventShow);
        s.apis.put("task_getUserTaskNum", c -> {
            String uid = c.login().getString("uid");
            return c.store.count("tasks", t -> !t.getJSONArray("doneby").contains(uid));
        });
        s.statics.put("checkVersion.json", "app_checkVersionMsc");
        s.statics.put("openscreenAndroid.json", "adver_getAdFormsList");
        s.statics.put("openscreenHW.json", "adver_getHuaweiOpenScreen");
        s.statics.put("detailPai.json", "adver_getAdFormsList");
        s.statics.put("detailRecipe.json", "adver_getAdFormsList");
        s.statics.put("hotsearchword.json", "search_getHotWord");
        s.statics.put("bestEvent.json", "event_getEventShow");
        s.statics.put("bestEvent_V2.json", "event_getEventShow");
        s.apis.put("search_mobileHotSearch", AppApis::search);
        s.apis.put("search_getMatchKeyWord", AppApis::matchKeywords);
        s.apis.put("search_searchMofangIngredientView", AppApis::searchHeader);
        s.apis.put("article_getArticleList", AppApis::articles);
        s.apis.put("article_getArticleInfo", AppApis::article);
        s.apis.put("fav_addArticleFav", c -> RecipeApis.fav(c, "article", true));
        s.apis.put("fav_delArticleFav", c -> RecipeApis.fav(c, "article", false));
        s.apis.put("mofang_getMofangList", AppApis::mofangs);
        s.apis.put("mofang_getMofangInfo", AppApis::mofang);
        s.apis.put("fav_addMofangFav", c -> RecipeApis.fav(c, "mofang", true));
        s.apis.put("fav_delMofangFav", c -> RecipeApis.fav(c, "mofang", false));
        s.apis.put("event_getEventShowAllList", c -> c.page(MessageApis.events(c), 20));
        s.apis.put("event_getEventDetails", AppApis::event);
        s.apis.put("event_getEventInfo", AppApis::eventInfo);
        s.apis.put("event_getEventChildList", AppApis::eventPosts);
        s.apis.put("feed_getEventFeedList", AppApis::eventFeed);
        s.apis.put("task_getUserTaskList", AppApis::tasks);
        s.apis.put("task_getTaskInfo", AppApis::task);
        s.apis.put("task_doTask", AppApis::doTask);
        s.apis.put("task_ignoreTask", c -> ignoreTask(c, true));
        s.apis.put("task_cancelIgnoreTask", c -> ignoreTask(c, false));
    }

    /** Records the start of a device. */
    static Object appStart(Call c) {
        JSONObject row = new JSONObject();
        row.put("openudid", c.env.getString("openudid"));
        row.put("uid", c.env.getString("uid"));
        row.put("laststart", c.s("laststart"));
        row.put("dateline", Store.now());
        c.store.insert("appstarts", row);
        return c.store.count("appstarts", r -> true);
    }

    /** The ads of one place ("openscreen", "openscreenhw", "detail"); the seed may hold none. */
    static List<JSONObject> ads(Call c, String place) {
        return c.store.where("ads", a -> place.equals(a.getString("place")));
    }

    static Object firstAd(Call c, String place) throws Api.ApiError {
        List<JSONObject> ads = ads(c, place);
        if (ads.isEmpty()) throw new Api.ApiError(1, "暂无广告");
        return Call.shape(ads.get(0), TIMELINE);
    }

    /**
     * The home timeline: published recipes and the pai the lists show, newest first, as
     * TimeLineModule rows. type 1 gives those sent after "actiontime", type 2 those before
     * "endtime", type 0 the newest.
     */
    static Object timeline(Call c) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject r : c.store.where("recipes", RecipeApis::published)) {
            all.add(item(c, "recipe", r, r.getString("title"), r.getString("cover"), r.getString("message")));
        }
        for (JSONObject p : c.store.where("pais", PaiApis::listed)) {
            all.add(item(c, "pai", p, p.getString("subject"), p.getString("bigpic"), p.getString("subject")));
        }
        all.sort((a, b) -> Long.compare(b.getLongValue("sendtime"), a.getLongValue("sendtime")));
        int type = c.i("type", 0);
        long action = c.params.getLongValue("actiontime"), end = c.params.getLongValue("endtime");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : all) {
            long time = t.getLongValue("sendtime");
            if (type == 1 && action > 0 && time <= action) continue;
            if (type == 2 && end > 0 && time >= end) continue;
            if (out.size() < 10) out.add(t);
        }
        return out;
    }

    private static JSONObject item(Call c, String type, JSONObject row, String subject, String pic, String desc) {
        JSONObject t = new JSONObject(true);
        String id = row.getString("id");
        JSONObject author = c.store.user(row.getString("uid"));
        t.put("type", type);
        t.put("subid", id);
        t.put("adid", type + "_" + id);
        t.put("weight", "1");
        t.put("templetid", "1");
        t.put("subject", subject);
        t.put("description", desc);
        t.put("pic", pic);
        t.put("pic640", pic);
        t.put("cover", pic);
        t.put("uid", row.getString("uid"));
        t.put("username", author == null ? "" : author.getString("username"));
        t.put("dateline", row.getString("dateline"));
        t.put("sendtime", row.getString("dateline"));
        t.put("r4", row.getString("r4"));
        t.put("commentCount", MessageApis.commentCount(c, type + "id", id));
        t.put("zanCount", row.getIntValue("likenum"));
        t.put("favCount", c.store.count("favs", f -> type.equals(f.getString("type")) && id.equals(f.getString("id"))));
        return t;
    }

    // ---- Search, articles, mofang (topics), events and tasks ----

    static final String[] INGREDIENT = {"id", "name", "pinyin", "imgs", "summary"};
    static final String[] ARTICLE_INFO = {"ArticleID", "ClassID", "Title", "Datetime", "ArticlePic", "Content", "classname"};
    static final String[] TASK = {"taskid", "subject", "type", "note", "credit", "gold", "luckdraw", "weight", "pic", "starttime", "endtime", "content", "auditing"};

    /** The rows of one search type whose texts hold the keyword. */
    static List<JSONObject> found(Call c, String type, String key) {
        List<JSONObject> rows;
        String[] fields;
        switch (type) {
            case "recipe": rows = c.store.where("recipes", RecipeApis::published); fields = new String[]{"title", "mainingredient"}; break;
            case "pai": rows = c.store.table("pais"); fields = new String[]{"subject", "title"}; break;
            case "collect": rows = c.store.where("collects", MenuApis::published); fields = new String[]{"subject"}; break;
            case "mofang": rows = c.store.table("mofangs"); fields = new String[]{"title", "summary"}; break;
            case "ingredient": rows = c.store.table("ingredientinfo"); fields = new String[]{"name"}; break;
            default: return new ArrayList<>();
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            for (String f : fields) {
                if (r.getString(f) != null && r.getString(f).contains(key)) {
                    out.add(r);
                    break;
                }
            }
        }
        return out;
    }

    /** keyword + type (recipe, ingredient, pai, mofang, collect), 20 a page, as the list rows of each type. */
    static Object search(Call c) {
        String type = c.s("type");
        List<JSONObject> page = c.page(found(c, type, c.s("keyword").trim()), 20);
        switch (type) {
            case "recipe": return RecipeApis.listItems(c, page);
            case "pai": return PaiApis.items(c, page);
            case "collect": return MenuApis.list(c, page);
            case "mofang": return Call.shape(page, UserApis.MOFANG);
            default: return Call.shape(page, INGREDIENT);
        }
    }

    /** Up to 10 titles of the type that hold the keyword. */
    static Object matchKeywords(Call c) {
        List<String> out = new ArrayList<>();
        String type = c.s("type"), field = type.equals("pai") ? "subject" : type.equals("collect") ? "subject" : type.equals("ingredient") ? "name" : "title";
        for (JSONObject r : found(c, type, c.s("keyword").trim())) {
            if (!out.contains(r.getString(field)) && out.size() < 10) out.add(r.getString(field));
        }
        return out;
    }

    /** The ingredient, else the topic, named exactly by the keyword, shown above the recipe results. */
    static Object searchHeader(Call c) {
        String key = c.s("keyword").trim();
        JSONObject o = new JSONObject(true);
        JSONObject ingredient = c.store.find("ingredientinfo", "name", key);
        JSONObject mofang = c.store.find("mofangs", "title", key);
        if (ingredient != null) o.put("ingredient", Call.shape(ingredient, INGREDIENT));
        else if (mofang != null) o.put("mofang", Call.shape(withFavs(c, mofang, "mofang", "mfid"), UserApis.MOFANG));
        return o;
    }

    static JSONObject withFavs(Call c, JSONObject row, String type, String key) {
        JSONObject o = new JSONObject(true);
        o.putAll(row);
        String id = row.getString(key);
        o.put("collnum", c.store.count("favs", f -> type.equals(f.getString("type")) && id.equals(f.getString("id"))));
        return o;
    }

    /** The articles of channel "classid" ("0" all), newest first. */
    static Object articles(Call c) {
        String cls = c.s("classid");
        List<JSONObject> rows = c.store.where("articles", a -> a.containsKey("ArticleID") && (cls.isEmpty() || cls.equals("0") || cls.equals(a.getString("ClassID"))));
        rows.sort((a, b) -> b.getString("Datetime").compareTo(a.getString("Datetime")));
        return Call.shape(c.page(rows, 20), UserApis.ARTICLE);
    }

    static Object article(Call c) throws Api.ApiError {
        JSONObject a = c.store.find("articles", "ArticleID", c.s("articleid"));
        if (a == null) throw new Api.ApiError(-2, "文章不存在");
        JSONObject o = Call.shape(a, ARTICLE_INFO);
        o.put("collnum", String.valueOf(withFavs(c, a, "article", "ArticleID").getIntValue("collnum")));
        o.put("isfav", RecipeApis.isFav(c, "article", a.getString("ArticleID")) ? "1" : "0");
        return o;
    }

    /** The topics, newest first; "show" keeps those of one kind (e.g. jiachangcai); 10 a page unless pagesize says. */
    static Object mofangs(Call c) {
        String show = c.s("show");
        List<JSONObject> rows = c.store.where("mofangs", m -> show.isEmpty() || show.equals(m.getString("show")));
        rows.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(rows)) out.add(Call.shape(withFavs(c, m, "mofang", "mfid"), UserApis.MOFANG));
        return out;
    }

    /** A topic by its id or domain, with its recipes as "kinfo". */
    static Object mofang(Call c) throws Api.ApiError {
        String domain = c.s("domain");
        JSONObject m = c.store.find("mofangs", "mfid", domain);
        if (m == null) m = c.store.find("mofangs", "domain", domain);
        if (m == null) throw new Api.ApiError(-2, "专题不存在");
        JSONObject o = Call.shape(withFavs(c, m, "mofang", "mfid"), "mfid", "fcover", "tvpic", "quote", "subject", "summary", "collnum", "shareurl", "bannerpic", "bannertype");
        List<JSONObject> recipes = new ArrayList<>();
        for (Object id : m.getJSONArray("recipes")) {
            JSONObject r = c.store.find("recipes", "id", String.valueOf(id));
            if (r != null && RecipeApis.published(r)) recipes.add(r);
        }
        o.put("kinfo", RecipeApis.listItems(c, recipes));
        return o;
    }

    static JSONObject findEvent(Call c, String id) throws Api.ApiError {
        for (JSONObject e : MessageApis.events(c)) if (id.equals(e.getString("id"))) return e;
        throw new Api.ApiError(-2, "活动不存在");
    }

    /** ActivityDetailModle of event "pid": its times, whether it ended, its parts and how many posts it has. */
    static Object event(Call c) throws Api.ApiError {
        JSONObject e = findEvent(c, c.s("pid")), row = c.store.find("events", "id", c.s("pid"));
        JSONObject o = Call.shape(row, "id", "classid", "subject", "subtitle", "address", "isshowresult", "descr", "wappic", "drawurl", "starttime", "endtime");
        o.put("pic", row.getString("wappic"));
        o.put("shareurl", row.getString("appurl"));
        o.put("end", "end".equals(e.getString("state")) ? 1 : 0);
        o.put("joinnum", String.valueOf(posts(c, row.getString("id"), "recipe").size() + posts(c, row.getString("id"), "pai").size()));
        o.put("eventchindinfo", row.containsKey("children") ? row.getJSONArray("children") : new JSONArray());
        return o;
    }

    /** EventinfoWithdetali of event (or event part) "id": a part names its event as parent; note holds its dates. */
    static Object eventInfo(Call c) throws Api.ApiError {
        for (JSONObject row : c.store.table("events")) {
            JSONArray parts = row.containsKey("children") ? row.getJSONArray("children") : new JSONArray();
            JSONObject part = null;
            for (int i = 0; i < parts.size(); i++) if (c.s("id").equals(parts.getJSONObject(i).getString("id"))) part = parts.getJSONObject(i);
            if (part == null && !c.s("id").equals(row.getString("id"))) continue;
            JSONObject o = Call.shape(row, "id", "classid", "subject", "subtitle", "descr", "address", "wappic", "appurl", "drawurl", "isshowresult", "starttime", "endtime");
            o.put("pic", row.getString("wappic"));
            o.put("note", Store.time(row.getLongValue("starttime"), "yyyy.MM.dd") + " - " + Store.time(row.getLongValue("endtime"), "yyyy.MM.dd"));
            o.put("isend", "end".equals(findEvent(c, row.getString("id")).getString("state")) ? "1" : "0");
            if (part != null) {
                o.putAll(Call.shape(part, "id", "subject", "subtitle", "worktype"));
                o.put("parentid", row.getString("id"));
                o.put("parentsubject", row.getString("subject"));
            }
            return o;
        }
        throw new Api.ApiError(-2, "活动不存在");
    }

    /** The recipes (eventid) or pai (hd_id) sent to an event, newest first. */
    static List<JSONObject> posts(Call c, String eventId, String type) {
        List<JSONObject> rows = type.equals("pai") ? c.store.where("pais", p -> eventId.equals(p.getString("hd_id")))
                : c.store.where("recipes", r -> RecipeApis.published(r) && eventId.equals(r.getString("eventid")));
        rows.sort(Store.NEWEST);
        return rows;
    }

    /** The posts of one part ("pid", the part's id) of an event, of its "type". */
    static Object eventPosts(Call c) throws Api.ApiError {
        for (JSONObject e : c.store.table("events")) {
            JSONArray parts = e.getJSONArray("children");
            for (int i = 0; parts != null && i < parts.size(); i++) {
                if (!c.s("pid").equals(parts.getJSONObject(i).getString("id"))) continue;
                List<JSONObject> page = c.page(posts(c, e.getString("id"), c.s("type")), 20);
                return c.s("type").equals("pai") ? PaiApis.items(c, page) : RecipeApis.listItems(c, page);
            }
        }
        throw new Api.ApiError(-2, "活动不存在");
    }

    /** The posts of event "eventid" as feed rows (10004 recipe, 10011 pai), newest first, 10 before "lasttime". */
    static Object eventFeed(Call c) {
        String id = c.s("eventid");
        long before = c.params.getLongValue("lasttime");
        List<JSONObject> rows = posts(c, id, "recipe"), pais = posts(c, id, "pai");
        rows.addAll(pais);
        rows.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            if ((before > 0 && r.getLongValue("dateline") >= before) || out.size() >= 10) continue;
            boolean pai = pais.stream().anyMatch(p -> p == r);
            JSONObject t = UserApis.template(c, r), f = new JSONObject(true);
            t.put("commentCount", MessageApis.commentCount(c, pai ? "paiid" : "recipeid", r.getString("id")));
            t.put("summary", pai ? r.getString("subject") : r.getString("message"));
            if (pai) {
                t.put("pai_id", r.getString("id"));
                t.put("paiid", r.getString("id"));
                t.put("pai_img", r.getString("bigpic"));
                t.put("pai_img_num", "1");
            } else {
                t.put("recipe_id", r.getString("id"));
                t.put("recipe_name", r.getString("title"));
                t.put("recipe_img", r.getString("cover"));
                t.put("recipe_bigimg", r.getString("cover"));
                t.put("favCount", RecipeApis.favCount(c, r));
            }
            f.put("id", (pai ? "p" : "r") + r.getString("id"));
            f.put("template_id", pai ? "10011" : "10004");
            f.put("template_data", t);
            out.add(f);
        }
        return out;
    }

    static boolean marked(JSONObject t, String list, String uid) {
        return t.getJSONArray(list) != null && t.getJSONArray(list).contains(uid);
    }

    /** Adds uid to the task's list ("doneby", "ignoredby") with the time now in its times by uid (timeKey), or (off) takes it out. */
    static void mark(JSONObject t, String list, String timeKey, String uid, boolean on) {
        if (t.getJSONArray(list) == null) t.put(list, new JSONArray());
        if (t.getJSONObject(timeKey) == null) t.put(timeKey, new JSONObject());
        t.getJSONArray(list).remove(uid);
        t.getJSONObject(timeKey).remove(uid);
        if (!on) return;
        t.getJSONArray(list).add(uid);
        t.getJSONObject(timeKey).put(uid, Store.now());
    }

    /**
     * show "me" (to do), "done" or "ignore": the tasks of the signed-in user in that state (all to
     * do for a guest); a done or ignored one with the time it was done or ignored (dateline).
     */
    static Object tasks(Call c) {
        String uid = c.myUid(), show = c.s("show");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : c.store.table("tasks")) {
            boolean done = marked(t, "doneby", uid), ignored = marked(t, "ignoredby", uid);
            if (!(show.equals("done") ? done : show.equals("ignore") ? ignored && !done : !done && !ignored)) continue;
            JSONObject o = Call.shape(t, TASK);
            JSONObject times = t.getJSONObject(done ? "donetime" : "ignoretime");
            if ((done || ignored) && times != null) o.put("dateline", times.getString(uid));
            out.add(o);
        }
        return c.page(out, 20);
    }

    static JSONObject findTask(Call c) throws Api.ApiError {
        JSONObject t = c.store.find("tasks", "taskid", c.s("taskid"));
        if (t == null) throw new Api.ApiError(-2, "任务不存在");
        return t;
    }

    /** DutyDetailModle; logstate 1 ignored, 5 done, 0 to do, for the signed-in user. */
    static Object task(Call c) throws Api.ApiError {
        JSONObject t = findTask(c), me = c.me();
        String uid = c.myUid();
        JSONObject o = Call.shape(t, TASK);
        o.put("uid", uid);
        o.put("username", me == null ? "" : me.getString("username"));
        o.put("logstate", marked(t, "doneby", uid) ? "5" : marked(t, "ignoredby", uid) ? "1" : "0");
        o.put("ismessage", "0");
        if (!o.containsKey("content")) o.put("content", t.getString("note"));
        return o;
    }

    /**
     * Marks the task done for the signed-in user, who earns its rewards the first time (a "sign" task
     * signs them in for today): "1", or "0" when there is no such task.
     */
    static Object doTask(Call c) throws Api.ApiError {
        JSONObject me = c.login();
        String uid = me.getString("uid");
        JSONObject t = c.store.find("tasks", "taskid", c.s("taskid"));
        if (t == null) return "0";
        if (!marked(t, "doneby", uid)) {
            mark(t, "doneby", "donetime", uid, true);
            SolvalorShopApis.pay(c, me, t);
        }
        if ("sign".equals(t.getString("type"))) me.put("signdate", UserApis.today());
        return "1";
    }

    static Object ignoreTask(Call c, boolean on) throws Api.ApiError {
        String uid = c.login().getString("uid");
        mark(findTask(c), "ignoredby", "ignoretime", uid, on);
        return 1;
    }
}
