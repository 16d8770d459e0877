// Stand-in for the app's backend (not available): the API names of the middle screens
// (com.solvalor) for accounts, profiles, follows, visitors, private messages and notices, answered
// from the Store through the other areas' logic, in the field names of com.solvalor.bean.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SolvalorUserApis {

    static void register(StubServer s) {
        s.apis.put("user_updateUserSex", c -> done(UserApis.edit(c, "sex")));
        s.apis.put("user_updateUserSign", c -> done(UserApis.edit(c, "plug_sign")));
        s.apis.put("user_updateUserEmail", c -> done(UserApis.edit(c, "email")));
        s.apis.put("user_updateUserBirthAddress", c -> done(UserApis.edit(c, "birthprovince", "birthcity")));
        s.apis.put("user_updateUserAddress", c -> done(UserApis.edit(c, "resideprovince", "residecity")));
        s.apis.put("user_checkUserName", SolvalorUserApis::checkName);
        s.apis.put("user_checkNicknameUpdate", c -> {
            long days = (Long.parseLong(Store.now()) - c.login().getLongValue("renamed")) / 86400;
            JSONObject o = new JSONObject();
            o.put("isUpdate", days < 30 ? "0" : "1");
            o.put("surplusDay", String.valueOf(30 - days));
            return o;
        });
        s.apis.put("user_checkVerifyCode", c -> {
            JSONObject sent = c.store.find("codes", "phone", c.s("phone"));
            return sent != null && sent.getString("code").equals(c.s("code")) ? "1" : "0";
        });
        s.apis.put("user_userReg", SolvalorUserApis::signUp);
        s.apis.put("user_findpwd", SolvalorUserApis::resetMail);
        s.apis.put("user_thirdPartyRegister", c -> openidRegister(c, c.s("type")));
        s.apis.put("user_wechatRegister", c -> openidRegister(c, "wechat"));
        s.apis.put("user_bindAccount", c -> bindOpenid(c, c.s("type")));
        s.apis.put("user_bindWechat", c -> bindOpenid(c, "wechat"));
        s.apis.put("app_qqAppLogin", c -> openidLogin(c, "qq"));
        s.apis.put("app_qqweiboAppLogin", c -> openidLogin(c, "qqweibo"));
        s.apis.put("app_sinaAppLogin", c -> openidLogin(c, "sina"));
        s.apis.put("advert_getLogoSubjctDesc", SolvalorUserApis::signInAd);
        s.apis.put("follow_followUser", c -> follow(c, true));
        s.apis.put("follow_unFollowUser", c -> follow(c, false));
        s.apis.put("follow_isMutualUser", SolvalorUserApis::followState);
        s.apis.put("visitor_getUserVisitorListOS", SolvalorUserApis::visitors);
        s.apis.put("recipe_getUserSpaceRecipeList", SolvalorUserApis::spaceRecipes);
        // uid's pai, newest first ("show" hot: the most liked first)
        s.apis.put("pai_getUserSpacePaiList", c -> SolvalorPaiApis.items(c, c.page(PaiApis.userRows(c))));
        s.apis.put("pai_getPaiListByUid", s.apis.get("pai_getUserSpacePaiList"));
        s.apis.put("blog_getUserBlogList", c -> {
            String uid = UserApis.user(c).getString("uid");
            List<JSONObject> blogs = c.store.where("blogs", b -> uid.equals(b.getString("uid")));
            blogs.sort(Store.NEWEST);
            return c.page(blogs);
        });
        s.apis.put("fav_getUserFavBlogList", c -> c.page(UserApis.favRows(c, "blog", "blogs", "blogid")));
        s.apis.put("mofang_getUserFavMofangList", s.apis.get("fav_getUserFavMofangList"));
        s.apis.put("fav_addRecipeFav", c -> done(RecipeApis.fav(c, "recipe", true)));
        s.apis.put("fav_delRecipeFav", c -> done(RecipeApis.fav(c, "recipe", false)));
        s.apis.put("feed_getFeedUserList", c -> UserApis.feedOf(c, UserApis.user(c).getString("uid")::equals));
        s.apis.put("privately_getUserMessageInfo", SolvalorUserApis::privateMessages);
        s.apis.put("privately_addUserMessage", c -> {
            if (c.files.containsKey("pic")) c.params.put("pic", c.files.get("pic"));
            return MessageApis.postMessage(c);
        });
        s.apis.put("privately_delUserMessage", c -> MessageApis.hideMessages(c, "", c.s("pid")));
        s.apis.put("notification_getUserNotificationSystemList", c -> MessageApis.notices(c, MessageApis.storedNotices(c, "system")));
        s.apis.put("notification_getUserNotificationOtherList", c -> MessageApis.notices(c, MessageApis.otherNotices(c)));
        s.apis.put("notification_delNotificationInfo", c -> MessageApis.deleteNotices(c, Collections.singletonList(c.s("id"))));
    }

    /** The answer of a change that was stored. */
    static Object done(Object stored) {
        return "1";
    }

    /** Whether "username" may be taken: 1, or -1 length not 3-15, -2 a digit first, -3 a sign, -4 another user's. */
    static Object checkName(Call c) {
        String name = c.s("username");
        if (name.length() < 3 || name.length() > 15) return "-1";
        if (Character.isDigit(name.charAt(0))) return "-2";
        if (!name.matches("[\\w\\u4e00-\\u9fa5]+")) return "-3";
        JSONObject other = c.store.find("users", "username", name);
        return other != null && other != c.me() ? "-4" : "1";
    }

    /**
     * A new account for "phone" with the code sent to it, "username" and "password", signed in;
     * refused with -1 a name not allowed, -3 a taken name, -4 a wrong code, -5 a phone already bound.
     */
    static Object signUp(Call c) throws Api.ApiError {
        checkNewName(c);
        if (c.store.find("users", "mobile", c.s("phone")) != null) throw new Api.ApiError(-5, "该手机号已注册");
        try {
            UserApis.checkCode(c);
        } catch (Api.ApiError e) {
            throw new Api.ApiError(-4, e.getMessage());
        }
        JSONObject u = UserApis.newUser(c, c.s("username"), c.s("phone"));
        u.put("password", c.s("password"));
        return UserApis.signIn(c, u);
    }

    /** Refuses "username" for a new account: -3 a taken name, -1 a name not allowed (checkName). */
    static void checkNewName(Call c) throws Api.ApiError {
        String name = (String) checkName(c);
        if (name.equals("-4")) throw new Api.ApiError(-3, "昵称已被注册");
        if (!name.equals("1")) throw new Api.ApiError(-1, "昵称中包含非法字符");
    }

    /**
     * A new account named "nickname" for the "openid" of a platform's account (type qq, sina,
     * qqweibo or wechat), signed in; refused as checkNewName refuses the name.
     */
    static Object openidRegister(Call c, String type) throws Api.ApiError {
        c.params.put("username", c.s("nickname"));
        checkNewName(c);
        JSONObject u = UserApis.newUser(c, c.s("nickname"), null);
        keepOpenid(c, u.getString("uid"), type);
        return UserApis.signIn(c, u);
    }

    /** The account "bindname" with its password "bindpass" (UserApis.login) takes the "openid" of type, signed in. */
    static Object bindOpenid(Call c, String type) throws Api.ApiError {
        c.params.put("username", c.s("bindname"));
        c.params.put("password", c.s("bindpass"));
        JSONObject signedIn = (JSONObject) UserApis.login(c);
        keepOpenid(c, signedIn.getString("uid"), type);
        return signedIn;
    }

    /** Keeps uid as the account of the "openid" of type, in place of the account it had. */
    static void keepOpenid(Call c, String uid, String type) {
        String openid = c.s("openid");
        c.store.delete("openids", o -> type.equals(o.getString("type")) && openid.equals(o.getString("openid")));
        JSONObject o = Call.shape(c.params, "openid");
        o.put("type", type);
        o.put("uid", uid);
        c.store.insert("openids", o);
    }

    /** Signs in the account of the "openid" of type; for an openid of none, openidRegister. */
    static Object openidLogin(Call c, String type) throws Api.ApiError {
        for (JSONObject o : c.store.where("openids", o -> type.equals(o.getString("type")) && c.s("openid").equals(o.getString("openid"))))
            return UserApis.signIn(c, c.store.user(o.getString("uid")));
        return openidRegister(c, type);
    }

    /** Mails a password reset to the account of "email" (kept in "mails" and written to the log): 1 sent, 0 no such account. */
    static Object resetMail(Call c) {
        JSONObject u = c.store.find("users", "email", c.s("email"));
        if (u == null || c.s("email").isEmpty()) return "0";
        JSONObject mail = new JSONObject();
        mail.put("uid", u.getString("uid"));
        mail.put("email", c.s("email"));
        mail.put("dateline", Store.now());
        c.store.insert("mails", mail);
        System.err.println("stubserver: password reset mail to " + c.s("email"));
        return "1";
    }

    /** The ad of the focus tab's sign-in panel (an ad of place "focuslogin") as {logo, subject, desc}, or "" for none. */
    static Object signInAd(Call c) {
        for (JSONObject ad : c.store.where("ads", a -> "focuslogin".equals(a.getString("place")))) {
            JSONObject o = new JSONObject(true);
            o.put("logo", ad.getString("cover"));
            o.put("subject", ad.getString("subject"));
            o.put("desc", ad.getString("desc"));
            return o.toJSONString();
        }
        return "";
    }

    /** The signed-in user follows (or stops following) "followuid". */
    static Object follow(Call c, boolean on) throws Api.ApiError {
        c.params.put("otheruid", c.s("followuid"));
        return done(UserApis.follow(c, on));
    }

    /** 1: the signed-in user and "followuid" follow each other, 2: only the user follows them, 0: the user does not. */
    static Object followState(Call c) throws Api.ApiError {
        JSONObject me = c.login(), other = c.store.user(c.s("followuid"));
        if (other == null || !UserApis.following(me).contains(other.getString("uid"))) return "0";
        return UserApis.following(other).contains(me.getString("uid")) ? "1" : "2";
    }

    /** The users who opened uid's page (recipe_getUserSpaceRecipeList), the latest first. */
    static Object visitors(Call c) throws Api.ApiError {
        List<String> uids = new ArrayList<>();
        for (JSONObject v : pageVisits(c, UserApis.user(c).getString("uid"))) uids.add(v.getString("visitoruid"));
        return UserApis.userRows(c, c.page(UserApis.users(c, uids), 20), null);
    }

    /** The visits of uid's page, one for each visitor, the latest first. */
    static List<JSONObject> pageVisits(Call c, String uid) {
        List<JSONObject> visits = c.store.where("visits", v -> uid.equals(v.getString("uid")) && v.getString("visitoruid") != null);
        visits.sort(Store.NEWEST);
        return visits;
    }

    /** uid's published recipes on their page; a signed-in caller other than uid is kept as its latest visitor. */
    static Object spaceRecipes(Call c) throws Api.ApiError {
        String uid = UserApis.user(c).getString("uid"), me = c.myUid();
        if (!me.isEmpty() && !me.equals(uid)) {
            c.store.delete("visits", v -> uid.equals(v.getString("uid")) && me.equals(v.getString("visitoruid")));
            JSONObject v = new JSONObject();
            v.put("uid", uid);
            v.put("visitoruid", me);
            v.put("dateline", Store.now());
            c.store.insert("visits", v);
        }
        c.params.put("type", "1");
        return RecipeApis.userRecipes(c);
    }

    /**
     * The messages of the page of user "ruid", oldest first (a page before "lastpid"): on the
     * signed-in user's own page all their messages, else their talk with ruid, each with its time
     * as MM-dd HH:mm (ptime); state 1 while ruid takes private messages.
     */
    static Object privateMessages(Call c) throws Api.ApiError {
        String uid = c.login().getString("uid"), ruid = c.s("ruid");
        JSONObject target = c.store.user(ruid);
        if (target == null) throw new Api.ApiError(-2, "用户不存在");
        JSONObject o = new JSONObject(true);
        o.put("state", String.valueOf(MessageApis.settings(target).getIntValue("privately")));
        @SuppressWarnings("unchecked")
        List<JSONObject> rows = uid.equals(ruid) ? MessageApis.talkRows(c, uid, MessageApis.mine(c, uid)) : (List<JSONObject>) MessageApis.talk(c);
        for (JSONObject m : rows) m.put("ptime", m.getString("dateline"));
        o.put("data_list", rows);
        return o;
    }
}
