/*
 * Keeps five capped, newest-first browsing histories (recipe, pai, collect, mofang, goods) in
 * memory, saves each one to SharedPreferences as JSON text, and shows them in list adapters. The
 * single instance reads all five lists from the "browserecord" preferences file when it is built.
 * Each add method moves an entry to the front, trims the list and saves it. Each adapter holds the
 * same list object as this class, so a change to a list shows in the UI once that adapter's
 * notifyDataSetChanged runs. A row click opens a detail screen chosen by the adapter's type
 * string, and the row menu deletes the entry and saves the list again.
 */
package com.solvalor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.activity.CollectRecipeActivity;
import com.solvalor.activity.MofangDetailsActivity02;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.activity.ShoppingGoodsDetailsActivity;
import com.solvalor.activity.WebActivity;
import com.solvalor.bean.CollectInfo;
import com.solvalor.bean.MofangDetailInfoNew;
import com.solvalor.bean.MofangDetailInfoOld;
import com.solvalor.bean.PaiDetailsInfo;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.core.MSCApp;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BrowseRecordUtil{

	/**
	 * Built on the first getInstance call and kept after that, so all callers share the same lists
	 * and adapters.
	 */
	private static BrowseRecordUtil sharedInstance = null;
	/**
	 * Each list is newest first and holds at most 100 entries once an add method has run; both
	 * mofang add methods write to mofangItems.
	 */
	private ArrayList<HistoryItem> recipeItems;
	private ArrayList<HistoryItem> paiItems;
	private ArrayList<HistoryItem> collectItems;
	private ArrayList<HistoryItem> mofangItems;
	private ArrayList<HistoryItem> goodsItems;
	/**
	 * Each adapter is created on the first request for it and cleared by clearAdapters; while it
	 * is null, list changes go through without any UI notification.
	 */
	private HistoryAdapter recipeAdapter;
	private HistoryAdapter paiAdapter;
	private HistoryAdapter collectAdapter;
	private HistoryAdapter mofangAdapter;
	private HistoryAdapter goodsAdapter;

	/**
	 * Creates the instance lazily; the constructor reads preferences, so the first call does disk
	 * I/O.
	 */
	public static BrowseRecordUtil getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new BrowseRecordUtil();
		}
		return sharedInstance;
	}

	/**
	 * The fields are still null here, so every branch creates a list; the lists must exist before
	 * loadRecords fills them.
	 */
	private BrowseRecordUtil() {
		if (recipeItems == null) {
			recipeItems = new ArrayList<HistoryItem>();
		}
		if (paiItems == null) {
			paiItems = new ArrayList<HistoryItem>();
		}
		if (collectItems == null) {
			collectItems = new ArrayList<HistoryItem>();
		}
		if (mofangItems == null) {
			mofangItems = new ArrayList<HistoryItem>();
		}
		if (goodsItems == null) {
			goodsItems = new ArrayList<HistoryItem>();
		}
		loadRecords();
	}

	/**
	 * The activity is kept only when the adapter is first built; later calls ignore the argument
	 * and only refresh the existing adapter, so call clearAdapters before binding a new activity.
	 */
	public BaseAdapter getRecipeAdapter(BaseActivity activity) {
		if (recipeAdapter == null) {
			recipeAdapter = new HistoryAdapter(recipeItems, activity, "recipe");
		}else {
			recipeAdapter.notifyDataSetChanged();			
		}
		return recipeAdapter;
	}

	/**
	 * The type string given to each adapter picks the click target and the preferences key that
	 * the row menu saves under.
	 */
	public BaseAdapter getPaiAdapter(BaseActivity activity) {
		if (paiAdapter == null) {
			paiAdapter = new HistoryAdapter(paiItems, activity, "pai");
		}else {
			paiAdapter.notifyDataSetChanged();
		}
		return paiAdapter;
	}

	public BaseAdapter getCollectAdapter(BaseActivity activity) {
		if (collectAdapter == null) {
			collectAdapter = new HistoryAdapter(collectItems, activity, "collect");
		}else {
			collectAdapter.notifyDataSetChanged();
		}
		return collectAdapter;
	}

	public BaseAdapter getMofangAdapter(BaseActivity activity) {
		if (mofangAdapter == null) {
			mofangAdapter = new HistoryAdapter(mofangItems, activity, "mofang");
		}else {
			mofangAdapter.notifyDataSetChanged();
		}
		return mofangAdapter;
	}

	public BaseAdapter getGoodsAdapter(BaseActivity activity) {
		if (goodsAdapter == null) {
			goodsAdapter = new HistoryAdapter(goodsItems, activity, "goods");
		}else {
			goodsAdapter.notifyDataSetChanged();
		}
		return goodsAdapter;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller reach the adapter and the
	 * next save.
	 */
	public ArrayList<HistoryItem> getRecipeItems() {
		if(recipeItems == null){
			recipeItems = new ArrayList<HistoryItem>();
		}
		return recipeItems;
	}

	public ArrayList<HistoryItem> getPaiItems() {
		if(paiItems == null){
			paiItems = new ArrayList<HistoryItem>();
		}
		return paiItems;
	}

	public ArrayList<HistoryItem> getCollectItems() {
		if(collectItems == null){
			collectItems = new ArrayList<HistoryItem>();
		}
		return collectItems;
	}

	public ArrayList<HistoryItem> getMofangItems() {
		if(mofangItems == null){
			mofangItems = new ArrayList<HistoryItem>();
		}
		return mofangItems;
	}

	public ArrayList<HistoryItem> getGoodsItems() {
		if(goodsItems == null){
			goodsItems = new ArrayList<HistoryItem>();
		}
		return goodsItems;
	}

	/**
	 * Drops the adapters and their activity references; the next get*Adapter call builds a new one
	 * for the activity it receives.
	 */
	public void clearAdapters(){
		recipeAdapter = null;
		paiAdapter = null;
		collectAdapter = null;
		mofangAdapter = null;
		goodsAdapter = null;
	}

	/**
	 * Empties the list and saves it; toJsonArray turns an empty list into "", which loadRecords
	 * then treats as no data.
	 */
	public void refreshRecipeRecords(){
		recipeItems.clear();
		saveRecipeRecords();
		if (recipeAdapter != null) {
			recipeAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshPaiRecords(){
		paiItems.clear();
		savePaiRecords();
		if (paiAdapter != null) {
			paiAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshCollectRecords(){
		collectItems.clear();
		saveCollectRecords();
		if (collectAdapter != null) {
			collectAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshMofangRecords(){
		mofangItems.clear();
		saveMofangRecords();
		if (mofangAdapter != null) {
			mofangAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshGoodsRecords(){
		goodsItems.clear();
		saveGoodsRecords();
		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves the recipe with this id to the front. A matching id is removed first so the history
	 * never holds the same id twice.
	 */
	public void addRecipeRecord(RecipeDetailBean detailBean){
		try {
			// The search and the trim only run on a non-empty list; an empty list just gets the
			// new entry.
			if (!recipeItems.isEmpty()) {
				HistoryItem item = null;
				for (HistoryItem historyItem : recipeItems) {
					if (historyItem.id.equals(detailBean.id)) {
						item = historyItem;
						break;
					}
				}
				if (item != null) {
					recipeItems.remove(item);
				}
				// Keeps the size at 100 or below: with 100 entries and a new id, index 99 is
				// removed (99 left) and the insert brings it back to 100. If the id was already
				// there, its removal leaves 99 and no trim happens.
				if (recipeItems.size() == 100) {
					recipeItems.remove(99);
				}
			}
			// Index 0 is the newest entry; HistoryItem stamps the current time and turns null
			// fields into "".
			recipeItems.add(0, new HistoryItem(detailBean.id, detailBean.title, detailBean.mainingredient, detailBean.fcover));
			saveRecipeRecords();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Pai entries use subject as the message and cover as the image.
	 */
	public void addPaiRecord(PaiDetailsInfo detailsInfo){
		try {
			if (!paiItems.isEmpty()) {
				HistoryItem item = null;
				for (HistoryItem historyItem : paiItems) {
					if (historyItem.id.equals(detailsInfo.id)) {
						item = historyItem;
						break;
					}
				}
				if (item != null) {
					paiItems.remove(item);
				}
				if (paiItems.size() == 100) {
					paiItems.remove(99);
				}
			}
			paiItems.add(0, new HistoryItem(detailsInfo.id, detailsInfo.title, detailsInfo.subject, detailsInfo.cover));
			savePaiRecords();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Collect entries map subject to title, message to message and cover to image.
	 */
	public void addCollectRecord(CollectInfo collectInfo){
		try {
			if (!collectItems.isEmpty()) {
				HistoryItem item = null;
				for (HistoryItem historyItem : collectItems) {
					if (historyItem.id.equals(collectInfo.id)) {
						item = historyItem;
						break;
					}
				}
				if (item != null) {
					collectItems.remove(item);
				}
				if (collectItems.size() == 100) {
					collectItems.remove(99);
				}
			}
			collectItems.add(0, new HistoryItem(collectInfo.id, collectInfo.subject, collectInfo.message, collectInfo.cover));
			saveCollectRecords();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Mofang entries are keyed by domain rather than id, and the message comes from getMsg().
	 */
	public void addMofangRecord(MofangDetailInfoNew mofangDetailInfoNew){
		try {
			if (!mofangItems.isEmpty()) {
				HistoryItem item = null;
				for (HistoryItem historyItem : mofangItems) {
					if (historyItem.id.equals(mofangDetailInfoNew.domain)) {
						item = historyItem;
						break;
					}
				}
				if (item != null) {
					mofangItems.remove(item);
				}
				if (mofangItems.size() == 100) {
					mofangItems.remove(99);
				}
			}
			mofangItems.add(0, new HistoryItem(mofangDetailInfoNew.domain, mofangDetailInfoNew.title, mofangDetailInfoNew.getMsg(), mofangDetailInfoNew.fcover));
			saveMofangRecords();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Same steps as addMofangRecord for the old detail type, writing to the same list, so entries
	 * from both types with equal domains replace each other.
	 */
	public void addOldMofangRecord(MofangDetailInfoOld mofangDetailInfoOld){
		try {
			if (!mofangItems.isEmpty()) {
				HistoryItem item = null;
				for (HistoryItem historyItem : mofangItems) {
					if (historyItem.id.equals(mofangDetailInfoOld.domain)) {
						item = historyItem;
						break;
					}
				}
				if (item != null) {
					mofangItems.remove(item);
				}
				if (mofangItems.size() == 100) {
					mofangItems.remove(99);
				}
			}
			mofangItems.add(0, new HistoryItem(mofangDetailInfoOld.domain, mofangDetailInfoOld.title, mofangDetailInfoOld.getMsg(), mofangDetailInfoOld.fcover));
			saveMofangRecords();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Finds duplicates by inappurl instead of id, so two entries with the same id but different
	 * URLs can both stay.
	 */
	public void addMofangUrlRecord(String id,String title,String message,String imgurl,String inappurl){
		try {
			if (!mofangItems.isEmpty()) {
				HistoryItem item = null;
				for (HistoryItem historyItem : mofangItems) {
					if (historyItem.inappurl.equals(inappurl)) {
						item = historyItem;
						break;
					}
				}
				if (item != null) {
					mofangItems.remove(item);
				}
				if (mofangItems.size() == 100) {
					mofangItems.remove(99);
				}
			}
			// The five-argument constructor keeps inappurl; the click handler then opens it in
			// WebActivity instead of the mofang detail screen.
			mofangItems.add(0, new HistoryItem(id, title, message, imgurl, inappurl));
			saveMofangRecords();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Goods entries are keyed by cid and show cname, recommend and cpicurl.
	 */
	public void addGoodsRecord(Shopping_detail_info shopping_detail_info){
		try {
			if (!goodsItems.isEmpty()) {
				HistoryItem item = null;
				for (HistoryItem historyItem : goodsItems) {
					if (historyItem.id.equals(shopping_detail_info.cid)) {
						item = historyItem;
						break;
					}
				}
				if (item != null) {
					goodsItems.remove(item);
				}
				if (goodsItems.size() == 100) {
					goodsItems.remove(99);
				}
			}
			goodsItems.add(0, new HistoryItem(shopping_detail_info.cid, shopping_detail_info.cname, shopping_detail_info.recommend, shopping_detail_info.cpicurl));
			saveGoodsRecords();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Builds the JSON text by hand. Each field is written as a quoted string, in the field order
	 * that Gson reads back in loadRecords.
	 */
	private String toJsonArray(ArrayList<HistoryItem> items){
		// An empty or null list gives "", not "[]", so loadRecords skips that key.
		if (items == null || items.isEmpty()) {
			return "";
		}
		String string = "[";
		for (int i = 0; i < items.size(); i++) {
			HistoryItem item = items.get(i);
			// Turns null fields into "" so the text never holds the word null; for one item the
			// result looks like [{"id":"5","title":"...",...,"inappurl":""}].
			item.fix();
			string += "{\"id\":\""+item.id+"\"" +
					",\"title\":\""+item.title+"\"" +
					",\"message\":\""+item.message+"\"" +
					",\"imgurl\":\""+item.imgurl+"\"" +
					",\"dateline\":\""+item.dateline+"\"" +
					",\"inappurl\":\""+item.inappurl+"\"}";
			// The comma is added only between objects, never after the last one.
			if(i < items.size()-1){
				string += ",";					
			}
		}
		string += "]";
		return string;
	}

	/**
	 * Writes the whole recipe list under the "recipe" key, replacing the value stored before.
	 */
	private void saveRecipeRecords(){
		try {
			SharedPreferences.Editor editor = MSCApp.appContext.getSharedPreferences("browserecord", Context.MODE_PRIVATE).edit();
			editor.putString("recipe", toJsonArray(recipeItems));
			// apply() writes to disk in the background and does not report failure.
			editor.apply();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Same as saveRecipeRecords for the pai list under the "pai" key.
	 */
	private void savePaiRecords(){
		try {
			SharedPreferences.Editor editor = MSCApp.appContext.getSharedPreferences("browserecord", Context.MODE_PRIVATE).edit();
			editor.putString("pai", toJsonArray(paiItems));
			editor.apply();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Same as saveRecipeRecords for the collect list under the "collect" key.
	 */
	private void saveCollectRecords(){
		try {
			SharedPreferences.Editor editor = MSCApp.appContext.getSharedPreferences("browserecord", Context.MODE_PRIVATE).edit();
			editor.putString("collect", toJsonArray(collectItems));
			editor.apply();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Same as saveRecipeRecords for the mofang list under the "mofang" key.
	 */
	private void saveMofangRecords(){
		try {
			SharedPreferences.Editor editor = MSCApp.appContext.getSharedPreferences("browserecord", Context.MODE_PRIVATE).edit();
			editor.putString("mofang", toJsonArray(mofangItems));
			editor.apply();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Same as saveRecipeRecords for the goods list under the "goods" key.
	 */
	private void saveGoodsRecords(){
		try {
			SharedPreferences.Editor editor = MSCApp.appContext.getSharedPreferences("browserecord", Context.MODE_PRIVATE).edit();
			editor.putString("goods", toJsonArray(goodsItems));
			editor.apply();
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Reads the five keys in turn. They share one try block, so an exception on one key stops the
	 * reads of the keys after it.
	 */
	private void loadRecords(){
		try {
			SharedPreferences preferences = MSCApp.appContext.getSharedPreferences("browserecord", Context.MODE_PRIVATE);
			String jsonString = preferences.getString("recipe", null);
			// TypeToken keeps the generic element type, so Gson builds HistoryItem objects instead
			// of maps.
			Type listType = new TypeToken<ArrayList<HistoryItem>>() {
			}.getType();
			if (!StringUtils.isEmpty(jsonString)) {
				ArrayList<HistoryItem> listItems = (ArrayList<HistoryItem>) JsonUtils.fromJson(jsonString, listType);
				// A list is replaced only when the parsed result is non-null and non-empty;
				// otherwise the list created in the constructor stays empty.
				if(listItems != null && !listItems.isEmpty()) {
					recipeItems.clear();
					recipeItems.addAll(listItems);
				}
			}
			jsonString = preferences.getString("pai", null);
			if (!StringUtils.isEmpty(jsonString)) {
				ArrayList<HistoryItem> listItems = (ArrayList<HistoryItem>) JsonUtils.fromJson(jsonString, listType);
				if(listItems != null && !listItems.isEmpty()) {
					paiItems.clear();
					paiItems.addAll(listItems);
				}
			}
			jsonString = preferences.getString("collect", null);
			if (!StringUtils.isEmpty(jsonString)) {
				ArrayList<HistoryItem> listItems = (ArrayList<HistoryItem>) JsonUtils.fromJson(jsonString, listType);
				if(listItems != null && !listItems.isEmpty()) {
					collectItems.clear();
					collectItems.addAll(listItems);
				}
			}
			jsonString = preferences.getString("mofang", null);
			if (!StringUtils.isEmpty(jsonString)) {
				ArrayList<HistoryItem> listItems = (ArrayList<HistoryItem>) JsonUtils.fromJson(jsonString, listType);
				if(listItems != null && !listItems.isEmpty()) {
					mofangItems.clear();
					mofangItems.addAll(listItems);
				}
			}
			jsonString = preferences.getString("goods", null);
			if (!StringUtils.isEmpty(jsonString)) {
				ArrayList<HistoryItem> listItems = (ArrayList<HistoryItem>) JsonUtils.fromJson(jsonString, listType);
				if(listItems != null && !listItems.isEmpty()) {
					goodsItems.clear();
					goodsItems.addAll(listItems);
				}
			}
		} catch ( OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
		} catch (NullPointerException nullPointerException) {
			nullPointerException.printStackTrace();
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * One stored entry. Every field is a String so that it matches the quoted form written by
	 * toJsonArray.
	 */
	private class HistoryItem implements Serializable{
		public String id;
		public String title;
		public String message;
		public String imgurl;
		/**
		 * The save time in epoch milliseconds as decimal text, set when the entry is created and
		 * kept through save and load.
		 */
		public String dateline;
		public String inappurl;

		public HistoryItem(String id, String title, String message, String imgurl, String inappurl){
			this.id = id;
			this.title = title;
			this.message = message;
			this.imgurl = imgurl;
			this.inappurl = inappurl;
			// Each new entry gets the current time, so moving an entry to the front also gives it
			// a new timestamp.
			dateline = Long.toString(System.currentTimeMillis());
			fix();
		}

		/**
		 * Leaves inappurl unset; fix() then makes it "", which sends clicks to the mofang detail
		 * screen.
		 */
		public HistoryItem(String id, String title, String message, String imgurl){
			this.id = id;
			this.title = title;
			this.message = message;
			this.imgurl = imgurl;
			dateline = Long.toString(System.currentTimeMillis());
			fix();
		}

		/**
		 * Turns every null field into "". It runs at creation, before saving and before binding,
		 * because entries loaded by Gson may still carry nulls.
		 */
		public void fix(){
			if(id == null) id = "";
			if(title == null) title = "";
			if(message == null) message = "";
			if(imgurl == null) imgurl = "";
			if(dateline == null) dateline = "";
			if(inappurl == null) inappurl = "";
		}
	}

	/**
	 * Shows one history list. It shares the list object with the outer class, and its type string
	 * decides routing and saving.
	 */
	private class HistoryAdapter extends BaseAdapter{
		private BaseActivity activity;
		private ArrayList<HistoryItem> items;
		private String type;

		public HistoryAdapter(ArrayList<HistoryItem> items, BaseActivity activity, String type){
			// Keeps the list reference, not a copy; entries removed in the menu callback vanish
			// from the outer class's list as well.
			this.items = items;
			this.activity = activity;
			this.type = type;
		}

		@Override
		public int getCount() {
			if(items == null){
				return 0;
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, so views are looked up and
			// sized only when the row is first inflated.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.item_history, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Null fields are cleared before binding, so setText and Html.fromHtml always get a
			// string.
			items.get(position).fix();
			GlideHelper.loadImageCropped(activity, items.get(position).imgurl, holder.imageView, holder.imageSize, holder.imageSize, GlideHelper.CropType.centerCrop);
			holder.nameView.setText(items.get(position).title);
			// The message is read as HTML, so markup stored in it is rendered as styled text.
			holder.messageView.setText(Html.fromHtml(items.get(position).message));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Every target screen gets this flag, which marks the launch as coming from
					// the history list.
					intent.putExtra("fromHistroy", true);
					// 菜谱
					if (type.equals("recipe")) {
						intent.setClass(activity, RecipeDetailActivity.class);
						// Recipe ids are stored as text but passed as an int; text that is not a
						// number becomes -1.
						intent.putExtra("id", StringUtils.toInt(items.get(position).id, -1));
					} else if (type.equals("pai")) {
						intent.setClass(activity, PaiDetailsActivity.class);
						intent.putExtra("pai_id", items.get(position).id);
						
					} else if (type.equals("collect")) {
						intent.setClass(activity, CollectRecipeActivity.class);
						intent.putExtra("collection_id", items.get(position).id);
						
					} else if (type.equals("mofang")) {// 魔方
						// A mofang entry with no inappurl opens the detail screen by id; one with
						// a URL opens it in WebActivity.
						if (StringUtils.isEmpty(items.get(position).inappurl)) {
							intent.setClass(activity, MofangDetailsActivity02.class);
							intent.putExtra("mfid", items.get(position).id);
							
						} else {
							intent.setClass(activity, WebActivity.class);
							intent.putExtra("url", items.get(position).inappurl);
						}
					} else if (type.equals("goods")) {
						intent.setClass(activity, ShoppingGoodsDetailsActivity.class);
						intent.putExtra("id", items.get(position).id);
					}else{
						// An unknown type leaves the intent null, so the click does nothing.
						intent = null;;
					}
					if (intent != null) {
						activity.startActivity(intent);
					}
				}
			});
			holder.menuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback never reads eventName, so any menu event it gets deletes this
					// row.
					ActionMenuHelper.getInstance().setCallback(new ItemCallback() {
						@Override
						public void onMenuItemClick(String eventName) {
							// Removes by the position bound when the row was drawn, then saves the
							// whole list under its type key.
							items.remove(position);
							if (type.equals("recipe")) {
								saveRecipeRecords();
							} else if (type.equals("pai")) {
								savePaiRecords();
							} else if (type.equals("collect")) {
								saveCollectRecords();
							} else if (type.equals("mofang")) {
								saveMofangRecords();
							} else if (type.equals("goods")) {
								saveGoodsRecords();
							}
							// Redraws the list so the removed row disappears from view.
							notifyDataSetChanged();
						}
					}).show(activity, items.get(position).id, v, type);
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's views and its square thumbnail size; for example, with screenWidth 1080
		 * and dip2px returning 126, the size is (1080 - 126) / 3 = 318 px.
		 */
		private class ViewHolder {
			private ImageView imageView;
			private TextView nameView;
			private TextView messageView;
			public View menuView;
			// three thumbnails per screen width, minus 42dp of margins
			private int imageSize = (activity.screenWidth - UiUtils.dip2px(activity, 42.0F)) / 3;

			public ViewHolder(View rootView) {
				imageView = (ImageView) rootView.findViewById(R.id.item_history_img);
				// Width and height are both set to imageSize, so the thumbnail is square;
				// requestLayout makes the new size take effect.
				imageView.getLayoutParams().height = imageSize;
				imageView.getLayoutParams().width = imageSize;
				imageView.requestLayout();
				nameView = (TextView) rootView.findViewById(R.id.item_history_name);
				messageView = (TextView) rootView.findViewById(R.id.item_history_message);
				menuView = (View) rootView.findViewById(R.id.item_history_menu);
				// The menu button is made visible in code, whatever the layout file sets.
				menuView.setVisibility(View.VISIBLE);
				TextViewHelper.setTitleStyle(nameView);
				TextViewHelper.setMessageStyle(messageView);
			}
		}
	}
}
