// Stand-in for the app's backend (not available): the API names of the middle screens (com.solvalor)
// for events, duties, the lucky centre (sign-in, gold, gold mall, draws, trials), orders and
// shopping, answered from the Store in the field names of their beans (com.solvalor.bean).
// Tables: "commodities" (cttype 1 trial, 2 lucky draw, 3 gold mall), "orders", "goldlog" (a user's
// gold is the sum of their log), "draws", "trials" and "goods".
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SolvalorShopApis {

    /** EventActivityInfo / EventDetailInfo fields. */
    static final String[] EVENT = {"id", "classid", "subject", "wappic", "appurl", "childnum", "level", "starttime", "endtime", "descr", "drawurl"};
    /** EventLotteryIng / MeilimallDetailInfo fields. */
    static final String[] COMMODITY = {"cid", "ctid", "cttype", "cname", "cprice", "cpicurl", "pic180", "pic500", "gold", "ctnumber",
            "rank", "ctstarttime", "ctendtime", "ctdescr", "csalvepic", "trialprocess", "problem", "taobaokeid", "cwapurl"};
    /** OrderDetailInfo fields (OrderListBean reads the first ones). */
    static final String[] ORDER = {"id", "cid", "ctid", "cname", "cprice", "cpicurl", "type", "state", "gold", "mold", "dateline",
            "realname", "tel", "province", "city", "district", "address", "istask", "info", "express", "exnumber", "slname", "eid"};
    /** ZhenGoodsItemData / Shopping_detail_info fields. */
    static final String[] GOODS = {"cid", "cname", "cpicurl", "cpicurlc320", "cprice", "mprice", "curl", "cwapurl", "taobaokeid", "type",
            "couponnum", "unote", "recommend", "receiveaddress", "slname", "brandname", "tbshopname", "cdetail", "csubhead", "classifyid",
            "subclassifyid", "createuid", "createusername", "createdate", "is_like_zhen"};
    /** UserFavCollectInfo / CollectInfo fields of a shopping list. */
    static final String[] LIST = {"id", "uid", "username", "subject", "title", "message", "descr", "cover", "fcover", "c320", "c500", "mscover",
            "pic", "dateline", "state", "collecttotal", "collnum", "innum", "viewnum", "is_fav_collect"};
    /** UserInfoBean fields: the user's address. */
    static final String[] ADDRESS = {"username", "realname", "tel", "province", "city", "district", "address"};

    static void register(StubServer s) {
        s.apis.put("event_getActivityIngList", c -> events(c, "doing"));
        s.apis.put("event_getActivityWillList", c -> events(c, "will"));
        s.apis.put("event_getActivityEdList", c -> events(c, "end"));
        s.apis.put("event_getActivityCount", c -> String.valueOf(eventPosts(c, c.s("activityid")).size()));
        s.apis.put("event_getActivityDetail", SolvalorShopApis::eventDetail);
        s.apis.put("event_getEventItemInfo", SolvalorShopApis::eventDetail);
        s.apis.put("event_getProductionList", SolvalorShopApis::productions);
        s.apis.put("event_getChildActivityList", c -> eventItems(c, c.page(eventPosts(c, c.s("activityid")), 20)));
        s.apis.put("event_getAllProductionList", c -> eventItems(c, c.page(eventPosts(c, c.s("tid")), 20)));
        s.apis.put("event_getEventItemWorkTypeList", c -> eventItems(c, c.page(AppApis.posts(c, c.s("id"), c.s("worktype")), 20)));
        s.apis.put("spaceuser_getDefaultAddress", c -> Call.shape(c.login(), ADDRESS));
        s.apis.put("spaceuser_addUserAddress", c -> {
            UserApis.edit(c, "realname", "tel", "province", "city", "district", "address");
            return "1";
        });
        s.apis.put("duty_submitDuty", SolvalorShopApis::submitDuty);
        s.apis.put("user_miniSign", SolvalorShopApis::sign);
        s.apis.put("lottery_getLuckyInfo", SolvalorShopApis::luckyInfo);
        s.apis.put("user_getUserGoldLog", SolvalorShopApis::goldLog);
        s.apis.put("commodity_getIndexGoldMallList", c -> commodities(c, "3"));
        s.apis.put("user_getEventLotteryIng", c -> commodities(c, "2"));
        s.apis.put("commodity_mGetCommodityListByCttype", c -> commodities(c, c.s("cttype").isEmpty() ? "1" : c.s("cttype")));
        s.apis.put("commodity_getGoldMallDetail", c -> Call.shape(commodity(c), COMMODITY));
        s.apis.put("commodity_exchangeGoldMall", SolvalorShopApis::exchange);
        s.apis.put("lottery_getLuckyDetail", SolvalorShopApis::luckyDetail);
        s.apis.put("lottery_getLuckyHistory", SolvalorShopApis::rounds);
        s.apis.put("lottery_submitLuckyDraw", SolvalorShopApis::draw);
        s.apis.put("commodity_getApplyLog", c -> {
            JSONObject t = c.store.find("trials", "key", c.myUid() + "/" + c.s("cid")), o = Call.shape(commodity(c), "isuploadpic");
            o.put("descr", commodity(c).getString("ctdescr"));
            if (t != null) o.put("ps", t.getString("ps"));
            return o;
        });
        s.apis.put("user_submitTryApply", SolvalorShopApis::apply);
        s.apis.put("order_getOrderList", c -> Call.shape(c.page(orders(c), 20), ORDER));
        s.apis.put("order_getOrderDetail", c -> Call.shape(order(c, c.s("orderid")), ORDER));
        s.apis.put("order_submitOrderAddress", SolvalorShopApis::orderAddress);
        s.apis.put("commodity_mGetIndexZhenGoodsList", c -> Call.shape(c.page(goods(c, "hot"), 10), GOODS));
        s.apis.put("commodity_getGoodsList", c -> Call.shape(c.page(goods(c, c.s("type"))), GOODS));
        s.apis.put("commodity_getLikedGoods", c -> Call.shape(c.page(rows(c, "goods", "cid", RecipeApis.favIds(c, c.uidParam(), "goods"))), GOODS));
        s.apis.put("commodity_getUserGoods", c -> Call.shape(c.page(goods(c, "new", g -> c.uidParam().equals(g.getString("createuid")))), GOODS));
        s.apis.put("commodity_getGoodsDetail", SolvalorShopApis::goodsDetail);
        s.apis.put("commodity_favoriteGoods", c -> favourite(c, "goods", c.s("cid"), true));
        s.apis.put("commodity_cancelFavoriteGoods", c -> favourite(c, "goods", c.s("cid"), false));
        s.apis.put("commodity_fetchUploadGoodsInfo", SolvalorShopApis::fetchGoods);
        s.apis.put("commodity_publishUploadGoods", SolvalorShopApis::publishGoods);
        s.apis.put("user_reportBrowse", c -> {
            JSONObject b = Call.shape(c.params, "cid", "type", "taobaokeid");
            b.put("uid", c.myUid());
            b.put("dateline", Store.now());
            c.store.insert("browses", b);
            return c.store.count("browses", r -> c.s("cid").equals(r.getString("cid")));
        });
        s.apis.put("comment_getGoodsComments", SolvalorShopApis::goodsComments);
        s.apis.put("comment_postGoodsComment", SolvalorShopApis::postGoodsComment);
        s.apis.put("comment_deleteGoodsComment", c -> {
            String uid = c.login().getString("uid");
            return c.store.delete("comments", m -> "goodsid".equals(m.getString("idtype")) && c.s("commentid").equals(m.getString("cid"))
                    && uid.equals(m.getString("authorid"))) ? "1" : "0";
        });
        s.apis.put("pai_getZhenGoodsPaiListByZhenId", c -> eventItems(c, c.page(c.store.where("pais", p -> c.s("goodsid").equals(p.getString("gid"))))));
        // The shop's own recommendation service is not rebuilt: it recommends nothing.
        s.apis.put("common_AlibabaBaichuanAppRecommendRequest", c -> {
            JSONObject none = new JSONObject(true);
            none.put("result", new JSONArray());
            return none;
        });
        s.apis.put("collect_getCollectClass", c -> c.store.table("listclasses"));
        s.apis.put("collect_getIndexZhenCollectList", c -> lists(c, c.page(popular(c), 6)));
        s.apis.put("collect_getRecommendCollectList", c -> lists(c, c.page(listsOf(c, c.s("type")), 20)));
        s.apis.put("collect_getListingRecommend", SolvalorShopApis::listsByClass);
        s.apis.put("collect_getUserFavCollects", c -> lists(c, c.page(rows(c, "shoppinglists", "id", RecipeApis.favIds(c, c.uidParam(), "shoppinglist")), 20)));
        s.apis.put("collect_getResidentListing", c -> lists(c, c.page(rows(c, "shoppinglists", "id", RecipeApis.favIds(c, c.myUid(), "shoppinglist")), 20)));
        s.apis.put("collect_getLinkedRecommendCollectList", c -> lists(c, c.store.where("shoppinglists", l -> l.getJSONArray("goods").contains(c.s("cid")))));
        s.apis.put("collect_getCollectDetail", SolvalorShopApis::listDetail);
        s.apis.put("collect_addFavoriteCollect", c -> favourite(c, "shoppinglist", c.s("id"), true));
        s.apis.put("collect_removeFavoriteCollect", c -> favourite(c, "shoppinglist", c.s("id"), false));
        s.apis.put("order_confirmOrderReceipt", c -> {
            JSONObject o = order(c, c.s("id"));
            if (!"3".equals(o.getString("state"))) throw new Api.ApiError(1, "订单未发货");
            o.put("state", "1".equals(o.getString("type")) ? "4" : "5");
            o.put("dateline", Store.now());
            return "1";
        });
    }

    // ---- Events ----

    /** The events in one state ("doing", "will", "end"), a page of "pagesize". */
    static Object events(Call c, String state) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : MessageApis.events(c)) if (state.equals(e.getString("state"))) out.add(Call.shape(c.store.find("events", "id", e.getString("id")), EVENT));
        return c.page(out, 20);
    }

    /** The kind of work an event takes: that of its first part, else recipes. */
    static String workType(JSONObject event) {
        JSONArray parts = event.getJSONArray("children");
        return parts == null || parts.isEmpty() ? "recipe" : parts.getJSONObject(0).getString("worktype");
    }

    /** The event of an id, or of the part with that id. */
    static JSONObject event(Call c, String id) throws Api.ApiError {
        for (JSONObject e : c.store.table("events")) {
            if (id.equals(e.getString("id"))) return e;
            JSONArray parts = e.getJSONArray("children");
            for (int i = 0; parts != null && i < parts.size(); i++) if (id.equals(parts.getJSONObject(i).getString("id"))) return e;
        }
        throw new Api.ApiError(-2, "活动不存在");
    }

    /** The posts sent to an event (or to its part), of the kind it takes, newest first. */
    static List<JSONObject> eventPosts(Call c, String id) throws Api.ApiError {
        JSONObject e = event(c, id);
        return AppApis.posts(c, e.getString("id"), workType(e));
    }

    /** EventDetailInfo of event "id": classid 100 (recipes) or 101 (pai); ischild 1 when it has parts. */
    static Object eventDetail(Call c) throws Api.ApiError {
        JSONObject e = event(c, c.s("id"));
        JSONObject o = Call.shape(e, EVENT);
        o.put("classid", workType(e).equals("pai") ? "101" : "100");
        o.put("classtype", workType(e).equals("pai") ? "2" : "1");
        o.put("pic", e.getString("wappic"));
        o.put("url", e.getString("appurl"));
        o.put("end", e.getLongValue("endtime"));
        o.put("ischild", e.getJSONArray("children") == null ? "0" : "1");
        o.put("usercount", String.valueOf(AppApis.posts(c, e.getString("id"), workType(e)).size()));
        return o;
    }

    /** The parts of an event of the kind it takes, each with its posts (returnData). */
    static Object productions(Call c) throws Api.ApiError {
        JSONObject e = event(c, c.s("activityid"));
        List<JSONObject> out = new ArrayList<>();
        JSONArray parts = e.getJSONArray("children");
        for (int i = 0; parts != null && i < parts.size(); i++) {
            JSONObject part = parts.getJSONObject(i);
            if (!workType(e).equals(part.getString("worktype"))) continue;
            JSONObject o = Call.shape(part, "id", "subject");
            o.put("parentid", e.getString("id"));
            o.put("classid", c.s("classid"));
            o.put("returnData", eventItems(c, AppApis.posts(c, e.getString("id"), workType(e))));
            out.add(o);
        }
        return out;
    }

    /** Posts as RecipeItemData rows, or PaiItemData rows for pai. */
    static List<JSONObject> eventItems(Call c, List<JSONObject> rows) {
        List<JSONObject> recipes = new ArrayList<>(), pais = new ArrayList<>();
        for (JSONObject r : rows) (r.containsKey("bigpic") ? pais : recipes).add(r);
        List<JSONObject> out = RecipeApis.listItems(c, recipes);
        for (JSONObject p : PaiApis.items(c, pais)) {
            JSONObject photo = new JSONObject(true);
            photo.put("p800", new JSONArray());
            photo.put("c180", new JSONArray());
            for (JSONObject pic : PaiApis.pictures(p)) {
                photo.getJSONArray("p800").add(pic.getString("pic"));
                photo.getJSONArray("c180").add(pic.getString("pic"));
            }
            p.put("photo", photo);
            p.put("title", p.getString("subject"));
            out.add(p);
        }
        return out;
    }

    // ---- Duties ----

    /**
     * A duty sent as a zip whose "manifest" entry is JSON with its taskid (and pictures beside it):
     * done for the signed-in user as task_doTask does it; "1", or "0" for no such task.
     */
    static Object submitDuty(Call c) throws Api.ApiError {
        Map<String, byte[]> entries = c.unzip(c.files.isEmpty() ? null : c.files.values().iterator().next());
        c.params.putAll(JSON.parseObject(new String(entries.get("manifest"), StandardCharsets.UTF_8)));
        return AppApis.doTask(c);
    }

    // ---- Gold, sign-in, the lucky centre ----

    /** A user's gold: the sum of their gold log. */
    public static int gold(Store store, String uid) {
        int sum = 0;
        for (JSONObject g : store.where("goldlog", g -> uid.equals(g.getString("uid")))) sum += g.getIntValue("glodnum");
        return sum;
    }

    static void addGold(Call c, String uid, int gold, String note) {
        JSONObject g = new JSONObject(true);
        g.put("uid", uid);
        g.put("glodnum", (gold > 0 ? "+" : "") + gold);
        g.put("note", note);
        g.put("dateline", Store.now());
        c.store.insert("goldlog", g);
    }

    /** Today's sign-in of the signed-in user, once a day: it earns what the sign task gives. */
    static Object sign(Call c) throws Api.ApiError {
        JSONObject me = c.login();
        if (UserApis.today().equals(me.getString("signdate"))) throw new Api.ApiError(1, "今日已签到");
        me.put("signdate", UserApis.today());
        JSONObject task = c.store.find("tasks", "type", "sign");
        if (task != null) pay(c, me, task);
        return "1";
    }

    /** Adds what "task" gives (credit, clovers, gold) to user "me". */
    static void pay(Call c, JSONObject me, JSONObject task) {
        me.put("credit", String.valueOf(me.getIntValue("credit") + task.getIntValue("credit")));
        me.put("addluckdraw", String.valueOf(me.getIntValue("addluckdraw") + task.getIntValue("luckdraw")));
        if (task.getIntValue("gold") > 0) addGold(c, me.getString("uid"), task.getIntValue("gold"), task.getString("subject"));
    }

    /** The lucky centre's record of the signed-in user: clovers, gold, today's sign-in. */
    static Object luckyInfo(Call c) throws Api.ApiError {
        JSONObject me = c.login(), o = new JSONObject(true);
        o.put("uid", me.getString("uid"));
        o.put("name", me.getString("username"));
        o.put("avatar", me.getString("avatar"));
        o.put("lucknum", me.getIntValue("addluckdraw"));
        o.put("gold", gold(c.store, me.getString("uid")));
        o.put("issign", UserApis.today().equals(me.getString("signdate")) ? "1" : "0");
        return o;
    }

    static Object goldLog(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> rows = c.store.where("goldlog", g -> uid.equals(g.getString("uid")));
        rows.sort(Store.NEWEST);
        return Call.shape(c.page(rows, 20), "glodnum", "note", "dateline");
    }

    /** The commodities of one cttype that have started (timestate "ing" running, "ed" ended), a page of 20. */
    static Object commodities(Call c, String cttype) {
        List<JSONObject> rows = c.store.where("commodities", r -> cttype.equals(r.getString("cttype")) && !roundState(r).equals("0"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : c.page(rows, 20)) {
            JSONObject o = Call.shape(r, COMMODITY);
            o.put("timestate", roundState(r).equals("2") ? "ed" : "ing");
            out.add(o);
        }
        return out;
    }

    static JSONObject commodity(Call c) throws Api.ApiError {
        JSONObject r = c.store.find("commodities", "cid", c.s("cid").isEmpty() ? c.s("commodityid") : c.s("cid"));
        if (r == null) throw new Api.ApiError(-2, "商品不存在");
        return r;
    }

    /**
     * Exchanges gold for gold-mall item "cid" (data: the order as JSON with the address): the
     * price comes off the user's gold and an order to send waits. "0" when none are left.
     */
    static Object exchange(Call c) throws Api.ApiError {
        JSONObject me = c.login();
        c.params.putAll(JSON.parseObject(c.s("data")));
        JSONObject item = commodity(c);
        if (item.getIntValue("ctnumber") <= 0) return "0";
        int price = item.getIntValue("gold");
        if (price > gold(c.store, me.getString("uid"))) throw new Api.ApiError(2, "美粒不足");
        if (me.getIntValue("lv") < item.getIntValue("rank")) throw new Api.ApiError(3, "等级不足");
        item.put("ctnumber", String.valueOf(item.getIntValue("ctnumber") - 1));
        addGold(c, me.getString("uid"), -price, "兑换" + item.getString("cname"));
        JSONObject order = newOrder(c, item, "3", "2");
        for (String f : new String[] {"realname", "tel", "province", "city", "district", "address"}) order.put(f, c.s(f));
        return "1";
    }

    static JSONObject newOrder(Call c, JSONObject item, String type, String state) {
        JSONObject o = Call.shape(item, "cid", "ctid", "cname", "cprice", "cpicurl", "gold");
        o.put("id", c.store.nextId("orders", "id"));
        o.put("uid", c.myUid());
        o.put("type", type);
        o.put("state", state);
        o.put("mold", "1");
        o.put("dateline", Store.now());
        c.store.insert("orders", o);
        return o;
    }

    /** The signed-in user's orders, newest first. */
    static List<JSONObject> orders(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> rows = c.store.where("orders", o -> uid.equals(o.getString("uid")));
        rows.sort(Store.NEWEST);
        return rows;
    }

    static JSONObject order(Call c, String id) throws Api.ApiError {
        for (JSONObject o : orders(c)) if (o.getString("id").equals(id)) return o;
        throw new Api.ApiError(-2, "订单不存在");
    }

    /** The address of an order won (state 9): it then waits to be sent (2). */
    static Object orderAddress(Call c) throws Api.ApiError {
        JSONObject a = JSON.parseObject(c.s("addressjson")), o = order(c, a.getString("id"));
        if (!"9".equals(o.getString("state"))) throw new Api.ApiError(1, "订单已有地址");
        for (String f : new String[] {"realname", "tel", "province", "city", "district", "address"}) o.put(f, a.getString(f));
        o.put("state", "2");
        return "1";
    }

    /**
     * LuckyDetailData of commodity "cid": the draw (gou) or trial (shiyong) with its state (hdstatus
     * 0 to come, 1 running, 2 ended), its end date (ctendtime), the seconds left (endtime) and the user's lucky numbers.
     */
    static Object luckyDetail(Call c) throws Api.ApiError {
        JSONObject r = commodity(c), o = Call.shape(r, "cid", "cname", "cprice", "pic180", "taobaokeid", "cwapurl");
        JSONObject part = Call.shape(r, "ctid", "cttype", "ctstarttime", "ctendtime", "ctnumber", "ctdescr", "rank", "trialprocess", "problem");
        part.put("ctendtime", Store.time(r.getLongValue("ctendtime"), "yyyy-MM-dd"));
        part.put("ctpic", r.getString("cpicurl"));
        part.put("isEnd", roundState(r).equals("2") ? "1" : "0");
        part.put("hdstatus", roundState(r));
        String cid = r.getString("cid"), uid = c.myUid();
        int applied = c.store.count("1".equals(r.getString("cttype")) ? "trials" : "draws", t -> cid.equals(t.getString("cid")));
        part.put("applynum", String.valueOf(applied));
        o.put("applynum", String.valueOf(applied));
        o.put("ctnum", r.getString("ctnumber"));
        o.put("endtime", String.valueOf(Math.max(0, r.getLongValue("ctendtime") - System.currentTimeMillis() / 1000)));
        o.put("istrial", c.store.find("trials", "key", uid + "/" + cid) == null ? "0" : "1");
        part.put("istrial", o.getString("istrial"));
        o.put("1".equals(r.getString("cttype")) ? "shiyong" : "gou", part);
        List<String> numbers = new ArrayList<>();
        for (JSONObject d : c.store.where("draws", d -> cid.equals(d.getString("cid")) && uid.equals(d.getString("uid")))) numbers.add(d.getString("number"));
        JSONObject lottery = new JSONObject(true);
        lottery.put("lotterycount", String.valueOf(numbers.size()));
        lottery.put("lotterynumberlist", String.join(",", numbers));
        o.put("lotteryinfo", lottery);
        JSONObject me = c.me();
        o.put("sxluckdraw", me == null ? "0" : me.getString("addluckdraw"));
        return o;
    }

    /** A commodity round's state from its times: "0" to come, "1" running, "2" ended. */
    static String roundState(JSONObject r) {
        long now = System.currentTimeMillis() / 1000;
        return now < r.getLongValue("ctstarttime") ? "0" : now <= r.getLongValue("ctendtime") ? "1" : "2";
    }

    /** LuckyHistoryData: the rounds of commodity "cid", each with its state (ctstate) and its dates as the list prints them. */
    static Object rounds(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : c.store.where("commodities", k -> c.s("cid").equals(k.getString("cid")))) {
            JSONObject o = Call.shape(r, "cid", "ctid", "cname", "cprice", "cpicurl", "cttype", "ctnumber");
            for (String k : new String[] {"ctstarttime", "ctendtime"}) o.put(k, Store.time(r.getLongValue(k), "yyyy-MM-dd"));
            o.put("ctstate", roundState(r));
            o.put("ctdateline", r.getString("ctstarttime"));
            out.add(o);
        }
        return out;
    }

    /** Spends "luckdraw" clovers of the signed-in user on lucky numbers of draw "id". */
    static Object draw(Call c) throws Api.ApiError {
        JSONObject me = c.login(), content = JSON.parseObject(c.s("content"));
        c.params.put("cid", content.getString("id"));
        JSONObject r = commodity(c);
        int n = content.getIntValue("luckdraw");
        if (n <= 0 || n > me.getIntValue("addluckdraw")) throw new Api.ApiError(1, "幸运草不足");
        me.put("addluckdraw", String.valueOf(me.getIntValue("addluckdraw") - n));
        for (int i = 0; i < n; i++) {
            JSONObject d = Call.shape(r, "cid", "ctid");
            d.put("uid", me.getString("uid"));
            d.put("number", c.store.nextId("draws", "number"));
            d.put("dateline", Store.now());
            c.store.insert("draws", d);
        }
        return "1";
    }

    /** An application of the signed-in user for trial "categoryid" (content: JSON with address and note); "-1" below its rank. */
    static Object apply(Call c) throws Api.ApiError {
        JSONObject me = c.login(), content = JSON.parseObject(c.s("content"));
        c.params.put("cid", c.s("categoryid"));
        JSONObject r = commodity(c);
        if (me.getIntValue("lv") < r.getIntValue("rank")) return "-1";
        String key = me.getString("uid") + "/" + r.getString("cid");
        c.store.delete("trials", t -> key.equals(t.getString("key")));
        content.put("key", key);
        content.put("cid", r.getString("cid"));
        content.put("pic", c.files.isEmpty() ? "" : c.files.values().iterator().next());
        c.store.insert("trials", content);
        if (c.store.count("orders", o -> me.getString("uid").equals(o.getString("uid")) && r.getString("cid").equals(o.getString("cid"))) == 0) newOrder(c, r, "1", "1");
        return "1";
    }

    // ---- Shopping: goods and shopping lists ----

    /** How many users keep row "id" of a kind as a favourite. */
    static int favCount(Call c, String type, String id) {
        return c.store.count("favs", f -> type.equals(f.getString("type")) && id.equals(f.getString("id")));
    }

    /** Favourites (or not) goods or a shopping list as RecipeApis.fav does; "1". */
    static Object favourite(Call c, String type, String id, boolean on) throws Api.ApiError {
        if (c.store.find(type.equals("goods") ? "goods" : "shoppinglists", type.equals("goods") ? "cid" : "id", id) == null)
            throw new Api.ApiError(-2, "内容不存在");
        c.params.put("id", id);
        RecipeApis.fav(c, type, on);
        return "1";
    }

    /** The rows of a table with the ids, in their order. */
    static List<JSONObject> rows(Call c, String table, String key, List<String> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) {
            JSONObject r = c.store.find(table, key, id);
            if (r != null) out.add(r);
        }
        return out;
    }

    static List<JSONObject> goods(Call c, String order) {
        return goods(c, order, g -> true);
    }

    /** The goods, "new" newest first, else the most favourited first. */
    static List<JSONObject> goods(Call c, String order, java.util.function.Predicate<JSONObject> filter) {
        List<JSONObject> rows = c.store.where("goods", filter);
        rows.sort(Store.NEWEST);
        if (!order.equals("new")) rows.sort((a, b) -> favCount(c, "goods", b.getString("cid")) - favCount(c, "goods", a.getString("cid")));
        return rows;
    }

    /** Shopping_detail_info of goods "cid"; is_like_zhen 1 when the signed-in user keeps it. */
    static Object goodsDetail(Call c) throws Api.ApiError {
        JSONObject g = c.store.find("goods", "cid", c.s("cid"));
        if (g == null) throw new Api.ApiError(-2, "商品不存在");
        JSONObject o = Call.shape(g, GOODS);
        String uid = c.myUid();
        o.put("is_like_zhen", c.store.count("favs", f -> "goods".equals(f.getString("type")) && g.getString("cid").equals(f.getString("id"))
                && uid.equals(f.getString("uid"))) > 0 ? "1" : "0");
        o.put("createusername", c.store.user(g.getString("createuid")) == null ? "" : c.store.user(g.getString("createuid")).getString("username"));
        return o;
    }

    /** The goods of a shop link: the store's goods with that link or taobaokeid, as UploadGoodsInfo; -123 for none. */
    static Object fetchGoods(Call c) throws Api.ApiError {
        String url = c.s("goodsurl");
        for (JSONObject g : c.store.table("goods")) {
            if (url.equals(g.getString("curl")) || url.matches(".*[?&]id=" + g.getString("taobaokeid") + "(&.*)?")) {
                JSONObject o = Call.shape(g, "taobaokeid", "cname", "cprice", "mprice", "brandname", "tbshopname", "cpicurl", "classifyid", "subclassifyid");
                o.put("pics", java.util.Collections.singletonList(g.getString("cpicurl")));
                return o;
            }
        }
        throw new Api.ApiError(-123, "没有找到商品");
    }

    /** Stores the goods the signed-in user recommends (goodsinfo: UploadGoodsInfo as JSON); answers its cid. */
    static Object publishGoods(Call c) throws Api.ApiError {
        JSONObject me = c.login(), info = JSON.parseObject(c.s("goodsinfo"));
        if (info.getString("cname") == null || info.getString("cname").isEmpty()) throw new Api.ApiError(1, "商品信息不完整");
        JSONObject g = Call.shape(info, "taobaokeid", "cname", "cprice", "mprice", "brandname", "tbshopname", "cpicurl", "recommend",
                "classifyid", "subclassifyid");
        g.put("cid", c.store.nextId("goods", "cid"));
        g.put("cpicurlc320", g.getString("cpicurl"));
        g.put("createuid", me.getString("uid"));
        g.put("createdate", Store.now());
        g.put("dateline", Store.now());
        c.store.insert("goods", g);
        return g.getString("cid");
    }

    /** The comments on goods "cid", a page; order "desc" newest first. */
    static Object goodsComments(Call c) {
        List<JSONObject> rows = MessageApis.comments(c, "goodsid", c.s("cid"));
        if (c.s("order").equals("desc")) rows.sort(Store.NEWEST);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : c.page(rows)) out.add(MessageApis.comment(c, m));
        return out;
    }

    /** Stores a comment of the signed-in user on goods "cid" (a reply names ccid, cuname, cmessage). */
    static Object postGoodsComment(Call c) throws Api.ApiError {
        JSONObject me = c.login(), g = c.store.find("goods", "cid", c.s("cid"));
        if (g == null) throw new Api.ApiError(-2, "商品不存在");
        if (c.s("message").trim().isEmpty() && c.files.isEmpty()) throw new Api.ApiError(1, "评论内容不能为空");
        JSONObject m = new JSONObject(true);
        m.put("cid", c.store.nextId("comments", "cid"));
        m.put("id", g.getString("cid"));
        m.put("idtype", "goodsid");
        m.put("authorid", me.getString("uid"));
        m.put("message", c.s("message"));
        m.put("floors", String.valueOf(MessageApis.commentCount(c, "goodsid", g.getString("cid")) + 1));
        if (!c.files.isEmpty()) m.put("pic", c.files.values().iterator().next());
        for (String k : new String[] {"ccid", "cuname", "cmessage"}) if (!c.s(k).isEmpty()) m.put(k, c.s(k));
        m.put("dateline", Store.now());
        m.put("dingnum", "0");
        m.put("touid", g.getString("createuid"));
        m.put("unread", me.getString("uid").equals(g.getString("createuid")) ? "0" : "1");
        c.store.insert("comments", m);
        return "1";
    }

    /** Shopping lists as UserFavCollectInfo rows, with their owner, goods count and favourites. */
    static List<JSONObject> lists(Call c, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        String me = c.myUid();
        for (JSONObject l : rows) {
            JSONObject o = new JSONObject(true);
            o.putAll(l);
            c.putUser(o, l.getString("uid"));
            for (String pic : new String[] {"fcover", "c320", "c500", "mscover", "pic"}) o.put(pic, l.getString("cover"));
            o.put("title", l.getString("subject"));
            o.put("descr", l.getString("message"));
            o.put("innum", String.valueOf(l.getJSONArray("goods").size()));
            String id = l.getString("id");
            o.put("collecttotal", String.valueOf(favCount(c, "shoppinglist", id)));
            o.put("collnum", o.getString("collecttotal"));
            o.put("is_fav_collect", c.store.count("favs", f -> "shoppinglist".equals(f.getString("type")) && id.equals(f.getString("id"))
                    && me.equals(f.getString("uid"))) > 0 ? "1" : "0");
            out.add(Call.shape(o, LIST));
        }
        return out;
    }

    /** The shopping lists of a class ("" for all), newest first. */
    static List<JSONObject> listsOf(Call c, String classId) {
        List<JSONObject> rows = c.store.where("shoppinglists", l -> classId.isEmpty() || classId.equals(l.getString("classid")));
        rows.sort(Store.NEWEST);
        return rows;
    }

    /** The shopping lists, the most favourited first. */
    static List<JSONObject> popular(Call c) {
        List<JSONObject> rows = listsOf(c, "");
        rows.sort((a, b) -> favCount(c, "shoppinglist", b.getString("id")) - favCount(c, "shoppinglist", a.getString("id")));
        return rows;
    }

    /** ListtinglistItem rows: each class with its shopping lists. */
    static Object listsByClass(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : c.store.table("listclasses")) {
            JSONObject o = Call.shape(k, "id", "subject");
            o.put("zhenlisting", lists(c, listsOf(c, k.getString("id"))));
            out.add(o);
        }
        return out;
    }

    /** Shopping list "collectid": collectinfo and a page of its goods (item). */
    static Object listDetail(Call c) throws Api.ApiError {
        JSONObject l = c.store.find("shoppinglists", "id", c.s("collectid"));
        if (l == null) throw new Api.ApiError(-2, "清单不存在");
        JSONObject o = new JSONObject(true);
        o.put("collectinfo", lists(c, java.util.Collections.singletonList(l)).get(0));
        List<String> ids = new ArrayList<>();
        for (Object id : l.getJSONArray("goods")) ids.add(String.valueOf(id));
        o.put("item", Call.shape(c.page(rows(c, "goods", "cid", ids), 20), GOODS));
        return o;
    }
}
