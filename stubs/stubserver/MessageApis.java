// Stand-in for the app's backend (not available): comments, private messages, notification
// counts and events.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
    }

    /** The comments on one recipe ("recipeid") or pai ("paiid"), oldest first. */
    static List<JSONObject> comments(Call c, String idtype, String id) {
        List<JSONObject> rows = c.store.where("comments", m -> idtype.equals(m.getString("idtype")) && id.equals(m.getString("id")));
        rows.sort(Store.NEWEST.reversed());
        return rows;
    }

    static int commentCount(Call c, String idtype, String id) {
        return comments(c, idtype, id).size();
    }

    /** id + type (recipe, pai); show "desc" gives the newest first. */
    static Object commentList(Call c) {
        List<JSONObject> rows = comments(c, c.s("type").replace("id", "") + "id", c.s("id"));
        if (c.s("show").equals("desc")) rows.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(rows)) out.add(comment(c, m));
        return out;
    }

    static JSONObject comment(Call c, JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.putAll(m);
        JSONObject author = c.store.user(m.getString("authorid"));
        if (author != null) {
            o.put("author", author.getString("username"));
            o.put("avatar", author.getString("avatar"));
        }
        return Call.shape(o, COMMENT);
    }

    /** Stores a comment of the signed-in user on a recipe or pai (idtype recipeid / paiid). */
    static Object addComment(Call c) throws Api.ApiError {
        JSONObject me = c.login();
        String idtype = c.s("idtype"), id = c.s("id");
        JSONObject target = c.store.find(idtype.equals("paiid") ? "pais" : "recipes", "id", id);
        if (target == null || !(idtype.equals("paiid") || idtype.equals("recipeid"))) throw new Api.ApiError(-2, "内容不存在");
        if (c.s("message").trim().isEmpty() && c.s("pic").isEmpty()) throw new Api.ApiError(1, "评论内容不能为空");
        JSONObject m = new JSONObject(true);
        m.put("cid", c.store.nextId("comments", "cid"));
        m.put("id", id);
        m.put("idtype", idtype);
        m.put("authorid", me.getString("uid"));
        m.put("message", c.s("message"));
        m.put("floors", String.valueOf(commentCount(c, idtype, id) + 1));
        for (String k : new String[]{"pic", "cuid", "cuname", "ccid", "cmessage", "cpic"}) if (!c.s(k).isEmpty()) m.put(k, c.s(k));
        Object about = c.params.get("aboutusers");
        if (about instanceof List) m.put("aboutusers", about);
        m.put("dateline", Store.now());
        m.put("dingnum", "0");
        m.put("touid", target.getString("uid"));
        m.put("unread", me.getString("uid").equals(target.getString("uid")) ? "0" : "1");
        c.store.insert("comments", m);
        return comment(c, m);
    }

    /** MsgNumberModle: unread comments on the user's posts, unread private messages, notices. */
    static Object notifyNumbers(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        JSONObject o = new JSONObject(true);
        o.put("aboutusers", 0);
        o.put("comment", c.store.count("comments", m -> uid.equals(m.getString("touid")) && "1".equals(m.getString("unread"))));
        o.put("other", c.store.count("notices", n -> uid.equals(n.getString("touid")) && "other".equals(n.getString("kind")) && "1".equals(n.getString("unread"))));
        o.put("privately", c.store.count("messages", m -> uid.equals(m.getString("touid")) && "1".equals(m.getString("unread"))));
        o.put("system", c.store.count("notices", n -> uid.equals(n.getString("touid")) && "system".equals(n.getString("kind")) && "1".equals(n.getString("unread"))));
        return o;
    }

    /** One PrivatelyAllListModle per correspondent: the last message, newest conversation first. */
    static Object conversations(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> msgs = mine(c, uid);
        msgs.sort(Store.NEWEST);
        Map<String, JSONObject> byUser = new LinkedHashMap<>();
        for (JSONObject m : msgs) {
            String other = uid.equals(m.getString("uid")) ? m.getString("touid") : m.getString("uid");
            if (byUser.containsKey(other)) continue;
            JSONObject u = c.store.user(other);
            JSONObject o = new JSONObject(true);
            o.put("uid", other);
            o.put("username", u == null ? "" : u.getString("username"));
            o.put("avatar", u == null ? "" : u.getString("avatar"));
            o.put("pid", m.getString("pid"));
            o.put("message", m.getString("message"));
            o.put("ptime", m.getLongValue("dateline"));
            o.put("dateline", new SimpleDateFormat("MM-dd HH:mm").format(new Date(m.getLongValue("dateline") * 1000)));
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

    /** bestEvent.json: the number of running events and the newest running one as a timeline card. */
    static Object eventShow(Call c) {
        JSONObject o = new JSONObject(true);
        List<JSONObject> doing = new ArrayList<>();
        for (JSONObject e : events(c)) if (e.getString("state").equals("doing")) doing.add(e);
        o.put("event", doing.size());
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
        return JSON.toJSON(o);
    }
}
