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

	/** The form field p for the API names of m (name to params). */
	static String envelope(JSONObject m) {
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
		postAll(new Object[] { api, params, kind, type }, files, false, callback);
	}

	/**
	 * Several API names in one request: calls holds name, params (JSONObject), kind and bean type
	 * for each. The callback gets the first name's data, or with byName a HashMap of each name's
	 * data; it fails when the first name fails, and a later name that fails is left out.
	 */
	static void postAll(final Object[] calls, Map<String, File> files, final boolean byName, final ResultCallback callback) {
		JSONObject m = new JSONObject(true);
		for (int i = 0; i + 3 < calls.length; i += 4)
			m.put((String) calls[i], calls[i + 1]);
		String p = envelope(m);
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
				HashMap<String, Object> results = new HashMap<String, Object>();
				try {
					JSONObject all = JSON.parseObject(text);
					for (int i = 0; i + 3 < calls.length; i += 4) {
						String api = (String) calls[i];
						JSONObject entry = all == null ? null : all.getJSONObject(api);
						int error = entry == null ? -2 : entry.getIntValue("error");
						if (error != 0 && i == 0) {
							deliverFailure(callback, error);
							return;
						}
						if (error == 0)
							results.put(api, convert(api, entry.get("data"), (Integer) calls[i + 2], (Class<?>) calls[i + 3]));
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					deliverFailure(callback, -3);
					return;
				}
				deliver(callback, byName ? results : results.get(calls[0]));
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
		postAll(new Object[] { "commodity_getGoldMallDetail", params("cid", id, "ctid", typeId), OBJ,
				com.solvalor.bean.MeilimallDetailInfo.class, "spaceuser_getDefaultAddress", params("uid", UserSession.getUid()), OBJ,
				com.solvalor.bean.UserInfoBean.class }, null, true, callback);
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

	public static void addBlogCollect(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_addBlogCollect", new Object[] { "uid", p1, "blogid", p2 }, DATA, null, p3);
	}

	public static void addBlogLike(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "like_addBlogLike", new Object[] { "uid", p1, "blogid", p2 }, DATA, null, p3);
	}

	public static void addCollectFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_addCollectFavorite", new Object[] { "uid", p1, "collectionid", p2 }, DATA, null, p3);
	}

	public static void addFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "fav_addFavorite", new Object[] { "uid", p1, "recipeid", p2 }, DATA, null, p3);
	}

	/** Keeps shopping list id among the user's favourites; answers "1". */
	public static void addFavoriteCollect(Context context, String uid, String id, ResultCallback callback) {
		post(context, "collect_addFavoriteCollect", new Object[] { "uid", uid, "id", id }, DATA, null, callback);
	}

	public static void addMofangFav(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "mofang_addMofangFav", new Object[] { "mofangid", p1, "uid", p2 }, RAW, null, p3);
	}

	public static void addRecipeStep(Context p0, String p1, String p2, String p3, java.io.File p4, ResultCallback p5) {
		post(p0, "recipe_addClientRecipeStepsById", new Object[] { "recipeid", p1, "message", p2, "stepindex", p3, "file", p4 }, RAW, null, p5);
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

	public static void cancelFavoriteGoods(Context context, String goodsId, ResultCallback callback) {
		post(context, "commodity_cancelFavoriteGoods", new Object[] { "cid", goodsId }, DATA, null, callback);
	}

	public static void cancelIgnoreDuty(Context context, String taskId, ResultCallback callback) {
		post(context, "task_cancelIgnoreTask", new Object[] { "taskid", taskId }, DATA, null, callback);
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

	public static void confirmOrderReceipt(Context context, String orderId, ResultCallback callback) {
		post(context, "order_confirmOrderReceipt", new Object[] { "id", orderId }, DATA, null, callback);
	}

	public static void createCollectFolder(Context p0, String p1, java.io.File p2, ResultCallback p3) {
		post(p0, "collect_createCollectFolder", new Object[] { "json", p1, "file", p2 }, DATA, null, p3);
	}

	public static void delMofangFav(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "mofang_delMofangFav", new Object[] { "mofangid", p1, "uid", p2 }, RAW, null, p3);
	}

	public static void deleteCollect(Context p0, String p1, ResultCallback p2) {
		post(p0, "collect_deleteCollect", new Object[] { "collectid", p1 }, DATA, null, p2);
	}

	public static void deleteComment(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "comment_deleteComment", new Object[] { "commentid", p1, "uid", p2, "arg3", p3, "arg4", p4 }, DATA, null, p5);
	}

	public static void deleteDraft(Context p0, String p1, ResultCallback p2) {
		post(p0, "recipe_deleteDraft", new Object[] { "recipeid", p1 }, DATA, null, p2);
	}

	public static void deleteFavorite(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "fav_deleteFavorite", new Object[] { "uid", p1, "news_id", p2 }, DATA, null, p3);
	}

	/** Deletes the user's comment commentId on goods; answers "1" when it was theirs. */
	public static void deleteGoodsComment(Context context, String commentId, String uid, String idType, String id, ResultCallback callback) {
		post(context, "comment_deleteGoodsComment", new Object[] { "commentid", commentId, "uid", uid }, DATA, null, callback);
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

	public static void deleteRecipePhoto(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_deleteRecipePhoto", new Object[] { "id", p1, "photoid", p2 }, DATA, null, p3);
	}

	public static void deleteTopic(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_deleteTopic", new Object[] { "topicid", p1, "uid", p2 }, DATA, null, p3);
	}

	public static void editCollectNote(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_editCollectNote", new Object[] { "recipeid", p1, "collectionid", p2, "note", p3 }, DATA, null, p4);
	}

	public static void editRecipeStep(Context p0, String p1, String p2, String p3, String p4, String p5, java.io.File p6, ResultCallback p7) {
		post(p0, "recipe_editClientRecipeStepsById", new Object[] { "recipeid", p1, "message", p2, "stepindex", p3, "stepid", p4, "imagedeleteflag", p5, "file", p6 }, RAW, null, p7);
	}

	public static void favPai(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "pai_favPai", new Object[] { "uid", p1, "paiid", p2 }, DATA, null, p3);
	}

	public static void favoriteGoods(Context context, String goodsId, String taobaokeId, ResultCallback callback) {
		post(context, "commodity_favoriteGoods", new Object[] { "cid", goodsId, "taobaokeid", taobaokeId }, DATA, null, callback);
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

	/** The goods of a shop link (UploadGoodsInfo); error -123 when there is none. */
	public static void fetchUploadGoodsInfo(Context context, String goodsUrl, ResultCallback callback) {
		post(context, "commodity_fetchUploadGoodsInfo", new Object[] { "goodsurl", goodsUrl }, OBJ, com.solvalor.bean.UploadGoodsInfo.class,
				callback);
	}

	public static void followUser(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "follow_followUser", new Object[] { "uid", p1, "followid", p2 }, DATA, null, p3);
	}

	public static void getAboutMeList(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "user_getAboutMeList", new Object[] { "pageid", p1, "pagesize", p2 }, LIST, com.solvalor.bean.AboutMeListItemData.class, p3);
	}

	public static void getArticleDetail(Context p0, String p1, ResultCallback p2) {
		post(p0, "user_getArticleDetail", new Object[] { "articleid", p1 }, DATA, com.alibaba.fastjson.JSONObject.class, p2);
	}

	public static void getAuthStatus(Context p0, ResultCallback p1) {
		post(p0, "user_getAuthStatus", new Object[] {  }, DATA, null, p1);
	}

	/** The shop's recommendations for a scene (AliRecommentResult), by API name. */
	public static void getBaichuanRecommend(Context context, String scene, String sceneId, String t, boolean cache, ResultCallback callback) {
		postAll(new Object[] { "common_AlibabaBaichuanAppRecommendRequest", params("scene", scene, "sceneid", sceneId, "t", t), OBJ,
				com.solvalor.bean.AliRecommentResult.class }, null, true, callback);
	}

	public static void getBakingCollections(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "collect_getBakingCollections", new Object[] { "type", p1, "pageindex", p2, "pagesize", p3 }, LIST, com.solvalor.bean.UserFavCollectInfo.class, p4);
	}

	public static void getBlogDetail(Context p0, String p1, ResultCallback p2) {
		post(p0, "blog_getBlogDetail", new Object[] { "blogid", p1 }, OBJ, com.solvalor.bean.BlogItemData.class, p2);
	}

	public static void getCheckInStatus(Context p0, ResultCallback p1) {
		post(p0, "user_getCheckInStatus", new Object[] {  }, DATA, null, p1);
	}

	/** The works sent to an event (or one of its parts), a page of them, as {"event_getChildActivityList": [..]}. */
	public static void getChildActivityList(Context context, String classId, String activityId, String page, String pageSize,
			String uid, ResultCallback callback) {
		post(context, "event_getChildActivityList", new Object[] { "classid", classId, "activityid", activityId, "pageindex", page,
				"pagesize", pageSize, "uid", uid }, RAW, null, callback);
	}

	public static void getClientIp(Context p0, ResultCallback p1) {
		post(p0, "device_getClientIp", new Object[] {  }, RAW, null, p1);
	}

	/** A page of a shopping list: a HashMap of "collectinfo" (CollectInfo) and "item" (its goods). */
	public static void getCollectDetail(Context context, String collectId, String page, String pageSize, final ResultCallback callback) {
		post(context, "collect_getCollectDetail", new Object[] { "collectid", collectId, "pageindex", page, "pagesize", pageSize }, DATA,
				null, new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						JSONObject data = JSON.parseObject((String) result);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("collectinfo", convert("collectinfo", data.get("collectinfo"), OBJ, com.solvalor.bean.CollectInfo.class));
						map.put("item", convert("item", data.get("item"), LIST, com.solvalor.bean.ZhenGoodsItemData.class));
						callback.onSuccess(map);
					}

					@Override
					public void onFailure(int error) {
						callback.onFailure(error);
					}
				});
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

	/** The user's delivery address (UserInfoBean), as {"spaceuser_getDefaultAddress": {..}}. */
	public static void getDefaultAddress(Context context, String uid, ResultCallback callback) {
		post(context, "spaceuser_getDefaultAddress", new Object[] { "uid", uid }, RAW, null, callback);
	}

	public static void getDutyDetail(Context context, String taskId, ResultCallback callback) {
		post(context, "task_getTaskInfo", new Object[] { "taskid", taskId }, OBJ, com.solvalor.bean.DutyDetailBean.class, callback);
	}

	public static void getDutyList(Context context, String show, int page, ResultCallback callback) {
		loadDutyList(context, show, page, callback);
	}

	public static void getEndedEvents(Context context, String page, String pageSize, ResultCallback callback) {
		post(context, "event_getActivityEdList", new Object[] { "pageindex", page, "pagesize", pageSize }, LIST,
				com.solvalor.bean.EventActivityInfo.class, callback);
	}

	public static void getEventChildActivityList(Context context, String classId, String activityId, String page, String pageSize,
			String uid, ResultCallback callback) {
		getChildActivityList(context, classId, activityId, page, pageSize, uid, callback);
	}

	/** An event's detail: a HashMap of "event_getActivityCount" (how many took part) and "event_getEventItemInfo". */
	public static void getEventDetail(Context context, String activityId, ResultCallback callback) {
		getEventDetail(context, activityId, "event_getEventItemInfo", callback);
	}

	/** An event's detail (EventDetailInfo) under the API name detailApi, with "event_getActivityCount", in a HashMap. */
	public static void getEventDetail(Context context, String activityId, String detailApi, ResultCallback callback) {
		postAll(new Object[] { "event_getActivityCount", params("activityid", activityId), DATA, null, detailApi,
				params("id", activityId), OBJ, com.solvalor.bean.EventDetailInfo.class }, null, true, callback);
	}

	public static void getEventInfo(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "event_getActivityInfo", new Object[] { "paiid", p1, "arg2", p2 }, RAW, null, p3);
	}

	/** An event's parts with their works, as {"event_getProductionList": [..]}. */
	public static void getEventProductionList(Context context, String classId, String activityId, ResultCallback callback) {
		post(context, "event_getProductionList", new Object[] { "classid", classId, "activityid", activityId }, RAW, null, callback);
	}

	public static void getEventProductionList(Context context, String classId, String tid, String page, String pageSize,
			ResultCallback callback) {
		post(context, "event_getAllProductionList", new Object[] { "classid", classId, "tid", tid, "pageindex", page, "pagesize",
				pageSize }, RAW, null, callback);
	}

	public static void getEventWorkList(Context context, String eventId, Object workType, String page, String pageSize,
			ResultCallback callback) {
		post(context, "event_getEventItemWorkTypeList", new Object[] { "id", eventId, "worktype", workType, "pageindex", page,
				"pagesize", pageSize }, RAW, null, callback);
	}

	public static void getExchangeList(Context context, int page, ResultCallback callback) {
		getMeiliMallList(context, page, callback);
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

	public static void getGoldLog(Context context, int page, ResultCallback callback) {
		post(context, "user_getUserGoldLog", new Object[] { "pageindex", page }, RAW, null, callback);
	}

	/** A page of the comments on goods; order "desc" gives the newest first. */
	public static void getGoodsComments(Context context, String goodsId, String page, String pageSize, String order, ResultCallback callback) {
		post(context, "comment_getGoodsComments", new Object[] { "cid", goodsId, "pageindex", page, "pagesize", pageSize, "order", order },
				LIST, com.solvalor.bean.CommentListItemBean.class, callback);
	}

	public static void getGoodsDetail(Context context, String goodsId, ResultCallback callback) {
		post(context, "commodity_getGoodsDetail", new Object[] { "cid", goodsId }, OBJ, com.solvalor.bean.Shopping_detail_info.class, callback);
	}

	/** The goods page's first tab by API name: hot goods, the lists of each class and the popular lists. */
	public static void getGoodsIndex(Context context, ResultCallback callback) {
		postAll(new Object[] { "commodity_mGetIndexZhenGoodsList", params(), LIST, com.solvalor.bean.ZhenGoodsItemData.class,
				"collect_getListingRecommend", params(), LIST, com.solvalor.bean.ListtinglistItem.class, "collect_getIndexZhenCollectList",
				params(), LIST, com.solvalor.bean.UserFavCollectInfo.class }, null, true, callback);
	}

	/** A page of goods: type "new" the newest first, else the most favourited first. */
	public static void getGoodsList(Context context, String page, String pageSize, String type, ResultCallback callback) {
		post(context, "commodity_getGoodsList", new Object[] { "pageindex", page, "pagesize", pageSize, "type", type }, LIST,
				com.solvalor.bean.ZhenGoodsItemData.class, callback);
	}

	/** What goes with goods, by API name: the shopping lists holding it, the pai showing it, the shop's recommendations. */
	public static void getGoodsRecommend(Context context, String goodsId, String name, ResultCallback callback) {
		postAll(new Object[] { "collect_getLinkedRecommendCollectList", params("cid", goodsId, "cname", name), LIST,
				com.solvalor.bean.UserFavCollectInfo.class, "pai_getZhenGoodsPaiListByZhenId", params("goodsid", goodsId), LIST,
				com.solvalor.bean.PaiItemData.class, "common_AlibabaBaichuanAppRecommendRequest", params("sceneid", goodsId), OBJ,
				com.solvalor.bean.AliRecommentResult.class }, null, true, callback);
	}

	/** A page of the pai that show goods. */
	public static void getGoodsReports(Context context, String goodsId, String page, String pageSize, ResultCallback callback) {
		post(context, "pai_getZhenGoodsPaiListByZhenId", new Object[] { "goodsid", goodsId, "pageindex", page, "pagesize", pageSize }, LIST,
				com.solvalor.bean.PaiItemData.class, callback);
	}

	public static void getHealthArticles(Context p0, String p1, String p2, int p3, ResultCallback p4) {
		post(p0, "health_getHealthArticles", new Object[] { "currentid", p1, "getcurrentpage", p2, "pageindex", p3 }, LIST, com.alibaba.fastjson.JSONObject.class, p4);
	}

	public static void getHomeAdverts(Context p0, ResultCallback p1) {
		post(p0, "advert_getHomeAdverts", new Object[] {  }, DATA, null, p1);
	}

	/** The popular shopping lists and the user's favourite ones, by API name. */
	public static void getIndexZhenCollectList(Context context, ResultCallback callback) {
		postAll(new Object[] { "collect_getIndexZhenCollectList", params(), LIST, com.solvalor.bean.UserFavCollectInfo.class,
				"collect_getResidentListing", params(), LIST, com.solvalor.bean.UserFavCollectInfo.class }, null, true, callback);
	}

	/** The hot goods, by API name. */
	public static void getIndexZhenGoodsList(Context context, ResultCallback callback) {
		postAll(new Object[] { "commodity_mGetIndexZhenGoodsList", params(), LIST, com.solvalor.bean.ZhenGoodsItemData.class }, null, true,
				callback);
	}

	public static void getIngredientRecognition(Context p0, String p1, ResultCallback p2) {
		post(p0, "ingredient_getIngredientRecognition", new Object[] { "recognitionid", p1 }, MAP, null, p2);
	}

	public static void getIngredientUseful(Context p0, String p1, ResultCallback p2) {
		post(p0, "ingredient_getIngredientUseful", new Object[] { "ingredientid", p1 }, RAW, null, p2);
	}

	public static void getIngredientYiJi(Context p0, String p1, ResultCallback p2) {
		post(p0, "ingredient_getIngredientYiJi", new Object[] { "ingredientid", p1 }, RAW, null, p2);
	}

	/** A page of the goods a user keeps as favourites. */
	public static void getLikedGoods(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "commodity_getLikedGoods", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST,
				com.solvalor.bean.ZhenGoodsItemData.class, callback);
	}

	/** A page of the lucky centre's goods of one type (1 trials, 2 lucky draws, 3 the gold mall). */
	public static void getLotteryList(Context context, String type, int page, ResultCallback callback) {
		post(context, "commodity_mGetCommodityListByCttype", new Object[] { "cttype", type, "pageindex", page }, LIST,
				com.solvalor.bean.EventLotteryIng.class, callback);
	}

	public static void getLuckNum(Context context, ResultCallback callback) {
		getLuckyInfo(context, callback);
	}

	/** The lucky centre's lists by API name: the gold mall, the running draws and the trials. */
	public static void getLuckyCenterIndex(Context context, ResultCallback callback) {
		Class<?> type = com.solvalor.bean.EventLotteryIng.class;
		postAll(new Object[] { "commodity_getIndexGoldMallList", params(), LIST, type, "user_getEventLotteryIng", params(), LIST, type,
				"commodity_mGetCommodityListByCttype", params("cttype", "1"), LIST, type }, null, true, callback);
	}

	public static void getLuckyDetail(Context context, String cid, String ctid, ResultCallback callback) {
		post(context, "lottery_getLuckyDetail", new Object[] { "cid", cid, "ctid", ctid }, OBJ, com.solvalor.bean.LuckyDetailData.class,
				callback);
	}

	public static void getLuckyHistory(Context context, String cid, ResultCallback callback) {
		post(context, "lottery_getLuckyHistory", new Object[] { "cid", cid }, LIST, com.solvalor.bean.LuckyHistoryData.class, callback);
	}

	/** The signed-in user's clovers (lucknum), gold and today's sign-in (issign), by name. */
	public static void getLuckyInfo(Context context, ResultCallback callback) {
		post(context, "lottery_getLuckyInfo", new Object[] {}, MAP, null, callback);
	}

	public static void getLuckyTestDetail(Context context, String cid, String ctid, ResultCallback callback) {
		getLuckyDetail(context, cid, ctid, callback);
	}

	public static void getMeiliMallList(Context context, int page, ResultCallback callback) {
		post(context, "commodity_getIndexGoldMallList", new Object[] { "pageindex", page }, LIST, com.solvalor.bean.EventLotteryIng.class,
				callback);
	}

	public static void getMofangDetail(Context p0, String p1, String p2, String p3, Object p4, ResultCallback p5) {
		post(p0, "mofang_getMofangDetail", new Object[] { "mfid", p1, "pageindex", p2, "pagesize", p3, "arg4", p4 }, OBJ, com.solvalor.bean.MofangDetailList.class, p5);
	}

	public static void getMofangDetailList(Context p0, String p1, String p2, String p3, Object p4, ResultCallback p5) {
		post(p0, "mofang_getMofangDetailList", new Object[] { "mofangid", p1, "pageindex", p2, "pagesize", p3, "states", p4 }, OBJ, com.solvalor.bean.MofangDetailList.class, p5);
	}

	public static void getMofangDetails(Context p0, String p1, ResultCallback p2) {
		post(p0, "mofang_getMofangDetails", new Object[] { "mofangid", p1 }, OBJ, com.solvalor.bean.MofangDetails.class, p2);
	}

	public static void getMofangNewInfo(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "mofang_mGetMofangNewInfo", new Object[] { "mfid", p1, "pageindex", p2, "pagesize", p3 }, RAW, null, p4);
	}

	public static void getMyHelpPais(Context p0, int p1, ResultCallback p2) {
		post(p0, "pai_getMyHelpPais", new Object[] { "pageindex", p1 }, LIST, com.solvalor.bean.PaiItemData.class, p2);
	}

	public static void getOngoingEvents(Context context, String page, String pageSize, ResultCallback callback) {
		post(context, "event_getActivityIngList", new Object[] { "pageindex", page, "pagesize", pageSize }, LIST,
				com.solvalor.bean.EventActivityInfo.class, callback);
	}

	public static void getOrderDetail(Context context, String orderId, ResultCallback callback) {
		post(context, "order_getOrderDetail", new Object[] { "orderid", orderId }, OBJ, com.solvalor.bean.OrderDetailInfo.class, callback);
	}

	public static void getOrderList(Context context, int page, ResultCallback callback) {
		post(context, "order_getOrderList", new Object[] { "pageindex", page }, LIST, com.solvalor.bean.OrderListBean.class, callback);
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

	public static void getRecipeActivityList(Context p0, ResultCallback p1) {
		post(p0, "event_getRecipeActivityList", new Object[] {  }, RAW, null, p1);
	}

	public static void getRecipeComments(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "recipe_getRecipeComments", new Object[] { "recipeid", p1, "pageindex", p2, "pagesize", p3, "order", p4, "arg5", p5 }, LIST, com.solvalor.bean.CommentListItemBean.class, p6);
	}

	public static void getRecipeDetail(Context p0, String p1, ResultCallback p2) {
		post(p0, "recipe_getRecipeDetail", new Object[] { "recipeid", p1 }, OBJ, com.solvalor.bean.RecipeDetailBean.class, p2);
	}

	public static void getRecipeList(Context p0, String p1, String p2, String p3, int p4, int p5, int p6, String p7, boolean p8, ResultCallback p9) {
		post(p0, "recipe_getRecipeList", new Object[] { "sid", p1, "uid", p2, "keyword", p3, "pageindex", p4, "perpage", p5, "type", p6, "sortstatus", p7, "ispinyin", p8 }, LIST, com.solvalor.bean.RecipeItemData.class, p9);
	}

	public static void getRecommendCollectList(Context context, String page, String pageSize, String uid, ResultCallback callback) {
		getRecommendCollectList(context, page, pageSize, "", uid, callback);
	}

	/** A page of shopping lists, newest first; type a list class ("" for all). */
	public static void getRecommendCollectList(Context context, String page, String pageSize, String type, String uid,
			ResultCallback callback) {
		post(context, "collect_getRecommendCollectList", new Object[] { "pageindex", page, "pagesize", pageSize, "type", type, "uid", uid },
				LIST, com.solvalor.bean.UserFavCollectInfo.class, callback);
	}

	public static void getRecommendCollects(Context context, ResultCallback callback) {
		getRecommendCollectList(context, "1", "10", UserSession.getUid(), callback);
	}

	public static void getRecommendUsers(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_getRecommendUsers", new Object[] { "pageindex", p1, "pagesize", p2, "listtype", p3 }, LIST, com.solvalor.bean.UserInfoData.class, p4);
	}

	public static void getRelatedArticles(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "user_getRelatedArticles", new Object[] { "articleid", p1, "channelid", p2, "classid", p3 }, LIST, com.alibaba.fastjson.JSONObject.class, p4);
	}

	public static void getTopPaiList(Context p0, String p1, ResultCallback p2) {
		post(p0, "pai_getTopPaiList", new Object[] { "categoryid", p1 }, LIST, com.solvalor.bean.PaiItemData.class, p2);
	}

	/** A trial's application form by API name: the user's address and their earlier application (or the trial's hint). */
	public static void getTryApplyInfo(Context context, String cid, String ctid, ResultCallback callback) {
		postAll(new Object[] { "spaceuser_getDefaultAddress", params("uid", UserSession.getUid()), OBJ,
				com.solvalor.bean.UserInfoBean.class, "commodity_getApplyLog", params("cid", cid, "ctid", ctid), MAP, null }, null, true,
				callback);
	}

	public static void getUnableRecipeCount(Context p0, ResultCallback p1) {
		post(p0, "recipe_getUnableRecipeCount", new Object[] {  }, DATA, null, p1);
	}

	public static void getUpcomingEvents(Context context, String page, String pageSize, ResultCallback callback) {
		post(context, "event_getActivityWillList", new Object[] { "pageindex", page, "pagesize", pageSize }, LIST,
				com.solvalor.bean.EventActivityInfo.class, callback);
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

	/** A page of the shopping lists a user keeps as favourites. */
	public static void getUserFavCollects(Context context, String uid, String page, String pageSize, String viewerUid,
			ResultCallback callback) {
		post(context, "collect_getUserFavCollects", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST,
				com.solvalor.bean.UserFavCollectInfo.class, callback);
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

	/** A page of the goods a user recommended, newest first. */
	public static void getUserGoods(Context context, String uid, String page, String pageSize, String orderType, ResultCallback callback) {
		post(context, "commodity_getUserGoods", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize, "ordertype", orderType },
				LIST, com.solvalor.bean.ZhenGoodsItemData.class, callback);
	}

	public static void getUserPaiList(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "pai_getUserPaiList", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "orderby", p4 }, LIST, com.solvalor.bean.PaiItemData.class, p5);
	}

	public static void getUserPais(Context p0, String p1, String p2, String p3, String p4, ResultCallback p5) {
		post(p0, "pai_getUserPais", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "sortfield", p4 }, LIST, com.solvalor.bean.PaiItemData.class, p5);
	}

	public static void getUserRecipes(Context p0, String p1, String p2, String p3, String p4, String p5, ResultCallback p6) {
		post(p0, "recipe_getUserRecipes", new Object[] { "uid", p1, "pageindex", p2, "pagesize", p3, "arg4", p4, "arg5", p5 }, LIST, com.solvalor.bean.RecipeItemData.class, p6);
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

	public static void getZhenCollectList(Context context, String page, String pageSize, String uid, ResultCallback callback) {
		getRecommendCollectList(context, page, pageSize, uid, callback);
	}

	public static void getZhenGoodsList(Context context, String page, String pageSize, String tab, ResultCallback callback) {
		getGoodsList(context, page, pageSize, tab, callback);
	}

	/** The shopping home by API name: the popular shopping lists and the hot goods. */
	public static void getZhenHome(Context context, ResultCallback callback) {
		postAll(new Object[] { "collect_getIndexZhenCollectList", params(), LIST, com.solvalor.bean.UserFavCollectInfo.class,
				"commodity_mGetIndexZhenGoodsList", params(), LIST, com.solvalor.bean.ZhenGoodsItemData.class }, null, true, callback);
	}

	/** Ignores a duty; param is JSON with its username, taskid and type. */
	public static void ignoreDuty(Context context, String param, ResultCallback callback) {
		post("task_ignoreTask", JSON.parseObject(param), null, DATA, null, callback);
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

	/** A page of the user's duties: show "me" (to do), "done" or "ignore". */
	public static void loadDutyList(Context context, String show, int page, ResultCallback callback) {
		post(context, "task_getUserTaskList", new Object[] { "show", show, "pageindex", page }, LIST, com.solvalor.bean.ButyItemData.class,
				callback);
	}

	public static void loadIngredientContent(Context p0, String p1, ResultCallback p2) {
		post(p0, "ingredient_loadIngredientContent", new Object[] { "ingredientid", p1 }, MAP, null, p2);
	}

	public static void loadIngredientUseful(Context p0, String p1, ResultCallback p2) {
		post(p0, "ingredient_getIngredientUseful", new Object[] { "ingredientid", p1 }, RAW, null, p2);
	}

	public static void loadIngredientYiJi(Context p0, String p1, ResultCallback p2) {
		post(p0, "ingredient_getIngredientYiJi", new Object[] { "ingredientid", p1 }, RAW, null, p2);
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

	public static void loadUserInfo(Context context) {
		refreshUserInfo(context);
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

	/**
	 * Comments on goods goodsId (with a picture when given); a reply names the comment replyCid, its
	 * author and text. Answers "1".
	 */
	public static void postGoodsComment(Context context, String goodsId, String uid, String token, java.io.File picture, String message,
			String replyCid, String replyUid, String replyName, String replyMessage, String username, String aboutUsers,
			ResultCallback callback) {
		post(context, "comment_postGoodsComment", new Object[] { "cid", goodsId, "uid", uid, "file", picture, "message", message, "ccid",
				replyCid, "cuid", replyUid, "cuname", replyName, "cmessage", replyMessage, "aboutusers", aboutUsers }, DATA, null, callback);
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

	public static void publishRecipe(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "recipe_publishRecipe", new Object[] { "recipeid", p1, "activityid", p2, "asid", p3 }, DATA, null, p4);
	}

	/** Publishes goods the user recommends; goodsInfo is UploadGoodsInfo as JSON. */
	public static void publishUploadGoods(Context context, String goodsInfo, ResultCallback callback) {
		post(context, "commodity_publishUploadGoods", new Object[] { "goodsinfo", goodsInfo }, DATA, null, callback);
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

	public static void removeBlogCollect(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "collect_removeBlogCollect", new Object[] { "uid", p1, "albumid", p2 }, DATA, null, p3);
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

	public static void removeFavoriteCollect(Context context, String uid, String collectId, ResultCallback callback) {
		post(context, "collect_removeFavoriteCollect", new Object[] { "uid", uid, "id", collectId }, DATA, null, callback);
	}

	/** Reports that the user looked at goods goodsId of a type; the caller sends blank1 to blank5 empty. */
	public static void reportBrowse(Context context, String goodsId, String type, String blank1, String blank2, String blank3,
			String taobaokeId, String blank4, String blank5) {
		post(context, "user_reportBrowse", new Object[] { "cid", goodsId, "type", type, "taobaokeid", taobaokeId }, DATA, null, null);
	}

	public static void reportPageOpen(Context context) {
		refreshUserInfo(context);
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

	/** Saves the user's delivery address; answers "1". */
	public static void saveAddress(Context context, String realname, String tel, String province, String city, String district,
			String address, ResultCallback callback) {
		post(context, "spaceuser_addUserAddress", new Object[] { "realname", realname, "tel", tel, "province", province, "city", city,
				"district", district, "address", address }, DATA, null, callback);
	}

	public static void saveCollect(Context p0, String p1, java.io.File p2, ResultCallback p3) {
		post(p0, "collect_saveCollect", new Object[] { "paramsstr", p1, "file", p2 }, DATA, null, p3);
	}

	public static void saveDraft(Context p0, String p1, ResultCallback p2) {
		post(p0, "recipe_saveDraft", new Object[] { "recipeid", p1 }, DATA, null, p2);
	}

	public static void saveRecipeField(Context p0, String p1, String p2, String p3, ResultCallback p4) {
		post(p0, "recipe_saveRecipeField", new Object[] { "recipeid", p1, "key", p2, "val", p3 }, DATA, null, p4);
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

	public static void setRecipeCover(Context p0, String p1, String p2, ResultCallback p3) {
		post(p0, "recipe_setRecipeCover", new Object[] { "id", p1, "photoid", p2 }, DATA, null, p3);
	}

	/** Submits a duty as a zip of its manifest (JSON with its taskid) and pictures; answers "1" when done. */
	public static void submitDuty(Context context, java.io.File zip, ResultCallback callback) {
		post(context, "duty_submitDuty", new Object[] { "file", zip }, DATA, null, callback);
	}

	/** Spends clovers on lucky numbers; content is JSON with the draw's id, ctid and luckdraw (how many). */
	public static void submitLuckyDraw(Context context, String content, ResultCallback callback) {
		post(context, "lottery_submitLuckyDraw", new Object[] { "content", content }, DATA, null, callback);
	}

	public static void submitOrderAddress(Context context, String addressJson, ResultCallback callback) {
		post(context, "order_submitOrderAddress", new Object[] { "addressjson", addressJson }, DATA, null, callback);
	}

	public static void submitTrial(Context context, String data, String cid, java.io.File picture, ResultCallback callback) {
		submitTryApply(context, data, cid, picture, callback);
	}

	/** Applies for trial categoryId; content is JSON with the address and note. Answers "1", or "-1" below its rank. */
	public static void submitTryApply(Context context, String content, String categoryId, java.io.File picture, ResultCallback callback) {
		post(context, "user_submitTryApply", new Object[] { "content", content, "categoryid", categoryId, "file", picture }, DATA, null,
				callback);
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

	public static void updateRecipeSteps(Context p0, String p1, ResultCallback p2) {
		post(p0, "recipe_updateRecipeSteps", new Object[] { "strjson", p1 }, DATA, null, p2);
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

	public static void uploadCoverImage(Context p0, String p1, java.io.File p2, ResultCallback p3) {
		post(p0, "advert_uploadCoverImage", new Object[] { "recipeid", p1, "file", p2 }, DATA, null, p3);
	}

	public static void uploadDutyFile(Context context, java.io.File zip, ResultCallback callback) {
		submitDuty(context, zip, callback);
	}

	public static void uploadPai(Context p0, java.io.File p1, ResultCallback p2) {
		post(p0, "pai_uploadPai", new Object[] { "file", p1 }, DATA, null, p2);
	}

	public static void uploadStepImage(Context p0, String p1, String p2, String p3, java.io.File p4, ResultCallback p5) {
		post(p0, "recipe_addClientRecipeStepsById", new Object[] { "recipeid", p1, "arg2", p2, "getstepindex", p3, "file", p4 }, RAW, null, p5);
	}

	/** Today's sign-in of the signed-in user. */
	public static void userSign(Context context, ResultCallback callback) {
		post(context, "user_miniSign", new Object[] { "uid", UserSession.getUid(), "username", UserSession.getUserName() }, DATA, null,
				callback);
	}

	public static void wechatRegister(Context p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, ResultCallback p8) {
		post(p0, "user_wechatRegister", new Object[] { "openid", p1, "unionid", p2, "nickname", p3, "usericonurl", p4, "token", p5, "arg6", p6, "params", p7 }, DATA, null, p8);
	}
}
