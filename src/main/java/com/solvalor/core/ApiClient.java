package com.solvalor.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The middle tree's client of the app's API: every call is one POST to api.php with the form field
 * p = {"m":{"<api>":{params}},"uid":..,"session":..,...}; the answer {"<api>":{"error":0,"data":..}}
 * reaches the callback on the main thread, in the form the caller reads (see the kinds below).
 */
public class ApiClient {

	public static final String API_URL = "https://api.recipes.example/api.php";

	/** The answer as text: {"<api>": data}. */
	public static final int RAW = 0;
	/** "data" as text: a string as it is, anything else as its JSON. */
	public static final int DATA = 1;
	/** "data" (an array, or the first array inside it) as an ArrayList of the given bean. */
	public static final int LIST = 2;
	/** "data" as the given bean. */
	public static final int OBJ = 3;
	/** "data" as a HashMap of its fields, each as text. */
	public static final int MAP = 4;

	private static final Gson gson = new Gson();
	private static OkHttpClient client;
	private static Handler mainHandler;

	public static OkHttpClient httpClient() {
		return client();
	}

	static synchronized OkHttpClient client() {
		if (client == null)
			client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS).build();
		return client;
	}

	private static synchronized Handler main() {
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		return mainHandler;
	}

	/**
	 * The URL to send to: with the system property msc.server (http://host:port) set, its scheme,
	 * host and port replace the URL's; path and query stay.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("msc.server");
		if (server == null || server.length() == 0 || url == null)
			return url;
		HttpUrl target = HttpUrl.parse(url);
		HttpUrl base = HttpUrl.parse(server);
		if (target == null || base == null)
			return url;
		return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
	}

	/** The form field p for one API name. */
	static String envelope(String api, JSONObject params) {
		JSONObject m = new JSONObject(true);
		m.put(api, params);
		JSONObject p = new JSONObject(true);
		p.put("m", m);
		p.put("uid", UserSession.getUid());
		p.put("session", UserSession.getToken());
		p.put("openudid", MSCEnvironment.getUDID());
		p.put("appver", MSCEnvironment.getAppVersionName());
		p.put("device", "android");
		return p.toJSONString();
	}

	/** The params from key/value pairs; a File value is sent as a file part. */
	static JSONObject params(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof File)
				continue;
			o.put(String.valueOf(kv[i]), v == null ? "" : v);
		}
		return o;
	}

	public static void post(Context context, String api, Object[] kv, int kind, Class<?> type, ResultCallback callback) {
		post(api, params(kv), files(kv), kind, type, callback);
	}

	private static Map<String, File> files(Object[] kv) {
		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			if (kv[i + 1] instanceof File && ((File) kv[i + 1]).exists())
				files.put(String.valueOf(kv[i]), (File) kv[i + 1]);
		return files;
	}

	static void post(final String api, JSONObject params, Map<String, File> files, final int kind, final Class<?> type,
			final ResultCallback callback) {
		String p = envelope(api, params);
		RequestBody body;
		if (files == null || files.isEmpty()) {
			body = new FormBody.Builder().add("p", p).build();
		} else {
			MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("p", p);
			for (Map.Entry<String, File> f : files.entrySet())
				mb.addFormDataPart(f.getKey(), f.getValue().getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
			body = mb.build();
		}
		Request request = new Request.Builder().url(serverUrl(API_URL)).post(body).build();
		client().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverFailure(callback, -1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String text = response.body() == null ? null : response.body().string();
				response.close();
				if (!response.isSuccessful() || text == null) {
					deliverFailure(callback, -response.code());
					return;
				}
				Object result;
				try {
					JSONObject all = JSON.parseObject(text);
					JSONObject entry = all == null ? null : all.getJSONObject(api);
					if (entry == null) {
						deliverFailure(callback, -2);
						return;
					}
					int error = entry.getIntValue("error");
					if (error != 0) {
						deliverFailure(callback, error);
						return;
					}
					result = convert(api, entry.get("data"), kind, type);
				} catch (RuntimeException e) {
					e.printStackTrace();
					deliverFailure(callback, -3);
					return;
				}
				deliver(callback, result);
			}
		});
	}

	static Object convert(String api, Object data, int kind, Class<?> type) {
		switch (kind) {
		case RAW: {
			JSONObject o = new JSONObject(true);
			o.put(api, data);
			return o.toJSONString();
		}
		case DATA:
			return data == null ? null : data instanceof String ? data : JSON.toJSONString(data);
		case LIST: {
			JSONArray array = firstArray(data);
			if (array == null)
				return data == null ? null : new ArrayList<Object>();
			if (type == JSONObject.class)
				return new ArrayList<Object>(array);
			return gson.fromJson(array.toJSONString(), TypeToken.getParameterized(ArrayList.class, type).getType());
		}
		case OBJ:
			if (data instanceof JSONArray && !((JSONArray) data).isEmpty())
				data = ((JSONArray) data).get(0);
			return data instanceof JSONObject ? gson.fromJson(((JSONObject) data).toJSONString(), type) : null;
		case MAP:
			if (!(data instanceof JSONObject))
				return null;
			HashMap<String, String> map = new HashMap<String, String>();
			for (Map.Entry<String, Object> e : ((JSONObject) data).entrySet())
				map.put(e.getKey(), e.getValue() == null ? null
						: e.getValue() instanceof String ? (String) e.getValue() : JSON.toJSONString(e.getValue()));
			return map;
		}
		return data;
	}

	private static JSONArray firstArray(Object data) {
		if (data instanceof JSONArray)
			return (JSONArray) data;
		if (data instanceof JSONObject)
			for (Object v : ((JSONObject) data).values())
				if (v instanceof JSONArray)
					return (JSONArray) v;
		return null;
	}

	static void deliver(final ResultCallback callback, final Object result) {
		if (callback == null)
			return;
		main().post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(result);
			}
		});
	}

	static void deliverFailure(final ResultCallback callback, final int error) {
		if (callback == null)
			return;
		main().post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(error);
			}
		});
	}

	// ---- the API calls ------------------------------------------------------------------------
	/** The user's profile (UserInfoData). */
	public static void getUserInfo(Context context, String uid, ResultCallback callback) {
		post(context, "user_getUserInfo", new Object[] { "uid", uid }, OBJ, com.solvalor.bean.UserInfoData.class, callback);
	}

	/** The current user's refreshed profile, kept in the session (its gold changes with an exchange). */
	public static void refreshUserInfo(Context context) {
		if (!UserSession.isLogin())
			return;
		getUserInfo(context, UserSession.getUid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				com.solvalor.bean.UserInfoData info = (com.solvalor.bean.UserInfoData) result;
				if (info != null && info.uid != null) {
					if (info.sid == null)
						info.sid = UserSession.getToken();
					UserSession.save(info, info.uid, info.username);
				}
			}
		});
	}

	/**
	 * A page of pai: type 0 the newest, 1 the elite, 2 the hot, 3 all of them by their latest
	 * comment; classify (0: all) the tip they belong to.
	 */
	public static void getPaiList(Context context, Object page, Object pageSize, String uid, int type, int classify,
			boolean cache, ResultCallback callback) {
		post(context, "pai_getClassPaiList", new Object[] { "pageindex", String.valueOf(page), "pagesize", String.valueOf(pageSize),
				"uid", uid, "type", String.valueOf(type), "show", type == 3 ? "active" : "",
				"classify", classify == 1001 || classify <= 0 ? "" : String.valueOf(classify) }, LIST,
				com.solvalor.bean.PaiItemData.class, callback);
	}

	/** The newest version (AppInfoBean) for this install's version code. */
	public static void checkVersion(Context context, String coding, ResultCallback callback) {
		post(context, "app_checkVersionMsc", new Object[] { "coding", coding }, OBJ, com.solvalor.bean.AppInfoBean.class,
				callback);
	}

	/** Tells the server this install's push registration for the signed-in user. */
	public static void initPush(Context context) {
		post(context, "device_setPushGroup", new Object[] { "regid", com.solvalor.sdk.MSCEnvironment.getRegID(), "uid",
				UserSession.getUid() }, DATA, null, null);
	}

	/** The detail of a gold-mall item and the user's default address, by API name. */
	public static void getGoldMallDetail(Context context, String typeId, String id, final ResultCallback callback) {
		JSONObject params = new JSONObject(true);
		final HashMap<String, Object> result = new HashMap<String, Object>();
		post("commodity_getGoldMallDetail", params(new Object[] { "commoditytypeid", typeId, "commodityid", id }), null, OBJ,
				com.solvalor.bean.MeilimallDetailInfo.class, new ResultCallback() {
					@Override
					public void onSuccess(Object detail) {
						result.put("commodity_getGoldMallDetail", detail);
						post("spaceuser_getDefaultAddress", params(new Object[] { "uid", UserSession.getUid() }), null, OBJ,
								com.solvalor.bean.UserInfoBean.class, new ResultCallback() {
									@Override
									public void onSuccess(Object address) {
										result.put("spaceuser_getDefaultAddress", address);
										callback.onSuccess(result);
									}

									@Override
									public void onFailure(int error) {
										callback.onSuccess(result);
									}
								});
					}

					@Override
					public void onFailure(int error) {
						callback.onFailure(error);
					}
				});
	}

	/** Exchanges gold for a gold-mall item; data is the order as JSON. Answers "1" when done. */
	public static void exchangeGoldMall(Context context, String data, ResultCallback callback) {
		post(context, "commodity_exchangeGoldMall", new Object[] { "data", data }, DATA, null, callback);
	}

	/** The user's counts (orders, duties, messages, ...) by name. */
	public static void getUserCounts(Context context, boolean refresh, final ResultCallback callback) {
		post(context, "user_getUserCounts", new Object[] { "uid", UserSession.getUid() }, MAP, null, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				HashMap<String, Integer> counts = new HashMap<String, Integer>();
				if (result != null)
					for (Map.Entry<String, String> e : ((HashMap<String, String>) result).entrySet())
						counts.put(e.getKey(), com.solvalor.sdk.common.util.StringUtils.toInt(e.getValue(), 0));
				callback.onSuccess(counts);
			}

			@Override
			public void onFailure(int error) {
				callback.onFailure(error);
			}
		});
	}

	public static void H(Context p0, String p1, ResultCallback p2) {
		post(p0, "user_H", new Object[] { "titletext", p1 }, DATA, null, p2);
	}

	public static void ac(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_ac", new Object[] { "titletext", p1, "pricetext", p2 }, DATA, null, p3);
	}

	public static void addBlogCollect(Context context, String uid, String blogId, ResultCallback callback) {
		post(context, "fav_addBlogFav", new Object[] { "uid", uid, "id", blogId }, DATA, null, callback);
	}

	public static void addBlogLike(Context context, String uid, String blogId, ResultCallback callback) {
		post(context, "like_addBlogLike", new Object[] { "uid", uid, "id", blogId }, DATA, null, callback);
	}

	public static void addCollectFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_addCollectFavorite", new Object[] { "uid", p1, "collectionid", p2 }, DATA, null, p3);
	}

	public static void addFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "fav_addFavorite", new Object[] { "uid", p1, "recipeid", p2 }, DATA, null, p3);
	}

	public static void addFavoriteCollect(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_addFavoriteCollect", new Object[] { "uid", p1, "id", p2 }, DATA, null, p3);
	}

	public static void addMofangFav(Context context, String mfid, String uid, ResultCallback callback) {
		post(context, "mofang_addMofangFav", new Object[] { "id", mfid, "uid", uid }, RAW, null, callback);
	}

	/** Adds step idx (from 1) of a draft with its text and picture; answers the new step id. */
	public static void addRecipeStep(Context context, String recipeId, String note, String idx, java.io.File pic, ResultCallback callback) {
		post(context, "recipe_addClientRecipeStepsById", new Object[] { "id", recipeId, "note", note, "idx", idx, "pic", pic }, RAW, null, callback);
	}

	public static void addRecipeToCollect(Context p0, String p1, ResultCallback p2) {
		post(p0, "recipe_addRecipeToCollect", new Object[] { "param", p1 }, DATA, null, p2);
	}

	public static void addRecipeToFolder(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_addRecipeToFolder", new Object[] { "recipeid", p1, "id", p2 }, DATA, null, p3);
	}

	public static void b(Object p0) {
		post(null, "user_b", new Object[] { "commodityid", p0 }, DATA, null, null);
	}

	public static void bindAccount(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, ResultCallback p7) {
		post(p0, "user_bindAccount", new Object[] { "bindname", p1, "bindpass", p2, "openid", p3, "token", p4, "expires", p5, "type", p6 }, DATA, null, p7);
	}

	public static void bindPhone(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_bindPhone", new Object[] { "bindphonenum", p1, "code", p2 }, DATA, null, p3);
	}

	public static void bindWechat(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "user_bindWechat", new Object[] { "bindname", p1, "bindpass", p2, "openid", p3, "unionid", p4 }, DATA, null, p5);
	}

	public static void cancelFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "fav_cancelFavorite", new Object[] { "uid", p1, "recipeid", p2 }, DATA, null, p3);
	}

	public static void cancelFavoriteGoods(Context p0, String p1, ResultCallback p2) {
		post(p0, "commodity_cancelFavoriteGoods", new Object[] { "goodsid", p1 }, DATA, null, p2);
	}

	public static void cancelIgnoreDuty(Context p0, String p1, ResultCallback p2) {
		post(p0, "duty_cancelIgnoreDuty", new Object[] { "taskid", p1 }, DATA, null, p2);
	}

	public static void cancelPaiDigest(Context p0, String p1, ResultCallback p2) {
		post(p0, "pai_cancelPaiDigest", new Object[] { "paiid", p1 }, DATA, null, p2);
	}

	public static void checkContentState(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_checkContentState", new Object[] { "collectionid", p1, "arg2", p2 }, DATA, null, p3);
	}

	public static void checkDeleted(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_checkDeleted", new Object[] { "id", p1, "arg2", p2 }, DATA, null, p3);
	}

	public static void checkExists(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_checkExists", new Object[] { "commentid", p1, "arg2", p2 }, DATA, null, p3);
	}

	public static void checkTopicDeleted(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_checkTopicDeleted", new Object[] { "topicid", p1, "arg2", p2 }, DATA, null, p3);
	}

	public static void clearMessages(Context p0, String p1, ResultCallback p2) {
		post(p0, "notification_clearMessages", new Object[] { "arg1", p1 }, DATA, null, p2);
	}

	public static void confirmOrderReceipt(Context p0, String p1, ResultCallback p2) {
		post(p0, "order_confirmOrderReceipt", new Object[] { "id", p1 }, DATA, null, p2);
	}

	public static void createCollectFolder(Context p0, String p1, java.io.File p2, ResultCallback p3) {
		post(p0, "collect_createCollectFolder", new Object[] { "json", p1, "file", p2 }, DATA, null, p3);
	}

	public static void delMofangFav(Context context, String mfid, String uid, ResultCallback callback) {
		post(context, "mofang_delMofangFav", new Object[] { "id", mfid, "uid", uid }, RAW, null, callback);
	}

	public static void deleteCollect(Context p0, String p1, ResultCallback p2) {
		post(p0, "collect_deleteCollect", new Object[] { "collectid", p1 }, DATA, null, p2);
	}

	public static void deleteComment(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "comment_deleteComment", new Object[] { "commentid", p1, "uid", p2, "arg3", p3, "arg4", p4 }, DATA, null, p5);
	}

	public static void deleteDraft(Context context, String recipeId, ResultCallback callback) {
		post(context, "recipe_delClientDraftRecipe", new Object[] { "id", recipeId }, DATA, null, callback);
	}

	public static void deleteFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "fav_deleteFavorite", new Object[] { "uid", p1, "news_id", p2 }, DATA, null, p3);
	}

	public static void deleteGoodsComment(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "comment_deleteGoodsComment", new Object[] { "cid", p1, "uid", p2, "arg3", p3, "arg4", p4 }, DATA, null, p5);
	}

	public static void deleteMessage(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "notification_deleteMessage", new Object[] { "id", p1, "arg2", p2 }, DATA, null, p3);
	}

	public static void deletePai(Context p0, String p1, ResultCallback p2) {
		post(p0, "pai_deletePai", new Object[] { "paiid", p1 }, DATA, null, p2);
	}

	public static void deletePrivateMessage(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "notification_deletePrivateMessage", new Object[] { "mid", p1, "uid", p2 }, DATA, null, p3);
	}

	public static void deleteRecipePhoto(Context context, String recipeId, String photoId, ResultCallback callback) {
		post(context, "uploadrecipe_deletePhotoPic", new Object[] { "id", recipeId, "photoid", photoId }, DATA, null, callback);
	}

	public static void deleteTopic(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_deleteTopic", new Object[] { "topicid", p1, "uid", p2 }, DATA, null, p3);
	}

	public static void editCollectNote(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_editCollectNote", new Object[] { "recipeid", p1, "collectionid", p2, "note", p3 }, DATA, null, p4);
	}

	/** Rewrites step stepId; isDelPic "1" drops its picture, a pic replaces it. Answers "true". */
	public static void editRecipeStep(Context context, String recipeId, String note, String idx, String stepId, String isDelPic, java.io.File pic, ResultCallback callback) {
		post(context, "recipe_editClientRecipeStepsById", new Object[] { "id", recipeId, "note", note, "idx", idx, "stepid", stepId, "isDelPic", isDelPic, "pic", pic }, RAW, null, callback);
	}

	public static void favPai(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "pai_favPai", new Object[] { "uid", p1, "paiid", p2 }, DATA, null, p3);
	}

	public static void favoriteGoods(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "commodity_favoriteGoods", new Object[] { "goodsid", p1, "taobaokeid", p2 }, DATA, null, p3);
	}

	public static void favoriteRecipe(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_favoriteRecipe", new Object[] { "uid", p1, "itemid", p2 }, DATA, null, p3);
	}

	public static void fetchCollectList(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_fetchCollectList", new Object[] { "pageindex", p1, "pagesize", p2 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p3);
	}

	public static void fetchCollections(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_fetchCollections", new Object[] { "recipeid", p1, "uid", p2 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p3);
	}

	public static void fetchComments(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "comment_fetchComments", new Object[] { "recipeid", p1, "replynum", p2 }, LIST, com.solvalor.bean.CommentListItemBean.class, p3);
	}

	public static void fetchEventPai(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "pai_fetchEventPai", new Object[] { "recipeid", p1, "uid", p2 }, DATA, null, p3);
	}

	public static void fetchFooterAd(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "advert_fetchFooterAd", new Object[] { "recipeid", p1, "paiid", p2 }, LIST, com.solvalor.bean.Admagic_home.class, p3);
	}

	public static void fetchRecipeDetail(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_fetchRecipeDetail", new Object[] { "recipeid", p1, "uid", p2 }, OBJ, com.solvalor.bean.RecipeDetailBean.class, p3);
	}

	public static void fetchRecipes(Context p0, String p1, String p2, String p3, int p4, int p5, int p6, String p7, boolean p8, ResultCallback p9) {
		post(p0, "recipe_fetchRecipes", new Object[] { "arg1", p1, "arg2", p2, "arg3", p3, "pageindex", p4, "pagesize", p5, "tabindex", p6, "arg7", p7, "arg8", p8 }, LIST, com.solvalor.bean.RecipeItemData.class, p9);
	}

	public static void fetchRelated(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "recipe_getRecipeRelated", new Object[] { "recipeid", p1, "pinyin", p2, "tagid", p3 }, RAW, null, p4);
	}

	public static void fetchUploadGoodsInfo(Context p0, String p1, ResultCallback p2) {
		post(p0, "commodity_fetchUploadGoodsInfo", new Object[] { "goodsurl", p1 }, OBJ, com.solvalor.bean.UploadGoodsInfo.class, p2);
	}

	public static void followUser(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "follow_followUser", new Object[] { "uid", p1, "followid", p2 }, DATA, null, p3);
	}

	public static void getAboutMeList(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_getAboutMeList", new Object[] { "pageid", p1, "pagesize", p2 }, LIST, com.solvalor.bean.AboutMeListItemData.class, p3);
	}

	/** A health article: ArticleID, ClassID, Title, Datetime, ArticlePic, Content, classname. */
	public static void getArticleDetail(Context context, String articleId, ResultCallback callback) {
		post(context, "article_getArticleInfo", new Object[] { "articleid", articleId }, MAP, null, callback);
	}

	public static void getAuthStatus(Context p0, ResultCallback p1) {
		post(p0, "user_getAuthStatus", new Object[] {  }, DATA, null, p1);
	}

	public static void getBaichuanRecommend(Context p0, String p1, String p2, String p3, boolean p4, ResultCallback p5) {
		post(p0, "common_AlibabaBaichuanAppRecommendRequest", new Object[] { "scene", p1, "sceneid", p2, "t", p3, "arg4", p4 }, RAW, null, p5);
	}

	public static void getBakingCollections(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getBakingCollections", new Object[] { "type", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getBlogDetail(Context context, String blogId, ResultCallback callback) {
		post(context, "blog_getBlogInfoById", new Object[] { "id", blogId }, OBJ, com.solvalor.bean.BlogItemData.class, callback);
	}

	public static void getCheckInStatus(Context p0, ResultCallback p1) {
		post(p0, "user_getCheckInStatus", new Object[] {  }, DATA, null, p1);
	}

	public static void getChildActivityList(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "event_getChildActivityList", new Object[] { "classid", p1, "tid", p2, "pageindex", p3, "pagesize", p4, "uid", p5 }, RAW, null, p6);
	}

	public static void getClientIp(Context p0, ResultCallback p1) {
		post(p0, "device_getClientIp", new Object[] {  }, RAW, null, p1);
	}

	public static void getCollectDetail(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getCollectDetail", new Object[] { "collectid", p1, "pageindex", p2, "pagesize", p3 }, DATA, null, p4);
	}

	public static void getCollectInfo(Context p0, String p1, ResultCallback p2) {
		post(p0, "collect_getCollectInfo", new Object[] { "collectionid", p1 }, OBJ, com.solvalor.bean.CollectInfo.class, p2);
	}

	public static void getCollectList(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getCollectList", new Object[] { "collectionid", p1, "pageindex", p2, "requestname", p3 }, DATA, null, p4);
	}

	public static void getCollectListByType(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getCollectListByType", new Object[] { "type", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getCollections(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getCollections", new Object[] { "pageindex", p1, "pagesize", p2, "type", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getCollectsByRecipe(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "recipe_getCollectsByRecipe", new Object[] { "recipeid", p1, "pageindex", p2, "type", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getCommentCount(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "comment_getCommentCount", new Object[] { "recipeid", p1, "arg2", p2 }, DATA, null, p3);
	}

	public static void getDefaultAddress(Context p0, String p1, ResultCallback p2) {
		post(p0, "spaceuser_getDefaultAddress", new Object[] { "uid", p1 }, RAW, null, p2);
	}

	public static void getDutyDetail(Context p0, String p1, ResultCallback p2) {
		post(p0, "duty_getDutyDetail", new Object[] { "taskid", p1 }, OBJ, com.solvalor.bean.DutyDetailBean.class, p2);
	}

	public static void getDutyList(Context p0, String p1, int p2, ResultCallback p3) {
		post(p0, "duty_getDutyList", new Object[] { "arg1", p1, "arg2", p2 }, LIST, com.solvalor.bean.ButyItemData.class, p3);
	}

	public static void getEndedEvents(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "event_getEndedEvents", new Object[] { "arg1", p1, "arg2", p2 }, LIST, com.solvalor.bean.EventActivityInfo.class, p3);
	}

	public static void getEventChildActivityList(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "event_getChildActivityList", new Object[] { "classid", p1, "id", p2, "arg3", p3, "arg4", p4, "uid", p5 }, RAW, null, p6);
	}

	public static void getEventDetail(Context p0, String p1, ResultCallback p2) {
		post(p0, "event_getActivityCount", new Object[] { "activityid", p1 }, RAW, null, p2);
	}

	public static void getEventInfo(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "event_getActivityInfo", new Object[] { "paiid", p1, "arg2", p2 }, RAW, null, p3);
	}

	public static void getEventProductionList(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "event_getProductionList", new Object[] { "classid", p1, "id", p2 }, RAW, null, p3);
	}

	public static void getEventProductionList(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "event_getAllProductionList", new Object[] { "classid", p1, "tid", p2, "pageindex", p3, "pagesize", p4 }, RAW, null, p5);
	}

	public static void getEventWorkList(Context p0, String p1, Object p2, String p3, String p4, ResultCallback p5) {
		post(p0, "event_getEventItemWorkTypeList", new Object[] { "id", p1, "worktype", p2, "arg3", p3, "arg4", p4 }, RAW, null, p5);
	}

	public static void getExchangeList(Context p0, int p1, ResultCallback p2) {
		post(p0, "user_getExchangeList", new Object[] { "pageindex", p1 }, LIST, com.alibaba.fastjson.JSONObject.class, p2);
	}

	public static void getFansList(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "follow_getFansList", new Object[] { "uid", p1, "uid2", p2, "pageindex", p3, "pagesize", p4 }, LIST, com.solvalor.bean.UserInfoData.class, p5);
	}

	public static void getFavCollections(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getFavCollections", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getFavGoods(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "commodity_getFavGoods", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.ZhenGoodsItemData.class, p4);
	}

	public static void getFavMofangs(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "mofang_getFavMofangs", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.MofangItemData.class, p4);
	}

	public static void getFavPais(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "pai_getFavPais", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.PaiItemData.class, p4);
	}

	public static void getFavRecipes(Context p0, String p1, String p2, String p3, String p4, boolean p5, ResultCallback p6) {
		post(p0, "recipe_getFavRecipes", new Object[] { "uid", p1, "pageindex", p2, "arg3", p3, "arg4", p4, "arg5", p5 }, LIST, com.solvalor.bean.RecipeItemData.class, p6);
	}

	public static void getFavShoppingLists(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "fav_getFavShoppingLists", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "uid4", p4 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p5);
	}

	public static void getFeedList(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "feed_getFeedList", new Object[] { "uid", p1, "arg2", p2, "pageindex", p3, "pagesize", p4 }, DATA, com.alibaba.fastjson.JSONObject.class, p5);
	}

	public static void getFollowList(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "follow_getFollowList", new Object[] { "uid", p1, "uid2", p2, "pageindex", p3, "pagesize", p4 }, LIST, com.solvalor.bean.UserInfoData.class, p5);
	}

	public static void getFollowStatus(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "follow_getFollowStatus", new Object[] { "uid", p1, "targetuid", p2 }, DATA, null, p3);
	}

	public static void getFollowers(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "follow_getFollowers", new Object[] { "uid", p1, "uid2", p2, "pageindex", p3, "pagesize", p4 }, LIST, com.solvalor.bean.UserInfoData.class, p5);
	}

	public static void getFollowing(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "follow_getFollowing", new Object[] { "uid", p1, "uid2", p2, "pageindex", p3, "pagesize", p4 }, LIST, com.solvalor.bean.UserInfoData.class, p5);
	}

	public static void getGoldLog(Context p0, int p1, ResultCallback p2) {
		post(p0, "user_getUserGoldLog", new Object[] { "pageindex", p1 }, RAW, null, p2);
	}

	public static void getGoodsComments(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "comment_getGoodsComments", new Object[] { "goodsid", p1, "arg2", p2, "arg3", p3, "arg4", p4 }, LIST, com.solvalor.bean.CommentListItemBean.class, p5);
	}

	public static void getGoodsDetail(Context p0, String p1, ResultCallback p2) {
		post(p0, "commodity_getGoodsDetail", new Object[] { "goodsid", p1 }, OBJ, com.solvalor.bean.Shopping_detail_info.class, p2);
	}

	public static void getGoodsIndex(Context p0, ResultCallback p1) {
		post(p0, "commodity_mGetIndexZhenGoodsList", new Object[] {  }, RAW, null, p1);
	}

	public static void getGoodsList(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "commodity_getGoodsList", new Object[] { "pageindex", p1, "pagesize", p2, "type", p3 }, LIST, com.solvalor.bean.ZhenGoodsItemData.class, p4);
	}

	public static void getGoodsRecommend(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_getLinkedRecommendCollectList", new Object[] { "goodsid", p1, "cname", p2 }, RAW, null, p3);
	}

	public static void getGoodsReports(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "commodity_getGoodsReports", new Object[] { "goodsid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.PaiItemData.class, p4);
	}

	/** A page of the health articles of one class ("0": all), newest first. */
	public static void getHealthArticles(Context context, String channelId, String classId, int pageindex, ResultCallback callback) {
		post(context, "article_getArticleList", new Object[] { "channelid", channelId, "classid", classId, "pageindex", pageindex }, LIST, com.solvalor.bean.HealthyArticle.class, callback);
	}

	public static void getHomeAdverts(Context p0, ResultCallback p1) {
		post(p0, "advert_getHomeAdverts", new Object[] {  }, DATA, null, p1);
	}

	public static void getIndexZhenCollectList(Context p0, ResultCallback p1) {
		post(p0, "collect_getIndexZhenCollectList", new Object[] {  }, RAW, null, p1);
	}

	public static void getIndexZhenGoodsList(Context p0, ResultCallback p1) {
		post(p0, "commodity_mGetIndexZhenGoodsList", new Object[] {  }, RAW, null, p1);
	}

	/** How to know an ingredient: its css and content. */
	public static void getIngredientRecognition(Context context, String ingredientId, ResultCallback callback) {
		post(context, "ingredient_getIngredientRecognition", new Object[] { "id", ingredientId }, MAP, null, callback);
	}

	/** What an ingredient is good for: ingeffect, css and its nutrients. */
	public static void getIngredientUseful(Context context, String ingredientId, ResultCallback callback) {
		post(context, "ingredient_getIngredientUseful", new Object[] { "id", ingredientId }, RAW, null, callback);
	}

	/** The ingredients that go well (arYiList) or badly (arJiList) with one. */
	public static void getIngredientYiJi(Context context, String ingredientId, ResultCallback callback) {
		post(context, "ingredient_getIngredientYiJi", new Object[] { "id", ingredientId }, RAW, null, callback);
	}

	public static void getLikedGoods(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "commodity_getLikedGoods", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.ZhenGoodsItemData.class, p4);
	}

	public static void getLotteryList(Context p0, String p1, int p2, ResultCallback p3) {
		post(p0, "lottery_getLotteryList", new Object[] { "tid", p1, "pageindex", p2 }, LIST, com.alibaba.fastjson.JSONObject.class, p3);
	}

	public static void getLuckNum(Context p0, ResultCallback p1) {
		post(p0, "user_getLuckNum", new Object[] {  }, MAP, null, p1);
	}

	public static void getLuckyCenterIndex(Context p0, ResultCallback p1) {
		post(p0, "commodity_getIndexGoldMallList", new Object[] {  }, RAW, null, p1);
	}

	public static void getLuckyDetail(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "lottery_getLuckyDetail", new Object[] { "contentid", p1, "contenttypeid", p2 }, OBJ, com.solvalor.bean.LuckyDetailData.class, p3);
	}

	public static void getLuckyHistory(Context p0, String p1, ResultCallback p2) {
		post(p0, "lottery_getLuckyHistory", new Object[] { "contentid", p1 }, LIST, com.solvalor.bean.LuckyHistoryData.class, p2);
	}

	public static void getLuckyInfo(Context p0, ResultCallback p1) {
		post(p0, "lottery_getLuckyInfo", new Object[] {  }, MAP, null, p1);
	}

	public static void getLuckyTestDetail(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "lottery_getLuckyTestDetail", new Object[] { "cid", p1, "ctid", p2 }, OBJ, com.solvalor.bean.LuckyDetailData.class, p3);
	}

	public static void getMeiliMallList(Context p0, int p1, ResultCallback p2) {
		post(p0, "user_getMeiliMallList", new Object[] { "pageindex", p1 }, LIST, com.solvalor.bean.EventLotteryIng.class, p2);
	}

	public static void getMofangDetail(Context context, String mfid, String pageindex, String pagesize, Object states, ResultCallback callback) {
		getMofangDetailList(context, mfid, pageindex, pagesize, states, callback);
	}

	/** A page of a topic's articles, blogs and recipes; states ("1" or "0" each) says which of the three to send. */
	public static void getMofangDetailList(Context context, String mfid, String pageindex, String pagesize, Object states, ResultCallback callback) {
		post(context, "mofang_getMofangDetailList", new Object[] { "mfid", mfid, "pageindex", pageindex, "pagesize", pagesize, "states", states }, OBJ, com.solvalor.bean.MofangDetailList.class, callback);
	}

	/** A topic with the counts of its articles, blogs and recipes. */
	public static void getMofangDetails(Context context, String mfid, ResultCallback callback) {
		post(context, "mofang_mofangData", new Object[] { "mfid", mfid }, OBJ, com.solvalor.bean.MofangDetails.class, callback);
	}

	/** A topic by its id or domain: {type, tipid, data} with its recipes as data's kinfo. */
	public static void getMofangNewInfo(Context context, String domain, String pageindex, String pagesize, ResultCallback callback) {
		post(context, "mofang_mGetMofangNewInfo", new Object[] { "domain", domain, "pageindex", pageindex, "pagesize", pagesize }, RAW, null, callback);
	}

	public static void getMyHelpPais(Context p0, int p1, ResultCallback p2) {
		post(p0, "pai_getMyHelpPais", new Object[] { "pageindex", p1 }, LIST, com.solvalor.bean.PaiItemData.class, p2);
	}

	public static void getOngoingEvents(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "event_getOngoingEvents", new Object[] { "arg1", p1, "arg2", p2 }, LIST, com.solvalor.bean.EventActivityInfo.class, p3);
	}

	public static void getOrderDetail(Context p0, String p1, ResultCallback p2) {
		post(p0, "order_getOrderDetail", new Object[] { "orderid", p1 }, OBJ, com.solvalor.bean.OrderDetailInfo.class, p2);
	}

	public static void getOrderList(Context p0, int p1, ResultCallback p2) {
		post(p0, "order_getOrderList", new Object[] { "pageindex", p1 }, LIST, com.solvalor.bean.OrderListBean.class, p2);
	}

	public static void getPaiActivityList(Context p0, ResultCallback p1) {
		post(p0, "event_getPaiActivityList", new Object[] {  }, RAW, null, p1);
	}

	public static void getPaiComments(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, ResultCallback p8) {
		post(p0, "pai_getPaiComments", new Object[] { "paiid", p1, "pageindex", p2, "pagesize", p3, "uid", p4, "sortorder", p5, "commentfilter", p6, "from", p7 }, LIST, com.solvalor.bean.CommentListItemBean.class, p8);
	}

	public static void getPaiDetail(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "pai_getPaiDetail", new Object[] { "uid", p1, "paiid", p2 }, OBJ, com.solvalor.bean.PaiDetailsInfo.class, p3);
	}

	public static void getPaiHeader(Context p0, boolean p1, ResultCallback p2) {
		post(p0, "advert_getMscAdMagicList", new Object[] { "bannerloaded", p1 }, RAW, null, p2);
	}

	public static void getPaiLikeUsers(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "pai_getPaiLikeUsers", new Object[] { "paiid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.UserInfoData.class, p4);
	}

	public static void getPaiListByTip(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, ResultCallback p7) {
		post(p0, "pai_getPaiListByTip", new Object[] { "tipid", p1, "fromtitle", p2, "uid", p3, "pageindex", p4, "pagesize", p5, "tagid", p6 }, LIST, com.solvalor.bean.PaiItemData.class, p7);
	}

	public static void getRankList(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_getRankList", new Object[] { "pageindex", p1, "pagesize", p2, "requesttab", p3 }, LIST, com.solvalor.bean.UserInfoData.class, p4);
	}

	public static void getRecentContacts(Context p0, ResultCallback p1) {
		post(p0, "user_getRecentContacts", new Object[] {  }, LIST, com.solvalor.bean.UserInfoData.class, p1);
	}

	/** The running events a recipe can join (EventInfo rows). */
	public static void getRecipeActivityList(Context context, ResultCallback callback) {
		post(context, "event_getRecipeActivityList", new Object[] {  }, RAW, null, callback);
	}

	public static void getRecipeComments(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "recipe_getRecipeComments", new Object[] { "recipeid", p1, "pageindex", p2, "pagesize", p3, "order", p4, "arg5", p5 }, LIST, com.solvalor.bean.CommentListItemBean.class, p6);
	}

	/** A recipe with its pictures, ingredients and steps (a draft for its author only). */
	public static void getRecipeDetail(Context context, String recipeId, ResultCallback callback) {
		post(context, "recipe_getRecipeInfo", new Object[] { "id", recipeId }, OBJ, com.solvalor.bean.RecipeDetailBean.class, callback);
	}

	public static void getRecipeList(Context p0, String p1, String p2, String p3, int p4, int p5, int p6, String p7, boolean p8, ResultCallback p9) {
		post(p0, "recipe_getRecipeList", new Object[] { "sid", p1, "uid", p2, "keyword", p3, "pageindex", p4, "perpage", p5, "type", p6, "sortstatus", p7, "ispinyin", p8 }, LIST, com.solvalor.bean.RecipeItemData.class, p9);
	}

	public static void getRecommendCollectList(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getRecommendCollectList", new Object[] { "pageindex", p1, "pagesize", p2, "uid", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getRecommendCollects(Context p0, ResultCallback p1) {
		post(p0, "collect_getRecommendCollects", new Object[] {  }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p1);
	}

	public static void getRecommendUsers(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_getRecommendUsers", new Object[] { "pageindex", p1, "pagesize", p2, "listtype", p3 }, LIST, com.solvalor.bean.UserInfoData.class, p4);
	}

	/** The articles of the same class as an article. */
	public static void getRelatedArticles(Context context, String articleId, String channelId, String classId, ResultCallback callback) {
		getHealthArticles(context, channelId, classId, 1, callback);
	}

	public static void getTopPaiList(Context p0, String p1, ResultCallback p2) {
		post(p0, "pai_getTopPaiList", new Object[] { "categoryid", p1 }, LIST, com.solvalor.bean.PaiItemData.class, p2);
	}

	public static void getTryApplyInfo(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "spaceuser_getDefaultAddress", new Object[] { "categoryid", p1, "categorytypeid", p2 }, RAW, null, p3);
	}

	/** How many of the signed-in user's recipes were sent back (state -2). */
	public static void getUnableRecipeCount(Context context, ResultCallback callback) {
		post(context, "recipe_getUnableRecipeCount", new Object[] {  }, DATA, null, callback);
	}

	public static void getUpcomingEvents(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "event_getUpcomingEvents", new Object[] { "arg1", p1, "arg2", p2 }, LIST, com.solvalor.bean.EventActivityInfo.class, p3);
	}

	public static void getUserBlogs(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "blog_getUserBlogs", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.BlogItemData.class, p4);
	}

	public static void getUserCollections(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getUserCollections", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getUserFavBlogs(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "fav_getUserFavBlogs", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.BlogItemData.class, p4);
	}

	public static void getUserFavCollects(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getUserFavCollects", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getUserFavCollects(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "collect_getUserFavCollects", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "uid4", p4 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p5);
	}

	public static void getUserFavMofangs(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "mofang_getUserFavMofangs", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.MofangItemData.class, p4);
	}

	public static void getUserFavPais(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "pai_getUserFavPais", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.PaiItemData.class, p4);
	}

	public static void getUserFavRecipes(Context p0, String p1, String p2, String p3, String p4, boolean p5, ResultCallback p6) {
		post(p0, "recipe_getUserFavRecipes", new Object[] { "uid", p1, "pageindex", p2, "arg3", p3, "arg4", p4, "arg5", p5 }, LIST, com.solvalor.bean.RecipeItemData.class, p6);
	}

	public static void getUserFeeds(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "feed_getUserFeeds", new Object[] { "uid", p1, "querykey", p2, "pageindex", p3, "number", p4 }, DATA, com.alibaba.fastjson.JSONObject.class, p5);
	}

	public static void getUserGoods(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "commodity_getUserGoods", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "ordertype", p4 }, LIST, com.solvalor.bean.ZhenGoodsItemData.class, p5);
	}

	public static void getUserPaiList(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "pai_getUserPaiList", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "orderby", p4 }, LIST, com.solvalor.bean.PaiItemData.class, p5);
	}

	public static void getUserPais(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "pai_getUserPais", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "sortfield", p4 }, LIST, com.solvalor.bean.PaiItemData.class, p5);
	}

	/** A page of a user's recipes in one state (1 published, 0 draft, -1 in review, -2 sent back), ordered by a field. */
	public static void getUserRecipes(Context context, String uid, String pageindex, String pagesize, String state, String order, ResultCallback callback) {
		post(context, "recipe_getUserRecipeListOS", new Object[] { "uid", uid, "pageindex", pageindex, "pagesize", pagesize, "state", state, "order", order }, LIST, com.solvalor.bean.RecipeItemData.class, callback);
	}

	public static void getUserSetting(Context p0, ResultCallback p1) {
		post(p0, "setting_getUserSetting", new Object[] {  }, OBJ, com.solvalor.bean.UserSetting.class, p1);
	}

	public static void getUserSpace(Context p0, String p1, ResultCallback p2) {
		post(p0, "recipe_getUserSpaceRecipeList", new Object[] { "uid", p1 }, RAW, null, p2);
	}

	public static void getUserVideoList(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "video_getUserVideoList", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "type", p4 }, LIST, com.solvalor.bean.VideoListItem.class, p5);
	}

	/** The users whose names match, as {"search_getUserListByName": [UserInfoData, ...]}. */
	public static void getUsersByName(Context p0, String p1, String p2, String p3, String p4, String p5, final ResultCallback p6) {
		post(p0, "search_getUserListByName", new Object[] { "uid", p1, "keyword", p2, "pageindex", p3, "pagesize", p4, "sorttype", p5 },
				LIST, com.solvalor.bean.UserInfoData.class, new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						HashMap<String, Object> byName = new HashMap<String, Object>();
						byName.put("search_getUserListByName", result);
						p6.onSuccess(result == null ? null : byName);
					}

					@Override
					public void onFailure(int error) {
						p6.onFailure(error);
					}
				});
	}

	public static void getVipStatus(Context p0, ResultCallback p1) {
		post(p0, "user_getVipStatus", new Object[] {  }, DATA, null, p1);
	}

	public static void getVisitorList(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_getVisitorList", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.UserInfoData.class, p4);
	}

	public static void getZhenCollectList(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getZhenCollectList", new Object[] { "pageindex", p1, "pagesize", p2, "uid", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getZhenGoodsList(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "commodity_getZhenGoodsList", new Object[] { "pageindex", p1, "pagesize", p2, "tab", p3 }, LIST, com.solvalor.bean.ZhenGoodsItemData.class, p4);
	}

	public static void getZhenHome(Context p0, ResultCallback p1) {
		post(p0, "collect_getIndexZhenCollectList", new Object[] {  }, RAW, null, p1);
	}

	public static void ignoreDuty(Context p0, String p1, ResultCallback p2) {
		post(p0, "duty_ignoreDuty", new Object[] { "param", p1 }, DATA, null, p2);
	}

	public static void likePai(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "pai_likePai", new Object[] { "uid", p1, "paiid", p2 }, DATA, null, p3);
	}

	public static void likeRecipe(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_likeRecipe", new Object[] { "uid", p1, "itemid", p2 }, DATA, null, p3);
	}

	public static void loadCommentMessages(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "comment_loadCommentMessages", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, DATA, null, p4);
	}

	public static void loadDutyList(Context p0, String p1, int p2, ResultCallback p3) {
		post(p0, "duty_loadDutyList", new Object[] { "getcurrentpage", p1, "pageindex", p2 }, LIST, com.solvalor.bean.ButyItemData.class, p3);
	}

	/** An ingredient's encyclopaedia page: its css and content. */
	public static void loadIngredientContent(Context context, String ingredientId, ResultCallback callback) {
		post(context, "ingredient_loadIngredientContent", new Object[] { "id", ingredientId }, MAP, null, callback);
	}

	public static void loadIngredientUseful(Context context, String ingredientId, ResultCallback callback) {
		getIngredientUseful(context, ingredientId, callback);
	}

	public static void loadIngredientYiJi(Context context, String ingredientId, ResultCallback callback) {
		getIngredientYiJi(context, ingredientId, callback);
	}

	public static void loadOtherMessages(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "notification_loadOtherMessages", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, DATA, null, p4);
	}

	public static void loadPaiList(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, ResultCallback p7) {
		post(p0, "pai_getPaiList", new Object[] { "channelid", p1, "arg2", p2, "arg3", p3, "pageindex", p4, "pagesize", p5, "arg6", p6 }, LIST, com.solvalor.bean.PaiItemData.class, p7);
	}

	public static void loadPrivateMessages(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "data_list", new Object[] { "targetuid", p1, "uid", p2, "pageindex", p3, "pagesize", p4, "lastid", p5 }, RAW, null, p6);
	}

	public static void loadSystemMessages(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "notification_loadSystemMessages", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.MessageListItemData.class, p4);
	}

	public static void loadUserInfo(Context p0) {
		post(p0, "user_getUserInfo", new Object[] {  }, OBJ, com.solvalor.bean.LuckyDetailData.class, null);
	}

	public static void login(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_login", new Object[] { "username", p1, "password", p2 }, DATA, null, p3);
	}

	public static void phoneRegister(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "user_phoneRegister", new Object[] { "phonenumber", p1, "bindpass", p2, "verifycode", p3, "bindname", p4, "arg5", p5 }, DATA, null, p6);
	}

	public static void pinCollectRecipe(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_pinCollectRecipe", new Object[] { "recipeid", p1, "collectionid", p2 }, DATA, null, p3);
	}

	public static void postBlogComment(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, ResultCallback p11) {
		post(p0, "comment_postBlogComment", new Object[] { "post_id", p1, "uid", p2, "token", p3, "file", p4, "content", p5, "cid", p6, "ccid", p7, "cuname", p8, "pcontent", p9, "openudid", p10 }, DATA, null, p11);
	}

	public static void postComment(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, ResultCallback p12) {
		post(p0, "comment_postComment", new Object[] { "recipeid", p1, "uid", p2, "token", p3, "file", p4, "text", p5, "bridcomstr", p6, "brauthorstr", p7, "brnicknamestr", p8, "brcommentstr", p9, "appidentifier", p10, "buildatusersjson", p11 }, DATA, null, p12);
	}

	public static void postGoodsComment(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, ResultCallback p12) {
		post(p0, "comment_postGoodsComment", new Object[] { "post_id", p1, "uid", p2, "token", p3, "file", p4, "content", p5, "cid", p6, "ccid", p7, "cuname", p8, "pcontent", p9, "openudid", p10, "arg11", p11 }, DATA, null, p12);
	}

	public static void postPaiComment(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, ResultCallback p12) {
		post(p0, "pai_postPaiComment", new Object[] { "id", p1, "uid", p2, "hash", p3, "file", p4, "text", p5, "replycid", p6, "replyuid", p7, "replyusername", p8, "replycontent", p9, "getusername", p10, "buildaboutusersjson", p11 }, DATA, null, p12);
	}

	public static void postRecipeComment(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, ResultCallback p12) {
		post(p0, "recipe_postRecipeComment", new Object[] { "post_id", p1, "uid", p2, "token", p3, "file", p4, "content", p5, "cid", p6, "ccid", p7, "cuname", p8, "pcontent", p9, "openudid", p10, "arg11", p11 }, DATA, null, p12);
	}

	public static void postReportComment(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, ResultCallback p11) {
		post(p0, "comment_postReportComment", new Object[] { "post_id", p1, "uid", p2, "token", p3, "file", p4, "content", p5, "cid", p6, "ccid", p7, "cuname", p8, "pcontent", p9, "openudid", p10 }, DATA, null, p11);
	}

	public static void postVideoComment(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, ResultCallback p12) {
		post(p0, "comment_postVideoComment", new Object[] { "id", p1, "uid", p2, "username", p3, "file", p4, "msgcontent", p5, "cid", p6, "replyuid", p7, "replyusername", p8, "replytext", p9, "openudid", p10, "getatusersjson", p11 }, DATA, null, p12);
	}

	/** Submits a draft, joining the event activityid (and its part asid) when given. */
	public static void publishRecipe(Context context, String recipeId, String activityId, String asId, ResultCallback callback) {
		post(context, "recipe_SubmitAuditRecipe", new Object[] { "id", recipeId, "activityid", activityId, "asid", asId }, DATA, null, callback);
	}

	public static void publishUploadGoods(Context p0, String p1, ResultCallback p2) {
		post(p0, "commodity_publishUploadGoods", new Object[] { "goodsinfo", p1 }, DATA, null, p2);
	}

	public static void recordVisit(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8) {
		post(p0, "user_recordVisit", new Object[] { "recipeid", p1, "arg2", p2, "arg3", p3, "arg4", p4, "arg5", p5, "arg6", p6, "arg7", p7, "arg8", p8 }, DATA, null, null);
	}

	public static void refreshGlobalData(Context p0) {
		post(p0, "user_refreshGlobalData", new Object[] {  }, DATA, null, null);
	}

	public static void register(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "user_register", new Object[] { "phonenumber", p1, "arg2", p2, "yzm", p3, "arg4", p4, "arg5", p5 }, DATA, null, p6);
	}

	/** Removes a blog from the user's favourites; answers 1. */
	public static void removeBlogCollect(Context context, String uid, String blogId, ResultCallback callback) {
		post(context, "fav_delBlogFav", new Object[] { "uid", uid, "id", blogId }, DATA, null, callback);
	}

	public static void removeCollectFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_removeCollectFavorite", new Object[] { "uid", p1, "collectionid", p2 }, DATA, null, p3);
	}

	public static void removeCollectRecipe(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_removeCollectRecipe", new Object[] { "recipeid", p1, "collectionid", p2 }, DATA, null, p3);
	}

	public static void removeFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "fav_removeFavorite", new Object[] { "uid", p1, "favorite_id", p2 }, DATA, null, p3);
	}

	public static void removeFavoriteCollect(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_removeFavoriteCollect", new Object[] { "uid", p1, "collectid", p2 }, DATA, null, p3);
	}

	public static void reportBrowse(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8) {
		post(p0, "user_reportBrowse", new Object[] { "goodsid", p1, "arg2", p2, "arg3", p3, "arg4", p4, "arg5", p5, "taobaokeid", p6, "arg7", p7, "arg8", p8 }, OBJ, com.solvalor.bean.Shopping_detail_info.class, null);
	}

	public static void reportPageOpen(Context p0) {
		post(p0, "user_reportPageOpen", new Object[] {  }, DATA, null, null);
	}

	public static void requestWelcomeAd(Context p0, String p1, ResultCallback p2) {
		post(p0, "advert_requestWelcomeAd", new Object[] { "scale", p1 }, DATA, null, p2);
	}

	public static void resetPassword(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_resetPassword", new Object[] { "phonenumber", p1, "validatecode", p2, "password", p3 }, DATA, null, p4);
	}

	public static void retrievePassword(Context p0, String p1, ResultCallback p2) {
		post(p0, "user_retrievePassword", new Object[] { "emil", p1 }, DATA, null, p2);
	}

	public static void saveAddress(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, ResultCallback p7) {
		post(p0, "advert_saveAddress", new Object[] { "realname", p1, "tel", p2, "province", p3, "city", p4, "district", p5, "address", p6 }, DATA, null, p7);
	}

	public static void saveCollect(Context p0, String p1, java.io.File p2, ResultCallback p3) {
		post(p0, "collect_saveCollect", new Object[] { "paramsstr", p1, "file", p2 }, DATA, null, p3);
	}

	public static void saveDraft(Context context, String recipeId, ResultCallback callback) {
		post(context, "recipe_savedrafts", new Object[] { "id", recipeId }, DATA, null, callback);
	}

	/** Sets one field of a draft (subject, message, tips, copyright, state, a label id or the cooker ids). */
	public static void saveRecipeField(Context context, String recipeId, String fieldname, String value, ResultCallback callback) {
		post(context, "recipe_mEditRecipeField", new Object[] { "id", recipeId, "fieldname", fieldname, "value", value }, DATA, null, callback);
	}

	public static void saveUserSetting(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, ResultCallback p12) {
		post(p0, "user_saveUserSetting", new Object[] { "uid", p1, "system", p2, "comment", p3, "fav", p4, "others", p5, "privately", p6, "likes", p7, "follow", p8, "added", p9, "aboutusers", p10, "commentzan", p11 }, DATA, null, p12);
	}

	public static void searchCollects(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "collect_searchCollects", new Object[] { "keyword", p1, "arg2", p2, "pageindex", p3, "pagesize", p4, "arg5", p5 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p6);
	}

	public static void searchGoods(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "commodity_searchGoods", new Object[] { "keyword", p1, "arg2", p2, "pageindex", p3, "pagesize", p4 }, LIST, com.solvalor.bean.ZhenGoodsItemData.class, p5);
	}

	public static void searchIngredients(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "search_searchIngredients", new Object[] { "keyword", p1, "pageindex", p2, "pagesize", p3, "arg4", p4 }, LIST, com.solvalor.bean.IngredintSearchItem.class, p5);
	}

	public static void searchPais(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "pai_searchPais", new Object[] { "keyword", p1, "pageindex", p2, "pagesize", p3, "uid", p4, "arg5", p5 }, LIST, com.solvalor.bean.PaiItemData.class, p6);
	}

	public static void searchRecipes(Context p0, String p1, String p2, String p3, String p4, boolean p5, boolean p6, ResultCallback p7) {
		post(p0, "search_getRecipeListByNameOS", new Object[] { "keyword", p1, "pageindex", p2, "pagesize", p3, "arg4", p4, "fromwelcome", p5, "pageindex6", p6 }, RAW, null, p7);
	}

	public static void searchUserRecipes(Context p0, String p1, String p2, String p3, String p4, boolean p5, ResultCallback p6) {
		post(p0, "recipe_searchUserRecipes", new Object[] { "uid", p1, "pageindex", p2, "keyword", p3, "type", p4, "arg5", p5 }, LIST, com.solvalor.bean.RecipeItemData.class, p6);
	}

	public static void searchUsers(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "search_getUserListByName", new Object[] { "uid", p1, "keyword", p2, "pageindex", p3, "pagesize", p4, "arg5", p5 }, RAW, null, p6);
	}

	public static void searchUsersByName(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "search_getUserListByName", new Object[] { "uid", p1, "keyword", p2, "pageindex", p3, "pagesize", p4, "arg5", p5 }, RAW, null, p6);
	}

	public static void sendPrivateMessage(Context p0, String p1, String p2, String p3, java.io.File p4, String p5, ResultCallback p6) {
		post(p0, "notification_sendPrivateMessage", new Object[] { "pid", p1, "senderuid", p2, "commentstring", p3, "file", p4, "tuid", p5 }, DATA, null, p6);
	}

	public static void sendResetPasswordCode(Context p0, String p1, ResultCallback p2) {
		post(p0, "user_sendResetPasswordCode", new Object[] { "phonenumber", p1 }, DATA, null, p2);
	}

	public static void sendSmsCode(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_sendSmsCode", new Object[] { "phonenumber", p1, "arg2", p2 }, DATA, null, p3);
	}

	public static void sendSmsCode(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_sendSmsCode", new Object[] { "phonenumber", p1, "arg2", p2, "arg3", p3 }, DATA, null, p4);
	}

	public static void sendVerifyCode(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_sendVerifyCode", new Object[] { "phone", p1, "arg2", p2 }, DATA, null, p3);
	}

	public static void setPaiDigest(Context p0, String p1, ResultCallback p2) {
		post(p0, "pai_setPaiDigest", new Object[] { "paiid", p1 }, DATA, null, p2);
	}

	public static void setPaiShield(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "pai_setPaiShield", new Object[] { "paiid", p1, "opt", p2 }, DATA, null, p3);
	}

	public static void setRecipeCover(Context context, String recipeId, String photoId, ResultCallback callback) {
		post(context, "uploadrecipe_updatePhotoPicStateByPhotoidAndRecipeid", new Object[] { "id", recipeId, "photoid", photoId }, DATA, null, callback);
	}

	public static void submitDuty(Context p0, java.io.File p1, ResultCallback p2) {
		post(p0, "duty_submitDuty", new Object[] { "file", p1 }, DATA, null, p2);
	}

	public static void submitLuckyDraw(Context p0, String p1, ResultCallback p2) {
		post(p0, "lottery_submitLuckyDraw", new Object[] { "content", p1 }, DATA, null, p2);
	}

	public static void submitOrderAddress(Context p0, String p1, ResultCallback p2) {
		post(p0, "order_submitOrderAddress", new Object[] { "addressjson", p1 }, DATA, null, p2);
	}

	public static void submitTrial(Context p0, String p1, String p2, java.io.File p3, ResultCallback p4) {
		post(p0, "user_submitTrial", new Object[] { "data", p1, "cid", p2, "file", p3 }, DATA, null, p4);
	}

	public static void submitTryApply(Context p0, String p1, String p2, java.io.File p3, ResultCallback p4) {
		post(p0, "user_submitTryApply", new Object[] { "content", p1, "categoryid", p2, "file", p3 }, DATA, null, p4);
	}

	public static void thirdPartyRegister(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, ResultCallback p10) {
		post(p0, "user_thirdPartyRegister", new Object[] { "openid", p1, "token", p2, "nickname", p3, "usericonurl", p4, "expires", p5, "arg6", p6, "arg7", p7, "arg8", p8, "params", p9 }, DATA, null, p10);
	}

	public static void unfollowUser(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "follow_unFollowUser", new Object[] { "uid", p1, "followid", p2 }, DATA, null, p3);
	}

	public static void unpinCollectRecipe(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_unpinCollectRecipe", new Object[] { "recipeid", p1, "collectionid", p2 }, DATA, null, p3);
	}

	public static void updateBirthplace(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_updateBirthplace", new Object[] { "uid", p1, "province", p2, "city", p3 }, DATA, null, p4);
	}

	public static void updateEmail(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_updateEmail", new Object[] { "uid", p1, "email", p2 }, DATA, null, p3);
	}

	/** json: {"id": recipe id, "sort": {step id: new position}, "delete": [step ids]}, sent as its fields. */
	public static void updateRecipeSteps(Context context, String json, ResultCallback callback) {
		post("recipe_recipeStepsManageSort", JSON.parseObject(json), null, DATA, null, callback);
	}

	public static void updateResidence(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_updateResidence", new Object[] { "uid", p1, "province", p2, "city", p3 }, DATA, null, p4);
	}

	public static void updateSex(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_updateSex", new Object[] { "uid", p1, "selectedsex", p2 }, DATA, null, p3);
	}

	public static void updateSignature(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_updateSignature", new Object[] { "uid", p1, "sign", p2 }, DATA, null, p3);
	}

	public static void uploadAvatar(Context p0, String p1, java.io.File p2, ResultCallback p3) {
		post(p0, "advert_uploadAvatar", new Object[] { "uid", p1, "file", p2 }, DATA, null, p3);
	}

	/** Adds a finished-dish picture to a draft; the first one is its cover. */
	public static void uploadCoverImage(Context context, String recipeId, java.io.File pic, ResultCallback callback) {
		post(context, "recipe_editClientRecipeCoverImage", new Object[] { "id", recipeId, "pic", pic }, DATA, null, callback);
	}

	public static void uploadDutyFile(Context p0, java.io.File p1, ResultCallback p2) {
		post(p0, "duty_uploadDutyFile", new Object[] { "file", p1 }, DATA, null, p2);
	}

	public static void uploadPai(Context p0, java.io.File p1, ResultCallback p2) {
		post(p0, "pai_uploadPai", new Object[] { "file", p1 }, DATA, null, p2);
	}

	public static void uploadStepImage(Context context, String recipeId, String note, String idx, java.io.File pic, ResultCallback callback) {
		addRecipeStep(context, recipeId, note, idx, pic, callback);
	}

	public static void userSign(Context p0, ResultCallback p1) {
		post(p0, "user_userSign", new Object[] {  }, DATA, null, p1);
	}

	public static void wechatRegister(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, ResultCallback p8) {
		post(p0, "user_wechatRegister", new Object[] { "openid", p1, "unionid", p2, "nickname", p3, "usericonurl", p4, "token", p5, "arg6", p6, "params", p7 }, DATA, null, p8);
	}
}
