/*
 * Static entry points that favorite, unfavorite, like and follow content by posting a named action
 * through MscHttp and recording the confirmed result in UserLocalCache. Before posting, each
 * method checks UserSession; when logged out, it starts the login screen, calls onAbort on the
 * optional ActionCallback and posts nothing. Otherwise beforeRequest runs and the request is
 * posted. On success the cache is updated before onSuccess, plus onStateChanged for some actions;
 * on failure, handleFailure decides whether a toast appears. Menu collection is delegated to
 * MenuCheckCallback or FragmentMenuCheckCallback, which choose between opening the menu screen and
 * favoriting directly.
 */
package com.valdadex.android.util;

import android.app.Activity;

import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.RecipeDetailCreateMenuActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.db.UserLocalCache;

import java.util.HashMap;

public class RecipeFavoriteHelper {

    /**
     * Favorites an article. The cache entry is written only in onSuccess, so a failed or aborted
     * request leaves the local favorite state unchanged. Only onSuccess is notified, not
     * onStateChanged.
     */
    public static void addArticleFav(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        // beforeRequest comes only after the login check passes, so a caller sees either onAbort
        // or beforeRequest, never both.
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "fav_addArticleFav", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                VibratorUtil.vibrateIfEnabled();
                UserLocalCache.addArticleFav(id);
                if (callback != null) callback.onSuccess();

            }

            @Override
            public void onFailure(String msg, int code) {
                // A non-null callback decides first: handleFailure returning true suppresses the
                // toast, and false lets the server's msg be shown. With no callback, the msg is
                // always shown. Every failure handler in this class makes the same decision.
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Removes a recipe favorite; collectId chooses both the request shape and the cache entry
     * cleared. When StringUtils.isEmpty(collectId) holds, only id is sent and removeRecipeUserFav
     * runs, e.g. collectId "" gives vars {id}. Otherwise "collectid" is added as well and
     * removeRecipeFav clears the entry instead.
     */
    public static void unfavRecipe(Activity activity, String id, String collectId, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        if (!StringUtils.isEmpty(collectId)) {
            vars.put("collectid", collectId);
        }
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "recipe_unRecipeFavById", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                // Repeats the request's test on collectId, so the cache entry removed always
                // matches the form of request that was sent.
                if (StringUtils.isEmpty(collectId)) {
                    UserLocalCache.removeRecipeUserFav(id);
                } else {
                    UserLocalCache.removeRecipeFav(id);
                }
                if (callback != null) {
                    callback.onSuccess();
                    callback.onStateChanged(id);
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Favorites a recipe directly, without the menu check. showLoading runs before the login test,
     * so the logged-out branch also calls hideProgress, and both response paths hide it first.
     * Failure shows a fixed retry text instead of the server's msg.
     */
    public static void favRecipe(final MscBaseActivity activity, final String id, final ActionCallback callback) {
        activity.showLoading();
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            activity.hideProgress();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "recipe_recipeFavById", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                activity.hideProgress();
                VibratorUtil.vibrateIfEnabled();
                UserLocalCache.addRecipeUserFav(id);
                if (callback != null) {
                    callback.onSuccess();
                    callback.onStateChanged(id);
                }
                // This is a plain confirmation toast, unlike the menu flow's
                // CollectSuccessCallback, which adds an action that opens the menu screen.
                ToastUtil.showToast(activity, "收藏成功");
            }

            @Override
            public void onFailure(String msg, final int code) {
                activity.hideProgress();
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, "请求失败，请重试！");
                    }
                } else {
                    ToastUtil.showToast(activity, "请求失败，请重试！");
                }
            }
        });
    }

    /**
     * Shorthand for collectRecipeToMenuWithFlag with isFromCollect = true, so only isAddRecipe
     * decides whether the menu list is fetched.
     */
    public static void collectRecipeToMenu(MscBaseActivity activity, String id, boolean isAddRecipe, String groupName, final ActionCallback callback) {
        collectRecipeToMenuWithFlag(activity, id, isAddRecipe, groupName, true, callback);
    }

    /**
     * Routes a recipe into a menu. With isAddRecipe true or isFromCollect false, the menu screen
     * opens at once, and the callback gets onAbort rather than onSuccess. Otherwise the user's
     * menu list is fetched and MenuCheckCallback picks the path. Example: isAddRecipe=false with
     * isFromCollect=true posts collect_getUserCollectList, while isAddRecipe=false with
     * isFromCollect=false opens the screen with openMenu false and sends no request.
     */
    public static void collectRecipeToMenuWithFlag(MscBaseActivity activity, String id, boolean isAddRecipe, String groupName, boolean isFromCollect, final ActionCallback callback) {
        activity.showLoading();
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            activity.hideProgress();
            return;
        }
        if (isAddRecipe || !isFromCollect) {
            if (callback != null) callback.onAbort();
            RecipeDetailCreateMenuActivity.startForResult(activity, id, groupName, isFromCollect);
            activity.hideProgress();
        } else {
            // This map is handed to MenuCheckCallback, which clears it and refills it with only
            // the recipe id for the follow-up favorite request.
            HashMap<String, Object> vars = new HashMap<>();
            vars.put("pageindex", 1);
            // The response is only tested for emptiness, so a single page of two entries is enough
            // to decide.
            vars.put("pagesize", 2);
            if (callback != null) callback.beforeRequest();
            MscHttp.postMap(activity, "collect_getUserCollectList", vars, new MenuCheckCallback(vars, id, activity, callback, groupName, isFromCollect));
        }
    }

    /**
     * Fragment counterpart of collectRecipeToMenuWithFlag without the isFromCollect flag:
     * isAddRecipe alone chooses between opening the menu screen through the fragment and fetching
     * menus for FragmentMenuCheckCallback. Progress is shown and hidden on the fragment, and login
     * is started from its activity.
     */
    public static void collectRecipeToMenuFromFragment(final MscBaseFragment fragment, final String id, final boolean isAddRecipe, final String groupName, final ActionCallback callback) {
        fragment.showProgress();
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(fragment.getActivity());
            if (callback != null) callback.onAbort();
            fragment.hideProgress();
            return;
        }
        if (isAddRecipe) {
            if (callback != null) callback.onAbort();
            RecipeDetailCreateMenuActivity.startFromFragment(fragment, id, groupName);
            fragment.hideProgress();
        } else {
            HashMap<String, Object> vars = new HashMap<>();
            vars.put("pageindex", 1);
            vars.put("pagesize", 2);
            if (callback != null) callback.beforeRequest();
            // The fragment's activity is the request context, while the fragment itself goes to
            // FragmentMenuCheckCallback for progress and navigation.
            MscHttp.postMap(fragment.getActivity(), "collect_getUserCollectList", vars, new FragmentMenuCheckCallback(vars, id, fragment, callback, groupName));
        }
    }

    /**
     * Favorites a collect entry by the same flow as addArticleFav, caching the id with
     * UserLocalCache.addCollectFav and notifying only onSuccess.
     */
    public static void addCollectFav(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "fav_addCollectFav", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                VibratorUtil.vibrateIfEnabled();
                UserLocalCache.addCollectFav(id);
                if (callback != null) callback.onSuccess();

            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Favorites a Mofang item by the same flow as addArticleFav, recorded via
     * UserLocalCache.addMofangFav.
     */
    public static void addMofangFav(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "fav_addMofangFav", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                VibratorUtil.vibrateIfEnabled();
                UserLocalCache.addMofangFav(id);
                if (callback != null) callback.onSuccess();

            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Favorites a Pai item. Unlike the article, collect and Mofang favorites, it also calls
     * onStateChanged(id) after onSuccess.
     */
    public static void addPaiFav(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "fav_addPaiFav", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                VibratorUtil.vibrateIfEnabled();
                UserLocalCache.addPaiFav(id);
                if (callback != null) {
                    callback.onSuccess();
                    callback.onStateChanged(id);
                }
            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Follows another user, sending the id under "otheruid" instead of "id". Success records it
     * with UserLocalCache.addUserIsFav and, unlike the favorite actions, does not vibrate.
     */
    public static void followUser(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("otheruid", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "follow_followMe", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                UserLocalCache.addUserIsFav(id);
                if (callback != null) callback.onSuccess();

            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Likes a Pai item. Success vibrates, records UserLocalCache.addPaiLike, then calls onSuccess
     * followed by onStateChanged(id).
     */
    public static void likePai(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "pai_addLikePai", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                VibratorUtil.vibrateIfEnabled();
                UserLocalCache.addPaiLike(id);
                if (callback != null) {
                    callback.onSuccess();
                    callback.onStateChanged(id);
                }
            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Likes a recipe via recipe_addRecipeLike, with the same success sequence as likePai but using
     * UserLocalCache.addRecipeLike.
     */
    public static void likeRecipe(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "recipe_addRecipeLike", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                VibratorUtil.vibrateIfEnabled();
                UserLocalCache.addRecipeLike(id);
                if (callback != null) {
                    callback.onSuccess();
                    callback.onStateChanged(id);
                }
            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Deletes an article favorite. Removal methods do not vibrate, and the cache entry is removed
     * only after the server confirms; only onSuccess is notified.
     */
    public static void removeArticleFav(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "fav_delArticleFav", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                UserLocalCache.removeArticleFav(id);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Counterpart of addCollectFav that posts fav_delCollectFav, with the same
     * remove-then-onSuccess flow as removeArticleFav.
     */
    public static void removeCollectFav(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "fav_delCollectFav", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                UserLocalCache.removeCollectFav(id);
                if (callback != null) callback.onSuccess();

            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Counterpart of addMofangFav that posts fav_delMofangFav and clears the Mofang cache entry on
     * success.
     */
    public static void removeMofangFav(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "fav_delMofangFav", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                UserLocalCache.removeMofangFav(id);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Counterpart of addPaiFav. Like it, success calls onStateChanged(id) after onSuccess.
     */
    public static void removePaiFav(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("id", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "fav_delPaiFav", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                UserLocalCache.removePaiFav(id);
                if (callback != null) {
                    callback.onSuccess();
                    callback.onStateChanged(id);
                }
            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * Counterpart of followUser: it also keys the id as "otheruid", and on success removes it with
     * UserLocalCache.removeUserIsFav.
     */
    public static void unfollowUser(final Activity activity, final String id, final ActionCallback callback) {
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            if (callback != null) callback.onAbort();
            return;
        }
        HashMap<String, Object> vars = new HashMap<>();
        vars.put("otheruid", id);
        if (callback != null) callback.beforeRequest();
        MscHttp.postMap(activity, "follow_unfollowMe", vars, new ResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                UserLocalCache.removeUserIsFav(id);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onFailure(String msg, final int code) {
                if (callback != null) {
                    if (!callback.handleFailure()) {
                        ToastUtil.showToast(activity, msg);
                    }
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });
    }
}
