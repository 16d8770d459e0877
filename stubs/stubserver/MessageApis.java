// Stand-in for the app's backend (not available): comments, private messages, notification
// counts and events.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageApis {
    /** CommentListModle fields. */
    static final String[] COMMENT = {"id", "message", "floors", "cid", "ccid", "pic", "picwidth", "picheight", "cpic", "cuname",
            "cuid", "cmessage", "authorid", "author", "avatar", "dateline", "iszan", "dingnum", "idtype", "aboutusers"};
    /** ActivityListModle fields. */
    static final String[] EVENT = {"id", "classid", "subject", "wappic", "appurl", "childnum", "level", "state", "starttime", "endtime"};

    static void register(StubServer s) {
        s.apis.put("comment_getCommentList", MessageApis::commentList);
        s.apis.put("comment_addComment", MessageApis::addComment);
        s.apis.put("notification_getMoreNotifNumByScreen", MessageApis::notifyNumbers);
        s.apis.put("private_getUserAllMessageList", MessageApis::conversations);
        s.apis.put("private_detelePrivateByPid", c -> hideMessages(c, c.s("ruid"), c.s("pid")));
        s.apis.put("private_detelePrivateMoreUid", c -> hideMessages(c, "", "-1"));
        s.apis.put("event_getEventShowList", c -> events(c));
        s.apis.put("notification_getUserNotificationCommentList", c -> notices(c, commentNotices(c)));
        s.apis.put("notification_getTouidAppointFromuidt", c -> notices(c, read(c, mentionNotices(c))));
        s.apis.put("notification_getUserOtherNotificationList", c -> notices(c, read(c, otherNotices(c))));
        s.apis.put("notification_getSystemNotificationList", c -> notices(c, storedNotices(c, "system")));
        s.apis.put("notification_deleteNotifcationById", c -> deleteNotices(c, java.util.Collections.singletonList(c.s("id"))));
        s.apis.put("notification_deleteAllNotifcationByTypeId", MessageApis::deleteAllNotices);
        s.apis.put("private_getOneUserMessageList", MessageApis::talk);
        s.apis.put("private_postMessage", MessageApis::postMessage);
        s.apis.put("setting_getUserSetting", c -> settings(c.login()));
        s.apis.put("setting_editUserSetting", MessageApis::editSettings);
    }

    /** The comments on one recipe ("recipeid"), pai ("paiid"), collect ("collectid"), ..., oldest first. */
    static List<JSONObject> comments(Call c, String idtype, String id) {
        List<JSONObject> rows = c.store.where("comments", m -> idtype.equals(m.getString("idtype")) && id.equals(m.getString("id")));
        rows.sort(Store.NEWEST.reversed());
        return rows;
    }

    static int commentCount(Call c, String idtype, String id) {
        return comments(c, idtype, id).size();
    }

    /** The idtype of a content type: recipe or recipeid gives recipeid. */
    static String idType(String type) {
        return type.endsWith("id") ? type : type + "id";
    }

    /** id + type (recipe, pai, collect or their idtype); show "desc" gives the newest first. */
    static Object commentList(Call c) {
        List<JSONObject> rows = comments(c, idType(c.s("type")), c.s("id"));
        if (c.s("show").equals("desc")) rows.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(rows)) out.add(comment(c, m));
        return out;
    }

    /** A CommentListModle row with its author, its time as the list prints it. */
    static JSONObject comment(Call c, JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.putAll(m);
        JSONObject author = c.store.user(m.getString("authorid"));
        if (author != null) {
            o.put("author", author.getString("username"));
            o.put("avatar", author.getString("avatar"));
        }
        o.put("dateline", Store.time(m.getLongValue("dateline"), "MM-dd HH:mm"));
        return Call.shape(o, COMMENT);
    }

    /** The table and key of the content each idtype comments on. */
    static final Map<String, String[]> TARGETS = Map.of("paiid", new String[]{"pais", "id"}, "recipeid", new String[]{"recipes", "id"},
            "collectid", new String[]{"collects", "id"}, "mfid", new String[]{"mofangs", "mfid"}, "articleid", new String[]{"articles", "ArticleID"},
            "blogid", new String[]{"blogs", "id"});

    /** Stores a comment of the signed-in user on a recipe, pai, collect, topic, article or blog (idtype recipeid / paiid / collectid / mfid / articleid / blogid); its picture is the key it was sent to the cloud under. */
    static Object addComment(Call c) throws Api.ApiError {
        JSONObject me = c.login();
        String idtype = c.s("idtype"), id = c.s("id");
        String[] where = TARGETS.get(idtype);
        JSONObject target = where == null ? null : c.store.find(where[0], where[1], id);
        if (target == null) throw new Api.ApiError(-2, "内容不存在");
        if (c.s("message").trim().isEmpty() && c.s("pic").isEmpty()) throw new Api.ApiError(1, "评论内容不能为空");
        JSONObject m = new JSONObject(true);
        m.put("cid", c.store.nextId("comments", "cid"));
        m.put("id", id);
        m.put("idtype", idtype);
        m.put("authorid", me.getString("uid"));
        m.put("message", c.s("message"));
        m.put("floors", String.valueOf(commentCount(c, idtype, id) + 1));
        for (String k : new String[]{"cuid", "cuname", "ccid", "cmessage", "cpic"}) if (!c.s(k).isEmpty()) m.put(k, c.s(k));
        if (!c.s("pic").isEmpty()) m.put("pic", Call.uploaded(c.s("pic")));
        Object about = c.params.get("aboutusers");
        if (about instanceof List) m.put("aboutusers", about);
        m.put("dateline", Store.now());
        m.put("dingnum", "0");
        m.put("touid", target.getString("uid"));
        m.put("unread", me.getString("uid").equals(target.getString("uid")) ? "0" : "1");
        c.store.insert("comments", m);
        return comment(c, m);
    }

    /** MsgNumberModle: unread comments on the user's posts, mentions, new followers, private messages and notices. */
    static Object notifyNumbers(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        JSONObject o = new JSONObject(true);
        o.put("aboutusers", unread(c, mentionNotices(c)).size());
        o.put("comment", c.store.count("comments", m -> uid.equals(m.getString("touid")) && "1".equals(m.getString("unread"))));
        o.put("other", c.store.count("notices", n -> uid.equals(n.getString("touid")) && "other".equals(n.getString("kind")) && "1".equals(n.getString("unread")))
                + unread(c, followerNotices(c, uid)).size());
        o.put("privately", c.store.count("messages", m -> uid.equals(m.getString("touid")) && "1".equals(m.getString("unread"))));
        o.put("system", c.store.count("notices", n -> uid.equals(n.getString("touid")) && "system".equals(n.getString("kind")) && "1".equals(n.getString("unread"))));
        return o;
    }

    /** One PrivatelyAllListModle per correspondent: the last message, newest conversation first. */
    static Object conversations(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> msgs = mine(c, uid);
        msgs.sort(Store.NEWEST.thenComparing(m -> -m.getLongValue("pid")));
        Map<String, JSONObject> byUser = new LinkedHashMap<>();
        for (JSONObject m : msgs) {
            String other = uid.equals(m.getString("uid")) ? m.getString("touid") : m.getString("uid");
            if (byUser.containsKey(other)) continue;
            JSONObject o = new JSONObject(true);
            c.putUser(o, other);
            o.put("pid", m.getString("pid"));
            o.put("message", m.getString("message"));
            o.put("ptime", m.getLongValue("dateline"));
            o.put("dateline", Store.time(m.getLongValue("dateline"), "MM-dd HH:mm"));
            o.put("unread", String.valueOf(c.store.count("messages", x -> other.equals(x.getString("uid")) && uid.equals(x.getString("touid")) && "1".equals(x.getString("unread")))));
            byUser.put(other, o);
        }
        return c.page(new ArrayList<>(byUser.values()), 20);
    }

    /** The messages the user sent or got and has not deleted ("delby" holds who deleted one). */
    static List<JSONObject> mine(Call c, String uid) {
        return c.store.where("messages", m -> (uid.equals(m.getString("uid")) || uid.equals(m.getString("touid")))
                && (m.getJSONArray("delby") == null || !m.getJSONArray("delby").contains(uid)));
    }

    /** Deletes, for the signed-in user only, message pid, or with pid -1 the talk with ruid (all talks when ruid is empty). */
    static Object hideMessages(Call c, String ruid, String pid) throws Api.ApiError {
        String uid = c.login().getString("uid");
        int n = 0;
        for (JSONObject m : mine(c, uid)) {
            String other = uid.equals(m.getString("uid")) ? m.getString("touid") : m.getString("uid");
            if (pid.equals("-1") ? ruid.isEmpty() || ruid.equals(other) : pid.equals(m.getString("pid"))) {
                if (m.getJSONArray("delby") == null) m.put("delby", new com.alibaba.fastjson.JSONArray());
                m.getJSONArray("delby").add(uid);
                n++;
            }
        }
        return n;
    }

    /** The events, each with its state from its times: "will", "doing" or "end". */
    static List<JSONObject> events(Call c) {
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : c.store.table("events")) {
            JSONObject o = Call.shape(e, EVENT);
            o.put("state", now < e.getLongValue("starttime") ? "will" : now <= e.getLongValue("endtime") ? "doing" : "end");
            out.add(o);
        }
        out.sort((a, b) -> Long.compare(b.getLongValue("starttime"), a.getLongValue("starttime")));
        return out;
    }

    /** bestEvent.json: the number of running events, the newest running one as a timeline card, the goods of 福利社 and its notes. */
    static Object eventShow(Call c) {
        JSONObject o = new JSONObject(true);
        List<JSONObject> doing = new ArrayList<>();
        for (JSONObject e : events(c)) if (e.getString("state").equals("doing")) doing.add(e);
        o.put("event", doing.size());
        o.put("versionCode", c.store.object("version").getIntValue("coding"));
        if (!doing.isEmpty()) {
            JSONObject e = doing.get(0), t = new JSONObject(true);
            t.put("type", "url");
            t.put("subid", e.getString("id"));
            t.put("subject", e.getString("subject"));
            t.put("pic", e.getString("wappic"));
            t.put("url", e.getString("appurl"));
            t.put("templetid", "2");
            o.put("timeline", t);
        }
        o.put("goodslist", Call.shape(c.store.table("welfaregoods"), PaiApis.TIP));
        o.put("notelist", Call.shape(c.store.table("welfarenotes"), "note"));
        return JSON.toJSON(o);
    }

    // ---- Notifications (computed from comments, mentions, follows and stored notices), talks, settings ----

    /** Who deleted which notification: rows {uid, id}. */
    static boolean deleted(Call c, String uid, String id) {
        return c.store.count("noticedels", d -> uid.equals(d.getString("uid")) && id.equals(d.getString("id"))) > 0;
    }

    /** The notifications not deleted by the signed-in user, newest first, a page of "pagesize" (20). */
    static Object notices(Call c, List<JSONObject> all) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : all) if (!deleted(c, uid, n.getString("id"))) rows.add(n);
        rows.sort((a, b) -> Long.compare(time(b), time(a)));
        return c.page(rows, 20);
    }

    private static long time(JSONObject n) {
        return n.containsKey("template_data") ? n.getJSONObject("template_data").getLongValue("dateline") : n.getLongValue("dateline");
    }

    /** The commenter and the post commented on, as template data. */
    static JSONObject aboutComment(Call c, JSONObject m) {
        JSONObject t = new JSONObject(true);
        c.putUser(t, m.getString("authorid"));
        t.put("cid", m.getString("cid"));
        t.put("commentnote", m.getString("message"));
        t.put("pic", m.getString("pic"));
        t.put("dateline", m.getLongValue("dateline"));
        for (String k : new String[]{"cuid", "cuname", "ccid", "cmessage", "cpic"}) if (m.containsKey(k)) t.put(k, m.getString(k));
        boolean pai = "paiid".equals(m.getString("idtype"));
        JSONObject post = c.store.find(pai ? "pais" : "recipes", "id", m.getString("id"));
        t.put(pai ? "paiid" : "recipeid", m.getString("id"));
        if (post != null) {
            t.put("authoruid", post.getString("uid"));
            t.put(pai ? "title" : "recipename", post.getString(pai ? "subject" : "title"));
            t.put("cover", post.getString(pai ? "bigpic" : "cover"));
            t.put(pai ? "summary" : "mainingredient", post.getString(pai ? "subject" : "mainingredient"));
        }
        return t;
    }

    /** Comments by others on the user's posts (10006 recipe, 10008 pai) and replies to the user's comments (10030, 10031). */
    static List<JSONObject> commentNotices(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.store.where("comments", m -> !uid.equals(m.getString("authorid"))
                && (uid.equals(m.getString("touid")) || uid.equals(m.getString("cuid"))))) {
            boolean pai = "paiid".equals(m.getString("idtype")), reply = uid.equals(m.getString("cuid"));
            JSONObject n = new JSONObject(true);
            n.put("id", "c" + m.getString("cid"));
            n.put("template_id", reply ? (pai ? "10031" : "10030") : (pai ? "10008" : "10006"));
            n.put("template_data", aboutComment(c, m));
            out.add(n);
            m.put("unread", "0");
        }
        return out;
    }

    /** Comments that name the user among their "aboutusers", as NotifyAboutmeModle rows. */
    static List<JSONObject> mentionNotices(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.store.table("comments")) {
            com.alibaba.fastjson.JSONArray about = m.getJSONArray("aboutusers");
            boolean named = false;
            for (int i = 0; about != null && i < about.size(); i++) {
                Object u = about.get(i);
                named |= uid.equals(u instanceof JSONObject ? ((JSONObject) u).getString("uid") : String.valueOf(u));
            }
            if (!named) continue;
            JSONObject t = aboutComment(c, m), n = new JSONObject(true);
            boolean pai = "paiid".equals(m.getString("idtype"));
            n.put("id", "a" + m.getString("cid"));
            for (String k : new String[]{"uid", "username", "avatar", "commentnote"}) n.put(k, t.get(k));
            n.put("dateline", Store.time(m.getLongValue("dateline"), "MM-dd HH:mm"));
            n.put("ctype", pai ? "pai" : "recipe");
            t.put("ntype", "comment");
            t.put("uid", t.getString("authoruid"));
            if (!pai) t.put("summary", t.getString("mainingredient"));
            n.put(pai ? "paiinfo" : "recipeinfo", t);
            out.add(n);
        }
        return out;
    }

    /** New followers (10002) and the stored notices of kind "other". */
    static List<JSONObject> otherNotices(Call c) throws Api.ApiError {
        List<JSONObject> out = storedNotices(c, "other");
        out.addAll(followerNotices(c, c.login().getString("uid")));
        return out;
    }

    /** The notices among these that the signed-in user has not listed yet ("readnotices" holds the ids listed). */
    static List<JSONObject> unread(Call c, List<JSONObject> notices) throws Api.ApiError {
        com.alibaba.fastjson.JSONArray seen = c.login().getJSONArray("readnotices");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : notices) if ((seen == null || !seen.contains(n.getString("id"))) && !deleted(c, c.myUid(), n.getString("id"))) out.add(n);
        return out;
    }

    /** Marks the notices as listed by the signed-in user. */
    static List<JSONObject> read(Call c, List<JSONObject> notices) throws Api.ApiError {
        JSONObject me = c.login();
        if (me.getJSONArray("readnotices") == null) me.put("readnotices", new com.alibaba.fastjson.JSONArray());
        for (JSONObject n : unread(c, notices)) me.getJSONArray("readnotices").add(n.getString("id"));
        return notices;
    }

    /** A 10002 notice for each user who follows uid. */
    static List<JSONObject> followerNotices(Call c, String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : c.store.where("users", u -> u.getJSONArray("following") != null && u.getJSONArray("following").contains(uid))) {
            JSONObject t = new JSONObject(true), n = new JSONObject(true);
            t.put("uid", u.getString("uid"));
            t.put("username", u.getString("username"));
            t.put("avatar", u.getString("avatar"));
            t.put("dateline", u.getLongValue("dateline"));
            n.put("id", "f" + u.getString("uid"));
            n.put("template_id", "10002");
            n.put("template_data", t);
            out.add(n);
        }
        return out;
    }

    /** The stored notices of one kind for the user ({id, touid, kind, template_id, template_data}), addressed to the user by name; reading marks them read. */
    static List<JSONObject> storedNotices(Call c, String kind) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : c.store.where("notices", n -> uid.equals(n.getString("touid")) && kind.equals(n.getString("kind")))) {
            n.put("unread", "0");
            JSONObject o = Call.shape(n, "id", "template_id", "template_data"), t = new JSONObject(true);
            t.put("uid", uid);
            t.put("username", c.me().getString("username"));
            t.put("avatar", c.me().getString("avatar"));
            t.putAll(n.getJSONObject("template_data"));
            o.put("template_data", t);
            out.add(o);
        }
        return out;
    }

    static Object deleteNotices(Call c, List<String> ids) throws Api.ApiError {
        String uid = c.login().getString("uid");
        for (String id : ids) {
            if (deleted(c, uid, id)) continue;
            JSONObject d = new JSONObject();
            d.put("uid", uid);
            d.put("id", id);
            c.store.insert("noticedels", d);
        }
        return ids.size();
    }

    /** type: comment, aboutusers, system, else (6.0) the other notices. */
    static Object deleteAllNotices(Call c) throws Api.ApiError {
        String type = c.s("type");
        List<JSONObject> all = type.equals("comment") ? commentNotices(c) : type.equals("aboutusers") ? mentionNotices(c)
                : type.equals("system") ? storedNotices(c, "system") : otherNotices(c);
        List<String> ids = new ArrayList<>();
        for (JSONObject n : all) ids.add(n.getString("id"));
        return deleteNotices(c, ids);
    }

    /**
     * The talk with "ruid", oldest first: after "frontpid" all newer messages, before "lastpid"
     * (or at first) the newest "pagesize". The messages to the user are marked read.
     */
    static Object talk(Call c) throws Api.ApiError {
        JSONObject me = c.login();
        String uid = me.getString("uid"), other = c.s("ruid");
        List<JSONObject> msgs = new ArrayList<>();
        for (JSONObject m : mine(c, uid)) if (other.equals(m.getString("uid")) || other.equals(m.getString("touid"))) msgs.add(m);
        return talkRows(c, uid, msgs);
    }

    /** A page of the messages (see talk) as rows with their senders; those to uid are marked read. */
    static List<JSONObject> talkRows(Call c, String uid, List<JSONObject> msgs) {
        msgs.sort((a, b) -> Long.compare(a.getLongValue("pid"), b.getLongValue("pid")));
        long front = c.params.getLongValue("frontpid"), last = c.params.getLongValue("lastpid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : msgs) if (front > 0 ? m.getLongValue("pid") > front : last <= 0 || m.getLongValue("pid") < last) rows.add(m);
        if (front <= 0) rows = rows.subList(Math.max(0, rows.size() - c.i("pagesize", 20)), rows.size());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows) {
            JSONObject o = new JSONObject(true);
            c.putUser(o, m.getString("uid"));
            o.put("pid", m.getString("pid"));
            o.put("message", m.getString("message"));
            o.put("pic", m.getString("pic"));
            o.put("ptime", m.getLongValue("dateline"));
            o.put("dateline", Store.time(m.getLongValue("dateline"), "MM-dd HH:mm"));
            o.put("unread", m.getString("unread"));
            if (uid.equals(m.getString("touid"))) m.put("unread", "0");
            out.add(o);
        }
        return out;
    }

    /** Sends a message (text or a picture path) from the signed-in user to "ruid"; answers its pid. */
    static Object postMessage(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        if (c.store.user(c.s("ruid")) == null) throw new Api.ApiError(-2, "用户不存在");
        if (c.s("message").trim().isEmpty() && c.s("pic").isEmpty()) throw new Api.ApiError(1, "内容不能为空");
        JSONObject m = new JSONObject(true);
        m.put("pid", c.store.nextId("messages", "pid"));
        m.put("uid", uid);
        m.put("touid", c.s("ruid"));
        m.put("message", c.s("message").trim());
        if (!c.s("pic").isEmpty()) m.put("pic", c.s("pic"));
        m.put("dateline", Store.now());
        m.put("unread", "1");
        c.store.insert("messages", m);
        return m.getString("pid");
    }

    static final String[] SETTINGS = {"privately", "comment", "fav", "follow", "aboutusers", "likes", "system", "others"};

    /** SettingsMessageModle of the user: every kind on (1) until changed. */
    static JSONObject settings(JSONObject u) {
        JSONObject o = new JSONObject(true);
        JSONObject saved = u.getJSONObject("settings");
        for (String k : SETTINGS) o.put(k, saved != null && saved.containsKey(k) ? saved.getIntValue(k) : 1);
        return o;
    }

    static Object editSettings(Call c) throws Api.ApiError {
        JSONObject u = c.login(), o = settings(u);
        for (String k : SETTINGS) if (!c.s(k).isEmpty()) o.put(k, c.i(k, 1) == 1 ? 1 : 0);
        u.put("settings", o);
        return o;
    }
}
