// Stand-in for the app's backend (not available): start-up, version, ads, home timeline and
// static app/api/*.json answers.
package stubserver;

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
     * The home timeline: published recipes and pai, newest first, as TimeLineModule rows. type 1
     * gives those sent after "actiontime", type 2 those before "endtime", type 0 the newest.
     */
    static Object timeline(Call c) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject r : c.store.where("recipes", RecipeApis::published)) {
            all.add(item(c, "recipe", r, r.getString("title"), r.getString("cover"), r.getString("message")));
        }
        for (JSONObject p : c.store.table("pais")) {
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
}
