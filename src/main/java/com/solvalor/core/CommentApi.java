package com.solvalor.core;

import android.content.Context;

/**
 * Requests of the middle tree's comment, topic and home screens, over ApiClient (one API name
 * each); the answer reaches the callback in the form its screen reads.
 */
public class CommentApi {

	public static void addFavorite(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "fav_addFavorite", new Object[] { "id", p1 }, ApiClient.DATA, null, p2);
	}

	public static void changeUserName(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "user_changeUserName", new Object[] { "name", p1 }, ApiClient.DATA, null, p2);
	}

	public static void check(Context p0) {
		ApiClient.post(p0, "user_check", new Object[] {  }, ApiClient.DATA, null, null);
	}

	public static void checkNicknameUpdate(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "user_checkNicknameUpdate", new Object[] {  }, ApiClient.MAP, null, p1);
	}

	public static void checkUserName(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "user_checkUserName", new Object[] { "name", p1 }, ApiClient.DATA, null, p2);
	}

	public static void commentSubmit(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, ResultCallback p12) {
		ApiClient.post(p0, "comment_commentSubmit", new Object[] { "commentid", p1, "uid", p2, "token", p3, "file", p4, "comment", p5, "cid", p6, "authorid", p7, "author", p8, "message", p9, "openudid", p10, "buildusersjson", p11 }, ApiClient.DATA, null, p12);
	}

	public static void fetchHotComments(Context p0, String p1, String p2, ResultCallback p3) {
		ApiClient.post(p0, "comment_fetchHotComments", new Object[] { "recipeid", p1, "arg2", p2 }, ApiClient.LIST, com.solvalor.bean.CommentListItemBean.class, p3);
	}

	public static void fetchOtherInfo(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "user_fetchOtherInfo", new Object[] { "recipeid", p1 }, ApiClient.OBJ, com.solvalor.bean.RecipeDetailOtherInfo.class, p2);
	}

	public static void getCategoryTags(Context p0, boolean p1, ResultCallback p2) {
		ApiClient.post(p0, "category_getAllTagList", new Object[] { "recommendloaded", p1 }, ApiClient.RAW, null, p2);
	}

	public static void getCollectClass(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "collect_getCollectClass", new Object[] {  }, ApiClient.RAW, null, p1);
	}

	/** A collect's favourite count (collnum), comment count (replynum) and the caller's favourite (isfav). */
	public static void getCollectStats(Context context, String collectionId, ResultCallback callback) {
		ApiClient.post(context, "collect_getCollectStats", new Object[] { "id", collectionId }, ApiClient.MAP, null, callback);
	}

	public static void getCommentCount(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "comment_getCommentCount", new Object[] { "articleid", p1 }, ApiClient.DATA, null, p2);
	}

	public static void getCommentList(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		ApiClient.post(p0, "comment_getCommentList", new Object[] { "articleid", p1, "arg2", p2, "arg3", p3, "arg4", p4 }, ApiClient.LIST, com.solvalor.bean.CommentListItemBean.class, p5);
	}

	public static void getEventList(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "event_getEventList", new Object[] {  }, ApiClient.LIST, com.solvalor.bean.EventActivityInfo.class, p1);
	}

	/** A page of the articles a user favourited. */
	public static void getFavArticles(Context context, String uid, String page, ResultCallback callback) {
		ApiClient.post(context, "fav_getUserFavArticleList", new Object[] { "uid", uid, "pageindex", page }, ApiClient.LIST, com.solvalor.bean.HealthyArticle.class, callback);
	}

	/** The most liked comments on the content id of idType (paiid, recipeid). */
	public static void getHotComments(Context context, String id, String idType, ResultCallback callback) {
		ApiClient.post(context, "comment_getHotComments", new Object[] { "id", id, "idtype", idType }, ApiClient.LIST, com.solvalor.bean.CommentListItemBean.class, callback);
	}

	public static void getHotSearch(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "search_getHotSearch", new Object[] {  }, ApiClient.LIST, com.solvalor.bean.SearchHotInfo.class, p1);
	}

	/** The tips with the most pai, as SearchTipsData (name, num). */
	public static void getHotTips(Context context, ResultCallback callback) {
		ApiClient.post(context, "user_getHotTips", new Object[] {  }, ApiClient.LIST, com.solvalor.bean.SearchTipsData.class, callback);
	}

	public static void getIngredientCategories(Context p0, boolean p1, ResultCallback p2) {
		ApiClient.post(p0, "ingredient_getMainCategoryByOS", new Object[] { "recommendloaded", p1 }, ApiClient.RAW, null, p2);
	}

	public static void getLoginAdvert(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "advert_getLogoSubjctDesc", new Object[] {  }, ApiClient.RAW, null, p1);
	}

	public static void getMofangStatus(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "mofang_getMofangStatus", new Object[] { "mfid", p1 }, ApiClient.DATA, com.alibaba.fastjson.JSONObject.class, p2);
	}

	/** The caller's like (islike) and favourite (isfav) of a pai and its comment count (replynum). */
	public static void getPaiStatus(Context context, String paiId, ResultCallback callback) {
		ApiClient.post(context, "pai_getPaiStatus", new Object[] { "paiid", paiId }, ApiClient.MAP, null, callback);
	}

	/** A page of the pai of one kind (listType 1 experience, 2 question, 3 vote); paiListType all, new, hot or elite. */
	public static void getPaiVoteList(Context context, String listType, String paiListType, String page, ResultCallback callback) {
		ApiClient.post(context, "pai_getPaiVoteList", new Object[] { "listtype", listType, "pailisttype", paiListType, "pageindex", page }, ApiClient.LIST, com.solvalor.bean.PaiItemData.class, callback);
	}

	public static void getRecipeVideoInfo(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "recipe_getRecipeVideoInfo", new Object[] { "id", p1 }, ApiClient.MAP, null, p2);
	}

	public static void getSearchSuggestions(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "ingredient_mGetSuitorunsuitedList", new Object[] { "keyword", p1 }, ApiClient.RAW, null, p2);
	}

	public static void getSearchTips(Context p0, String p1, String p2, ResultCallback p3) {
		ApiClient.post(p0, "search_getSearchTips", new Object[] { "keywords", p1, "searchcategory", p2 }, ApiClient.LIST, com.alibaba.fastjson.JSONObject.class, p3);
	}

	public static void getShoppingCollectList(Context p0, String p1, String p2, ResultCallback p3) {
		ApiClient.post(p0, "collect_getShoppingCollectList", new Object[] { "collectid", p1, "pageindex", p2 }, ApiClient.LIST, com.solvalor.bean.UserFavCollectInfo.class, p3);
	}

	/** Where a tip's title leads: "0" for its list of pai. */
	public static void getTipTarget(Context context, String tipTitle, ResultCallback callback) {
		ApiClient.post(context, "user_getTipTarget", new Object[] { "tiptitle", tipTitle }, ApiClient.DATA, null, callback);
	}

	public static void getVideoPlayAuth(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "video_getVideoPlayAuth", new Object[] { "aliyunvid", p1 }, ApiClient.DATA, null, p2);
	}

	public static void getVideoRecipes(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "recipe_getVideoRecipes", new Object[] { "pageindex", p1 }, ApiClient.LIST, com.solvalor.bean.RecipeItemData.class, p2);
	}

	public static void loadCategoryRecipes(Context p0, String p1, String p2, ResultCallback p3) {
		ApiClient.post(p0, "recipe_loadCategoryRecipes", new Object[] { "currenttitle", p1, "pageindex", p2 }, ApiClient.LIST, com.alibaba.fastjson.JSONObject.class, p3);
	}

	public static void loadMofangDetails(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "mofang_loadMofangDetails", new Object[] { "pageindex", p1 }, ApiClient.LIST, com.solvalor.bean.MofangDetailInfoNew.class, p2);
	}

	/** A comment (or with replyCid a reply) on a collect, with an optional picture; answers 1. */
	public static void postComment(Context context, String collectionId, String uid, String session, java.io.File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String userName, String aboutUsersJson, ResultCallback callback) {
		ApiClient.postComment(context, "collectid", collectionId, picture, text, replyCid, replyUid, replyUserName, replyContent, aboutUsersJson, callback);
	}

	public static void removeFavorite(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "fav_removeFavorite", new Object[] { "id", p1 }, ApiClient.DATA, null, p2);
	}

	public static void reportAdClick(Context p0, String p1, String p2, String p3) {
		ApiClient.post(p0, "advert_reportAdClick", new Object[] { "adid", p1, "arg2", p2, "arg3", p3 }, ApiClient.LIST, com.solvalor.bean.Admagic_home.class, null);
	}

	public static void reportBannerClick(Context p0, int p1, String p2) {
		ApiClient.post(p0, "user_reportBannerClick", new Object[] { "position", p1, "arg2", p2 }, ApiClient.LIST, com.solvalor.bean.Admagic_home.class, null);
	}

	/** The tips whose name holds the keyword, as SearchTipsData (name, num). */
	public static void searchTips(Context context, String keyword, ResultCallback callback) {
		ApiClient.post(context, "pai_tipsSearch", new Object[] { "keyword", keyword }, ApiClient.LIST, com.solvalor.bean.SearchTipsData.class, callback);
	}

	public static void uploadIngredients(Context p0, String p1, String p2, ResultCallback p3) {
		ApiClient.post(p0, "ingredient_uploadIngredients", new Object[] { "data", p1, "recipeid", p2 }, ApiClient.DATA, null, p3);
	}

	public static void uploadRecipeBySubject(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "recipe_uploadRecipeBySubject", new Object[] { "json", p1 }, ApiClient.RAW, null, p2);
	}

	public static void checkVerifyCode(Context p0, String p1, String p2, ResultCallback p3) {
		ApiClient.post(p0, "user_checkVerifyCode", new Object[] { "phonenumber", p1, "code", p2 }, ApiClient.DATA, null, p3);
	}

	public static void sendVerifyCode(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "user_sendVerifyCode", new Object[] { "phone", p1 }, ApiClient.DATA, null, p2);
	}

	public static void getHomeFeed(Context p0, String p1, long p2, long p3, ResultCallback p4) {
		ApiClient.post(p0, "feed_getHomeFeed", new Object[] { "freshtype", p1, "getfeedcursor", p2, "getfeedoffset", p3 }, ApiClient.LIST, com.solvalor.bean.Admagic_home.class, p4);
	}
}
