package com.solvalor.core;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solvalor.bean.Admagic_home;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.EventActivityInfo;
import com.solvalor.bean.HealthyArticle;
import com.solvalor.bean.MofangDetailInfoNew;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeDetailOtherInfo;
import com.solvalor.bean.SearchHotInfo;
import com.solvalor.bean.SearchSecondaryBean;
import com.solvalor.bean.SearchTipsData;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Requests of the comment, topic and home screens, over ApiClient (one API name
 * each); the answer reaches the callback in the form its screen reads.
 */
public class CommentApi {

	/** Adds an article to the signed-in user's favourites; answers "1". */
	public static void addFavorite(Context context, String articleId, ResultCallback callback) {
		ApiClient.post(context, "fav_addFavorite", new Object[] { "id", articleId }, ApiClient.DATA, null, callback);
	}

	/** Renames the signed-in user: "1" when done, "-4" when another user has the name. */
	public static void changeUserName(Context context, String name, final ResultCallback callback) {
		ApiClient.post(context, "user_updateUsername", new Object[] { "newusername", name }, ApiClient.DATA, null, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				callback.onSuccess("1");
			}

			@Override
			public void onFailure(int error) {
				if (error == -2)
					callback.onSuccess("-4");
				else
					callback.onFailure(error);
			}
		});
	}

	/** Asks whether the session of the request is still signed in ("1") or not ("0"). */
	public static void check(Context context) {
		ApiClient.post(context, "user_check", new Object[] {}, ApiClient.DATA, null, null);
	}

	public static void checkNicknameUpdate(Context context, ResultCallback callback) {
		ApiClient.post(context, "user_checkNicknameUpdate", new Object[] {  }, ApiClient.MAP, null, callback);
	}

	/** Whether name may be taken: "1" yes, "-1" wrong length, "-2" starts with a digit, "-3" a character not allowed, "-4" taken. */
	public static void checkUserName(Context context, String name, ResultCallback callback) {
		ApiClient.post(context, "user_checkUserName", new Object[] { "username", name }, ApiClient.DATA, null, callback);
	}

	/** A comment (or with replyCid a reply) on a health article, with an optional picture; answers 1. */
	public static void commentSubmit(Context context, String articleId, String uid, String token, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String clientId, String aboutUsersJson, ResultCallback callback) {
		ApiClient.postComment(context, "articleid", articleId, picture, text, replyCid, replyUid, replyUserName, replyContent, aboutUsersJson, callback);
	}

	public static void fetchHotComments(Context context, String recipeId, String idType, ResultCallback callback) {
		getHotComments(context, recipeId, idType, callback);
	}

	/** A recipe's counts and the user's marks on it (RecipeDetailOtherInfo). */
	public static void fetchOtherInfo(Context context, String recipeId, ResultCallback callback) {
		ApiClient.post(context, "user_fetchOtherInfo", new Object[] { "recipeid", recipeId }, ApiClient.OBJ, RecipeDetailOtherInfo.class, callback);
	}

	/** The recipe categories as {"category_getAllTagList": [...]}, with the recommended tags ("category_tagTuiJian") when asked. */
	public static void getCategoryTags(Context context, boolean withRecommend, ResultCallback callback) {
		withRecommend(context, "category_getAllTagList", withRecommend, callback);
	}

	/** Asks the API name and, when withRecommend, the recommended tags; the answers as one text {"<api>": data, ...}. */
	static void withRecommend(Context context, String api, boolean withRecommend, ResultCallback callback) {
		Object[] calls = { api, ApiClient.params(), ApiClient.RAW, null, "category_tagTuiJian", ApiClient.params(), ApiClient.RAW, null };
		ApiClient.postAll(withRecommend ? calls : Arrays.copyOf(calls, 4), null, true, ApiClient.then(callback, ApiClient::joined));
	}

	/** The classes of shopping lists, as {"collect_getCollectClass": [..]}. */
	public static void getCollectClass(Context context, ResultCallback callback) {
		ApiClient.post(context, "collect_getCollectClass", new Object[] {}, ApiClient.RAW, null, callback);
	}

	/** A collect's favourite count (collnum), comment count (replynum) and the caller's favourite (isfav). */
	public static void getCollectStats(Context context, String collectionId, ResultCallback callback) {
		ApiClient.post(context, "collect_getCollectStats", new Object[] { "id", collectionId }, ApiClient.MAP, null, callback);
	}

	/** The number of comments on the content id of idType (collectid, mfid, articleid), as text. */
	public static void getCommentCount(Context context, String id, String idType, ResultCallback callback) {
		ApiClient.getCommentCount(context, id, idType, callback);
	}

	/** A page of the comments on the content id of idType (collectid, mfid, articleid); order desc, asc or hot. */
	public static void getCommentList(Context context, String id, String idType, String page, String pageSize, String order, ResultCallback callback) {
		ApiClient.getComments(context, id, idType, page, pageSize, order, "", callback);
	}

	/** The events, the newest first. */
	public static void getEventList(Context context, ResultCallback callback) {
		ApiClient.post(context, "event_getEventShowList", new Object[] {  }, ApiClient.LIST, EventActivityInfo.class, callback);
	}

	/** A page of the articles a user favourited. */
	public static void getFavArticles(Context context, String uid, String page, ResultCallback callback) {
		ApiClient.post(context, "fav_getUserFavArticleList", new Object[] { "uid", uid, "pageindex", page }, ApiClient.LIST, HealthyArticle.class, callback);
	}

	/** The most liked comments on the content id of idType (paiid, recipeid). */
	public static void getHotComments(Context context, String id, String idType, ResultCallback callback) {
		ApiClient.post(context, "comment_getHotComments", new Object[] { "id", id, "idtype", idType }, ApiClient.LIST, CommentListItemBean.class, callback);
	}

	/** The hot search words (SearchHotInfo). */
	public static void getHotSearch(Context context, ResultCallback callback) {
		ApiClient.post(context, "search_getHotSearch", new Object[] {}, ApiClient.LIST, SearchHotInfo.class, callback);
	}

	/** The tips with the most pai, as SearchTipsData (name, num). */
	public static void getHotTips(Context context, ResultCallback callback) {
		ApiClient.post(context, "user_getHotTips", new Object[] {  }, ApiClient.LIST, SearchTipsData.class, callback);
	}

	/** The ingredient categories as {"ingredient_getMainCategoryByOS": [...]}, with the recommended tags when asked. */
	public static void getIngredientCategories(Context context, boolean withRecommend, ResultCallback callback) {
		withRecommend(context, "ingredient_getMainCategoryByOS", withRecommend, callback);
	}

	/** The focus tab's sign-in panel ad, as {"advert_getLogoSubjctDesc": "{logo, subject, desc}" or ""}. */
	public static void getLoginAdvert(Context context, ResultCallback callback) {
		ApiClient.post(context, "advert_getLogoSubjctDesc", new Object[] {  }, ApiClient.RAW, null, callback);
	}

	/** Whether the signed-in user keeps the topic (isfav) and how many comments it has (replynum). */
	public static void getMofangStatus(Context context, String mfid, ResultCallback callback) {
		ApiClient.post(context, "mofang_getMofangStatus", new Object[] { "mfid", mfid }, ApiClient.MAP, null, callback);
	}

	/** The caller's like (islike) and favourite (isfav) of a pai and its comment count (replynum). */
	public static void getPaiStatus(Context context, String paiId, ResultCallback callback) {
		ApiClient.post(context, "pai_getPaiStatus", new Object[] { "paiid", paiId }, ApiClient.MAP, null, callback);
	}

	/** A page of the pai of one kind (listType 1 experience, 2 question, 3 vote); paiListType all, new, hot or elite. */
	public static void getPaiVoteList(Context context, String listType, String paiListType, String page, ResultCallback callback) {
		ApiClient.post(context, "pai_getPaiVoteList", new Object[] { "listtype", listType, "pailisttype", paiListType, "pageindex", page }, ApiClient.LIST, PaiItemData.class, callback);
	}

	/** The video id of a recipe, by name (aliyunvid). */
	public static void getRecipeVideoInfo(Context context, String recipeId, ResultCallback callback) {
		ApiClient.post(context, "recipe_getPlayVideoVid", new Object[] { "id", recipeId }, ApiClient.MAP, null, callback);
	}

	/**
	 * What goes with the keyword, by API name: the ingredients that suit it and, for the other
	 * words, the tags of the recipes found (SearchSecondaryBean).
	 */
	public static void getSearchSuggestions(Context context, String keyword, ResultCallback callback) {
		ApiClient.postEach(context, new String[] { "ingredient_mGetSuitorunsuitedList", "recipe_getSearchXiangJinRecipe" },
				new Object[][] { { "keyword", keyword }, { "keyword", keyword } },
				new Class<?>[] { SearchSecondaryBean.class, SearchSecondaryBean.class }, callback);
	}

	/** Up to ten titles of a type (recipe, pai, ...) that hold the keyword. */
	public static void getSearchTips(Context context, String keyword, String type, ResultCallback callback) {
		ApiClient.post(context, "search_getMatchKeyWord", new Object[] { "keyword", keyword, "type", type }, ApiClient.LIST, String.class, callback);
	}

	/** A page of the shopping lists of class classId. */
	public static void getShoppingCollectList(Context context, String classId, String page, ResultCallback callback) {
		ApiClient.getRecommendCollectList(context, page, "20", classId, UserSession.getUid(), callback);
	}

	/** Where a tip's title leads: "0" for its list of pai. */
	public static void getTipTarget(Context context, String tipTitle, ResultCallback callback) {
		ApiClient.post(context, "user_getTipTarget", new Object[] { "tiptitle", tipTitle }, ApiClient.DATA, null, callback);
	}

	/** The play credential of a video id, as text. */
	public static void getVideoPlayAuth(Context context, String aliyunVid, ResultCallback callback) {
		ApiClient.post(context, "video_getVideoPlayAuth", new Object[] { "aliyunvid", aliyunVid }, ApiClient.DATA, null, callback);
	}

	/** A page of the recipes with a video. */
	public static void getVideoRecipes(Context context, String page, ResultCallback callback) {
		ApiClient.getRecipes(context, "video", StringUtils.toInt(page, 1), 20, callback);
	}

	/** A page of the topic rows of a meal category (title), each a day's topic with its recipes. */
	public static void loadCategoryRecipes(Context context, String title, String page, ResultCallback callback) {
		ApiClient.post(context, "recipe_loadCategoryRecipes", new Object[] { "title", title, "pageindex", page }, ApiClient.LIST,
				MofangDetailInfoNew.MofangInfo_kinfo_item.class, callback);
	}

	/** A page of the topics with their rows of recipes (MofangDetailInfoNew), one a page. */
	public static void loadMofangDetails(Context context, String page, ResultCallback callback) {
		ApiClient.post(context, "mofang_loadMofangDetails", new Object[] { "pageindex", page }, ApiClient.LIST, MofangDetailInfoNew.class, callback);
	}

	/** A comment (or with replyCid a reply) on a collect, with an optional picture; answers 1. */
	public static void postComment(Context context, String collectionId, String uid, String session, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String userName, String aboutUsersJson, ResultCallback callback) {
		ApiClient.postComment(context, "collectid", collectionId, picture, text, replyCid, replyUid, replyUserName, replyContent, aboutUsersJson, callback);
	}

	/** Removes an article from the signed-in user's favourites. */
	public static void removeFavorite(Context context, String articleId, ResultCallback callback) {
		ApiClient.removeFavorite(context, UserSession.getUid(), articleId, callback);
	}

	/** Reports a click on the ad adId (of a kind, e.g. "ad") shown at place. */
	public static void reportAdClick(Context context, String adId, String kind, String place) {
		adClick(context, place, adId, kind, 0);
	}

	/** Reports a click on the banner at position (from 0) of place. */
	public static void reportBannerClick(Context context, int position, String place) {
		adClick(context, place, "", "banner", position + 1);
	}

	static void adClick(Context context, String place, String adId, String kind, int order) {
		ApiClient.post(context, "adver_mSetAdClick", new Object[] { "type", place, "mid", adId, "kind", kind, "order", order }, ApiClient.DATA, null, null);
	}

	/** The tips whose name holds the keyword, as SearchTipsData (name, num). */
	public static void searchTips(Context context, String keyword, ResultCallback callback) {
		ApiClient.post(context, "pai_tipsSearch", new Object[] { "keyword", keyword }, ApiClient.LIST, SearchTipsData.class, callback);
	}

	/** json: {"measure":..,"ingredient_groups":[{"group_name":..,"ingredients":[{name: amount}]}]}, the draft's ingredients. */
	public static void uploadIngredients(Context context, String json, String recipeId, ResultCallback callback) {
		ApiClient.post(context, "uploadrecipe_editRecipeIngredientgroups", new Object[] { "json", json, "id", recipeId }, ApiClient.DATA, null, callback);
	}

	/** json: {"subject", "os", "device", "version"}, sent as its fields; answers the new draft's id. */
	public static void uploadRecipeBySubject(Context context, String json, ResultCallback callback) {
		ApiClient.post("recipe_uploadRecipeBySubject", JSON.parseObject(json), null, ApiClient.RAW, null, callback);
	}

	/** Whether code is the one last sent to phone: "1" yes, "0" no. */
	public static void checkVerifyCode(Context context, String phone, String code, ResultCallback callback) {
		ApiClient.post(context, "user_checkVerifyCode", new Object[] { "phone", phone, "code", code }, ApiClient.DATA, null, callback);
	}

	/** Sends a code to the signed-in user's bound phone. */
	public static void sendVerifyCode(Context context, String phone, ResultCallback callback) {
		ApiClient.sendCode(context, phone, "2", callback);
	}

	/** A page of the home feed (Admagic_home): freshType 0 the first load, 1 newer items, 2 older ones. */
	public static void getHomeFeed(Context context, String freshType, long feedCursor, long feedOffset, ResultCallback callback) {
		ApiClient.post(context, "feed_getHomeFeed", new Object[] { "freshtype", freshType, "feedcursor", feedCursor, "feedoffset", feedOffset }, ApiClient.LIST, Admagic_home.class, callback);
	}
}
