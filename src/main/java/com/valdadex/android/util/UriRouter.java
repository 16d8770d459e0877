/*
 * Turns incoming links and launch intents into Activity starts. openUrl, openUrlWithStack and
 * routeViewIntent get a Uri and pass it to routeUri, which reads the "type" query parameter, picks
 * a target screen and fills its extras; type=paper goes on to routePaperUri, which picks the
 * screen from a numeric paperid instead. openHiboardIntent routes from the launching intent's
 * action string, and openIngredientUrl maps a web ingredient URL to the classified recipe list.
 * Routing methods return 0 after starting an activity and -1 when nothing was routed, and the
 * boolean wrappers turn -1 into true. With withStack set, a target is either started as the root
 * of a cleared new task for from=xiaomi or ac=quick links, or recorded through
 * SharedPrefs.saveJpushState and started in a new task.
 */
package com.valdadex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.activity.ArticleDetailActivity;
import com.valdadex.android.activity.ArticleListActivity;
import com.valdadex.android.activity.DaRenBangActivity;
import com.valdadex.android.activity.DutyDetailActivity;
import com.valdadex.android.activity.DutyListActivity;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.MainActivity;
import com.valdadex.android.activity.MenuDetailsActivity;
import com.valdadex.android.activity.MenuListActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.MofangListActivity;
import com.valdadex.android.activity.PaiDetails;
import com.valdadex.android.activity.PaiListByClassidActivity;
import com.valdadex.android.activity.PaiListByTag;
import com.valdadex.android.activity.PaiUpLoadActivity;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.activity.RecipeRankingListActivity;
import com.valdadex.android.activity.SearchActivity;
import com.valdadex.android.activity.UpdateUserAddress;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.activity.WelcomeActivity;
import com.valdadex.android.activity.uploadrecipe.RecipeUploadActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Uri路由器
 */

public class UriRouter {

    /**
     * 跳转hiboard
     */
    public static int openHiboardIntent(Activity activity) {
        // Routes from the launching intent's action, not its data: the action itself is the key,
        // and the target id comes from the hiboard_valueId extra. Returns -1 whenever no target is
        // chosen and 0 once startActivity has been called.
        if (null == activity) return -1;
        Intent launchIntent = activity.getIntent();
        if (null == launchIntent) return -1;
        String action = launchIntent.getAction();
        if (StringUtils.isEmpty(action)) return -1;

        // Only the mofanginfo branch reads this value. It passes it on under the extra key "mfid",
        // unlike the "id" key that routeUri uses for the same details screen.
        String hiboard_valueId = launchIntent.getStringExtra("hiboard_valueId");

        Intent goIntent = null;
        Class<?> resClass = null;
        // Actions are matched by exact string equality, so "mofanginfo?id=" must arrive literally,
        // query marker included. With an empty hiboard_valueId this branch leaves goIntent null
        // and the method returns -1.
        if (action.equals("mofanginfo?id=")) {
            if (!StringUtils.isEmpty(hiboard_valueId)) {
                goIntent = new Intent(activity, MofangDetailsActivity.class);
                goIntent.putExtra("mfid", hiboard_valueId);
                resClass = MofangDetailsActivity.class;
            }
        } else if (action.equals("search")) {
            goIntent = new Intent(activity, SearchActivity.class);
            resClass = SearchActivity.class;
        } else if (action.equals("ingredient")) {
            // The two MainActivity branches select a home tab through to_home_page and leave
            // resClass null, so they skip the state record and the NEW_TASK flag below.
            goIntent = new Intent(activity, MainActivity.class);
            goIntent.putExtra("to_home_page", "ingredient");
        } else if (action.equals("tag")) {
            goIntent = new Intent(activity, MainActivity.class);
            goIntent.putExtra("to_home_page", "recipe");
        }

        if (null == goIntent) return -1;

        // Only targets with a resClass are recorded through saveJpushState with state 1 and given
        // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already on the intent.
        String resActivityName = null;
        if (null != resClass) resActivityName = resClass.getSimpleName();
        if (!StringUtils.isEmpty(resActivityName)) {
            SharedPrefs.getInstance().saveJpushState(activity, 1, resActivityName);
            goIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(goIntent);
        return 0;
    }

    /**
     * 打开url
     *
     * @param url     url串
     */
    public static boolean openUrl(Context context, String url) {
        // Returns true when nothing was opened: a null context or url, a null parse result, or a
        // -1 from routeUri. Returns false once an activity was started. routeUri is called with
        // withStack false, so it adds no task flags and records no state.
        if (null == context) return true;
        if (null == url) return true;

        Uri uri = Uri.parse(url);
        if (null == uri) return true;

        int result = UriRouter.routeUri(context, uri, false);
        if (result == -1) return true;
        return false;
    }

    /**
     * 跳转配料
     */
    public static boolean openIngredientUrl(Context context, String url, String name) {
        if (context == null) return false;

        if (StringUtils.isEmpty(url)) return false;

        // The http and https prefixes are tried in turn. A URL with neither leaves ingredientName
        // null and returns false at the next check.
        String ingredientName = null;
        String s = "http://www.recipesite.example/YuanLiao/";
        if (url.startsWith(s)) {
            ingredientName = url.replace(s, "");
        } else {
            String s2 = "https://www.recipesite.example/YuanLiao/";
            if (url.startsWith(s2)) {
                ingredientName = url.replace(s2, "");
            }
        }

        if (StringUtils.isEmpty(ingredientName)) return false;

        // The remainder must contain a slash at index 2 or later. "ab/" gives "ab", while "a/"
        // returns false, and so does a remainder with no slash, where indexOf gives -1. So a URL
        // without a slash after the name is not routed.
        int lastIndex = ingredientName.indexOf("/");
        if (lastIndex > 1) {
            ingredientName = ingredientName.substring(0, lastIndex);
        } else {
            return false;
        }

        // A null display name becomes an empty string before it is passed to the list screen.
        if (name == null) name = "";
        RecipeListByClassifyActivity.start(context, "5", ingredientName, name);
        return true;
    }

    /**
     * 打开url
     */
    public static boolean openUrlWithStack(Context context, String url, boolean withStack) {
        // Same contract as openUrl, where true means nothing opened, but here the caller decides
        // whether routeUri applies its new-task and state-recording handling.
        if (null == context) return true;
        if (null == url) return true;

        Uri uri = Uri.parse(url);
        if (null == uri) return true;

        int result = UriRouter.routeUri(context, uri, withStack);
        if (result == -1) return true;
        return false;
    }


    /**
     * 根据指定的action从Intent中获取url，并完成路由操作
     */
    public static int routeViewIntent(Activity activity) {
        // Handles only launches that carry ACTION_VIEW and a data Uri; every other launch returns
        // -1. Routing always runs with withStack true, so the target gets the task handling
        // described in routeUri.
        if (null == activity) return -1;

        Intent launchIntent = activity.getIntent();
        if (null == launchIntent) return -1;

        String action = launchIntent.getAction();
        if (StringUtils.isEmpty(action)) return -1;
        if (!Intent.ACTION_VIEW.equals(action)) return -1;

        Uri uri = launchIntent.getData();
        if (null == uri) return -1;

        return UriRouter.routeUri(activity, uri, true);
    }

    /**
     * 根据Uri路由
     */
    public static int routeUri(Context context, Uri uri, boolean withStack) {
        // Returns 0 after startActivity and -1 otherwise. The order of steps matters: the
        // agreement check runs first, then the type decides the branch, and type=paper leaves
        // before ac is read or stored.
        if (null == context) return -1;

        // 启动欢迎页
        if (MscApp.needsAgreement()) {
            // While MscApp.needsAgreement() is true, every call starts WelcomeActivity and returns
            // -1, even though an activity was opened. Callers therefore treat this case as not
            // routed.
            Intent goIntent = new Intent(context, WelcomeActivity.class);
            context.startActivity(goIntent);
            return -1;
        }

        // A missing or empty type returns -1 without opening anything. Paper links are handed over
        // whole: routePaperUri stores their inviteruid, and their ac is never saved to acwith.
        String type = uri.getQueryParameter("type");
        if (StringUtils.isEmpty(type)) return -1;
        if (type.equals("paper")) {
            return routePaperUri(context, uri, withStack);
        }

        String id = uri.getQueryParameter("id");
        String from = uri.getQueryParameter("from");
        // from and ac are read here, and after the switch they also decide the task handling when
        // withStack is set.
        String ac = uri.getQueryParameter("ac");

        //判断是否有新增加的acwith参数
        if (!StringUtils.isEmpty(ac)) {
            // Stored as soon as it is present, before any case runs, so the value is kept even
            // when a later branch returns -1.
            SharedPrefs.putPublicString(context, "acwith", ac);
        }

        //判断URL通用为的新邀请人参数
        String inviteruid = uri.getQueryParameter("inviteruid");
        if (!StringUtils.isEmpty(inviteruid)) {
            // Like acwith, this is saved before any branch can return -1.
            SharedPrefs.putPublicString(context, "inviteruid", inviteruid);
        }

        Intent goIntent = null;
        Class<?> resClass = null;
        // Each case either returns -1 when a required parameter is missing or sets goIntent with
        // an explicit component. The default case also sets one, so goIntent is non-null after the
        // switch. resClass stays null for the MainActivity tab cases, which turns off state
        // recording below.
        switch (type) {
            case "privately":
                goIntent = new Intent(context, MainActivity.class);
                goIntent.putExtra("to_home_page", "privately");
                break;

            case "message":
                goIntent = new Intent(context, MainActivity.class);
                goIntent.putExtra("to_home_page", "message");
                break;

            case "main":
                goIntent = new Intent(context, MainActivity.class);
                goIntent.putExtra("to_home_page", "recipe_recomment");
                break;

            case "address":
                // Logged-out users are sent to the login screen instead. resClass then names the
                // login screen, so that is the name that gets recorded.
                if (!UserSession.isLoggedIn()) {
                    goIntent = new Intent(context, LoginActivityWithVerificationCode.class);
                    resClass = LoginActivityWithVerificationCode.class;
                } else {
                    goIntent = new Intent(context, UpdateUserAddress.class);
                    resClass = UpdateUserAddress.class;
                }
                break;

            case "mofang":
                // The details id comes from the domain parameter, not id, and is passed under the
                // extra key "id". An empty domain opens the list instead.
                String mfid = uri.getQueryParameter("domain");

                if (StringUtils.isEmpty(mfid)) {
                    goIntent = new Intent(context, MofangListActivity.class);
                    resClass = MofangListActivity.class;
                } else {
                    goIntent = new Intent(context, MofangDetailsActivity.class);
                    goIntent.putExtra("id", mfid);
                    resClass = MofangDetailsActivity.class;
                }
                break;

            case "recipe":
                // The id-based detail screens need a non-empty id; without one, routing stops with
                // -1 and nothing opens.
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, RecipeDetailsActivity.class);
                goIntent.putExtra("id", id);
                resClass = RecipeDetailsActivity.class;
                break;

            case "pai":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, PaiDetails.class);
                goIntent.putExtra("id", id);
                resClass = PaiDetails.class;
                break;

            case "event":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, ActivityDetailsActivity.class);
                goIntent.putExtra("id", id);
                resClass = ActivityDetailsActivity.class;
                break;

            case "article":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, ArticleDetailActivity.class);
                goIntent.putExtra("id", id);
                resClass = ArticleDetailActivity.class;
                break;

            case "cms_channel":
                // id is passed even when it is empty or null, and the list always opens at index
                // 0.
                goIntent = new Intent(context, ArticleListActivity.class);
                goIntent.putExtra("index", 0);
                goIntent.putExtra("channelid", id);
                resClass = ArticleListActivity.class;
                break;

            case "uploadrecipe":
                if (!UserSession.isLoggedIn()) {
                    goIntent = new Intent(context, LoginActivityWithVerificationCode.class);
                    resClass = LoginActivityWithVerificationCode.class;
                } else {
                    // activityid is optional and is forwarded as "eventinfo" only when present.
                    String activityId = uri.getQueryParameter("activityid");
                    goIntent = new Intent(context, RecipeUploadActivity.class);
                    if (!StringUtils.isEmpty(activityId))
                        goIntent.putExtra("eventinfo", activityId);
                    resClass = RecipeUploadActivity.class;
                }
                break;

            case "uploadpai":
                if (!UserSession.isLoggedIn()) {
                    goIntent = new Intent(context, LoginActivityWithVerificationCode.class);
                    resClass = LoginActivityWithVerificationCode.class;
                } else {
                    // tag and activityid are both optional, and each is attached only when
                    // non-empty.
                    String tag = uri.getQueryParameter("tag");

                    String activityId = uri.getQueryParameter("activityid");

                    goIntent = new Intent(context, PaiUpLoadActivity.class);
                    if (!StringUtils.isEmpty(tag)) goIntent.putExtra("tag", tag);
                    if (!StringUtils.isEmpty(activityId))
                        goIntent.putExtra("eventinfo", activityId);
                    resClass = PaiUpLoadActivity.class;
                }
                break;

            case "supertag":
                String tag = uri.getQueryParameter("tag");
                if (StringUtils.isEmpty(tag)) return -1;
                goIntent = new Intent(context, PaiListByTag.class);
                goIntent.putExtra("tag", tag);
                resClass = PaiListByTag.class;
                break;

            case "paiclass":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, PaiListByClassidActivity.class);
                goIntent.putExtra("id", id);
                // name is optional here, while id is required.
                String name = uri.getQueryParameter("name");
                if (!StringUtils.isEmpty(name))
                    goIntent.putExtra("name", name);
                resClass = PaiListByClassidActivity.class;
                break;

            case "task":
                // As with mofang and collect, an empty id picks the list screen and a non-empty
                // one picks the detail screen.
                if (StringUtils.isEmpty(id)) {
                    goIntent = new Intent(context, DutyListActivity.class);
                    resClass = DutyListActivity.class;
                } else {
                    goIntent = new Intent(context, DutyDetailActivity.class);
                    goIntent.putExtra("id", id);
                    resClass = DutyDetailActivity.class;
                }
                break;

            case "userinfo":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, UserCenterActivity.class);
                // The user id is passed under the extra key "uid".
                goIntent.putExtra("uid", id);
                resClass = UserCenterActivity.class;
                break;

            case "collect":
                if (StringUtils.isEmpty(id)) {
                    goIntent = new Intent(context, MenuListActivity.class);
                    resClass = MenuListActivity.class;
                } else {
                    goIntent = new Intent(context, MenuDetailsActivity.class);
                    goIntent.putExtra("id", id);
                    resClass = MenuDetailsActivity.class;
                }
                break;

            case "ingredient":
                // The pinyin value becomes the list id with type "5", the same type
                // openIngredientUrl uses, and with an empty title.
                String pinyin = uri.getQueryParameter("pinyin");
                if (StringUtils.isEmpty(pinyin)) return -1;

                goIntent = new Intent(context, RecipeListByClassifyActivity.class);
                goIntent.putExtra("id", pinyin);
                goIntent.putExtra("title", "");
                goIntent.putExtra("type", "5");
                resClass = RecipeListByClassifyActivity.class;
                break;

            case "login":
                // A user who is already logged in gets no screen. EventMessage 10018 is posted on
                // the default EventBus and -1 is returned, so openUrl callers see true.
                if (UserSession.isLoggedIn()) {
                    EventBus.getDefault().post(new EventMessage(10018));
                    return -1;
                }
                goIntent = new Intent(context, LoginActivityWithVerificationCode.class);
                resClass = LoginActivityWithVerificationCode.class;
                break;

            case "register":
                // register behaves exactly like login, including the event posted for logged-in
                // users.
                if (UserSession.isLoggedIn()) {
                    EventBus.getDefault().post(new EventMessage(10018));
                    return -1;
                }
                goIntent = new Intent(context, LoginActivityWithVerificationCode.class);
                resClass = LoginActivityWithVerificationCode.class;
                break;

            case "mine":
                goIntent = new Intent(context, MainActivity.class);
                goIntent.putExtra("to_home_page", "mine");
                break;

            case "follow":
                goIntent = new Intent(context, MainActivity.class);
                goIntent.putExtra("to_home_page", "follow");
                break;

            case "url":
                // The id parameter itself is the page address passed to WebActivity.
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, WebActivity.class);
                goIntent.putExtra("url", id);
                resClass = WebActivity.class;
                break;

            case "trial":
                goIntent = new Intent(context, WebActivity.class);
                // ctid selects a single trial page; without it, the trial list URL is used.
                // Example: ctid=42 gives .../goodsinapp/trial/42/.
                String trialId = uri.getQueryParameter("ctid");
                String trialGoToUrl;
                if (StringUtils.isEmpty(trialId)) {
                    trialGoToUrl = "https://m.recipesite.example/goodsinapp/triallist/";
                } else {
                    trialGoToUrl = "https://m.recipesite.example/goodsinapp/trial/" + trialId + "/";
                }
                goIntent.putExtra("url", trialGoToUrl);
                resClass = WebActivity.class;
                break;

            case "lottery":
                goIntent = new Intent(context, WebActivity.class);
                // Same pattern as trial, but with the draw list and draw pages.
                String lotteryId = uri.getQueryParameter("ctid");
                String lotteryGoToUrl;
                if (StringUtils.isEmpty(lotteryId)) {
                    lotteryGoToUrl = "https://m.recipesite.example/goodsinapp/drawlist/";
                } else {
                    lotteryGoToUrl = "https://m.recipesite.example/goodsinapp/draw/" + lotteryId + "/";
                }
                goIntent.putExtra("url", lotteryGoToUrl);
                resClass = WebActivity.class;
                break;

            case "gold":
                goIntent = new Intent(context, WebActivity.class);
                // Same pattern as trial, but with the goods list and goods pages.
                String goldId = uri.getQueryParameter("ctid");
                String goldGoToUrl;
                if (StringUtils.isEmpty(goldId)) {
                    goldGoToUrl = "https://m.recipesite.example/goodsinapp/goodslist/";
                } else {
                    goldGoToUrl = "https://m.recipesite.example/goodsinapp/goods/" + goldId + "/";
                }
                goIntent.putExtra("url", goldGoToUrl);
                resClass = WebActivity.class;
                break;

            case "recipe_tag":
                // The recipe_* cases differ only in the type code passed to
                // RecipeListByClassifyActivity: tag 4, cuisine 6, level 9, during 8, technics 7.
                // title is attached only when non-empty.
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, RecipeListByClassifyActivity.class);
                goIntent.putExtra("id", id);
                goIntent.putExtra("type", "4");
                String title = uri.getQueryParameter("title");
                if (!StringUtils.isEmpty(title))
                    goIntent.putExtra("title", title);
                resClass = RecipeListByClassifyActivity.class;
                break;

            case "recipe_cuisine":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, RecipeListByClassifyActivity.class);
                goIntent.putExtra("id", id);
                goIntent.putExtra("type", "6");
                String title2 = uri.getQueryParameter("title");
                if (!StringUtils.isEmpty(title2))
                    goIntent.putExtra("title", title2);
                resClass = RecipeListByClassifyActivity.class;
                break;

            case "recipe_level":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, RecipeListByClassifyActivity.class);
                goIntent.putExtra("id", id);
                goIntent.putExtra("type", "9");
                String title3 = uri.getQueryParameter("title");
                if (!StringUtils.isEmpty(title3))
                    goIntent.putExtra("title", title3);
                resClass = RecipeListByClassifyActivity.class;
                break;

            case "recipe_during":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, RecipeListByClassifyActivity.class);
                goIntent.putExtra("id", id);
                goIntent.putExtra("type", "8");
                String title4 = uri.getQueryParameter("title");
                if (!StringUtils.isEmpty(title4))
                    goIntent.putExtra("title", title4);
                resClass = RecipeListByClassifyActivity.class;
                break;

            case "recipe_technics":
                if (StringUtils.isEmpty(id)) return -1;
                goIntent = new Intent(context, RecipeListByClassifyActivity.class);
                goIntent.putExtra("id", id);
                goIntent.putExtra("type", "7");
                String title5 = uri.getQueryParameter("title");
                if (!StringUtils.isEmpty(title5))
                    goIntent.putExtra("title", title5);
                resClass = RecipeListByClassifyActivity.class;
                break;

            default:
                // any type contained in "sign" opens the goods page
                if ("sign".contains(type)) {
                    goIntent = new Intent(context, WebActivity.class);
                    String signGoToUrl = "https://member.recipesite.example/goodsinapp/";
                    goIntent.putExtra("url", signGoToUrl);
                    resClass = WebActivity.class;
                } else {
                    goIntent = new Intent(context, MainActivity.class);
                }
                break;
        }

        // The name is the simple class name, so only targets with resClass set can be recorded.
        String resActivityName = null;
        if (null != resClass) resActivityName = resClass.getSimpleName();

        // Without withStack, the intent starts with no added flags.
        if (withStack) {
            // Links with from=xiaomi or ac=quick take precedence over state recording. The target
            // becomes the root of a fresh task that replaces the existing one, and no state is
            // saved.
            if ((!StringUtils.isEmpty(from) && from.equals("xiaomi"))
                    || (!StringUtils.isEmpty(ac) && ac.equals("quick"))) {
                // getComponent is non-null because every branch builds the intent with an explicit
                // class. The check is a substring match on the full class name; of the targets
                // here, only MainActivity and RecipeDetailsActivity get isFromOtherApp.
                String className = goIntent.getComponent().getClassName();
                if (className.contains("MainActivity"))
                    goIntent.putExtra("isFromOtherApp", true);

                if (className.contains("RecipeDetailsActivity"))
                    goIntent.putExtra("isFromOtherApp", true);

                goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(goIntent);
                return 0;
            }

            // Other targets with a resClass are recorded with state 1 and started in a new task.
            // MainActivity tab targets, which have no resClass, start with no flags.
            if (!StringUtils.isEmpty(resActivityName)) {
                SharedPrefs.getInstance().saveJpushState(context, 1, resActivityName);
                goIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        context.startActivity(goIntent);
        return 0;
    }

    /**
     * 根据Uri路由纸张数据
     *
     * @param uri       来源uri对象
     */
    private static int routePaperUri(Context context, Uri uri, boolean withStack) {
        // 判断URL通用为的新邀请人参数
        String inviteruid = uri.getQueryParameter("inviteruid");
        // Chooses the target from the numeric paperid instead of type. Ids missing from the
        // switch, and 405, which sets no class, leave resClass null and return -1. Unlike
        // routeUri, this method stores inviteruid but not ac, and marks only MainActivity targets
        // with isFromOtherApp.
        if (!StringUtils.isEmpty(inviteruid)) {
            SharedPrefs.putPublicString(context, "inviteruid", inviteruid);
        }

        // paperid is parsed with -1 as the fallback passed to StringUtils.toInt. Any negative
        // value stops routing before a target is chosen.
        int paperId = StringUtils.toInt(uri.getQueryParameter("paperid"), -1);
        if (paperId < 0) return -1;

        // The intent starts without a component. Extras are added first, and setClass attaches the
        // class after the switch.
        Intent goIntent = new Intent();
        Class<?> resClass = null;
        // Most cases pick one of three kinds of target: a MainActivity tab through to_home_page, a
        // list screen with a tab index, or WebActivity with a fixed url. Example: paperid=203
        // opens RecipeRankingListActivity with index 2.
        switch (paperId) {
            case 102: {
                resClass = MainActivity.class;
                String typeKey = "to_home_page";
                String typeValue = "main_video";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 101: {
                resClass = MofangListActivity.class;
                goIntent.putExtra("index", 1);
            }
            break;

            // 首页-菜谱
            case 401: {
                resClass = MainActivity.class;
                String typeKey = "to_home_page";
                String typeValue = "recipe";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            // 首页-食材
            case 402: {
                resClass = MainActivity.class;
                String typeKey = "to_home_page";
                String typeValue = "ingredient";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            // 首页-搜索
            case 403: {
                resClass = SearchActivity.class;
            }
            break;

            // The ranking ids map to consecutive indexes: 201 to 0, 202 to 1, 203 to 2, 206 to 3
            // and 207 to 4.
            case 201: {
                resClass = RecipeRankingListActivity.class;
                goIntent.putExtra("index", 0);
            }
            break;

            case 202: {
                resClass = RecipeRankingListActivity.class;
                goIntent.putExtra("index", 1);
            }
            break;

            case 203: {
                resClass = RecipeRankingListActivity.class;
                goIntent.putExtra("index", 2);
            }
            break;

            case 206: {
                resClass = RecipeRankingListActivity.class;
                goIntent.putExtra("index", 3);
            }
            break;

            case 207: {
                resClass = RecipeRankingListActivity.class;
                goIntent.putExtra("index", 4);
            }
            break;

            case 501: {
                // The 50x ids map to pai home tabs out of numeric order: 501 pai_4, 502 pai_1, 503
                // pai_2, 504 pai_0 and 505 pai_3.
                resClass = MainActivity.class;
                String typeKey = "to_home_page";
                String typeValue = "pai_4";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 502: {
                resClass = MainActivity.class;
                String typeKey = "to_home_page";
                String typeValue = "pai_1";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 503: {
                resClass = MainActivity.class;
                String typeKey = "to_home_page";
                String typeValue = "pai_2";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 504: {
                resClass = MainActivity.class;
                String typeKey = "to_home_page";
                String typeValue = "pai_0";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 505: {
                resClass = MainActivity.class;
                String typeKey = "to_home_page";
                String typeValue = "pai_3";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 404: {
                resClass = WebActivity.class;
                String typeKey = "url";
                String typeValue = "https://member.recipesite.example/goodsinapp/";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            // Leaves resClass null, so paperid 405 returns -1 just like an unknown id.
            case 405: {
                // 无页面
            }
            break;

            case 406: {
                resClass = WebActivity.class;
                String typeKey = "url";
                String typeValue = "https://m.recipesite.example/newwap.php?ac=category&op=yingyanginapp_list&type=1";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 407: {
                resClass = WebActivity.class;
                String typeKey = "url";
                String typeValue = "https://m.recipesite.example/newwap.php?ac=category&op=yingyanginapp_list&type=2";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 408: {
                resClass = WebActivity.class;
                String typeKey = "url";
                String typeValue = "https://m.recipesite.example/newwap.php?ac=category&op=gongxiaoinapp_list";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 103: {
                // 103 and 104 open the same menu list and differ only in the type extra.
                resClass = MenuListActivity.class;
                String typeKey = "type";
                String typeValue = "hongbei";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            // 妈妈派
            case 104: {
                resClass = MenuListActivity.class;
                String typeKey = "type";
                String typeValue = "mamapai";
                goIntent.putExtra(typeKey, typeValue);
            }
            break;

            case 223: {
                resClass = DaRenBangActivity.class;
            }
            break;
        }
        // Unknown ids also reach this check, since the switch has no default.
        if (null == resClass) return -1;

        goIntent.setClass(context, resClass);

        String resActivityName = resClass.getSimpleName();
        String from = uri.getQueryParameter("from");
        String ac = uri.getQueryParameter("ac");
        // resActivityName is non-empty for every class chosen above. So with withStack set, the
        // target either becomes the root of a cleared new task for from=xiaomi or ac=quick links,
        // or is recorded through saveJpushState and given FLAG_ACTIVITY_NEW_TASK.
        if (withStack && !StringUtils.isEmpty(resActivityName)) {
            if ((!StringUtils.isEmpty(from) && from.equals("xiaomi"))
                    || (!StringUtils.isEmpty(ac) && ac.equals("quick"))) {
                // setClass above set the component, so getComponent is non-null here.
                String className = goIntent.getComponent().getClassName();
                if (className.contains("MainActivity"))
                    goIntent.putExtra("isFromOtherApp", true);

                goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(goIntent);
                return 0;
            }

            SharedPrefs.getInstance().saveJpushState(context, 1, resActivityName);
            goIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(goIntent);
        return 0;
    }
}
