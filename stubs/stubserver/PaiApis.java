// Stand-in for the app's backend (not available): pai (photo posts) and their tips (topics).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaiApis {
    /** PaiListModle fields. */
    static final String[] LIST = {"id", "subject", "title", "uid", "username", "bigpic", "mpic", "steps", "dateline", "diettime",
            "partnum", "type", "digest", "stick", "collnum", "likenum", "replynum", "avatar", "stepnum", "city", "photo", "parserurl"};
    /** The classify of a report (97), a recipe correction (91) and an account removal (98): sent to the site, kept out of the lists. */
    static final List<String> REPORTS = java.util.Arrays.asList("97", "91", "98");
    /** PaiTipListModle fields. */
    static final String[] TIP = {"id", "tipname", "type", "subject", "description", "pic"};

    static void register(StubServer s) {
        s.apis.put("pai_getPaiList", PaiApis::paiList);
        s.apis.put("pai_getTopPaiList", c -> items(c, c.page(sorted(c.store.where("pais", p -> "1".equals(p.getString("stick")))))));
        s.apis.put("pai_getTipsList", c -> Call.shape(c.page(c.store.table("tips"), 20), TIP));
        s.apis.put("pai_getEliteTipList", PaiApis::eliteTips);
        s.apis.put("user_getUserPaiList", PaiApis::userPais);
        s.statics.put("bestPai.json", "pai_getEliteTipList");
        s.apis.put("pai_getPaiInfo", PaiApis::paiInfo);
        s.apis.put("pai_getPaiNumer", PaiApis::numbers);
        s.apis.put("user_getUserPaiIdList", PaiApis::neighbours);
        s.apis.put("pai_addLikePai", PaiApis::like);
        s.apis.put("fav_addPaiFav", c -> RecipeApis.fav(c, "pai", true));
        s.apis.put("fav_delPaiFav", c -> RecipeApis.fav(c, "pai", false));
        s.apis.put("pai_delPaiById", PaiApis::delete);
        s.apis.put("pai_getVoteInfo", PaiApis::voteInfo);
        s.apis.put("pai_addVoteLog", PaiApis::vote);
        s.apis.put("pai_getPaiListByClassify", c -> items(c, c.page(sorted(c.store.where("pais", p -> c.s("classify").equals(p.getString("classify")))))));
        s.apis.put("pai_getTipsPaiList", c -> items(c, c.page(sorted(c.store.where("pais", p -> hasTip(c, p, c.s("tid")))))));
        s.apis.put("pai_tipsSearch", PaiApis::searchTips);
        s.apis.put("event_getDoingEventList", PaiApis::doingEvents);
        s.apis.put("pai_uploadPai", PaiApis::upload);
        s.apis.put("urlparser_index", PaiApis::parseUrl);
    }

    /** A post the lists show: no feedback, report or recipe correction. */
    static boolean listed(JSONObject p) {
        return !"feedback".equals(p.getString("type")) && !REPORTS.contains(String.valueOf(p.getString("classify"))) && !shielded(p);
    }

    /** A manager shielded the pai (state -2): the lists leave it out. */
    static boolean shielded(JSONObject p) {
        return "-2".equals(p.getString("state"));
    }

    static List<JSONObject> sorted(List<JSONObject> rows) {
        rows.sort(Store.NEWEST);
        return rows;
    }

    /**
     * type new/all: newest; elite: digest 1; hot: most liked; feedback: the feedback posts (kept
     * out of the other lists); reports and recipe corrections are in none; classify: the posts of
     * one tip. show "active" orders by the latest comment.
     */
    static Object paiList(Call c) {
        return items(c, c.page(listRows(c)));
    }

    /** The stored pai of paiList, in its order. */
    static List<JSONObject> listRows(Call c) {
        String type = c.s("type"), classify = c.s("classify");
        List<JSONObject> rows = sorted(c.store.where("pais", p -> "feedback".equals(type) == "feedback".equals(p.getString("type"))
                && !REPORTS.contains(String.valueOf(p.getString("classify"))) && !shielded(p)
                && (!type.equals("elite") || "1".equals(p.getString("digest")))
                && (classify.isEmpty() || classify.equals(p.getString("classify")))));
        if (type.equals("hot")) rows.sort(RecipeApis.desc("likenum"));
        if (c.s("show").equals("active")) rows.sort((a, b) -> Long.compare(active(c, b), active(c, a)));
        return rows;
    }

    private static long active(Call c, JSONObject p) {
        long t = p.getLongValue("dateline");
        for (JSONObject m : MessageApis.comments(c, "paiid", p.getString("id"))) t = Math.max(t, m.getLongValue("dateline"));
        return t;
    }

    /** PaiListModle rows: author, counts, pictures, and the day posted as the rows print it. */
    static List<JSONObject> items(Call c, List<JSONObject> rows) {
        for (int i = 0; i < rows.size(); i++) {
            JSONObject o = new JSONObject(true);
            o.putAll(rows.get(i));
            JSONObject author = c.store.user(o.getString("uid"));
            if (author != null) {
                o.put("username", author.getString("username"));
                o.put("avatar", author.getString("avatar"));
            }
            String id = o.getString("id");
            o.put("replynum", MessageApis.commentCount(c, "paiid", id));
            o.put("collnum", c.store.count("favs", f -> "pai".equals(f.getString("type")) && id.equals(f.getString("id"))));
            o.put("photo", pictures(o));
            o.put("dateline", Store.time(o.getLongValue("dateline"), "yyyy-MM-dd"));
            rows.set(i, Call.shape(o, LIST));
        }
        return rows;
    }

    /** The tips, those with the most posts first. */
    static Object eliteTips(Call c) {
        List<JSONObject> tips = c.store.table("tips");
        tips.sort((a, b) -> posts(c, b) - posts(c, a));
        return Call.shape(tips, TIP);
    }

    private static int posts(Call c, JSONObject tip) {
        return c.store.count("pais", p -> tip.getString("id").equals(p.getString("classify")));
    }

    static Object userPais(Call c) {
        return items(c, c.page(userRows(c)));
    }

    /** The stored pai of "uid", newest first ("show" hot: the most liked first). */
    static List<JSONObject> userRows(Call c) {
        String uid = c.uidParam();
        List<JSONObject> rows = sorted(c.store.where("pais", p -> uid.equals(p.getString("uid"))));
        if (c.s("show").equals("hot")) rows.sort(RecipeApis.desc("likenum"));
        return rows;
    }

    static JSONObject pai(Call c, String id) throws Api.ApiError {
        JSONObject p = c.store.find("pais", "id", id);
        if (p == null) throw new Api.ApiError(-1, "笔记不存在");
        return p;
    }

    /** PaiDetailModle fields. */
    static final String[] INFO = {"id", "hd_id", "city", "collnum", "likenum", "digest", "dateline", "title", "state", "stick", "uid",
            "username", "avatar", "parserurl", "classify", "bigpic", "county", "cover", "mpic", "p800", "posttime", "replynum", "seat",
            "subject", "type"};

    /** One pai with its author, counts and pictures (p800: pic, width, height); posttime is its unix time, dateline its day. */
    static Object paiInfo(Call c) throws Api.ApiError {
        JSONObject o = items(c, new ArrayList<>(Collections.singletonList(pai(c, c.s("id"))))).get(0);
        JSONObject p = pai(c, c.s("id"));
        o.putAll(Call.shape(p, "hd_id", "classify", "state", "county", "seat", "parserurl"));
        o.put("posttime", p.getString("dateline"));
        o.put("p800", pictures(p));
        return Call.shape(o, INFO);
    }

    /** The pictures of a pai (its pics, else its bigpic) as pic, width, height. */
    static List<JSONObject> pictures(JSONObject p) {
        List<JSONObject> pics = new ArrayList<>();
        JSONArray stored = p.getJSONArray("pics");
        for (Object pic : stored != null ? stored : Collections.singletonList(p.getString("bigpic"))) {
            if (pic == null) continue;
            JSONObject one = new JSONObject(true);
            one.put("pic", pic);
            one.put("width", "640");
            one.put("height", "480");
            pics.add(one);
        }
        return pics;
    }

    static Object numbers(Call c) throws Api.ApiError {
        JSONObject p = pai(c, c.s("id"));
        JSONObject o = new JSONObject(true);
        o.put("favnum", String.valueOf(c.store.count("favs", f -> "pai".equals(f.getString("type")) && p.getString("id").equals(f.getString("id")))));
        o.put("likenum", String.valueOf(p.getIntValue("likenum")));
        o.put("commentnum", String.valueOf(MessageApis.commentCount(c, "paiid", p.getString("id"))));
        return o;
    }

    /** The ids of uid's pai posted before dateline (show "prev": after it), nearest first. */
    static Object neighbours(Call c) {
        boolean prev = c.s("show").equals("prev");
        long at = Long.parseLong(c.s("dateline").isEmpty() ? "0" : c.s("dateline"));
        List<JSONObject> rows = sorted(c.store.where("pais", p -> c.s("uid").equals(p.getString("uid"))
                && (prev ? p.getLongValue("dateline") > at : p.getLongValue("dateline") < at)));
        if (prev) Collections.reverse(rows);
        return Call.shape(c.page(rows), "id");
    }

    /** One like per user and pai; answers the like count. */
    static Object like(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        JSONObject p = pai(c, c.s("id"));
        if (c.store.count("likes", l -> uid.equals(l.getString("uid")) && "pai".equals(l.getString("type")) && p.getString("id").equals(l.getString("id"))) == 0) {
            JSONObject l = new JSONObject();
            l.put("uid", uid);
            l.put("type", "pai");
            l.put("id", p.getString("id"));
            l.put("dateline", Store.now());
            c.store.insert("likes", l);
            p.put("likenum", p.getIntValue("likenum") + 1);
        }
        return p.getIntValue("likenum");
    }

    /** Only the author deletes a pai. */
    static Object delete(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        JSONObject p = pai(c, c.s("id"));
        if (!uid.equals(p.getString("uid"))) throw new Api.ApiError(-2, "只能删除自己的笔记");
        c.store.delete("pais", x -> x == p);
        return p.getString("id");
    }

    /** The vote of a pai with its option counts and the signed-in user's choice (useroption). */
    static Object voteInfo(Call c) throws Api.ApiError {
        JSONObject v = c.store.find("votes", "pid", c.s("id"));
        if (v == null) throw new Api.ApiError(-2, "没有投票");
        String me = c.myUid();
        JSONObject o = Call.shape(v, "id", "title", "pid", "choosenum", "deadline");
        o.put("isdeadtime", System.currentTimeMillis() / 1000 > v.getLongValue("deadline") ? "1" : "0");
        JSONArray options = new JSONArray();
        List<JSONObject> logs = c.store.where("votelogs", l -> v.getString("id").equals(l.getString("vid")));
        for (Object x : v.getJSONArray("optionlist")) {
            JSONObject opt = Call.shape((JSONObject) x, "id", "title");
            opt.put("num", String.valueOf(logs.stream().filter(l -> opt.getString("id").equals(l.getString("option"))).count()));
            options.add(opt);
        }
        o.put("optionlist", options);
        o.put("partnum", String.valueOf(logs.stream().map(l -> l.getString("uid")).distinct().count()));
        JSONArray mine = new JSONArray();
        for (JSONObject l : logs) if (l.getString("uid").equals(me)) mine.add(l.getString("option"));
        o.put("useroption", mine);
        return o;
    }

    /** One vote per user, at most choosenum of the vote's options, before the deadline. */
    static Object vote(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        JSONObject v = c.store.find("votes", "id", c.s("vid"));
        if (v == null) throw new Api.ApiError(-2, "没有投票");
        if (System.currentTimeMillis() / 1000 > v.getLongValue("deadline")) throw new Api.ApiError(-3, "投票已截止");
        if (c.store.count("votelogs", l -> v.getString("id").equals(l.getString("vid")) && uid.equals(l.getString("uid"))) > 0) throw new Api.ApiError(-4, "你已投票");
        JSONArray chosen = c.params.getJSONArray("options");
        if (chosen == null || chosen.isEmpty() || chosen.size() > Math.max(1, v.getIntValue("choosenum"))) throw new Api.ApiError(-5, "选项不正确");
        for (Object id : chosen) {
            if (v.getJSONArray("optionlist").stream().noneMatch(x -> String.valueOf(id).equals(((JSONObject) x).getString("id")))) throw new Api.ApiError(-5, "选项不正确");
        }
        for (Object id : chosen) {
            JSONObject l = new JSONObject();
            l.put("vid", v.getString("id"));
            l.put("uid", uid);
            l.put("option", String.valueOf(id));
            c.store.insert("votelogs", l);
        }
        return chosen.size();
    }

    /** Whether the pai belongs to the tip named tag: its classify, or "#tag#" in its text. */
    static boolean hasTip(Call c, JSONObject p, String tag) {
        JSONObject tip = c.store.find("tips", "tipname", tag);
        return (tip != null && tip.getString("id").equals(p.getString("classify"))) || String.valueOf(p.getString("subject")).contains("#" + tag + "#");
    }

    /** The tips whose name holds the keyword, as SearchPaitipItem: name and the number of their pai. */
    static Object searchTips(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject tip : c.store.where("tips", t -> t.getString("tipname").contains(c.s("keyword")))) {
            JSONObject o = new JSONObject(true);
            o.put("name", tip.getString("tipname"));
            o.put("num", c.store.count("pais", p -> hasTip(c, p, tip.getString("tipname"))));
            out.add(o);
        }
        return c.page(out, 20);
    }

    /** The running events that take posts of "type" (pai, recipe), as UploadChooseActivityItem. */
    static Object doingEvents(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : MessageApis.events(c)) {
            if (!"doing".equals(e.getString("state"))) continue;
            JSONObject o = Call.shape(e, "id", "subject", "wappic", "appurl", "classid", "childnum", "level", "starttime", "endtime");
            o.put("worktype", c.s("type"));
            out.add(o);
        }
        return out;
    }

    /**
     * Stores a pai of the signed-in user: title, content (its text), pics (object keys of the
     * pictures sent to /upload/), hd_id, classify (else the tip named "#tip#" in the content),
     * the place (county, city, province, seat) and quotes (shown as parserurl).
     */
    static Object upload(Call c) throws Api.ApiError {
        JSONObject me = c.login();
        String content = c.s("content").trim();
        if (content.isEmpty()) throw new Api.ApiError(-2, "描述不能为空!");
        JSONObject p = new JSONObject(true);
        p.put("id", c.store.nextId("pais", "id"));
        p.put("uid", me.getString("uid"));
        p.put("title", c.s("title"));
        p.put("subject", content);
        JSONArray pics = new JSONArray();
        JSONArray keys = c.params.getJSONArray("pics");
        if (keys != null) for (Object k : keys) pics.add(Call.uploaded(k));
        if (!pics.isEmpty()) {
            p.put("pics", pics);
            p.put("bigpic", pics.get(0));
            p.put("mpic", pics.get(0));
        }
        p.put("dateline", Store.now());
        p.put("digest", "0");
        p.put("stick", "0");
        p.put("likenum", 0);
        p.put("type", c.s("classify").equals("99") ? "feedback" : "");
        for (String k : new String[]{"hd_id", "classify", "county", "city", "province", "seat"}) if (!c.s(k).isEmpty()) p.put(k, c.s(k));
        if (!p.containsKey("classify")) {
            for (JSONObject tip : c.store.table("tips")) if (content.contains("#" + tip.getString("tipname") + "#")) p.put("classify", tip.getString("id"));
        }
        JSONArray quotes = c.params.getJSONArray("quotes");
        if (quotes != null) {
            JSONArray parsed = new JSONArray();
            for (Object q : quotes) {
                JSONObject in = (JSONObject) q, o = new JSONObject(true);
                o.put("quotetype", in.getString("type"));
                o.put(in.getString("type").equals("url") ? "url" : "quoteid", in.getString("primarykey"));
                o.put("title", in.getString("title"));
                o.put("description", in.getString("desc"));
                o.put("pic", in.getString("pic"));
                parsed.add(o);
            }
            p.put("parserurl", parsed);
        }
        c.store.insert("pais", p);
        return p.getString("id");
    }

    /** The title of an http(s) page (read from its <title>), for a link in a pai. */
    static Object parseUrl(Call c) throws Api.ApiError {
        String url = c.s("url");
        try {
            java.net.URLConnection conn = new java.net.URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            String html = new String(Store.readAll(conn.getInputStream()), java.nio.charset.StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<title>(.*?)</title>", java.util.regex.Pattern.DOTALL).matcher(html);
            JSONObject o = new JSONObject(true);
            o.put("url", url);
            o.put("title", m.find() ? m.group(1).trim() : url);
            return o;
        } catch (Exception e) {
            throw new Api.ApiError(-23, "链接解析失败！");
        }
    }
}
