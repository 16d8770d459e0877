package com.solvalor.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvalor.bean.AboutMeListItemData;
import com.solvalor.bean.Admagic_home;
import com.solvalor.bean.AliRecommentResult;
import com.solvalor.bean.AppInfoBean;
import com.solvalor.bean.BlogItemData;
import com.solvalor.bean.ButyItemData;
import com.solvalor.bean.CollectInfo;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.DutyDetailBean;
import com.solvalor.bean.EventActivityInfo;
import com.solvalor.bean.EventDetailInfo;
import com.solvalor.bean.EventLotteryIng;
import com.solvalor.bean.HealthyArticle;
import com.solvalor.bean.IngredintSearchItem;
import com.solvalor.bean.ListtinglistItem;
import com.solvalor.bean.LuckyDetailData;
import com.solvalor.bean.LuckyHistoryData;
import com.solvalor.bean.MeilimallDetailInfo;
import com.solvalor.bean.MessageListItemData;
import com.solvalor.bean.MofangDetailList;
import com.solvalor.bean.MofangDetails;
import com.solvalor.bean.MofangItemData;
import com.solvalor.bean.MyMessageBean;
import com.solvalor.bean.OrderDetailInfo;
import com.solvalor.bean.OrderListBean;
import com.solvalor.bean.PaiDetailsInfo;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.PrivatelyMessage;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.bean.UploadGoodsInfo;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.bean.UserInfoBean;
import com.solvalor.bean.UserInfoData;
import com.solvalor.bean.UserSetting;
import com.solvalor.bean.VideoListItem;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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

import org.json.JSONException;

/**
 * The client of the app's API: every call is one POST to api.php with the form field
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
	/** True on the main thread while a callback gets an error the server answered. */
	private static boolean refused;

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
							if (entry == null)
								deliverFailure(callback, error);
							else
								deliverRefusal(callback, error);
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

	/** The calls of postAll (name, params, kind, type each) as one list. */
	static Object[] join(Object[]... calls) {
		ArrayList<Object> all = new ArrayList<Object>();
		for (Object[] call : calls)
			all.addAll(Arrays.asList(call));
		return all.toArray();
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

	/** As deliverFailure, for an error the server answered; refused is true while the callback runs. */
	private static void deliverRefusal(final ResultCallback callback, final int error) {
		if (callback == null)
			return;
		main().post(new Runnable() {
			@Override
			public void run() {
				refused = true;
				try {
					callback.onFailure(error);
				} finally {
					refused = false;
				}
			}
		});
	}

	/** Makes a screen's result from the answer. */
	interface Shape {
		Object of(Object result);
	}

	/** A callback that hands callback what shape makes of each answer; failures pass on as they are. */
	static ResultCallback then(final ResultCallback callback, final Shape shape) {
		return new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				callback.onSuccess(result == null ? null : shape.of(result));
			}

			@Override
			public void onFailure(int error) {
				callback.onFailure(error);
			}
		};
	}

	/** The answers of postAll by name, each as RAW text, as one text {"<api>": data, ...}. */
	static Object joined(Object byName) {
		JSONObject all = new JSONObject(true);
		for (Object text : ((Map<?, ?>) byName).values())
			all.putAll(JSON.parseObject((String) text));
		return all.toJSONString();
	}

	/**
	 * Notices ({id, template_id, template_data}) as MyMessageBean rows: the template's fields beside
	 * the id, its time (seconds) as the list prints it.
	 */
	static Object messageBeans(Object rows) {
		JSONArray flat = new JSONArray();
		for (Object row : (List<?>) rows) {
			JSONObject notice = (JSONObject) row, o = new JSONObject();
			if (notice.getJSONObject("template_data") != null)
				o.putAll(notice.getJSONObject("template_data"));
			o.put("dateline", UiUtils.formatDate(o.getString("dateline"), "MM-dd HH:mm"));
			o.put("id", notice.getString("id"));
			o.put("template_id", notice.getString("template_id"));
			flat.add(o);
		}
		return convert("", flat, LIST, MyMessageBean.class);
	}

	/**
	 * Asks the API names together (names[i] with the key/value pairs params[i]); the callback gets a
	 * HashMap of each name's data, as an ArrayList of types[i] (as text for a null type).
	 */
	static void postEach(Context context, String[] names, Object[][] params, Class<?>[] types, ResultCallback callback) {
		Object[] calls = new Object[names.length * 4];
		for (int i = 0; i < names.length; i++) {
			calls[i * 4] = names[i];
			calls[i * 4 + 1] = params(params[i]);
			calls[i * 4 + 2] = types[i] == null ? DATA : LIST;
			calls[i * 4 + 3] = types[i];
		}
		postAll(calls, null, true, callback);
	}

	// ---- the API calls ------------------------------------------------------------------------
	/** The user's profile (UserInfoData). */
	public static void getUserInfo(Context context, String uid, ResultCallback callback) {
		post(context, "user_getUserInfo", new Object[] { "uid", uid }, OBJ, UserInfoData.class, callback);
	}

	/** The current user's refreshed profile, kept in the session (its gold changes with an exchange). */
	public static void refreshUserInfo(Context context) {
		if (!UserSession.isLogin())
			return;
		getUserInfo(context, UserSession.getUid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				UserInfoData info = (UserInfoData) result;
				if (info != null && info.uid != null) {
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
				PaiItemData.class, callback);
	}

	/** The newest version (AppInfoBean) for this install's version code. */
	public static void checkVersion(Context context, String coding, ResultCallback callback) {
		post(context, "app_checkVersionMsc", new Object[] { "coding", coding }, OBJ, AppInfoBean.class,
				callback);
	}

	/** Tells the server this install's push registration for the signed-in user. */
	public static void initPush(Context context) {
		post(context, "device_setPushGroup", new Object[] { "regid", MSCEnvironment.getRegID(), "uid",
				UserSession.getUid() }, DATA, null, null);
	}

	/** The detail of a gold-mall item and the user's default address, by API name. */
	public static void getGoldMallDetail(Context context, String typeId, String id, final ResultCallback callback) {
		postAll(join(new Object[] { "commodity_getGoldMallDetail", params("cid", id, "ctid", typeId), OBJ,
				MeilimallDetailInfo.class }, addressCall(UserSession.getUid())), null, true, callback);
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
						counts.put(e.getKey(), StringUtils.toInt(e.getValue(), 0));
				callback.onSuccess(counts);
			}

			@Override
			public void onFailure(int error) {
				callback.onFailure(error);
			}
		});
	}

	public static void addBlogCollect(Context context, String uid, String blogId, ResultCallback callback) {
		post(context, "fav_addBlogFav", new Object[] { "uid", uid, "id", blogId }, DATA, null, callback);
	}

	public static void addBlogLike(Context context, String uid, String blogId, ResultCallback callback) {
		post(context, "like_addBlogLike", new Object[] { "uid", uid, "id", blogId }, DATA, null, callback);
	}

	/** Adds another user's collect to the user's favourites. */
	public static void addCollectFavorite(Context context, String uid, String collectionId, ResultCallback callback) {
		post(context, "fav_addCollectFav", new Object[] { "uid", uid, "id", collectionId }, DATA, null, callback);
	}

	/** The signed-in user favours recipe recipeId. */
	public static void addFavorite(Context context, String uid, String recipeId, ResultCallback callback) {
		post(context, "fav_addRecipeFav", new Object[] { "uid", uid, "id", recipeId }, DATA, null, callback);
	}

	/** Keeps shopping list id among the user's favourites; answers "1". */
	public static void addFavoriteCollect(Context context, String uid, String id, ResultCallback callback) {
		post(context, "collect_addFavoriteCollect", new Object[] { "uid", uid, "id", id }, DATA, null, callback);
	}

	public static void addMofangFav(Context context, String mfid, String uid, ResultCallback callback) {
		post(context, "mofang_addMofangFav", new Object[] { "id", mfid, "uid", uid }, RAW, null, callback);
	}

	/** Adds step idx (from 1) of a draft with its text and picture; answers the new step id. */
	public static void addRecipeStep(Context context, String recipeId, String note, String idx, File pic, ResultCallback callback) {
		post(context, "recipe_addClientRecipeStepsById", new Object[] { "id", recipeId, "note", note, "idx", idx, "pic", pic }, RAW, null, callback);
	}

	/** Puts a recipe with a note into one of the user's collects (param: JSON of id, collectid, unote); answers "1", or "-1" when it is there. */
	public static void addRecipeToCollect(Context context, String paramJson, ResultCallback callback) {
		post(context, "recipe_addRecipeToCollect", new Object[] { "param", paramJson }, DATA, null, callback);
	}

	/** Asks whether the recipe stands in the user's collect collectId: answers "1" when it does, fails when it does not yet. */
	public static void addRecipeToFolder(Context context, String recipeId, String collectId, ResultCallback callback) {
		post(context, "recipe_addRecipeToFolder", new Object[] { "recipeid", recipeId, "id", collectId }, DATA, null, callback);
	}

	/**
	 * Binds the openid of a platform's account (type qq, sina or qqweibo) to the account bindName
	 * with its password, and signs it in. The callback gets its uid, or the server's refusal: -2 a
	 * wrong name or password.
	 */
	public static void bindAccount(Context context, String bindName, String bindPassword, String openid, String token, String expires,
			String type, ResultCallback callback) {
		post(context, "user_bindAccount", new Object[] { "bindname", bindName, "bindpass", bindPassword, "openid", openid, "token", token,
				"expires", expires, "type", type }, MAP, null, signedIn(callback));
	}

	/** Binds phone to the signed-in user with the code sent to it. */
	public static void bindPhone(Context context, String phone, String code, ResultCallback callback) {
		post(context, "user_userBindingPhone", new Object[] { "phone", phone, "code", code }, DATA, null, callback);
	}

	/** Binds a WeChat account (openid, unionId) to the account bindName as bindAccount does. */
	public static void bindWechat(Context context, String bindName, String bindPassword, String openid, String unionId,
			ResultCallback callback) {
		post(context, "user_bindWechat", new Object[] { "bindname", bindName, "bindpass", bindPassword, "openid", openid, "unionid",
				unionId }, MAP, null, signedIn(callback));
	}

	/** The signed-in user no longer favours recipe recipeId. */
	public static void cancelFavorite(Context context, String uid, String recipeId, ResultCallback callback) {
		post(context, "fav_delRecipeFav", new Object[] { "uid", uid, "id", recipeId }, DATA, null, callback);
	}

	public static void cancelFavoriteGoods(Context context, String goodsId, ResultCallback callback) {
		post(context, "commodity_cancelFavoriteGoods", new Object[] { "cid", goodsId }, DATA, null, callback);
	}

	public static void cancelIgnoreDuty(Context context, String taskId, ResultCallback callback) {
		post(context, "task_cancelIgnoreTask", new Object[] { "taskid", taskId }, DATA, null, callback);
	}

	/** Takes the elite mark off a pai. */
	public static void cancelPaiDigest(Context context, String paiId, ResultCallback callback) {
		post(context, "pai_cancelPaiDigest", new Object[] { "paiid", paiId }, DATA, null, callback);
	}

	/** Succeeds when the content id of the type is gone, as checkDeleted. */
	public static void checkContentState(Context context, String id, String type, ResultCallback callback) {
		checkDeleted(context, id, type, callback);
	}

	/** Succeeds (answers "1") when the content id of the type (pai, recipe, collect, mofang, article) is gone, fails while it stands. */
	public static void checkDeleted(Context context, String id, String type, ResultCallback callback) {
		post(context, "user_checkDeleted", new Object[] { "id", id, "type", type }, DATA, null, callback);
	}

	public static void checkExists(Context context, String id, String type, ResultCallback callback) {
		checkDeleted(context, id, type, callback);
	}

	public static void checkTopicDeleted(Context context, String topicId, String type, ResultCallback callback) {
		checkDeleted(context, topicId, type, callback);
	}

	/** Deletes all the notices of one kind (system, comment, aboutusers, other). */
	public static void clearMessages(Context context, String type, ResultCallback callback) {
		post(context, "notification_deleteAllNotifcationByTypeId", new Object[] { "type", type }, DATA, null, callback);
	}

	public static void confirmOrderReceipt(Context context, String orderId, ResultCallback callback) {
		post(context, "order_confirmOrderReceipt", new Object[] { "id", orderId }, DATA, null, callback);
	}

	/** Creates a collect, as saveCollect. */
	public static void createCollectFolder(Context context, String paramsJson, File picture, ResultCallback callback) {
		saveCollect(context, paramsJson, picture, callback);
	}

	public static void delMofangFav(Context context, String mfid, String uid, ResultCallback callback) {
		post(context, "mofang_delMofangFav", new Object[] { "id", mfid, "uid", uid }, RAW, null, callback);
	}

	public static void deleteCollect(Context context, String collectionId, ResultCallback callback) {
		post(context, "collect_deleteCollect", new Object[] { "collectid", collectionId }, DATA, null, callback);
	}

	/** Deletes one of the user's own comments (on a pai, recipe, ...); answers 1. */
	public static void deleteComment(Context context, String cid, String uid, String idType, String id, ResultCallback callback) {
		post(context, "comment_deleteComment", new Object[] { "cid", cid, "uid", uid, "idtype", idType, "id", id }, DATA, null, callback);
	}

	public static void deleteDraft(Context context, String recipeId, ResultCallback callback) {
		post(context, "recipe_delClientDraftRecipe", new Object[] { "id", recipeId }, DATA, null, callback);
	}

	/** Takes a recipe out of the user's favourites; answers "1". */
	public static void deleteFavorite(Context context, String uid, String recipeId, ResultCallback callback) {
		post(context, "fav_deleteFavorite", new Object[] { "uid", uid, "id", recipeId }, DATA, null, callback);
	}

	/** Deletes the user's comment commentId on goods; answers "1" when it was theirs. */
	public static void deleteGoodsComment(Context context, String commentId, String uid, String idType, String id, ResultCallback callback) {
		post(context, "comment_deleteGoodsComment", new Object[] { "commentid", commentId, "uid", uid }, DATA, null, callback);
	}

	public static void deleteMessage(Context context, String id, String icon, ResultCallback callback) {
		post(context, "notification_delNotificationInfo", new Object[] { "id", id, "icon", icon }, DATA, null, callback);
	}

	/** Deletes one of the user's own pai. */
	public static void deletePai(Context context, String paiId, ResultCallback callback) {
		deleteTopic(context, paiId, UserSession.getUid(), callback);
	}

	/** Deletes message pid for the signed-in user; answers how many were deleted. */
	public static void deletePrivateMessage(Context context, String pid, String uid, ResultCallback callback) {
		post(context, "privately_delUserMessage", new Object[] { "pid", pid, "uid", uid }, DATA, null, callback);
	}

	public static void deleteRecipePhoto(Context context, String recipeId, String photoId, ResultCallback callback) {
		post(context, "uploadrecipe_deletePhotoPic", new Object[] { "id", recipeId, "photoid", photoId }, DATA, null, callback);
	}

	/** Deletes the signed-in user's pai topicId; answers "1" when done. */
	public static void deleteTopic(Context context, String topicId, String uid, ResultCallback callback) {
		post(context, "pai_delPaiById", new Object[] { "id", topicId, "uid", uid }, DATA, null, then(callback, result -> "1"));
	}

	/** Sets the owner's note on a recipe of a collect. */
	public static void editCollectNote(Context context, String recipeId, String collectionId, String note, ResultCallback callback) {
		post(context, "collect_editCollectRecipeUnote", new Object[] { "recipeid", recipeId, "collectid", collectionId, "unote", note }, DATA, null, callback);
	}

	/** Rewrites step stepId; isDelPic "1" drops its picture, a pic replaces it. Answers "true". */
	public static void editRecipeStep(Context context, String recipeId, String note, String idx, String stepId, String isDelPic, File pic, ResultCallback callback) {
		post(context, "recipe_editClientRecipeStepsById", new Object[] { "id", recipeId, "note", note, "idx", idx, "stepid", stepId, "isDelPic", isDelPic, "pic", pic }, RAW, null, callback);
	}

	/** Adds a pai to the user's favourites; answers its favourite count. */
	public static void favPai(Context context, String uid, String paiId, ResultCallback callback) {
		post(context, "fav_addPaiFav", new Object[] { "uid", uid, "id", paiId }, DATA, null, callback);
	}

	public static void favoriteGoods(Context context, String goodsId, String taobaokeId, ResultCallback callback) {
		post(context, "commodity_favoriteGoods", new Object[] { "cid", goodsId, "taobaokeid", taobaokeId }, DATA, null, callback);
	}

	/** Adds a recipe to the user's favourites; answers its favourite count. */
	public static void favoriteRecipe(Context context, String uid, String recipeId, ResultCallback callback) {
		post(context, "recipe_recipeFavById", new Object[] { "uid", uid, "id", recipeId }, DATA, null, callback);
	}

	/** A page of the signed-in user's menus. */
	public static void fetchCollectList(Context context, String page, String pageSize, ResultCallback callback) {
		getUserCollections(context, UserSession.getUid(), page, pageSize, callback);
	}

	/** The menus that hold the recipe (its first page). */
	public static void fetchCollections(Context context, String recipeId, String uid, ResultCallback callback) {
		getCollectsByRecipe(context, recipeId, "1", "", callback);
	}

	/** The five newest comments of a recipe (replyCount is the count its detail shows). */
	public static void fetchComments(Context context, String recipeId, String replyCount, ResultCallback callback) {
		getComments(context, recipeId, "recipe", "1", "5", "desc", "", callback);
	}

	/** The event a recipe was sent to, as text (appurl, pid, psubject, cid, csubject). */
	public static void fetchEventPai(Context context, String recipeId, String uid, ResultCallback callback) {
		post(context, "pai_fetchEventPai", new Object[] { "recipeid", recipeId, "uid", uid }, DATA, null, callback);
	}

	/** The ads under a recipe's detail (Admagic_home). */
	public static void fetchFooterAd(Context context, String recipeId, String paiId, ResultCallback callback) {
		post(context, "adver_getAdFormsList", new Object[] { "recipeid", recipeId, "paiid", paiId }, LIST, Admagic_home.class, callback);
	}

	/** A recipe with its ingredients and steps (RecipeDetailBean). */
	public static void fetchRecipeDetail(Context context, String recipeId, String uid, ResultCallback callback) {
		post(context, "recipe_getRecipeInfo", new Object[] { "id", recipeId, "uid", uid }, OBJ, RecipeDetailBean.class, callback);
	}

	public static void fetchRecipes(Context context, String categoryId, String uid, String keyword, int page, int perPage, int type,
			String sortStatus, boolean isPinyin, ResultCallback callback) {
		getRecipeList(context, categoryId, uid, keyword, page, perPage, type, sortStatus, isPinyin, callback);
	}

	/**
	 * What a recipe's detail shows under it, by API name: the pai about it (its main ingredient's
	 * pinyin) and the recipes of its tag.
	 */
	public static void fetchRelated(Context context, String recipeId, String pinyin, String tagId, ResultCallback callback) {
		postEach(context, new String[] { "recipe_getRecipeRelated", "recipe_getRecipeTagList" },
				new Object[][] { { "recipeid", recipeId, "pinyin", pinyin }, { "recipeid", recipeId, "tagid", tagId } },
				new Class<?>[] { PaiItemData.class, RecipeItemData.class }, callback);
	}

	/** The goods of a shop link (UploadGoodsInfo); error -123 when there is none. */
	public static void fetchUploadGoodsInfo(Context context, String goodsUrl, ResultCallback callback) {
		post(context, "commodity_fetchUploadGoodsInfo", new Object[] { "goodsurl", goodsUrl }, OBJ, UploadGoodsInfo.class,
				callback);
	}

	/** Follows the user followUid; answers "1" when done. */
	public static void followUser(Context context, String uid, String followUid, ResultCallback callback) {
		post(context, "follow_followUser", new Object[] { "uid", uid, "followuid", followUid }, DATA, null, callback);
	}

	/** The comments that name the signed-in user. */
	public static void getAboutMeList(Context context, String page, String pageSize, ResultCallback callback) {
		post(context, "notification_getTouidAppointFromuidt", new Object[] { "pageindex", page, "pagesize", pageSize }, LIST, AboutMeListItemData.class, callback);
	}

	/** A health article: ArticleID, ClassID, Title, Datetime, ArticlePic, Content, classname. */
	public static void getArticleDetail(Context context, String articleId, ResultCallback callback) {
		post(context, "article_getArticleInfo", new Object[] { "articleid", articleId }, MAP, null, callback);
	}

	public static void getAuthStatus(Context context, ResultCallback callback) {
		getVipStatus(context, callback);
	}

	/** The shop's recommendations for a scene (AliRecommentResult), by API name. */
	public static void getBaichuanRecommend(Context context, String scene, String sceneId, String t, boolean cache, ResultCallback callback) {
		postAll(baichuanCall(scene, sceneId, t), null, true, callback);
	}

	/** The shop's recommendations for a scene as a call of postAll (an AliRecommentResult). */
	static Object[] baichuanCall(String scene, String sceneId, String t) {
		return new Object[] { "common_AlibabaBaichuanAppRecommendRequest", params("scene", scene, "sceneid", sceneId, "t", t), OBJ,
				AliRecommentResult.class };
	}

	/** A page of the baking menus of one kind (type 101 bread, 102 cake, 103 biscuits, 104 other). */
	public static void getBakingCollections(Context context, String type, String page, String pageSize, ResultCallback callback) {
		post(context, "client_hongbei", new Object[] { "type", type, "pageindex", page, "pagesize", pageSize }, LIST,
				UserFavCollectInfo.class, callback);
	}

	public static void getBlogDetail(Context context, String blogId, ResultCallback callback) {
		post(context, "blog_getBlogInfoById", new Object[] { "id", blogId }, OBJ, BlogItemData.class, callback);
	}

	/** "1" when the signed-in user has signed in today. */
	public static void getCheckInStatus(Context context, ResultCallback callback) {
		post(context, "user_getUserIsSign", new Object[] {}, DATA, null, callback);
	}

	/** The works sent to an event (or one of its parts), a page of them, as {"event_getChildActivityList": [..]}. */
	public static void getChildActivityList(Context context, String classId, String activityId, String page, String pageSize,
			String uid, ResultCallback callback) {
		post(context, "event_getChildActivityList", new Object[] { "classid", classId, "activityid", activityId, "pageindex", page,
				"pagesize", pageSize, "uid", uid }, RAW, null, callback);
	}

	/** The address the server sees the request from, as {"device_getClientIp": ..}. */
	public static void getClientIp(Context context, ResultCallback callback) {
		post(context, "device_getClientIp", new Object[] {  }, RAW, null, callback);
	}

	/** A page of a shopping list: a HashMap of "collectinfo" (CollectInfo) and "item" (its goods). */
	public static void getCollectDetail(Context context, String collectId, String page, String pageSize, final ResultCallback callback) {
		post(context, "collect_getCollectDetail", new Object[] { "collectid", collectId, "pageindex", page, "pagesize", pageSize }, DATA,
				null, new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						JSONObject data = JSON.parseObject((String) result);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("collectinfo", convert("collectinfo", data.get("collectinfo"), OBJ, CollectInfo.class));
						map.put("item", convert("item", data.get("item"), LIST, ZhenGoodsItemData.class));
						callback.onSuccess(map);
					}

					@Override
					public void onFailure(int error) {
						callback.onFailure(error);
					}
				});
	}

	/** A collect (CollectInfo); each read counts a view. */
	public static void getCollectInfo(Context context, String collectionId, ResultCallback callback) {
		post(context, "collect_getCollectInfo", new Object[] { "id", collectionId }, OBJ, CollectInfo.class, callback);
	}

	/**
	 * A page of a collect's contents by the API name the screen gives (collect_getCollectRecipeList,
	 * collect_getCollectPaiList, collect_getCollectBlogList), as a HashMap of that name to its list.
	 */
	public static void getCollectList(Context context, String collectionId, String page, final String requestName, final ResultCallback callback) {
		Class<?> type = requestName.endsWith("PaiList") ? PaiItemData.class
				: requestName.endsWith("BlogList") ? BlogItemData.class : RecipeItemData.class;
		post(context, requestName, new Object[] { "id", collectionId, "pageindex", page }, LIST, type, new ResultCallback() {
			@Override
			public void onSuccess(Object list) {
				HashMap<String, Object> byName = new HashMap<String, Object>();
				byName.put(requestName, list);
				callback.onSuccess(byName);
			}

			@Override
			public void onFailure(int error) {
				callback.onFailure(error);
			}
		});
	}

	/** A page of the mothers' menus of one kind (type 101 pregnancy, 102 children, 103 baby food, 104 after birth). */
	public static void getCollectListByType(Context context, String type, String page, String pageSize, ResultCallback callback) {
		post(context, "client_mama", new Object[] { "type", type, "pageindex", page, "pagesize", pageSize }, LIST,
				UserFavCollectInfo.class, callback);
	}

	/** A page of the published menus; show "new" the newest, else the most favourited. */
	public static void getCollections(Context context, String page, String pageSize, String show, ResultCallback callback) {
		post(context, "collect_getCollectList", new Object[] { "pageindex", page, "pagesize", pageSize, "show", show }, LIST,
				UserFavCollectInfo.class, callback);
	}

	/** A page of the menus that hold the recipe. */
	public static void getCollectsByRecipe(Context context, String recipeId, String page, String type, ResultCallback callback) {
		post(context, "recipe_getRecipeInCollect", new Object[] { "id", recipeId, "pageindex", page, "type", type }, LIST,
				UserFavCollectInfo.class, callback);
	}

	/** The number of comments on the content id of the type (recipe, pai), as text. */
	public static void getCommentCount(Context context, String id, String type, ResultCallback callback) {
		post(context, "comment_getCommentCount", new Object[] { "id", id, "type", type }, DATA, null, callback);
	}

	/** The user's delivery address (UserInfoBean), as {"spaceuser_getDefaultAddress": {..}}. */
	public static void getDefaultAddress(Context context, String uid, ResultCallback callback) {
		final Object[] call = addressCall(uid);
		postAll(call, null, false, then(callback, address -> convert((String) call[0], JSON.toJSON(address), RAW, null)));
	}

	/** The user's delivery address as a call of postAll (a UserInfoBean). */
	static Object[] addressCall(String uid) {
		return new Object[] { "spaceuser_getDefaultAddress", params("uid", uid), OBJ, UserInfoBean.class };
	}

	public static void getDutyDetail(Context context, String taskId, ResultCallback callback) {
		post(context, "task_getTaskInfo", new Object[] { "taskid", taskId }, OBJ, DutyDetailBean.class, callback);
	}

	public static void getDutyList(Context context, String show, int page, ResultCallback callback) {
		loadDutyList(context, show, page, callback);
	}

	public static void getEndedEvents(Context context, String page, String pageSize, ResultCallback callback) {
		post(context, "event_getActivityEdList", new Object[] { "pageindex", page, "pagesize", pageSize }, LIST,
				EventActivityInfo.class, callback);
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
				params("id", activityId), OBJ, EventDetailInfo.class }, null, true, callback);
	}

	/** The event a pai was posted to, as {"event_getActivityInfo": {pid, cid, psubject, csubject, appurl}}. */
	public static void getEventInfo(Context context, String paiId, String type, ResultCallback callback) {
		post(context, "event_getActivityInfo", new Object[] { "paiid", paiId, "type", type }, RAW, null, callback);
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

	/** A page of the users who follow uid. */
	public static void getFansList(Context context, String uid, String loginUid, String page, String pageSize, ResultCallback callback) {
		getFollowers(context, uid, loginUid, page, pageSize, callback);
	}

	/** A page of the collects a user favourited. */
	public static void getFavCollections(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "fav_getUserFavCollectList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, UserFavCollectInfo.class, callback);
	}

	public static void getFavGoods(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		getLikedGoods(context, uid, page, pageSize, callback);
	}

	/** A page of the mofang topics a user favourited. */
	public static void getFavMofangs(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "fav_getUserFavMofangList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, MofangItemData.class, callback);
	}

	/** A page of the pai a user favourited. */
	public static void getFavPais(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "pai_getFavPais", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, PaiItemData.class, callback);
	}

	/** A page of the recipes a user favourited, the newest favourite first. */
	public static void getFavRecipes(Context context, String uid, String page, String pageSize, String keyword, boolean cache, ResultCallback callback) {
		post(context, "fav_getUserFavRecipeList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize, "keyword", keyword }, LIST, RecipeItemData.class, callback);
	}

	public static void getFavShoppingLists(Context context, String uid, String page, String pageSize, String viewerUid, ResultCallback callback) {
		getUserFavCollects(context, uid, page, pageSize, viewerUid, callback);
	}

	/** The posts of the users the signed-in user follows, as an org.json.JSONArray of feed items. */
	public static void getFeedList(Context context, String uid, String type, String page, String pageSize, ResultCallback callback) {
		post(context, "feed_getFeedList", new Object[] { "uid", uid, "type", type, "pageindex", page, "pagesize", pageSize }, DATA, null,
				then(callback, ApiClient::orgJsonArray));
	}

	/** A JSON array's text as an org.json.JSONArray (empty when it is none). */
	static Object orgJsonArray(Object text) {
		try {
			return new org.json.JSONArray((String) text);
		} catch (JSONException e) {
			return new org.json.JSONArray();
		}
	}

	/** A page of the users that uid follows; the caller is known to the server by its session. */
	public static void getFollowList(Context context, String uid, String loginUid, String page, String pageSize, ResultCallback callback) {
		getFollowing(context, uid, loginUid, page, pageSize, callback);
	}

	/** Whether uid follows followUid: "1" both follow each other, "2" uid follows followUid, "0" neither. */
	public static void getFollowStatus(Context context, String uid, String followUid, ResultCallback callback) {
		post(context, "follow_isMutualUser", new Object[] { "uid", uid, "followuid", followUid }, DATA, null, callback);
	}

	/** A page of the users who follow uid. */
	public static void getFollowers(Context context, String uid, String myUid, String page, String pageSize, ResultCallback callback) {
		post(context, "follow_getFollowedMyUserList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, UserInfoData.class, callback);
	}

	/** A page of the users uid follows. */
	public static void getFollowing(Context context, String uid, String myUid, String page, String pageSize, ResultCallback callback) {
		post(context, "follow_getMyFollowingUserList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, UserInfoData.class, callback);
	}

	public static void getGoldLog(Context context, int page, ResultCallback callback) {
		post(context, "user_getUserGoldLog", new Object[] { "pageindex", page }, RAW, null, callback);
	}

	/** A page of the comments on goods; order "desc" gives the newest first. */
	public static void getGoodsComments(Context context, String goodsId, String page, String pageSize, String order, ResultCallback callback) {
		post(context, "comment_getGoodsComments", new Object[] { "cid", goodsId, "pageindex", page, "pagesize", pageSize, "order", order },
				LIST, CommentListItemBean.class, callback);
	}

	public static void getGoodsDetail(Context context, String goodsId, ResultCallback callback) {
		post(context, "commodity_getGoodsDetail", new Object[] { "cid", goodsId }, OBJ, Shopping_detail_info.class, callback);
	}

	/**
	 * The shopping pages' lists by API name: hot goods, the lists of each class, the popular lists
	 * and the user's favourite ones.
	 */
	public static void getGoodsIndex(Context context, ResultCallback callback) {
		Class<?> lists = UserFavCollectInfo.class;
		postAll(new Object[] { "commodity_mGetIndexZhenGoodsList", params(), LIST, ZhenGoodsItemData.class,
				"collect_getListingRecommend", params(), LIST, ListtinglistItem.class, "collect_getIndexZhenCollectList",
				params(), LIST, lists, "collect_getResidentListing", params(), LIST, lists }, null, true, callback);
	}

	/** A page of goods: type "new" the newest first, else the most favourited first. */
	public static void getGoodsList(Context context, String page, String pageSize, String type, ResultCallback callback) {
		post(context, "commodity_getGoodsList", new Object[] { "pageindex", page, "pagesize", pageSize, "type", type }, LIST,
				ZhenGoodsItemData.class, callback);
	}

	/** What goes with goods, by API name: the shopping lists holding it, the pai showing it, the shop's recommendations. */
	public static void getGoodsRecommend(Context context, String goodsId, String name, ResultCallback callback) {
		postAll(join(new Object[] { "collect_getLinkedRecommendCollectList", params("cid", goodsId, "cname", name), LIST,
				UserFavCollectInfo.class }, goodsReportsCall(goodsId, "1", ""), baichuanCall("", goodsId, "")), null, true, callback);
	}

	/** A page of the pai that show goods. */
	public static void getGoodsReports(Context context, String goodsId, String page, String pageSize, ResultCallback callback) {
		postAll(goodsReportsCall(goodsId, page, pageSize), null, false, callback);
	}

	/** A page of the pai that show goods as a call of postAll (PaiItemData). */
	static Object[] goodsReportsCall(String goodsId, String page, String pageSize) {
		return new Object[] { "pai_getZhenGoodsPaiListByZhenId", params("goodsid", goodsId, "pageindex", page, "pagesize", pageSize), LIST,
				PaiItemData.class };
	}

	/** A page of the health articles of one class ("0": all), newest first. */
	public static void getHealthArticles(Context context, String channelId, String classId, int pageindex, ResultCallback callback) {
		post(context, "article_getArticleList", new Object[] { "channelid", channelId, "classid", classId, "pageindex", pageindex }, LIST, HealthyArticle.class, callback);
	}

	/** The home banners, as {"advert_getMscAdMagicList": [Admagic_home, ...]}. */
	public static void getHomeAdverts(Context context, ResultCallback callback) {
		postAll(homeAdvertsCall(), null, true, callback);
	}

	/** The home banners as a call of postAll (Admagic_home). */
	static Object[] homeAdvertsCall() {
		return new Object[] { "advert_getMscAdMagicList", params(), LIST, Admagic_home.class };
	}

	/** The popular shopping lists and the user's favourite ones, by API name. */
	public static void getIndexZhenCollectList(Context context, ResultCallback callback) {
		getGoodsIndex(context, callback);
	}

	/** The hot goods, by API name. */
	public static void getIndexZhenGoodsList(Context context, ResultCallback callback) {
		getGoodsIndex(context, callback);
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

	/** A page of the goods a user keeps as favourites. */
	public static void getLikedGoods(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "commodity_getLikedGoods", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST,
				ZhenGoodsItemData.class, callback);
	}

	/** A page of the lucky centre's goods of one type (1 trials, 2 lucky draws, 3 the gold mall). */
	public static void getLotteryList(Context context, String type, int page, ResultCallback callback) {
		postAll(lotteryCall(type, page), null, false, callback);
	}

	/** A page of the lucky centre's goods of one type as a call of postAll (EventLotteryIng). */
	static Object[] lotteryCall(String type, int page) {
		return new Object[] { "commodity_mGetCommodityListByCttype", params("cttype", type, "pageindex", page), LIST,
				EventLotteryIng.class };
	}

	public static void getLuckNum(Context context, ResultCallback callback) {
		getLuckyInfo(context, callback);
	}

	/** The lucky centre's lists by API name: the gold mall, the running draws and the trials. */
	public static void getLuckyCenterIndex(Context context, ResultCallback callback) {
		postAll(join(goldMallCall(1), new Object[] { "user_getEventLotteryIng", params(), LIST, EventLotteryIng.class },
				lotteryCall("1", 1)), null, true, callback);
	}

	public static void getLuckyDetail(Context context, String cid, String ctid, ResultCallback callback) {
		post(context, "lottery_getLuckyDetail", new Object[] { "cid", cid, "ctid", ctid }, OBJ, LuckyDetailData.class,
				callback);
	}

	public static void getLuckyHistory(Context context, String cid, ResultCallback callback) {
		post(context, "lottery_getLuckyHistory", new Object[] { "cid", cid }, LIST, LuckyHistoryData.class, callback);
	}

	/** The signed-in user's clovers (lucknum), gold and today's sign-in (issign), by name. */
	public static void getLuckyInfo(Context context, ResultCallback callback) {
		post(context, "lottery_getLuckyInfo", new Object[] {}, MAP, null, callback);
	}

	public static void getLuckyTestDetail(Context context, String cid, String ctid, ResultCallback callback) {
		getLuckyDetail(context, cid, ctid, callback);
	}

	public static void getMeiliMallList(Context context, int page, ResultCallback callback) {
		postAll(goldMallCall(page), null, false, callback);
	}

	/** A page of the gold mall's goods (EventLotteryIng) as a call of postAll. */
	static Object[] goldMallCall(int page) {
		return new Object[] { "commodity_getIndexGoldMallList", params("pageindex", page), LIST, EventLotteryIng.class };
	}

	public static void getMofangDetail(Context context, String mfid, String pageindex, String pagesize, Object states, ResultCallback callback) {
		getMofangDetailList(context, mfid, pageindex, pagesize, states, callback);
	}

	/** A page of a topic's articles, blogs and recipes; states ("1" or "0" each) says which of the three to send. */
	public static void getMofangDetailList(Context context, String mfid, String pageindex, String pagesize, Object states, ResultCallback callback) {
		post(context, "mofang_getMofangDetailList", new Object[] { "mfid", mfid, "pageindex", pageindex, "pagesize", pagesize, "states", states }, OBJ, MofangDetailList.class, callback);
	}

	/** A topic with the counts of its articles, blogs and recipes. */
	public static void getMofangDetails(Context context, String mfid, ResultCallback callback) {
		post(context, "mofang_mofangData", new Object[] { "mfid", mfid }, OBJ, MofangDetails.class, callback);
	}

	/** A topic by its id or domain: {type, tipid, data} with its recipes as data's kinfo. */
	public static void getMofangNewInfo(Context context, String domain, String pageindex, String pagesize, ResultCallback callback) {
		post(context, "mofang_mGetMofangNewInfo", new Object[] { "domain", domain, "pageindex", pageindex, "pagesize", pagesize }, RAW, null, callback);
	}

	/** A page of the signed-in user's feedback posts. */
	public static void getMyHelpPais(Context context, int page, ResultCallback callback) {
		post(context, "pai_getMyHelpPais", new Object[] { "pageindex", page }, LIST, PaiItemData.class, callback);
	}

	public static void getOngoingEvents(Context context, String page, String pageSize, ResultCallback callback) {
		post(context, "event_getActivityIngList", new Object[] { "pageindex", page, "pagesize", pageSize }, LIST,
				EventActivityInfo.class, callback);
	}

	public static void getOrderDetail(Context context, String orderId, ResultCallback callback) {
		post(context, "order_getOrderDetail", new Object[] { "orderid", orderId }, OBJ, OrderDetailInfo.class, callback);
	}

	public static void getOrderList(Context context, int page, ResultCallback callback) {
		post(context, "order_getOrderList", new Object[] { "pageindex", page }, LIST, OrderListBean.class, callback);
	}

	/** The running events that take pai, as {"event_getPaiActivityList": [EventInfo, ...]}. */
	public static void getPaiActivityList(Context context, ResultCallback callback) {
		post(context, "event_getPaiActivityList", new Object[] {  }, RAW, null, callback);
	}

	/** A page of a pai's comments; sortOrder asc, desc or hot; commentFilter "1" keeps the author's. */
	public static void getPaiComments(Context context, String paiId, String page, String pageSize, String uid, String sortOrder, String commentFilter, String from, ResultCallback callback) {
		post(context, "pai_getPaiComments", new Object[] { "paiid", paiId, "pageindex", page, "pagesize", pageSize, "uid", uid, "sortorder", sortOrder, "commentfilter", commentFilter, "from", from }, LIST, CommentListItemBean.class, callback);
	}

	/** One pai (PaiDetailsInfo) with the caller's like and favourite. */
	public static void getPaiDetail(Context context, String uid, String paiId, ResultCallback callback) {
		post(context, "pai_getPaiDetail", new Object[] { "uid", uid, "paiid", paiId }, OBJ, PaiDetailsInfo.class, callback);
	}

	/**
	 * The pai tab's header, while bannerFirstLoad asks for it: the banners and the pinned pai, as a
	 * HashMap of their API names (advert_getMscAdMagicList, pai_getGlobalTopPaiList) to their lists.
	 */
	public static void getPaiHeader(Context context, boolean bannerFirstLoad, ResultCallback callback) {
		if (!bannerFirstLoad) {
			deliver(callback, new HashMap<String, Object>());
			return;
		}
		postAll(join(homeAdvertsCall(), topPaiCall("")), null, true, callback);
	}

	/** A page of the users who liked a pai, the latest first. */
	public static void getPaiLikeUsers(Context context, String paiId, String page, String pageSize, ResultCallback callback) {
		post(context, "pai_getPaiLikeUsers", new Object[] { "paiid", paiId, "pageindex", page, "pagesize", pageSize }, LIST, UserInfoData.class, callback);
	}

	/** A page of the pai of a tip: by its id, or with fromTitle by the tip's name. */
	public static void getPaiListByTip(Context context, String tipId, String fromTitle, String uid, String page, String pageSize, String tagId, ResultCallback callback) {
		post(context, "pai_getPaiListByTip", new Object[] { "tipid", tipId, "fromtitle", fromTitle, "uid", uid, "pageindex", page, "pagesize", pageSize, "tagid", tagId }, LIST, PaiItemData.class, callback);
	}

	/** A page of cooks ranked by tab: case6 by their recipes, case7 by their pai, case5 the certified experts. */
	public static void getRankList(Context context, String page, String pageSize, String tab, ResultCallback callback) {
		String type = "case7".equals(tab) ? "pai" : "case5".equals(tab) ? "daren" : "recipe";
		post(context, "user_getDaRenList", new Object[] { "pageindex", page, "pagesize", pageSize, "type", type }, LIST, UserInfoData.class, callback);
	}

	/** The users the signed-in user last talked with in private messages, the latest first. */
	public static void getRecentContacts(Context context, ResultCallback callback) {
		post(context, "private_getUserAllMessageList", new Object[] {  }, LIST, UserInfoData.class, callback);
	}

	/** The running events a recipe can join (EventInfo rows). */
	public static void getRecipeActivityList(Context context, ResultCallback callback) {
		post(context, "event_getRecipeActivityList", new Object[] {  }, RAW, null, callback);
	}

	/** A page of a recipe's comments; order desc (newest first) or asc. */
	public static void getRecipeComments(Context context, String recipeId, String page, String pageSize, String order, String from, ResultCallback callback) {
		getComments(context, recipeId, "recipe", page, pageSize, order, from, callback);
	}

	/** A page of the comments on the content id of a type (recipe, or an idtype such as collectid, mfid); order desc (newest first), asc or hot. */
	public static void getComments(Context context, String id, String type, String page, String pageSize, String order, String from, ResultCallback callback) {
		post(context, "comment_getCommentList", new Object[] { "id", id, "type", type, "pageindex", page, "pagesize", pageSize, "show", order, "from", from }, LIST, CommentListItemBean.class, callback);
	}

	/** A recipe with its pictures, ingredients and steps (a draft for its author only). */
	public static void getRecipeDetail(Context context, String recipeId, ResultCallback callback) {
		fetchRecipeDetail(context, recipeId, UserSession.getUid(), callback);
	}

	/**
	 * A page of recipes (RecipeItemData). type 4 lists those of the tag categoryId, 5 those of the
	 * ingredient named keyword (or of the pinyin id categoryId), each by sortStatus (dateline,
	 * collnum, before); the ranking types list all recipes: 1 newest, 9 and 102 recommended, 2 and
	 * 103 the most viewed, 101 the most favourited, 104 the most viewed of the week.
	 */
	public static void getRecipeList(Context context, String categoryId, String uid, String keyword, int page, int perPage, int type,
			String sortStatus, boolean isPinyin, ResultCallback callback) {
		String show = "collnum".equals(sortStatus) ? "hot" : "before".equals(sortStatus) ? "recommend" : "new";
		if (isPinyin || type == 5)
			post(context, "recipe_getIngredientRecipeList", new Object[] { "id", isPinyin ? categoryId : keyword, "show", show, "pageindex", page, "pagesize", perPage },
					LIST, RecipeItemData.class, callback);
		else if (type == 4)
			post(context, "recipe_getTagRecipeList", new Object[] { "tid", categoryId, "show", show, "pageindex", page, "pagesize", perPage },
					LIST, RecipeItemData.class, callback);
		else
			getRecipes(context, type == 9 || type == 102 ? "recommend" : type == 2 || type == 103 ? "hot" : type == 101 ? "popular"
					: type == 104 ? "weekhot" : "new", page, perPage, callback);
	}

	/** A page of all recipes of a type: video, recommend, hot, popular, weekhot or new. */
	public static void getRecipes(Context context, String type, int page, int perPage, ResultCallback callback) {
		post(context, "recipe_getRecipeList", new Object[] { "type", type, "pageindex", page, "pagesize", perPage }, LIST,
				RecipeItemData.class, callback);
	}

	public static void getRecommendCollectList(Context context, String page, String pageSize, String uid, ResultCallback callback) {
		getRecommendCollectList(context, page, pageSize, "", uid, callback);
	}

	/** A page of shopping lists, newest first; type a list class ("" for all). */
	public static void getRecommendCollectList(Context context, String page, String pageSize, String type, String uid,
			ResultCallback callback) {
		post(context, "collect_getRecommendCollectList", new Object[] { "pageindex", page, "pagesize", pageSize, "type", type, "uid", uid },
				LIST, UserFavCollectInfo.class, callback);
	}

	public static void getRecommendCollects(Context context, ResultCallback callback) {
		getRecommendCollectList(context, "1", "10", UserSession.getUid(), callback);
	}

	public static void getRecommendUsers(Context context, String page, String pageSize, String listType, ResultCallback callback) {
		getRankList(context, page, pageSize, listType, callback);
	}

	/** The articles of the same class as an article. */
	public static void getRelatedArticles(Context context, String articleId, String channelId, String classId, ResultCallback callback) {
		getHealthArticles(context, channelId, classId, 1, callback);
	}

	/** The pinned pai (of a category; all of them for ""). */
	public static void getTopPaiList(Context context, String categoryId, ResultCallback callback) {
		postAll(topPaiCall(categoryId), null, false, callback);
	}

	/** The pinned pai as a call of postAll (PaiItemData). */
	static Object[] topPaiCall(String categoryId) {
		return new Object[] { "pai_getGlobalTopPaiList", params("categoryid", categoryId), LIST, PaiItemData.class };
	}

	/** A trial's application form by API name: the user's address and their earlier application (or the trial's hint). */
	public static void getTryApplyInfo(Context context, String cid, String ctid, ResultCallback callback) {
		postAll(join(addressCall(UserSession.getUid()), new Object[] { "commodity_getApplyLog", params("cid", cid, "ctid", ctid), MAP, null }),
				null, true, callback);
	}

	/** How many of the signed-in user's recipes were sent back (state -2). */
	public static void getUnableRecipeCount(Context context, ResultCallback callback) {
		post(context, "recipe_getUnableRecipeCount", new Object[] {  }, DATA, null, callback);
	}

	public static void getUpcomingEvents(Context context, String page, String pageSize, ResultCallback callback) {
		post(context, "event_getActivityWillList", new Object[] { "pageindex", page, "pagesize", pageSize }, LIST,
				EventActivityInfo.class, callback);
	}

	public static void getUserBlogs(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "blog_getUserBlogList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, BlogItemData.class, callback);
	}

	/** A page of a user's collects (UserFavCollectInfo), newest first. */
	public static void getUserCollections(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "collect_getUserCollectList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, UserFavCollectInfo.class, callback);
	}

	public static void getUserFavBlogs(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "fav_getUserFavBlogList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, BlogItemData.class, callback);
	}

	/** A page of the menus that uid favoured. */
	public static void getUserFavCollects(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		getFavCollections(context, uid, page, pageSize, callback);
	}

	/** A page of the shopping lists uid keeps as favourites. */
	public static void getUserFavCollects(Context context, String uid, String page, String pageSize, String viewerUid, ResultCallback callback) {
		post(context, "collect_getUserFavCollects", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST,
				UserFavCollectInfo.class, callback);
	}

	public static void getUserFavMofangs(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "mofang_getUserFavMofangList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, MofangItemData.class, callback);
	}

	public static void getUserFavPais(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		getFavPais(context, uid, page, pageSize, callback);
	}

	/** A page of the recipes that uid favoured. */
	public static void getUserFavRecipes(Context context, String uid, String page, String keyword, String order, boolean refresh, ResultCallback callback) {
		getFavRecipes(context, uid, page, "", keyword, refresh, callback);
	}

	/** The posts of user uid, as an org.json.JSONArray of feed items. */
	public static void getUserFeeds(Context context, String uid, String queryKey, String page, String number, ResultCallback callback) {
		post(context, "feed_getFeedUserList", new Object[] { "uid", uid, "pageindex", page, "pagesize", number }, DATA, null,
				then(callback, ApiClient::orgJsonArray));
	}

	/** A page of the goods a user recommended, newest first. */
	public static void getUserGoods(Context context, String uid, String page, String pageSize, String orderType, ResultCallback callback) {
		post(context, "commodity_getUserGoods", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize, "ordertype", orderType },
				LIST, ZhenGoodsItemData.class, callback);
	}

	/** A page of uid's pai; orderBy "hot" puts the most liked first. */
	public static void getUserPaiList(Context context, String uid, String page, String pageSize, String orderBy, ResultCallback callback) {
		post(context, "pai_getPaiListByUid", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize, "show", orderBy }, LIST, PaiItemData.class, callback);
	}

	public static void getUserPais(Context context, String uid, String page, String pageSize, String sortField, ResultCallback callback) {
		getUserPaiList(context, uid, page, pageSize, sortField, callback);
	}

	/** A page of a user's recipes in one state (1 published, 0 draft, -1 in review, -2 sent back), ordered by a field. */
	public static void getUserRecipes(Context context, String uid, String pageindex, String pagesize, String state, String order, ResultCallback callback) {
		post(context, "recipe_getUserRecipeListOS", new Object[] { "uid", uid, "pageindex", pageindex, "pagesize", pagesize, "state", state, "order", order }, LIST, RecipeItemData.class, callback);
	}

	public static void getUserSetting(Context context, ResultCallback callback) {
		post(context, "setting_getUserSetting", new Object[] {  }, OBJ, UserSetting.class, callback);
	}

	/**
	 * uid's page: {"recipe_getUserSpaceRecipeList": ArrayList of RecipeItemData,
	 * "pai_getUserSpacePaiList": ArrayList of PaiItemData}.
	 */
	public static void getUserSpace(Context context, String uid, ResultCallback callback) {
		postEach(context, new String[] { "recipe_getUserSpaceRecipeList", "pai_getUserSpacePaiList" }, new Object[][] { { "uid", uid }, { "uid", uid } },
				new Class<?>[] { RecipeItemData.class, PaiItemData.class }, callback);
	}

	/** A page of a user's videos (VideoListItem), type "new" or "hot". */
	public static void getUserVideoList(Context context, String uid, String page, String pageSize, String type, ResultCallback callback) {
		post(context, "video_getUserVideoList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize, "type", type }, LIST,
				VideoListItem.class, callback);
	}

	/** The users whose names match, as {"search_getUserListByName": [UserInfoData, ...]}. */
	/** The users whose names match, as {"search_getUserListByName": [UserInfoData, ...]}. */
	public static void getUsersByName(Context context, String uid, String keyword, String page, String pageSize, String sortType,
			ResultCallback callback) {
		postEach(context, new String[] { "search_getUserListByName" },
				new Object[][] { { "uid", uid, "keyword", keyword, "pageindex", page, "pagesize", pageSize, "sorttype", sortType } },
				new Class<?>[] { UserInfoData.class }, callback);
	}

	/** The signed-in user's expert certification: "1" certified, "-1" under review, "-2" not applied for. */
	public static void getVipStatus(Context context, ResultCallback callback) {
		post(context, "user_getUserOtherInfo", new Object[] {}, MAP, null, then(callback, result -> {
			Object state = ((Map<?, ?>) result).get("isDaren");
			return "1".equals(state) || "-1".equals(state) ? state : "-2";
		}));
	}

	public static void getVisitorList(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "visitor_getUserVisitorListOS", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, UserInfoData.class, callback);
	}

	public static void getZhenCollectList(Context context, String page, String pageSize, String uid, ResultCallback callback) {
		getRecommendCollectList(context, page, pageSize, uid, callback);
	}

	public static void getZhenGoodsList(Context context, String page, String pageSize, String tab, ResultCallback callback) {
		getGoodsList(context, page, pageSize, tab, callback);
	}

	/** The shopping home by API name: the popular shopping lists and the hot goods. */
	public static void getZhenHome(Context context, ResultCallback callback) {
		getGoodsIndex(context, callback);
	}

	/** Ignores a duty; param is JSON with its username, taskid and type. */
	public static void ignoreDuty(Context context, String param, ResultCallback callback) {
		post("task_ignoreTask", JSON.parseObject(param), null, DATA, null, callback);
	}

	/** Likes a pai; answers its like count. */
	public static void likePai(Context context, String uid, String paiId, ResultCallback callback) {
		post(context, "pai_addLikePai", new Object[] { "uid", uid, "id", paiId }, DATA, null, callback);
	}

	/** Likes a recipe (once per user); answers its like count. */
	public static void likeRecipe(Context context, String uid, String recipeId, ResultCallback callback) {
		post(context, "like_addRecipeLike", new Object[] { "uid", uid, "id", recipeId }, DATA, null, callback);
	}

	/** The notices of comments to the user, as MyMessageBean rows. */
	public static void loadCommentMessages(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "notification_getUserNotificationCommentList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, JSONObject.class, then(callback, ApiClient::messageBeans));
	}

	/** A page of the user's duties: show "me" (to do), "done" or "ignore". */
	public static void loadDutyList(Context context, String show, int page, ResultCallback callback) {
		post(context, "task_getUserTaskList", new Object[] { "show", show, "pageindex", page }, LIST, ButyItemData.class,
				callback);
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

	/** The other notices of the user (new followers, ...), as MyMessageBean rows. */
	public static void loadOtherMessages(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "notification_getUserNotificationOtherList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, JSONObject.class, then(callback, ApiClient::messageBeans));
	}

	public static void loadPaiList(Context context, String channelId, String type, String classify, String page, String pageSize, String show, ResultCallback callback) {
		post(context, "pai_getPaiList", new Object[] { "channelid", channelId, "type", type, "classify", classify, "pageindex", page, "pagesize", pageSize, "show", show }, LIST, PaiItemData.class, callback);
	}

	/**
	 * The private messages on targetUid's page as {"state": "1" when targetUid takes messages,
	 * "data_list": ArrayList of PrivatelyMessage}, the oldest first, the page before lastId.
	 */
	public static void loadPrivateMessages(Context context, String targetUid, String uid, String page, String pageSize, String lastId,
			ResultCallback callback) {
		post(context, "privately_getUserMessageInfo", new Object[] { "ruid", targetUid, "pageindex", page, "pagesize", pageSize, "lastpid", lastId },
				DATA, null, then(callback, result -> {
					JSONObject data = JSON.parseObject((String) result);
					HashMap<String, Object> info = new HashMap<String, Object>();
					info.put("state", data.getString("state"));
					info.put("data_list", convert("", data.get("data_list"), LIST, PrivatelyMessage.class));
					return info;
				}));
	}

	public static void loadSystemMessages(Context context, String uid, String page, String pageSize, ResultCallback callback) {
		post(context, "notification_getUserNotificationSystemList", new Object[] { "uid", uid, "pageindex", page, "pagesize", pageSize }, LIST, MessageListItemData.class, callback);
	}

	public static void loadUserInfo(Context context) {
		refreshUserInfo(context);
	}

	/**
	 * Signs in with a user name (or bound phone) and password. The callback gets the user id as an
	 * Integer, or -2 when the server refuses the name or password; the session the server gives is
	 * kept, so that the requests that follow act as the user.
	 */
	public static void login(Context context, String username, String password, final ResultCallback callback) {
		post(context, "user_userLogin", new Object[] { "username", username, "password", password }, MAP, null,
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						callback.onSuccess(StringUtils.toInt(keepSignedIn(result), 0));
					}

					@Override
					public void onFailure(int error) {
						if (refused && error == -2)
							callback.onSuccess(error);
						else
							callback.onFailure(error);
					}
				});
	}

	/** Keeps the account the server signed in (its uid, username and session) as the session's user; answers its uid. */
	static String keepSignedIn(Object answer) {
		Map<?, ?> user = (Map<?, ?>) answer;
		UserInfoData info = new UserInfoData();
		info.uid = (String) user.get("uid");
		info.username = (String) user.get("username");
		info.sid = (String) user.get("session");
		UserSession.save(info, info.uid, info.username);
		return info.uid;
	}

	/**
	 * Registers a new account for a phone with the code sent to it, and signs it in. The callback
	 * gets the new uid, or the server's refusal: -1 a name not allowed, -3 a taken name, -4 a wrong
	 * code, -5 a phone already registered.
	 */
	public static void phoneRegister(Context context, String phone, String password, String code, String username, String from,
			final ResultCallback callback) {
		post(context, "user_userReg", new Object[] { "phone", phone, "password", password, "code", code, "username", username }, MAP, null,
				signedIn(callback));
	}

	/**
	 * The callback of an answer that signs in an account (keepSignedIn): callback gets its uid, or
	 * the server's refusal (-1 to -5) as text.
	 */
	static ResultCallback signedIn(final ResultCallback callback) {
		return new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				callback.onSuccess(keepSignedIn(result));
			}

			@Override
			public void onFailure(int error) {
				if (refused && error <= -1 && error >= -5)
					callback.onSuccess(String.valueOf(error));
				else
					callback.onFailure(error);
			}
		};
	}

	/** Pins a recipe at the top of the user's collect. */
	public static void pinCollectRecipe(Context context, String recipeId, String collectionId, ResultCallback callback) {
		editTopCollectRecipe(context, recipeId, collectionId, "", callback);
	}

	/** Pins a recipe at the top of the user's collect, or with cancel "1" unpins it. */
	static void editTopCollectRecipe(Context context, String recipeId, String collectionId, String cancel, ResultCallback callback) {
		post(context, "collect_editTopCollectRecipe", new Object[] { "recipeid", recipeId, "collectid", collectionId, "cancel", cancel }, DATA, null, callback);
	}

	/** A comment (or with replyCid a reply) on a blog, with an optional picture; answers 1. */
	public static void postBlogComment(Context context, String blogId, String uid, String token, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String clientId, ResultCallback callback) {
		postComment(context, "blogid", blogId, picture, text, replyCid, replyUid, replyUserName, replyContent, "", callback);
	}

	/** A comment (or with replyCid a reply) on a recipe, with an optional picture; answers 1. */
	public static void postComment(Context context, String recipeId, String uid, String token, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String appIdentifier, String aboutUsersJson, ResultCallback callback) {
		postComment(context, "recipeid", recipeId, picture, text, replyCid, replyUid, replyUserName, replyContent, aboutUsersJson, callback);
	}

	/**
	 * Comments on goods goodsId (with a picture when given); a reply names the comment replyCid, its
	 * author and text. Answers "1".
	 */
	public static void postGoodsComment(Context context, String goodsId, String uid, String token, File picture, String message,
			String replyCid, String replyUid, String replyName, String replyMessage, String username, String aboutUsers,
			ResultCallback callback) {
		post(context, "comment_postGoodsComment", new Object[] { "cid", goodsId, "uid", uid, "file", picture, "message", message, "ccid",
				replyCid, "cuid", replyUid, "cuname", replyName, "cmessage", replyMessage, "aboutusers", aboutUsers }, DATA, null, callback);
	}

	/**
	 * A comment on the content id of idType (recipeid, paiid, ...), with an optional picture; a
	 * reply names the comment (replyCid), its author and text; aboutUsersJson the users it
	 * mentions. Answers 1.
	 */
	public static void postComment(Context context, String idType, String id, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String aboutUsersJson, ResultCallback callback) {
		post(context, "comment_postComment", new Object[] { "idtype", idType, "id", id, "pic", picture, "message", text, "ccid", replyCid, "cuid", replyUid, "cuname", replyUserName, "cmessage", replyContent, "aboutusers", aboutUsersJson }, DATA, null, callback);
	}

		/** A comment (or with replyCid a reply) on a pai, with an optional picture; answers 1. */
	public static void postPaiComment(Context context, String paiId, String uid, String hash, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String userName, String aboutUsersJson, ResultCallback callback) {
		postComment(context, "paiid", paiId, picture, text, replyCid, replyUid, replyUserName, replyContent, aboutUsersJson, callback);
	}

	/** A comment (or with replyCid a reply) on a recipe, with an optional picture; answers 1. */
	public static void postRecipeComment(Context context, String recipeId, String uid, String token, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String clientId, String aboutUsersJson, ResultCallback callback) {
		postComment(context, "recipeid", recipeId, picture, text, replyCid, replyUid, replyUserName, replyContent, aboutUsersJson, callback);
	}

	/** A comment (or with replyCid a reply) on a report, a pai about goods, with an optional picture; answers 1. */
	public static void postReportComment(Context context, String paiId, String uid, String token, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String clientId, ResultCallback callback) {
		postComment(context, "paiid", paiId, picture, text, replyCid, replyUid, replyUserName, replyContent, "", callback);
	}

	/** A comment (or with replyCid a reply) on the video of recipe videoId, with an optional picture; answers 1. */
	public static void postVideoComment(Context context, String videoId, String uid, String userName, File picture, String text, String replyCid, String replyUid, String replyUserName, String replyContent, String clientId, String aboutUsersJson, ResultCallback callback) {
		postComment(context, "recipeid", videoId, picture, text, replyCid, replyUid, replyUserName, replyContent, aboutUsersJson, callback);
	}

	/** Submits a draft, joining the event activityid (and its part asid) when given. */
	public static void publishRecipe(Context context, String recipeId, String activityId, String asId, ResultCallback callback) {
		post(context, "recipe_SubmitAuditRecipe", new Object[] { "id", recipeId, "activityid", activityId, "asid", asId }, DATA, null, callback);
	}

	/** Publishes goods the user recommends; goodsInfo is UploadGoodsInfo as JSON. */
	public static void publishUploadGoods(Context context, String goodsInfo, ResultCallback callback) {
		post(context, "commodity_publishUploadGoods", new Object[] { "goodsinfo", goodsInfo }, DATA, null, callback);
	}

	/** Reports that the user opened an item (id of type, e.g. "recipe"); the caller sends blank1 to blank6 empty. */
	public static void recordVisit(Context context, String id, String type, String blank1, String blank2, String blank3,
			String blank4, String blank5, String blank6) {
		post(context, "user_recordVisit", new Object[] { "id", id, "type", type }, DATA, null, null);
	}

	/** Refreshes the signed-in user's counts (orders, duties, unread messages) on the server's side. */
	public static void refreshGlobalData(Context context) {
		post(context, "user_refreshGlobalData", new Object[] {  }, DATA, null, null);
	}

	/** The first step of registering a phone: "-6" when the code sent to it is right (a name is chosen next), "-4" when not. */
	public static void register(Context context, String phone, String password, String code, String username, String from, ResultCallback callback) {
		CommentApi.checkVerifyCode(context, phone, code, then(callback, result -> "1".equals(result) ? "-6" : "-4"));
	}

	/** Removes a blog from the user's favourites; answers 1. */
	public static void removeBlogCollect(Context context, String uid, String blogId, ResultCallback callback) {
		post(context, "fav_delBlogFav", new Object[] { "uid", uid, "id", blogId }, DATA, null, callback);
	}

	/** Removes a collect from the user's favourites. */
	public static void removeCollectFavorite(Context context, String uid, String collectionId, ResultCallback callback) {
		post(context, "fav_delCollectFav", new Object[] { "uid", uid, "id", collectionId }, DATA, null, callback);
	}

	/** Takes a recipe out of the user's collect. */
	public static void removeCollectRecipe(Context context, String recipeId, String collectionId, ResultCallback callback) {
		post(context, "recipe_unRecipeFavById", new Object[] { "id", recipeId, "collectid", collectionId }, DATA, null, callback);
	}

	/** Removes an article (or, from the pai detail, a pai) from the user's favourites. */
	public static void removeFavorite(Context context, String uid, String articleId, ResultCallback callback) {
		post(context, "fav_removeFavorite", new Object[] { "uid", uid, "id", articleId }, DATA, null, callback);
	}

	/** Takes shopping list id out of the user's favourites; answers "1". */
	public static void removeFavoriteCollect(Context context, String uid, String id, ResultCallback callback) {
		post(context, "collect_removeFavoriteCollect", new Object[] { "uid", uid, "id", id }, DATA, null, callback);
	}

	/** Reports that the user looked at goods goodsId of a type; the caller sends blank1 to blank5 empty. */
	public static void reportBrowse(Context context, String goodsId, String type, String blank1, String blank2, String blank3,
			String taobaokeId, String blank4, String blank5) {
		post(context, "user_reportBrowse", new Object[] { "cid", goodsId, "type", type, "taobaokeid", taobaokeId }, DATA, null, null);
	}

	public static void reportPageOpen(Context context) {
		refreshUserInfo(context);
	}

	public static void requestWelcomeAd(Context context, String scale, ResultCallback callback) {
		post(context, "advert_requestWelcomeAd", new Object[] { "scale", scale }, DATA, null, callback);
	}

	/** Sets a new password of the account bound to phone with the code sent to it; a wrong code fails with -1. */
	public static void resetPassword(Context context, String phone, String code, String password, final ResultCallback callback) {
		post(context, "user_userUpdatePassword", new Object[] { "phone", phone, "code", code, "password", password }, DATA, null, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				callback.onSuccess(result);
			}

			@Override
			public void onFailure(int error) {
				callback.onFailure(error == -2 ? -1 : error);
			}
		});
	}

	/** Mails a password reset to the account of email: "1" sent, "0" no account has it. */
	public static void retrievePassword(Context context, String email, ResultCallback callback) {
		post(context, "user_findpwd", new Object[] { "email", email }, DATA, null, callback);
	}

	/** Saves the user's delivery address; answers "1". */
	public static void saveAddress(Context context, String realname, String tel, String province, String city, String district,
			String address, ResultCallback callback) {
		post(context, "spaceuser_addUserAddress", new Object[] { "realname", realname, "tel", tel, "province", province, "city", city,
				"district", district, "address", address }, DATA, null, callback);
	}

	/** Creates (empty collectid) or edits a collect from its fields as JSON, with an optional picture; answers "1". */
	public static void saveCollect(Context context, String paramsJson, File picture, ResultCallback callback) {
		post(context, "collect_saveCollect", new Object[] { "paramsstr", paramsJson, "file", picture }, DATA, null, callback);
	}

	public static void saveDraft(Context context, String recipeId, ResultCallback callback) {
		post(context, "recipe_savedrafts", new Object[] { "id", recipeId }, DATA, null, callback);
	}

	/** Sets one field of a draft (subject, message, tips, copyright, state, a label id or the cooker ids). */
	public static void saveRecipeField(Context context, String recipeId, String fieldname, String value, ResultCallback callback) {
		post(context, "recipe_mEditRecipeField", new Object[] { "id", recipeId, "fieldname", fieldname, "value", value }, DATA, null, callback);
	}

	/** Stores which kinds of messages the user gets ("1" on, "0" off). */
	public static void saveUserSetting(Context context, String uid, String system, String comment, String fav, String others, String privately,
			String likes, String follow, String added, String aboutusers, String commentzan, ResultCallback callback) {
		post(context, "setting_editUserSetting", new Object[] { "uid", uid, "system", system, "comment", comment, "fav", fav, "others", others,
				"privately", privately, "likes", likes, "follow", follow, "added", added, "aboutusers", aboutusers, "commentzan", commentzan }, DATA, null, callback);
	}

	public static void searchCollects(Context context, String keyword, String type, String page, String pageSize, String order,
			ResultCallback callback) {
		search(context, keyword, type, page, pageSize, order, UserFavCollectInfo.class, callback);
	}

	/** A page of the goods whose titles hold the keyword (ZhenGoodsItemData). */
	public static void searchGoods(Context context, String keyword, String order, String page, String pageSize, ResultCallback callback) {
		post(context, "commodity_searchGoods", new Object[] { "keyword", keyword, "order", order, "pageindex", page, "pagesize", pageSize },
				LIST, ZhenGoodsItemData.class, callback);
	}

	public static void searchIngredients(Context context, String keyword, String page, String pageSize, String order, ResultCallback callback) {
		search(context, keyword, "ingredient", page, pageSize, order, IngredintSearchItem.class, callback);
	}

	/** A page of the items of a type (ingredient, collect) whose texts hold the keyword, as beans of the given class. */
	static void search(Context context, String keyword, String type, String page, String pageSize, String order, Class<?> bean,
			ResultCallback callback) {
		post(context, "search_mobileHotSearch", new Object[] { "keyword", keyword, "type", type, "pageindex", page, "pagesize", pageSize,
				"order", order }, LIST, bean, callback);
	}

	/** A page of the pai whose titles hold the keyword (PaiItemData). */
	public static void searchPais(Context context, String keyword, String page, String pageSize, String uid, String order,
			ResultCallback callback) {
		post(context, "pai_searchPais", new Object[] { "keyword", keyword, "pageindex", page, "pagesize", pageSize, "uid", uid, "order", order },
				LIST, PaiItemData.class, callback);
	}

	/**
	 * A page of the recipes whose names or ingredients hold the keyword, by API name; the first
	 * page also gets the ingredient or topic of that exact name (as text).
	 */
	public static void searchRecipes(Context context, String keyword, String page, String pageSize, String order, boolean fromWelcome,
			boolean firstPage, ResultCallback callback) {
		Object[] search = { "keyword", keyword, "pageindex", page, "pagesize", pageSize, "order", order, "fromwelcome", fromWelcome };
		int names = firstPage ? 2 : 1;
		postEach(context, Arrays.copyOf(new String[] { "search_getRecipeListByNameOS", "common_mSearchUserMofangIngredientView" }, names),
				Arrays.copyOf(new Object[][] { search, { "keyword", keyword } }, names),
				Arrays.copyOf(new Class<?>[] { RecipeItemData.class, null }, names), callback);
	}

	/** A page of the user's own recipes (type "my_recipe") or favourites ("my_favrecipe") whose names hold the keyword. */
	public static void searchUserRecipes(Context context, String uid, String page, String keyword, String type, boolean search,
			ResultCallback callback) {
		post(context, "my_favrecipe".equals(type) ? "recipe_searchMyFavRecipeList" : "recipe_searchMyPostRecipeList",
				new Object[] { "uid", uid, "pageindex", page, "title", keyword }, LIST, RecipeItemData.class, callback);
	}

	public static void searchUsers(Context context, String uid, String keyword, String page, String pageSize, String sortType,
			ResultCallback callback) {
		getUsersByName(context, uid, keyword, page, pageSize, sortType, callback);
	}

	public static void searchUsersByName(Context context, String uid, String keyword, String page, String pageSize, String sortType,
			ResultCallback callback) {
		getUsersByName(context, uid, keyword, page, pageSize, sortType, callback);
	}

	/** Sends text and a picture to tuid, in reply to message pid ("0" for none); answers the new message's id. */
	public static void sendPrivateMessage(Context context, String pid, String senderUid, String message, File pic, String tuid,
			ResultCallback callback) {
		post(context, "privately_addUserMessage", new Object[] { "pid", pid, "uid", senderUid, "message", message, "pic", pic, "ruid", tuid }, DATA, null, callback);
	}

	/** Sends a code to the phone of an account to reset its password. */
	public static void sendResetPasswordCode(Context context, String phone, ResultCallback callback) {
		sendCode(context, phone, "1", callback);
	}

	/** Sends a code to a phone: kind "3" to the signed-in user's bound phone, else to bind the phone to them. */
	public static void sendSmsCode(Context context, String phone, String kind, ResultCallback callback) {
		sendCode(context, phone, "3".equals(kind) ? "2" : "3", callback);
	}

	/** Sends a code by kind, as sendSmsCode; from names the screen that asks. */
	public static void sendSmsCode(Context context, String phone, String kind, String from, ResultCallback callback) {
		sendSmsCode(context, phone, kind, callback);
	}

	/** Sends a code to a phone to register it. */
	public static void sendVerifyCode(Context context, String phone, String kind, ResultCallback callback) {
		sendCode(context, phone, "0", callback);
	}

	/**
	 * Sends a code to phone, type 0 to register it, 1 to reset the password of its account, 2 as
	 * the signed-in user's bound phone, 3 to bind it to them; the callback gets {"error":"1"} once
	 * sent.
	 */
	static void sendCode(Context context, String phone, String type, ResultCallback callback) {
		post(context, "user_sendVerificationCode", new Object[] { "phone", phone, "type", type }, DATA, null,
				then(callback, result -> "{\"error\":\"1\"}"));
	}

	/** Marks a pai as elite. */
	public static void setPaiDigest(Context context, String paiId, ResultCallback callback) {
		post(context, "pai_setPaiDigest", new Object[] { "paiid", paiId }, DATA, null, callback);
	}

	/** Shields a pai (opt "-2") or shows it again ("2"). */
	public static void setPaiShield(Context context, String paiId, String opt, ResultCallback callback) {
		post(context, "pai_setPaiShield", new Object[] { "paiid", paiId, "opt", opt }, DATA, null, callback);
	}

	public static void setRecipeCover(Context context, String recipeId, String photoId, ResultCallback callback) {
		post(context, "uploadrecipe_updatePhotoPicStateByPhotoidAndRecipeid", new Object[] { "id", recipeId, "photoid", photoId }, DATA, null, callback);
	}

	/** Submits a duty as a zip of its manifest (JSON with its taskid) and pictures; answers "1" when done. */
	public static void submitDuty(Context context, File zip, ResultCallback callback) {
		post(context, "duty_submitDuty", new Object[] { "file", zip }, DATA, null, callback);
	}

	/** Spends clovers on lucky numbers; content is JSON with the draw's id, ctid and luckdraw (how many). */
	public static void submitLuckyDraw(Context context, String content, ResultCallback callback) {
		post(context, "lottery_submitLuckyDraw", new Object[] { "content", content }, DATA, null, callback);
	}

	public static void submitOrderAddress(Context context, String addressJson, ResultCallback callback) {
		post(context, "order_submitOrderAddress", new Object[] { "addressjson", addressJson }, DATA, null, callback);
	}

	public static void submitTrial(Context context, String data, String cid, File picture, ResultCallback callback) {
		submitTryApply(context, data, cid, picture, callback);
	}

	/** Applies for trial categoryId; content is JSON with the address and note. Answers "1", or "-1" below its rank. */
	public static void submitTryApply(Context context, String content, String categoryId, File picture, ResultCallback callback) {
		post(context, "user_submitTryApply", new Object[] { "content", content, "categoryid", categoryId, "file", picture }, DATA, null,
				callback);
	}

	/**
	 * Registers a new account named nickname for the openid of a platform's account (type qq, sina
	 * or qqweibo), and signs it in. The callback gets the new uid, or the server's refusal: -1 a
	 * name not allowed, -3 a taken name.
	 */
	public static void thirdPartyRegister(Context context, String openid, String token, String nickname, String avatarUrl, String expires,
			String type, String from, String befrom, String params, ResultCallback callback) {
		post(context, "user_thirdPartyRegister", new Object[] { "openid", openid, "token", token, "nickname", nickname, "usericonurl",
				avatarUrl, "expires", expires, "type", type, "from", from, "befrom", befrom, "params", params }, MAP, null, signedIn(callback));
	}

	/** Stops following the user followUid; answers "1" when done. */
	public static void unfollowUser(Context context, String uid, String followUid, ResultCallback callback) {
		post(context, "follow_unFollowUser", new Object[] { "uid", uid, "followuid", followUid }, DATA, null, callback);
	}

	/** Unpins a recipe of the user's collect. */
	public static void unpinCollectRecipe(Context context, String recipeId, String collectionId, ResultCallback callback) {
		editTopCollectRecipe(context, recipeId, collectionId, "1", callback);
	}

	public static void updateBirthplace(Context context, String uid, String province, String city, ResultCallback callback) {
		post(context, "user_updateUserBirthAddress", new Object[] { "uid", uid, "birthprovince", province, "birthcity", city }, DATA, null, callback);
	}

	public static void updateEmail(Context context, String uid, String email, ResultCallback callback) {
		post(context, "user_updateUserEmail", new Object[] { "uid", uid, "email", email }, DATA, null, callback);
	}

	/** json: {"id": recipe id, "sort": {step id: new position}, "delete": [step ids]}, sent as its fields. */
	public static void updateRecipeSteps(Context context, String json, ResultCallback callback) {
		post("recipe_recipeStepsManageSort", JSON.parseObject(json), null, DATA, null, callback);
	}

	public static void updateResidence(Context context, String uid, String province, String city, ResultCallback callback) {
		post(context, "user_updateUserAddress", new Object[] { "uid", uid, "resideprovince", province, "residecity", city }, DATA, null, callback);
	}

	public static void updateSex(Context context, String uid, String sex, ResultCallback callback) {
		post(context, "user_updateUserSex", new Object[] { "uid", uid, "sex", sex }, DATA, null, callback);
	}

	public static void updateSignature(Context context, String uid, String sign, ResultCallback callback) {
		post(context, "user_updateUserSign", new Object[] { "uid", uid, "plug_sign", sign }, DATA, null, callback);
	}

	/** Sends a new avatar picture; the callback gets its URL. */
	public static void uploadAvatar(Context context, String uid, File picture, ResultCallback callback) {
		post(context, "user_updateUserAvatar", new Object[] { "uid", uid, "pic", picture }, MAP, null,
				then(callback, result -> ((Map<?, ?>) result).get("avatar")));
	}

	/** Adds a finished-dish picture to a draft; the first one is its cover. */
	public static void uploadCoverImage(Context context, String recipeId, File pic, ResultCallback callback) {
		post(context, "recipe_editClientRecipeCoverImage", new Object[] { "id", recipeId, "pic", pic }, DATA, null, callback);
	}

	public static void uploadDutyFile(Context context, File zip, ResultCallback callback) {
		submitDuty(context, zip, callback);
	}

	/** A new pai as one zip of its pictures and its "manifest" of fields. */
	public static void uploadPai(Context context, File zip, ResultCallback callback) {
		post(context, "pai_uploadPaiPackage", new Object[] { "file", zip }, DATA, null, callback);
	}

	public static void uploadStepImage(Context context, String recipeId, String note, String idx, File pic, ResultCallback callback) {
		addRecipeStep(context, recipeId, note, idx, pic, callback);
	}

	/** Today's sign-in of the signed-in user. */
	public static void userSign(Context context, ResultCallback callback) {
		post(context, "user_miniSign", new Object[] { "uid", UserSession.getUid(), "username", UserSession.getUserName() }, DATA, null,
				callback);
	}

	/** Registers a new account named nickname for a WeChat account (openid, unionId) as thirdPartyRegister does. */
	public static void wechatRegister(Context context, String openid, String unionId, String nickname, String avatarUrl, String token,
			String from, String params, ResultCallback callback) {
		post(context, "user_wechatRegister", new Object[] { "openid", openid, "unionid", unionId, "nickname", nickname, "usericonurl",
				avatarUrl, "token", token, "from", from, "params", params }, MAP, null, signedIn(callback));
	}
}
