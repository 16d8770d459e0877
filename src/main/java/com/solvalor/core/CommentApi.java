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

	public static void getCollectStats(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "collect_getCollectStats", new Object[] { "collectionid", p1 }, ApiClient.MAP, null, p2);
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

	public static void getFavArticles(Context p0, String p1, String p2, ResultCallback p3) {
		ApiClient.post(p0, "fav_getFavArticles", new Object[] { "uid", p1, "pageindex", p2 }, ApiClient.LIST, com.solvalor.bean.HealthyArticle.class, p3);
	}

	public static void getHotComments(Context p0, String p1, String p2, ResultCallback p3) {
		ApiClient.post(p0, "comment_getHotComments", new Object[] { "paiid", p1, "arg2", p2 }, ApiClient.LIST, com.solvalor.bean.CommentListItemBean.class, p3);
	}

	public static void getHotSearch(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "search_getHotSearch", new Object[] {  }, ApiClient.LIST, com.solvalor.bean.SearchHotInfo.class, p1);
	}

	public static void getHotTips(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "user_getHotTips", new Object[] {  }, ApiClient.LIST, com.solvalor.bean.SearchTipsData.class, p1);
	}

	public static void getIngredientCategories(Context p0, boolean p1, ResultCallback p2) {
		ApiClient.post(p0, "ingredient_getMainCategoryByOS", new Object[] { "recommendloaded", p1 }, ApiClient.RAW, null, p2);
	}

	public static void getLoginAdvert(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "advert_getLogoSubjctDesc", new Object[] {  }, ApiClient.RAW, null, p1);
	}

	/** Whether the signed-in user keeps the topic (isfav) and how many comments it has (replynum). */
	public static void getMofangStatus(Context context, String mfid, ResultCallback callback) {
		ApiClient.post(context, "mofang_getMofangStatus", new Object[] { "mfid", mfid }, ApiClient.MAP, null, callback);
	}

	public static void getPaiStatus(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "pai_getPaiStatus", new Object[] { "paiid", p1 }, ApiClient.MAP, null, p2);
	}

	public static void getPaiVoteList(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		ApiClient.post(p0, "pai_getPaiVoteList", new Object[] { "listtype", p1, "pailisttype", p2, "pageindex", p3 }, ApiClient.LIST, com.solvalor.bean.PaiItemData.class, p4);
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

	public static void getTipTarget(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "user_getTipTarget", new Object[] { "tiptitle", p1 }, ApiClient.DATA, null, p2);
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

	public static void postComment(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, ResultCallback p12) {
		ApiClient.post(p0, "comment_postComment", new Object[] { "resid", p1, "uid", p2, "sessid", p3, "file", p4, "input", p5, "cid", p6, "replyid", p7, "replyname", p8, "replymessage", p9, "getusername", p10, "buildatusersjson", p11 }, ApiClient.DATA, null, p12);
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

	public static void searchTips(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "search_searchTips", new Object[] { "keyword", p1 }, ApiClient.LIST, com.solvalor.bean.SearchTipsData.class, p2);
	}

	/** json: {"measure":..,"ingredient_groups":[{"group_name":..,"ingredients":[{name: amount}]}]}, the draft's ingredients. */
	public static void uploadIngredients(Context context, String json, String recipeId, ResultCallback callback) {
		ApiClient.post(context, "uploadrecipe_editRecipeIngredientgroups", new Object[] { "json", json, "id", recipeId }, ApiClient.DATA, null, callback);
	}

	/** json: {"subject", "os", "device", "version"}, sent as its fields; answers the new draft's id. */
	public static void uploadRecipeBySubject(Context context, String json, ResultCallback callback) {
		ApiClient.post("recipe_uploadRecipeBySubject", com.alibaba.fastjson.JSON.parseObject(json), null, ApiClient.RAW, null, callback);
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
