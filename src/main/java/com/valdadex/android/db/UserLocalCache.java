/*
 * Keeps per-user lists of favorited, liked and followed ids, plus pai, comment and private-message
 * drafts, browsing history and recently viewed users, all in app-private SharedPreferences under
 * keys built from "ids_" or "json_" and the current session uid. Each id list sits in a static
 * field that is filled from its preference file on first use, changed in memory by add and remove,
 * and written back as a string set after every change. The sync methods post to the server and
 * replace a whole list with the returned id array. The draft and history methods read the stored
 * JSON array text on each call, parse it with fastjson, edit the list and write the whole array
 * back. The cached lists do not record which uid they were loaded for, so resetCaches must run
 * when the session user changes; the next read then reloads under the new uid.
 */
package com.valdadex.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.UserListModle;
import com.valdadex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Every member is static, so each cached list is shared by all callers in the process.
 */
public class UserLocalCache {

	// region recipe_user_fav
	private static List<String> recipeUserFavIds;

	/**
	 * Returns 0 when logged out without loading anything; otherwise it counts the entries in the
	 * cached list.
	 */
	public static int getRecipeUserFavCount() {
		if (!UserSession.isLoggedIn()) return 0;
		return getRecipeUserFavIds().size();
	}

	/**
	 * Sends the first cached id as newid and the list size as listnum when the list is not empty,
	 * and only the type otherwise. For example, a cached list [r9, r3] sends newid=r9, listnum=2,
	 * type=recipe, while an empty list sends just type=recipe. A successful reply replaces both
	 * the cached list and its stored set.
	 */
	public static void syncRecipeUserFavs(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		HashMap<String, Object> params = new HashMap<>();
		if (getRecipeUserFavIds().size() > 0) {
			params.put("newid", getRecipeUserFavIds().get(0));
			params.put("listnum", getRecipeUserFavIds().size());
		}
		params.put("type", "recipe");
		MscHttp.postMap(context, "fav_getUserFavIdList", params, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				// The body is parsed as a JSON array of strings; if parseArray yields null,
				// setRecipeUserFavIds saves an empty list.
				setRecipeUserFavIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			// Failures are ignored, so the cached list and storage stay as they were.
			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});
	}

	/**
	 * Refills the existing list object in place rather than assigning a new one, then saves, so an
	 * empty or null reply is stored as an empty set. The login check also drops replies that
	 * arrive after logout.
	 */
	private static void setRecipeUserFavIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getRecipeUserFavIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		saveRecipeUserFavs();
	}

	/**
	 * Lazy loader that copies the string set stored under ids_ plus the current uid into an
	 * ArrayList. Because the stored form is a set, after a reload the list follows the set's
	 * iteration order rather than the order of adding, so index 0 is not necessarily the newest
	 * id. The uid is read only on this first load, while each save uses whatever uid is current at
	 * that moment.
	 */
	private static List<String> getRecipeUserFavIds() {
		if (recipeUserFavIds == null) {
			recipeUserFavIds = new ArrayList<>(MscApp.instance.getSharedPreferences("RecipeUserFavList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<>()));
		}
		return recipeUserFavIds;
	}

	/**
	 * Inserts at the front so the next sync reports this id as newid. There is no check for an
	 * existing entry; the set written by the save collapses repeats on disk.
	 */
	public static void addRecipeUserFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getRecipeUserFavIds();
		ret.add(0, id);
		saveRecipeUserFavs();
	}

	/**
	 * List.remove(Object) drops the first equal entry and returns false when the id is absent, in
	 * which case nothing is written.
	 */
	public static void removeRecipeUserFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getRecipeUserFavIds();
		if (ret.remove(id)) {
			saveRecipeUserFavs();
		}
	}

	/**
	 * The list is copied into a new HashSet because putStringSet stores a set. apply updates the
	 * in-memory preferences at once and writes to disk in the background.
	 */
	private static void saveRecipeUserFavs() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("RecipeUserFavList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getRecipeUserFavIds()));
		spe.apply();
	}

	/**
	 * An empty id or a logged-out session returns false before the list is loaded.
	 */
	public static boolean isRecipeUserFav(String id) {
		if (StringUtils.isEmpty(id)) return false;
		if (!UserSession.isLoggedIn()) return false;
		List<String> ret = getRecipeUserFavIds();
		return ret.contains(id);
	}
	// endregion recipe_user_fav

	// region article fav
	private static List<String> articleFavIds;

	/**
	 * Same request shape as syncRecipeUserFavs, but with type article; the reply replaces the list
	 * kept in ArticleFavList.
	 */
	public static void syncArticleFavs(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		HashMap<String, Object> params = new HashMap<>();
		if (getArticleFavIds().size() > 0) {
			params.put("newid", getArticleFavIds().get(0));
			params.put("listnum", getArticleFavIds().size());
		}
		params.put("type", "article");
		MscHttp.postMap(context,"fav_getUserFavIdList",  params, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				setArticleFavIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});

	}

	/**
	 * Refills the article list in place and saves it even when the reply is null or empty.
	 */
	private static void setArticleFavIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getArticleFavIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		saveArticleFavs();
	}

	/**
	 * Loads from ArticleFavList on first use; the same ordering and uid rules as
	 * getRecipeUserFavIds apply.
	 */
	private static List<String> getArticleFavIds() {
		if (articleFavIds == null) {
			articleFavIds = new ArrayList<>(MscApp.instance.getSharedPreferences("ArticleFavList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<>()));
		}
		return articleFavIds;
	}

	/**
	 * New ids go to the front so the next sync sends them as newid.
	 */
	public static void addArticleFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getArticleFavIds();
		ret.add(0, id);
		saveArticleFavs();
	}

	public static void removeArticleFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getArticleFavIds();
		if (ret.remove(id)) {
			saveArticleFavs();
		}
	}

	/**
	 * Rewrites the whole set for the current uid on every change.
	 */
	private static void saveArticleFavs() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("ArticleFavList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getArticleFavIds()));
		spe.apply();
	}

	/**
	 * Returns false for an empty id or when logged out; otherwise it checks membership in the
	 * cached list.
	 */
	public static boolean isArticleFav(String id) {
		if (StringUtils.isEmpty(id)) return false;
		if (!UserSession.isLoggedIn()) return false;
		List<String> ret = getArticleFavIds();
		return ret.contains(id);
	}
	// endregion article fav

	// region mofang fav
	private static List<String> mofangFavIds;

	/**
	 * Uses type mofang on the shared fav_getUserFavIdList endpoint; results are stored in
	 * MofangFavList.
	 */
	public static void syncMofangFavs(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		HashMap<String, Object> params = new HashMap<>();
		if (getMofangFavIds().size() > 0) {
			params.put("newid", getMofangFavIds().get(0));
			params.put("listnum", getMofangFavIds().size());
		}
		params.put("type", "mofang");
		MscHttp.postMap(context, "fav_getUserFavIdList", params, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				setMofangFavIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});
	}

	/**
	 * Clears and refills the mofang list, then persists it.
	 */
	private static void setMofangFavIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getMofangFavIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		saveMofangFavs();
	}

	/**
	 * First access reads MofangFavList for the current uid.
	 */
	private static List<String> getMofangFavIds() {
		if (mofangFavIds == null) {
			mofangFavIds = new ArrayList<>(MscApp.instance.getSharedPreferences("MofangFavList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<>()));
		}
		return mofangFavIds;
	}

	/**
	 * Prepends without a duplicate check, then persists.
	 */
	public static void addMofangFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getMofangFavIds();
		ret.add(0, id);
		saveMofangFavs();
	}

	/**
	 * Writes only when the id was actually present.
	 */
	public static void removeMofangFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getMofangFavIds();
		if (ret.remove(id)) {
			saveMofangFavs();
		}
	}

	/**
	 * Stores the mofang list as a set under ids_ plus the current uid.
	 */
	private static void saveMofangFavs() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("MofangFavList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getMofangFavIds()));
		spe.apply();
	}

	/**
	 * There is no empty-id check here, unlike isRecipeUserFav; a null or empty id is simply looked
	 * up like any other value.
	 */
	public static boolean isMofangFav(String id) {
		if (!UserSession.isLoggedIn()) return false;
		List<String> ret = getMofangFavIds();
		return ret.contains(id);
	}
	// endregion mofang fav

	// region recipe fav
	private static List<String> recipeFavIds;

	/**
	 * Posts an empty parameter map to collect_getCollectInRecipeListId, so unlike the other syncs
	 * it sends no newid, listnum or type. The reply replaces the list kept in RecipeFavList.
	 */
	public static void syncCollectInRecipes(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		MscHttp.postMap(context,"collect_getCollectInRecipeListId", new HashMap<>(), new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				setRecipeFavIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});
	}

	/**
	 * Public, so callers can also replace the whole recipe id list directly; it is saved right
	 * away.
	 */
	public static void setRecipeFavIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getRecipeFavIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		saveRecipeFavs();
	}

	/**
	 * Loads RecipeFavList for the current uid on first use.
	 */
	private static List<String> getRecipeFavIds() {
		if (recipeFavIds == null) {
			recipeFavIds = new ArrayList<>(MscApp.instance.getSharedPreferences("RecipeFavList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<>()));
		}
		return recipeFavIds;
	}

	/**
	 * Front insertion keeps ids added in this process first.
	 */
	public static void addRecipeFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getRecipeFavIds();
		ret.add(0, id);
		saveRecipeFavs();
	}

	/**
	 * Removes the first matching entry and saves only on success.
	 */
	public static void removeRecipeFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getRecipeFavIds();
		if (ret.remove(id)) {
			saveRecipeFavs();
		}
	}

	/**
	 * Persists the recipe list as a set for the current uid.
	 */
	private static void saveRecipeFavs() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("RecipeFavList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getRecipeFavIds()));
		spe.apply();
	}

	/**
	 * True if the id is in this list or in the recipe user-fav list; the second check also loads
	 * that list if it has not been loaded yet.
	 */
	public static boolean isRecipeFavored(String id) {
		if (StringUtils.isEmpty(id)) return false;
		if (!UserSession.isLoggedIn()) return false;
		List<String> ret = getRecipeFavIds();
		return ret.contains(id) || isRecipeUserFav(id);
	}
	// endregion recipe fav

	// region collect fav
	private static List<String> collectFavIds;

	/**
	 * Uses type collect on fav_getUserFavIdList and keeps the result in CollectFavList.
	 */
	public static void syncCollectFavs(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		HashMap<String, Object> params = new HashMap<>();
		if (getCollectFavIds().size() > 0) {
			params.put("newid", getCollectFavIds().get(0));
			params.put("listnum", getCollectFavIds().size());
		}
		params.put("type", "collect");
		MscHttp.postMap(context, "fav_getUserFavIdList", params, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				setCollectFavIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});
	}

	/**
	 * Public replace-all for the collect list; saves even when the list ends up empty.
	 */
	public static void setCollectFavIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getCollectFavIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		saveCollectFavs();
	}

	/**
	 * First access reads CollectFavList for the current uid.
	 */
	private static List<String> getCollectFavIds() {
		if (collectFavIds == null) {
			collectFavIds = new ArrayList<>(MscApp.instance.getSharedPreferences("CollectFavList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<>()));
		}
		return collectFavIds;
	}

	/**
	 * Prepends and saves.
	 */
	public static void addCollectFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getCollectFavIds();
		ret.add(0, id);
		saveCollectFavs();
	}

	/**
	 * Saves only when something was removed.
	 */
	public static void removeCollectFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getCollectFavIds();
		if (ret.remove(id)) {
			saveCollectFavs();
		}
	}

	/**
	 * Stores the collect list as a set under the current uid.
	 */
	private static void saveCollectFavs() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("CollectFavList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getCollectFavIds()));
		spe.apply();
	}

	/**
	 * This is a plain membership test with no empty-id check.
	 */
	public static boolean isCollectFav(String id) {
		if (!UserSession.isLoggedIn()) return false;
		List<String> ret = getCollectFavIds();
		return ret.contains(id);
	}
	// endregion collect fav

	// region pai fav
	private static List<String> paiFavIds;

	/**
	 * Uses type pai on fav_getUserFavIdList and keeps the result in PaiFavList.
	 */
	public static void syncPaiFavs(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		HashMap<String, Object> params = new HashMap<>();
		if (getPaiFavIds().size() > 0) {
			params.put("newid", getPaiFavIds().get(0));
			params.put("listnum", getPaiFavIds().size());
		}
		params.put("type", "pai");
		MscHttp.postMap(context, "fav_getUserFavIdList", params, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				setPaiFavIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});
	}

	/**
	 * Public replace-all for pai favorites.
	 */
	public static void setPaiFavIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getPaiFavIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		savePaiFavs();
	}

	/**
	 * First access reads PaiFavList for the current uid.
	 */
	private static List<String> getPaiFavIds() {
		if (paiFavIds == null) {
			paiFavIds = new ArrayList<>(MscApp.instance.getSharedPreferences("PaiFavList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<>()));
		}
		return paiFavIds;
	}

	/**
	 * Prepends and saves.
	 */
	public static void addPaiFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getPaiFavIds();
		ret.add(0, id);
		savePaiFavs();
	}

	/**
	 * Saves only when the id was present.
	 */
	public static void removePaiFav(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getPaiFavIds();
		if (ret.remove(id)) {
			savePaiFavs();
		}
	}

	/**
	 * Stores the pai favorites as a set under the current uid.
	 */
	private static void savePaiFavs() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("PaiFavList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getPaiFavIds()));
		spe.apply();
	}

	/**
	 * This is a plain membership test with no empty-id check.
	 */
	public static boolean isPaiFav(String id) {
		if (!UserSession.isLoggedIn()) return false;
		List<String> ret = getPaiFavIds();
		return ret.contains(id);
	}
	// endregion pai fav

	// region pai like
	private static List<String> paiLikeIds;

	/**
	 * Loads PaiLikeList for the current uid on first use. This class offers add but no remove for
	 * likes, so an id stays liked until a sync replaces the list.
	 */
	private static List<String> getPaiLikeIds() {
		if (paiLikeIds == null) {
			paiLikeIds = new ArrayList<>(MscApp.instance.getSharedPreferences("PaiLikeList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<>()));
		}
		return paiLikeIds;
	}

	/**
	 * Sends type pai, like syncPaiFavs, but to like_getUserLikeIdList, and stores the result
	 * separately in PaiLikeList.
	 */
	public static void syncPaiLikes(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		HashMap<String, Object> params = new HashMap<>();
		if (getPaiLikeIds().size() > 0) {
			params.put("newid", getPaiLikeIds().get(0));
			params.put("listnum", getPaiLikeIds().size());
		}
		params.put("type", "pai");
		MscHttp.postMap(context, "like_getUserLikeIdList",  params, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				setPaiLikeIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});

	}

	/**
	 * Refills the pai like list in place and saves it.
	 */
	private static void setPaiLikeIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getPaiLikeIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		savePaiLikes();
	}

	/**
	 * Prepends and saves.
	 */
	public static void addPaiLike(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getPaiLikeIds();
		ret.add(0, id);
		savePaiLikes();
	}

	/**
	 * Stores the pai likes as a set under the current uid.
	 */
	private static void savePaiLikes() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("PaiLikeList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getPaiLikeIds()));
		spe.apply();
	}

	/**
	 * Returns false when logged out; otherwise it checks membership.
	 */
	public static boolean isPaiLiked(String id) {
		if (!UserSession.isLoggedIn()) return false;
		List<String> ret = getPaiLikeIds();
		return ret.contains(id);
	}
	// endregion pai like

	// region recipe like
	private static List<String> recipeLikeIds;

	/**
	 * Sends type recipe to like_getUserLikeIdList; the reply replaces RecipeLikeList.
	 */
	public static void syncRecipeLikes(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		HashMap<String, Object> params = new HashMap<>();
		if (getRecipeLikeIds().size() > 0) {
			params.put("newid", getRecipeLikeIds().get(0));
			params.put("listnum", getRecipeLikeIds().size());
		}
		params.put("type", "recipe");
		MscHttp.postMap(context, "like_getUserLikeIdList",  params, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				setRecipeLikeIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});

	}

	/**
	 * Public replace-all for recipe likes.
	 */
	public static void setRecipeLikeIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getRecipeLikeIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		saveRecipeLikes();
	}

	/**
	 * First access reads RecipeLikeList for the current uid.
	 */
	private static List<String> getRecipeLikeIds() {
		if (recipeLikeIds == null) {
			recipeLikeIds = new ArrayList<>(MscApp.instance.getSharedPreferences("RecipeLikeList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<>()));
		}
		return recipeLikeIds;
	}

	/**
	 * Prepends and saves; as with pai likes, this class has no matching remove.
	 */
	public static void addRecipeLike(String id) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getRecipeLikeIds();
		ret.add(0, id);
		saveRecipeLikes();
	}

	/**
	 * Stores the recipe likes as a set under the current uid.
	 */
	private static void saveRecipeLikes() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("RecipeLikeList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getRecipeLikeIds()));
		spe.apply();
	}

	/**
	 * Returns false when logged out; otherwise it checks membership.
	 */
	public static boolean isRecipeLiked(String id) {
		if (!UserSession.isLoggedIn()) return false;
		List<String> ret = getRecipeLikeIds();
		return ret.contains(id);
	}
	// endregion recipe like

	// region user_is fav
	private static List<String> userIsFavIds;

	/**
	 * Sends newuid instead of newid and no type, to follow_getMyFollowingUserListOS; the reply
	 * replaces the followed-user list in UserIsFavList.
	 */
	public static void syncFollowingUsers(final Context context) {
		if (!UserSession.isLoggedIn()) return;
		HashMap<String, Object> params = new HashMap<>();
		if (getUserIsFavIds().size() > 0) {
			params.put("newuid", getUserIsFavIds().get(0));
			params.put("listnum", getUserIsFavIds().size());
		}
		MscHttp.postMap(context, "follow_getMyFollowingUserListOS",  params, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				setUserIsFavIds(com.alibaba.fastjson.JSON.parseArray(body, String.class));
			}

			@Override
			public void onFailure(String msg, int rspCode) {

			}
		});
	}

	/**
	 * Public replace-all for followed user ids.
	 */
	public static void setUserIsFavIds(List<String> ids) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getUserIsFavIds();
		ret.clear();
		if (ids != null && ids.size() > 0) {
			ret.addAll(ids);
		}
		saveUserIsFavs();
	}

	/**
	 * First access reads UserIsFavList for the current uid.
	 */
	private static List<String> getUserIsFavIds() {
		if (userIsFavIds == null) {
			userIsFavIds = new ArrayList<>(MscApp.instance.getSharedPreferences("UserIsFavList", Context.MODE_PRIVATE).getStringSet("ids_" + UserSession.getUid(), new HashSet<String>()));
		}
		return userIsFavIds;
	}

	/**
	 * Prepends and saves.
	 */
	public static void addUserIsFav(String uid) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getUserIsFavIds();
		ret.add(0, uid);
		saveUserIsFavs();
	}

	/**
	 * Saves only when the uid was present.
	 */
	public static void removeUserIsFav(String uid) {
		if (!UserSession.isLoggedIn()) return;
		List<String> ret = getUserIsFavIds();
		if (ret.remove(uid)) {
			saveUserIsFavs();
		}
	}

	/**
	 * Stores the followed uids as a set under the current uid.
	 */
	private static void saveUserIsFavs() {
		SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("UserIsFavList", Context.MODE_PRIVATE).edit();
		spe.putStringSet("ids_" + UserSession.getUid(), new HashSet<>(getUserIsFavIds()));
		spe.apply();
	}

	/**
	 * Returns false when logged out; otherwise it checks membership.
	 */
	public static boolean isUserIsFav(String uid) {
		if (!UserSession.isLoggedIn()) return false;
		return getUserIsFavIds().contains(uid);
	}
	// endregion user_is fav


	public static void resetCaches() {
		// Wipes both draft files first, then drops all nine cached id lists so that each getter
		// reloads under whatever uid is current at its next call. The stored id sets themselves
		// stay on disk.
		clearAllDrafts();
		recipeUserFavIds = null;
		articleFavIds = null;
		mofangFavIds = null;
		recipeFavIds = null;
		collectFavIds = null;
		paiFavIds = null;
		paiLikeIds = null;
		recipeLikeIds = null;
		userIsFavIds = null;
	}
	/**
	 * Setting each flag to true re-arms its clear method, which then runs at once. That wipes the
	 * whole CommentDraft and PrivatelyDraft files, for every uid, synchronously through commit.
	 */
	public static void clearAllDrafts() {
		setCommentDraftCleared(true);
		setPrivatelyDraftCleared(true);
	}

	/**
	 * Syncs four lists: followed users, recipe likes, pai likes and article favorites. A null
	 * context or a logged-out session skips all four.
	 */
	public static void syncAllUserData(Context context) {
		if (context == null) return;
		if (!UserSession.isLoggedIn()) return;
		syncFollowingUsers(context);
		syncRecipeLikes(context);
		syncPaiLikes(context);
		syncArticleFavs(context);
	}

	/**
	 * Always syncs the five favorite lists. When onlyUncommonData is false, it also runs the same
	 * four syncs as syncAllUserData, nine requests in total.
	 */
	public static void refreshAllUserData(Context context, boolean onlyUncommonData) {
		if (context == null) return;
		if (!UserSession.isLoggedIn()) return;
		syncPaiFavs(context);
		syncCollectFavs(context);
		syncCollectInRecipes(context);
		syncMofangFavs(context);
		syncRecipeUserFavs(context);
		if (onlyUncommonData) return;
		syncFollowingUsers(context);
		syncRecipeLikes(context);
		syncPaiLikes(context);
		syncArticleFavs(context);
	}

	// region PaiDraft
	private static boolean removePaiDraft(List<PaiDraftDB> paiDrafts, PaiDraftDB obj) {
		// Matches by id only, so the other fields of obj may differ from the stored copy. Only the
		// first match is removed, and the result reports whether one was found.
		if (paiDrafts == null || obj == null) return false;
		int ret = -1;
		for (int i = 0; i < paiDrafts.size(); i++) {
			if (paiDrafts.get(i).id.equals(obj.id)) {
				ret = i;
				break;
			}
		}
		if (ret > -1) {
			paiDrafts.remove(ret);
			return true;
		}
		return false;
	}

	public static boolean deletePaiDraft(Long id) {
		// Returns true for a null id and also when no draft matches, since there is nothing to
		// remove; it returns false only when reading, parsing or writing throws. Storage is
		// rewritten only if a match was removed.
		if (id == null) return true;
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("PaiDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<PaiDraftDB> paiDrafts = null;
			int ret = -1;
			if (json != null) {
				paiDrafts = com.alibaba.fastjson.JSON.parseArray(json, PaiDraftDB.class);
				if (paiDrafts != null && !paiDrafts.isEmpty()) {
					for (int i = 0; i < paiDrafts.size(); i++) {
						if (paiDrafts.get(i).id.equals(id)) {
							ret = i;
							break;
						}
					}
					if (ret > -1) {
						paiDrafts.remove(ret);
						SharedPreferences.Editor spe = spf.edit();
						spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(paiDrafts));
						spe.apply();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static PaiDraftDB findPaiDraft(Long id) {
		// Each call parses a fresh list, so editing the returned draft changes nothing until it is
		// passed to savePaiDraft.
		if (id == null) return null;
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("PaiDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<PaiDraftDB> paiDrafts;
			if (json != null) {
				paiDrafts = com.alibaba.fastjson.JSON.parseArray(json, PaiDraftDB.class);
				if (paiDrafts != null && paiDrafts.size() > 0) {
					for (PaiDraftDB draft : paiDrafts) {
						if (draft.id.equals(id)) return draft;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Returns the parsed array in stored order, which is newest first because savePaiDraft inserts
	 * at index 0; any caught exception yields null.
	 */
	public static List<PaiDraftDB> getPaiDrafts() {
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("PaiDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);
			return com.alibaba.fastjson.JSON.parseArray(json, PaiDraftDB.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses the whole array just to count it. Returns 0 when nothing is stored, the array is
	 * empty, or parsing fails.
	 */
	public static long getPaiDraftCount() {
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("PaiDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<PaiDraftDB> paiDrafts;
			if (json != null) {
				paiDrafts = com.alibaba.fastjson.JSON.parseArray(json, PaiDraftDB.class);
				if (paiDrafts != null && paiDrafts.size() > 0) {
					return paiDrafts.size();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	public static boolean savePaiDraft(PaiDraftDB paiDraftDB) {
		// A null draft returns true without writing. Every save stamps the current time as
		// dateline.
		if (paiDraftDB == null) return true;
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("PaiDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<PaiDraftDB> paiDrafts = null;
			if (json != null) {
				paiDrafts = com.alibaba.fastjson.JSON.parseArray(json, PaiDraftDB.class);
			}

			if (paiDrafts == null) paiDrafts = new ArrayList<>();

			paiDraftDB.setDateline(System.currentTimeMillis());
			// A draft without an id is treated as new and gets the current time as id plus the
			// session uid. A draft that has an id replaces the stored draft with the same id.
			if (paiDraftDB.id == null) {
				paiDraftDB.setId(System.currentTimeMillis());
				paiDraftDB.setUid(UserSession.getUid());
			} else {
				removePaiDraft(paiDrafts, paiDraftDB);
			}
			// Either way the draft goes to index 0, so the list stays ordered by last save. For
			// example, stored [B, A] with an edited A saved becomes [A, B].
			paiDrafts.add(0, paiDraftDB);

			SharedPreferences.Editor spe = spf.edit();
			spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(paiDrafts));
			spe.apply();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// endregion PaiDraft

	// region CommentDraft
	private static boolean commentDraftCleared = true;

	/**
	 * The flag starts true, so the first call in a process wipes every key in CommentDraft, for
	 * all uids. The flag is then cleared, so later calls do nothing until
	 * setCommentDraftCleared(true) re-arms it. commit writes synchronously on the calling thread.
	 */
	public static void clearCommentDrafts() {
		if (commentDraftCleared) {
			commentDraftCleared = false;
			SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("CommentDraft", Context.MODE_PRIVATE).edit();
			spe.clear();
			spe.commit();
		}
	}

	/**
	 * Stores the flag and immediately calls clearCommentDrafts. Passing true therefore wipes at
	 * once, while false only disarms the next wipe.
	 */
	private static void setCommentDraftCleared(boolean commentDraftCleared) {
		UserLocalCache.commentDraftCleared = commentDraftCleared;
		clearCommentDrafts();
	}

	private static boolean removeCommentDraft(List<CommentDraftDB> drafts, CommentDraftDB obj) {
		// Removes the first stored draft whose id equals obj.id and reports whether one was found;
		// a null list or null obj returns false.
		if (drafts == null || obj == null) return false;
		int ret = -1;
		for (int i = 0; i < drafts.size(); i++) {
			if (drafts.get(i).id.equals(obj.id)) {
				ret = i;
				break;
			}
		}
		if (ret > -1) {
			drafts.remove(ret);
			return true;
		}
		return false;
	}

	public static CommentDraftDB findCommentDraft(String detailsId, String type, String commentId) {
		// With an empty commentId, a draft matches on type and detailsId; otherwise it matches on
		// type and commentId. The first match is returned. A null field on a stored draft being
		// compared throws, which the catch turns into null.
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("CommentDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<CommentDraftDB> drafts;
			if (json != null) {
				drafts = com.alibaba.fastjson.JSON.parseArray(json, CommentDraftDB.class);
				if (drafts != null && !drafts.isEmpty()) {
					for (int i = 0; i < drafts.size(); i++) {
						if (StringUtils.isEmpty(commentId)) {
							if (drafts.get(i).type.equals(type) && drafts.get(i).detailsId.equals(detailsId)) {
								return drafts.get(i);
							}
						} else {
							if (drafts.get(i).type.equals(type) && drafts.get(i).commentId.equals(commentId)) {
								return drafts.get(i);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public static boolean saveCommentDraft(boolean isDelete, CommentDraftDB commentDraftDB) {
		// A null draft returns true without writing. The method returns false only when an
		// exception is caught.
		if (commentDraftDB == null) return true;
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("CommentDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<CommentDraftDB> commentDrafts = null;
			if (json != null) {
				commentDrafts = com.alibaba.fastjson.JSON.parseArray(json, CommentDraftDB.class);
			}

			// An explicit delete removes the stored draft with the same id. Storage is written
			// only if something was actually removed.
			if (isDelete) {
				// removeCommentDraft returns false on a null list, so nothing is written when no
				// array was stored yet.
				if (commentDraftDB.id != null && removeCommentDraft(commentDrafts, commentDraftDB)) {
					SharedPreferences.Editor spe = spf.edit();
					spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(commentDrafts));
					spe.apply();
				}
			} else {
				// A draft with neither message nor image path is removed from storage instead of
				// being saved as empty.
				if (StringUtils.isEmpty(commentDraftDB.getMessage()) &&
					StringUtils.isEmpty(commentDraftDB.getImagePath())) {
					if (commentDraftDB.id != null && removeCommentDraft(commentDrafts, commentDraftDB)) {
						SharedPreferences.Editor spe = spf.edit();
						spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(commentDrafts));
						spe.apply();
					}
				} else {
					if (commentDrafts == null) commentDrafts = new ArrayList<>();

					if (commentDraftDB.id != null) {
						removeCommentDraft(commentDrafts, commentDraftDB);
					} else {
						// The id is set on the caller's object, so saving the same object again
						// replaces this entry instead of adding a second one.
						commentDraftDB.id = System.currentTimeMillis();
					}

					// The draft is appended at the end, unlike pai drafts and histories, which go
					// to the front.
					commentDrafts.add(commentDraftDB);

					SharedPreferences.Editor spe = spf.edit();
					spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(commentDrafts));
					spe.apply();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// endregion CommentDraft

	// region PrivatelyDraft
	private static boolean privatelyDraftCleared = true;

	/**
	 * Works like clearCommentDrafts but on the PrivatelyDraft file: it wipes all uids at most once
	 * per re-arming and writes synchronously.
	 */
	public static void clearPrivatelyDrafts() {
		if (privatelyDraftCleared) {
			privatelyDraftCleared = false;
			SharedPreferences.Editor spe = MscApp.instance.getSharedPreferences("PrivatelyDraft", Context.MODE_PRIVATE).edit();
			spe.clear();
			spe.commit();
		}
	}

	/**
	 * Passing true re-arms the flag and triggers the wipe immediately.
	 */
	private static void setPrivatelyDraftCleared(boolean privatelyDraftCleared) {
		UserLocalCache.privatelyDraftCleared = privatelyDraftCleared;
		clearPrivatelyDrafts();
	}

	private static boolean removePrivatelyDraft(List<PrivatelyDraftDB> drafts, PrivatelyDraftDB obj) {
		// Matches on id only and removes the first hit.
		if (drafts == null || obj == null) return false;
		int ret = -1;
		for (int i = 0; i < drafts.size(); i++) {
			if (drafts.get(i).id.equals(obj.id)) {
				ret = i;
				break;
			}
		}
		if (ret > -1) {
			drafts.remove(ret);
			return true;
		}
		return false;
	}

	/**
	 * An empty toUid returns null before storage is read. Otherwise the first draft whose uid
	 * field equals toUid is returned, and null covers both no match and a caught exception.
	 */
	public static PrivatelyDraftDB findPrivatelyDraft(String toUid) {
		try {
			if (StringUtils.isEmpty(toUid)) return null;
			SharedPreferences spf = MscApp.instance.getSharedPreferences("PrivatelyDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<PrivatelyDraftDB> drafts;
			if (json != null) {
				drafts = com.alibaba.fastjson.JSON.parseArray(json, PrivatelyDraftDB.class);
				if (drafts != null && !drafts.isEmpty()) {
					for (int i = 0; i < drafts.size(); i++) {
						if (drafts.get(i).uid.equals(toUid)) {
							return drafts.get(i);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public static boolean savePrivatelyDraft(PrivatelyDraftDB privatelyDraftDB) {
		// A null draft returns true without writing; false comes only from a caught exception.
		if (privatelyDraftDB == null) return true;
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("PrivatelyDraft", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<PrivatelyDraftDB> drafts = null;
			if (json != null) {
				drafts = com.alibaba.fastjson.JSON.parseArray(json, PrivatelyDraftDB.class);
			}

			// An empty message deletes the stored draft with the same id, if there is one, rather
			// than storing an empty draft.
			if (StringUtils.isEmpty(privatelyDraftDB.getMessage())) {
				if (privatelyDraftDB.id != null && removePrivatelyDraft(drafts, privatelyDraftDB)) {
					SharedPreferences.Editor spe = spf.edit();
					spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(drafts));
					spe.apply();
				}
			} else {
				if (drafts == null) drafts = new ArrayList<>();

				if (privatelyDraftDB.id != null) {
					removePrivatelyDraft(drafts, privatelyDraftDB);
				} else {
					// A new draft gets a time-based id set on the caller's object, so a later save
					// replaces rather than duplicates it.
					privatelyDraftDB.id = System.currentTimeMillis();
				}

				// The draft is appended at the end of the list.
				drafts.add(privatelyDraftDB);

				SharedPreferences.Editor spe = spf.edit();
				spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(drafts));
				spe.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// endregion PrivatelyDraft

	// region UserHistory
	private static boolean removeUserHistory(List<UserHistoryDB> histories, UserHistoryDB obj) {
		// Matches on id and removes the first hit; a null list or null obj returns false.
		if (histories == null || obj == null) return false;
		int ret = -1;
		for (int i = 0; i < histories.size(); i++) {
			if (histories.get(i).id.equals(obj.id)) {
				ret = i;
				break;
			}
		}
		if (ret > -1) {
			histories.remove(ret);
			return true;
		}
		return false;
	}

	public static boolean deleteUserHistoryByType(String type) {
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("UserHistory", Context.MODE_PRIVATE);
			// A null or empty type wipes the whole UserHistory file for every uid with a
			// synchronous commit. Any other type removes only the current uid's entries of that
			// type.
			if (StringUtils.isEmpty(type)) {

				SharedPreferences.Editor spe = spf.edit();
				spe.clear();
				spe.commit();

				return true;
			}

			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<UserHistoryDB> histories = null;
			if (json != null) {
				histories = com.alibaba.fastjson.JSON.parseArray(json, UserHistoryDB.class);
				if (histories != null && histories.size() > 0) {

					List<Integer> datas = new ArrayList<>();

					for (int i = 0; i < histories.size(); i++) {
						if (histories.get(i).type.equals(type)) {
							// Indices are pushed to the front, so they come out in descending
							// order, and removing from the highest down keeps the lower indices
							// valid. For example, matches at 1 and 4 give [4, 1]; removing 4 then
							// 1 takes out the right two, whereas removing 1 first would shift the
							// old index 4 to 3.
							datas.add(0, i);
						}
					}

					if (datas.size() > 0) {
						for (Integer ret : datas) {
							// intValue selects List.remove(int) by position; passing the Integer
							// would call remove(Object) and search for an equal element instead.
							histories.remove(ret.intValue());
						}
						SharedPreferences.Editor spe = spf.edit();
						spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(histories));
						spe.apply();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Keeps stored order, which is most recently saved first. Returns an empty list when nothing
	 * matches and null only if an exception is caught.
	 */
	public static List<UserHistoryDB> getUserHistoryByType(String type) {
		try {
			List<UserHistoryDB> contents = new ArrayList<>();
			SharedPreferences spf = MscApp.instance.getSharedPreferences("UserHistory", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<UserHistoryDB> histories;
			if (json != null) {
				histories = com.alibaba.fastjson.JSON.parseArray(json, UserHistoryDB.class);
				if (histories != null && histories.size() > 0) {
					for (int i = 0; i < histories.size(); i++) {
						if (histories.get(i).type.equals(type)) {
							contents.add(histories.get(i));
						}
					}
				}
			}
			return contents;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * An entry with the same type and content_id is updated and moved to the front, keeping its
	 * id; otherwise a new entry with a time-based id is put at the front. For example, stored [X,
	 * Y] with Y's key saved again becomes [Y, X], where Y carries the new json and dateline.
	 */
	public static boolean saveUserHistory(String type, String contentId, String dataJSON) {
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("UserHistory", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<UserHistoryDB> histories = null;
			UserHistoryDB history = null;
			if (json != null) {
				histories = com.alibaba.fastjson.JSON.parseArray(json, UserHistoryDB.class);
				if (histories != null && histories.size() > 0) {
					for (int i = 0; i < histories.size(); i++) {
						if (histories.get(i).type.equals(type) && histories.get(i).content_id.equals(contentId)) {
							history = histories.get(i);
							break;
						}
					}
				}
			}

			if (history == null) {
				history = new UserHistoryDB();
				history.setContent_id(contentId);
				history.setType(type);
			}
			history.setJson(dataJSON);
			history.setDateline(System.currentTimeMillis());

			// A matched entry came from the stored list and keeps its stored id, which
			// removeUserHistory uses to take out the old copy before the updated one is
			// reinserted.
			if (history.id == null) {
				history.id = System.currentTimeMillis();
			} else {
				removeUserHistory(histories, history);
			}

			if (histories == null) histories = new ArrayList<>();

			histories.add(0, history);

			SharedPreferences.Editor spe = spf.edit();
			spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(histories));
			spe.apply();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// endregion UserHistory

	// region AboutUserHistory

	public static List<UserListModle> loadAboutUserHistory(int keep) {
		// Returns at most keep entries, newest first, and never null. If an exception is caught,
		// it returns an empty list or whatever was parsed before the failure.
		List<UserListModle> data = null;
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("AboutUserHistory", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);
			if (json != null) {
				data = com.alibaba.fastjson.JSON.parseArray(json, UserListModle.class);

				if (data != null && data.size() > keep) {
					// For example, with keep 20, a stored list of 25 is cut to 20 in the result
					// but left at 25 on disk, while a stored list of 31 is cut and the 20 are
					// written back.
					int oldSize = data.size();
					data.removeAll(data.subList(keep, data.size()));

					// rewrite the stored list only once it has grown well beyond the kept size
					if (oldSize > keep + 10) {
						SharedPreferences.Editor spe = spf.edit();
						spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(data));
						spe.apply();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data == null) data = new ArrayList<>();
		return data;
	}

	public static void saveAboutUserHistory(String guestUid, String guestName, String avatarUrl) {
		// Calls without a uid or name are ignored, and nothing is written for them.
		if (StringUtils.isEmpty(guestUid) || StringUtils.isEmpty(guestName)) return;
		int ret = -1;
		try {
			SharedPreferences spf = MscApp.instance.getSharedPreferences("AboutUserHistory", Context.MODE_PRIVATE);
			String json = spf.getString("json_" + UserSession.getUid(), null);

			List<UserListModle> data = null;

			UserListModle userListModle = new UserListModle(guestUid, guestName, avatarUrl);

			if (json != null) {
				data = com.alibaba.fastjson.JSON.parseArray(json, UserListModle.class);
			}

			// Any stored entry with the same uid is removed first, so each uid appears once. The
			// list is not capped here; loadAboutUserHistory trims it on read.
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).uid.equals(guestUid)) {
						ret = i;
						break;
					}
				}
				if (ret > -1) {
					data.remove(ret);
				}
			} else {
				data = new ArrayList<>();
			}

			// The newest visit goes to index 0; if anything throws, the exception is logged and
			// nothing is saved.
			data.add(0, userListModle);

			SharedPreferences.Editor spe = spf.edit();
			spe.putString("json_" + UserSession.getUid(), com.alibaba.fastjson.JSON.toJSONString(data));
			spe.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// endregion AboutUserHistory
}
