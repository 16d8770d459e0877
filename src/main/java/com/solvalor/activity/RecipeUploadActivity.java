/*
 * Edits a recipe for upload, keeps it as a local draft, and packs and sends it to the server. Most
 * form state lives in the views: picker choices sit in view tags as ids, the cover path sits in
 * the cover image's tag, and steps sit in _step_item_list; getUploadInfo gathers all of these into
 * a RecipeUploadInfo. Each draft owns a backup directory that holds copied images and a manifest
 * JSON file, and a database row indexes it; initialize reopens that directory by draft id or
 * creates a new one. Publishing validates the info, then a worker thread zips the cover, the step
 * images and an upload manifest, hands the zip to RecipeUploader, and routes the outcome through
 * handUI to a server call that either deletes the draft or keeps it marked as failed. Gallery
 * picks arrive by a central broadcast, and camera and picker results arrive through
 * onActivityResult.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeUploadInfo;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApiEx;
import com.solvalor.core.MSCApp;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.db.UploadBackUpInfo;
import com.solvalor.db.UploadBackupDadabaseService;
import com.solvalor.multi_choose_picture.MultiChoosePicFolder;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.sdk.utils.ImageUtils;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.utils.ChoosePictureUtils;
import com.solvalor.widget.DragListView;
import com.solvalor.widget.RecipeIngredientsControl;
import com.solvalor.widget.ScrollViewEx;
import com.upyun.api.RecipeUploadCallback;
import com.upyun.api.RecipeUploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with CenterBroadcastReceiver for action 6, which is how multi-picked gallery
 * images reach add_picture_list.
 */
public class RecipeUploadActivity extends BaseActivity implements
		CenterBroadcastReceiver.CenterBroadcastListener {

	/**
	 * Bean that Gson fills from the event list response. When child is non-empty, addEventData
	 * shows the event as a header whose own row cannot be selected, and only its children can be.
	 */
	public class EventInfo implements Serializable {
		public String id;
		public String classid;
		public String subject;
		public String wappic;
		public String starttime;
		public String endtime;
		public String level;
		public String childnum;
		public ArrayList<ItemInfo> child;
	}

	/**
	 * Sub-item of an event. When it is selected, getUploadInfo sends its classid, its id as asid
	 * and its parentid as activityid.
	 */
	public class ItemInfo implements Serializable {
		public String id;
		public String parentid;
		public String classid;
		public String subject;
	}

	/**
	 * Broadcast actions sent once an upload finishes, each with the extra "type" set to "recipe",
	 * so that other screens showing drafts can react.
	 */
	public static final String UPLOAD_SUCCESS_RECEIVER = "com.jallafen.tianxiameishi.android.upload.success";
	public static final String UPLOAD_FAIL_RECEIVER = "com.jallafen.tianxiameishi.android.upload.fail";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * which picker returned.
	 */
	public static final int cuisineCode = 1;
	public static final int duringCode = 2;
	public static final int technicsCode = 3;
	public static final int cookersCode = 4;
	public static final int contentEditCode = 5;
	public static final int addTextCode = 6;
	public static final int stepDetailCode = 7;
	public static final int levelCode = 120;
	public static final int activitiesCode = 256;
	/**
	 * Request code for the camera. onActivityResult recognizes the camera's return by the result
	 * having no Intent, not by this code.
	 */
	public static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Appended to the external storage root to form the folder that camera photos are written to.
	 */
	public static final String _camera_image_path = "/valdadex/valdadex/camera/";

	EditText _recipe_name;
	EditText _gushi;
	EditText _jiqiao;
	RecipeIngredientsControl _main_ingredient_control;
	RecipeIngredientsControl _other_ingredient_control;
	RelativeLayout _caipin_kouwei;
	TextView _caipin_kouwei_value;
	RelativeLayout _pengren_fangshi;
	TextView _pengren_fangshi_value;
	RelativeLayout _pengren_shijian;
	TextView _pengren_shijian_value;
	RelativeLayout _zhuyao_chuju;
	TextView _zhuyao_chuju_value;
	RelativeLayout _zhizuo_nandu;
	TextView _zhizuo_nandu_value;
	ImageView _image_fengmian;
	ChoosePictureUtils _choose_picture_utils;
	LinearLayout _add_step;
	DragListView _step_listview;
	/**
	 * Created with the field so that it exists before initialize attaches it to the drag list.
	 */
	StepAdapter _step_adapter = new StepAdapter();
	/**
	 * When true, the next picture picked from the add-picture popup becomes the cover instead of a
	 * new step; show_add_step_window sets it on every open.
	 */
	boolean _fix_first_image = true;
	/**
	 * Full path of the most recent camera photo; the same path backs _add_step_camera_file.
	 */
	protected String _current_camera_path = null;
	/**
	 * Set when the camera is launched and cleared after any result that carries no Intent;
	 * onActivityResult uses it to find the photo.
	 */
	File _add_step_camera_file;
	public static final String MANIFEST = "manifest";
	/**
	 * Draft directory holding copied images and the manifest. When built in this class it ends
	 * with "/", so file names are appended directly.
	 */
	String _backup_path = null;
	PopupWindow _popup_window;
	CursorLoader _loader;
	List<String> _step_image_path_list = new ArrayList<String>(); // 临时,用来防止重复添加相同的步骤图片

	/**
	 * Order here is the display order; each item's index is rewritten to its position plus one
	 * whenever its row is bound.
	 */
	List<StepItemInfo> _step_item_list = new ArrayList<RecipeUploadActivity.StepItemInfo>(); // 根据_step_listview生成
	UploadBackupDadabaseService _db_service = null;
	/**
	 * Draft row id taken from the launching Intent; -1 means a new recipe with no draft to
	 * restore.
	 */
	int _draft_id;
	MSCApp _application;
	private RelativeLayout event_lay;
	private ListView mListView;
	/**
	 * Flattened rows for the event list: each event becomes a title row, followed by one row per
	 * child. eventIndex points into this list.
	 */
	private ArrayList<MyItem> itemData = new ArrayList<RecipeUploadActivity.MyItem>();
	/**
	 * Raw events as received from the server, before they are flattened into itemData.
	 */
	private ArrayList<EventInfo> data = new ArrayList<RecipeUploadActivity.EventInfo>();
	/**
	 * Zip built by do_upload on a worker thread and read later by the handUI callbacks to delete
	 * it.
	 */
	private File zipFile;
	public boolean is_keyboard_popuping = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_recipe_upload);

		initBaseActivity();

		// The "eventinfo" extra is read before initialize because initialize starts the event
		// fetch, and EventAdapter preselects the event with that id once the rows are bound.
		_draft_id = getIntent().getIntExtra("id", -1);
		_db_service = new UploadBackupDadabaseService(this);
		_application = (MSCApp) this.getApplication();
		activityId = getIntent().getStringExtra("eventinfo");
		this.initialize();
	}

	@Override
	protected boolean hasBanner() {
		return true;
	}

	@Override
	public void slideToRight() {

	}

	/**
	 * Wires the banner: the back arrow asks whether to save a draft, and the right-hand text
	 * starts publishing.
	 */
	public void initBaseActivity() {
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backbtn = (ImageView) findViewById(R.id.base_banner_back_left);
		title.setVisibility(View.VISIBLE);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setImageResource(R.drawable.btnback);

		title.setText("菜谱上传");

		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_save_to_draft();
			}
		});

		TextView confirm = (TextView) findViewById(R.id.base_banner_text_right);
		confirm.setVisibility(View.VISIBLE);
		confirm.setText("发布");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirm_upload();
			}
		});
	}

	// 转换老版本数据
	private void convertOldVersionData() {
		// In the old format the stored backup path was the manifest file itself. It is moved into
		// a fresh UUID directory under the name "manifest", the database row is pointed at that
		// directory, and the draft is then loaded as usual.
		String maniFestPath = this._backup_path;
		File maniFestFile = new File(maniFestPath);
		this._backup_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/valdadex/valdadex/backup/"
				+ UUID.randomUUID().toString() + "/";
		new File(this._backup_path).mkdirs();
		maniFestFile.renameTo(new File(this._backup_path, MANIFEST));

		this._db_service.updateBackupdirForId(_backup_path, _draft_id);
		initialize_draft_data();
	}

	/**
	 * 恢复草稿数据
	 */
	private void initialize_draft_data() {
		// Restores the form from the manifest in _backup_path. A missing or unreadable file shows
		// a toast, and JSON that cannot be parsed or that yields null leaves the form empty.
		String content = null;
		try {
			content = FileUtils.readTextFile(new File(_backup_path, MANIFEST));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (content == null) {
			AndroidUtils.showTextToast(this, "草稿内容已不存在！");
			return;
		}
		RecipeUploadInfo info = null;
		try {
			Gson gson = new Gson();

			// Lenient mode lets Gson accept manifests that are not strictly valid JSON.
			JsonReader jreader = new JsonReader(new StringReader(content));
			jreader.setLenient(true);
			info = gson.fromJson(jreader,
					new TypeToken<RecipeUploadInfo>() {
					}.getType());
			if (info == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// A restored cover is shown without copying (fix_size false) because it already lives in
		// the draft directory.
		if (info.cover != null && !info.cover.equals("")) {
			change_cover_image(info.cover, false);
		}
		if (info.name != null && !info.name.equals("")) {
			_recipe_name.setText(info.name);
		}
		if (info.mood != null && !info.mood.equals("")) {
			_gushi.setText(info.mood);
		}
		if (info.tips != null && !info.tips.equals("")) {
			_jiqiao.setText(info.tips);
		}
		if (info.cuisine != null && !info.cuisine.equals("")) {
			// Picker values are stored as "id,name", for example "3,Spicy": the name becomes the
			// visible text and the id goes into the tag that getUploadInfo reads back.
			_caipin_kouwei_value.setText(info.cuisine.split(",")[1]);
			_caipin_kouwei_value.setTag(info.cuisine.split(",")[0]);
			_caipin_kouwei_value.setTextColor(Color.parseColor("#555555"));
		}
		if (info.technics != null && !info.technics.equals("")) {
			_pengren_fangshi_value.setText(info.technics.split(",")[1]);
			_pengren_fangshi_value.setTag(info.technics.split(",")[0]);
			_pengren_fangshi_value.setTextColor(Color.parseColor("#555555"));
		}
		if (info.during != null && !info.during.equals("")) {
			_pengren_shijian_value.setText(info.during.split(",")[1]);
			_pengren_shijian_value.setTag(info.during.split(",")[0]);
			_pengren_shijian_value.setTextColor(Color.parseColor("#555555"));
		}
		// Cookers are a list of maps; their "name" values are joined with commas for display, and
		// the list itself becomes the tag, so reopening the picker sends the same selection.
		if (info.cookers != null && info.cookers.size() > 0) {
			String cookersStr = "";
			for (int i = 0; i < info.cookers.size(); i++) {
				HashMap<String, String> item = info.cookers.get(i);
				if (i == info.cookers.size() - 1) {
					cookersStr += item.get("name");
				} else {
					cookersStr += item.get("name") + ",";
				}
			}
			_zhuyao_chuju_value.setText(cookersStr);
			_zhuyao_chuju_value.setTag(info.cookers);
			_zhuyao_chuju_value.setTextColor(Color.parseColor("#555555"));
		}

		if (!StringUtils.isEmpty(info.level)) {
			_zhizuo_nandu_value.setText(info.level.split(",")[1]);
			_zhizuo_nandu_value.setTag(info.level.split(",")[0]);
			_zhizuo_nandu_value.setTextColor(Color.parseColor("#555555"));
		}

		int i = 0;

		// supplies, supplies1 and steps are read without null checks, so the manifest is expected
		// to carry all three lists, even if empty.
		for (i = 0; i < info.supplies.size(); i++) {
			HashMap<String, String> result = info.supplies.get(i);
			_main_ingredient_control.add_new(result.get("name"),
					result.get("quantity"));
		}

		for (i = 0; i < info.supplies1.size(); i++) {
			HashMap<String, String> result = info.supplies1.get(i);
			_other_ingredient_control.add_new(result.get("name"),
					result.get("quantity"));
		}

		// Steps are added in stored order and the list is refreshed once at the end.
		if (info.steps.size() > 0) {
			add_step_table(info.steps);
		}
	}

	/**
	 * Builds a RecipeUploadInfo from the current views. It runs on the UI thread because it reads
	 * widget text and tags, and both drafting and publishing start from it.
	 */
	private RecipeUploadInfo getUploadInfo() {
		RecipeUploadInfo info = new RecipeUploadInfo();

		String recipe_name = _recipe_name.getText().toString().trim();

		// Each ASCII apostrophe in free text is replaced by the "‘" character; the same
		// replacement is applied to mood, tips, ingredient names and step text.
		info.name = recipe_name.replace("'", "‘");
		String imageCoverPath = (String) this._image_fengmian.getTag();
		info.cover = imageCoverPath;
		info.device = Build.MODEL;
		info.os = "android";
		info.version = MSCEnvironment.getAppVersionName();
		info.type = "recipe";

		String gushi = _gushi.getText().toString().trim();
		info.mood = gushi.replace("'", "‘");

		String jiqiao = _jiqiao.getText().toString().trim();
		info.tips = jiqiao.replace("'", "‘");

		// eventIndex is -1 when no event is chosen. A child row (type 0) supplies the sub-item id
		// and its parent's id, while a childless event row (type 1) supplies only the event id.
		if (eventIndex > -1) {
			MyItem item = itemData.get(eventIndex);
			if (item.type == 0) {
				ItemInfo itemInfo = (ItemInfo) item.item;
				info.classid = itemInfo.classid;
				info.asid = itemInfo.id;
				info.activityid = itemInfo.parentid;
			} else if (item.type == 1) {
				EventInfo eventInfo = (EventInfo) item.item;
				info.classid = eventInfo.classid;
				info.activityid = eventInfo.id;
			}
		}

		// Tags hold the picker ids set in onActivityResult or in the draft restore; a null or
		// blank tag leaves that field unset in the info.
		String k_id = (String) this._caipin_kouwei_value.getTag();
		String pss_id = (String) this._pengren_shijian_value.getTag();
		String pf_id = (String) this._pengren_fangshi_value.getTag();
		String level_id = (String) this._zhizuo_nandu_value.getTag();
		info.cookers = (ArrayList<HashMap<String, String>>) this._zhuyao_chuju_value
				.getTag();

		// Rebuilds the "id,name" form the draft format uses, for example tag "3" with text "Spicy"
		// gives "3,Spicy".
		if (k_id != null && !k_id.trim().equals("")) {
			info.cuisine = k_id
					+ ","
					+ this._caipin_kouwei_value.getText().toString().trim();
		}

		if (pss_id != null && !pss_id.trim().equals("")) {
			info.during = pss_id
					+ ","
					+ this._pengren_shijian_value.getText().toString().trim();
		}

		if (level_id != null && !level_id.trim().equals("")) {
			info.level = level_id
					+ ","
					+ this._zhizuo_nandu_value.getText().toString().trim();
		}

		if (pf_id != null && !pf_id.trim().equals("")) {
			info.technics = pf_id
					+ ","
					+ this._pengren_fangshi_value.getText().toString().trim();
		}

		// Rows whose name is blank after trimming are skipped, so an empty placeholder row adds
		// nothing; the quantity is kept even when it is empty.
		for (int i = 0; i < this._main_ingredient_control
				.get_child_count(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			RecipeIngredientsControl.IngredientsLayout child_layout = this._main_ingredient_control
					.get_child(i);
			String str_name = child_layout._child_title.getText().toString()
					.trim();
			String str_value = child_layout._child_value.getText().toString()
					.trim();
			 
			if (!StringUtils.isEmpty(str_name)) {
				item.put("name", str_name.replace("'", "‘"));
				item.put("quantity", str_value);
				info.supplies.add(item);
			} 
		}

		for (int i = 0; i < this._other_ingredient_control
				.get_child_count(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			RecipeIngredientsControl.IngredientsLayout child_layout = this._other_ingredient_control
					.get_child(i);
			String str_name = child_layout._child_title.getText().toString()
					.trim();
			String str_value = child_layout._child_value.getText().toString()
					.trim();
		 
			if (!StringUtils.isEmpty(str_name)) {
				item.put("name", str_name.replace("'", "‘"));
				item.put("quantity", str_value);
				info.supplies1.add(item);
			} 
		}

		// Copies text typed into visible step rows back into _step_item_list, since the readme
		// fields are otherwise only updated on specific events.
		this._step_adapter.save_readme();

		// A step with a non-empty image path is typed "pic" and carries that path; every other
		// step is typed "text". Both kinds carry the readme text.
		for (int i = 0; i < this._step_item_list.size(); i++) {
			StepItemInfo item = this._step_item_list.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			if (!StringUtils.isEmpty(item.image_path)) {
				map.put("type", "pic");
				map.put("pic", item.image_path);
			} else {
				map.put("type", "text");
			}
			map.put("text", item.readme.replace("'", "‘"));
			info.steps.add(map);
		}
		return info;
	}

	/**
	 * Static handler, created when the class is loaded, used to post the "saved" toast from the
	 * draft-saving thread.
	 */
	private static Handler _hander = new Handler();

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * on-screen bounds. The comparisons are strict, so a touch exactly on an edge counts as
	 * outside.
	 */
	private boolean is_should_hide_Input(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 代表事件在输入框之内
				return false;
			} else {
				// 代表事件在输入框之外
				return true;
			}
		}
		return false;
	}

	/**
	 * A null token means there is no focused window to hide the keyboard from, so nothing happens.
	 */
	private void hide_soft_input(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * On each touch-down outside the focused EditText the soft keyboard is hidden; the event is
	 * always passed on, so the touch still reaches its target.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (this.is_should_hide_Input(v, ev)) {
				hide_soft_input(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 初始化编辑界面
	 */
	public void initialize() {
		event_lay = (RelativeLayout) this
				.findViewById(R.id.upload_recipe_event_lay);
		mListView = (ListView) this.findViewById(R.id.upload_recipe_event_list);
		event_lay.setOnClickListener(this);

		_choose_picture_utils = new ChoosePictureUtils(this);
		_image_fengmian = (ImageView) this
				.findViewById(R.id.lay_recipe_upload_first_image);
		_image_fengmian.setOnClickListener(this);

		_recipe_name = (EditText) this
				.findViewById(R.id.lay_recipe_upload_recipe_name);
		_main_ingredient_control = (RecipeIngredientsControl) this
				.findViewById(R.id.lay_recipe_upload_main_ingredient);
		// _popup_window has not been assigned yet at this point, so both controls receive null
		// here; getMaterialPopupWindow creates one when it is asked for.
		_main_ingredient_control.initialize("主料", _popup_window);
		_other_ingredient_control = (RecipeIngredientsControl) this
				.findViewById(R.id.lay_recipe_upload_other_ingredient);
		_other_ingredient_control.initialize("配料", _popup_window);

		ScrollViewEx root_scrollview_ex = (ScrollViewEx) this
				.findViewById(R.id.lay_recipe_upload_root_layout);

		_step_listview = (DragListView) this
				.findViewById(R.id.lay_recipe_upload_step_drag_listview);
		// The adapter doubles as the drag notifier so that drops reorder _step_item_list, and the
		// outer scroll view is told about the drag list.
		_step_listview.setAdapter(_step_adapter);
		_step_listview.set_notify(_step_adapter);
		root_scrollview_ex.set_notify(_step_listview);

		_gushi = (EditText) this.findViewById(R.id.lay_recipe_upload_gushi);
		_jiqiao = (EditText) this.findViewById(R.id.lay_recipe_upload_jiqiao);
		_add_step = (LinearLayout) this
				.findViewById(R.id.lay_recipe_upload_add_step);
		_add_step.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AndroidUtils.hideSoftInput(_add_step, RecipeUploadActivity.this);
				show_add_step_window(true, false);
			}
		});
		_caipin_kouwei = (RelativeLayout) this
				.findViewById(R.id.lay_recipe_upload_kouwei);
		_caipin_kouwei.setOnClickListener(this);
		_pengren_fangshi = (RelativeLayout) this
				.findViewById(R.id.lay_recipe_upload_pengren_fangshi);
		_pengren_fangshi.setOnClickListener(this);
		_pengren_shijian = (RelativeLayout) this
				.findViewById(R.id.lay_recipe_upload_pengren_shijian);
		_pengren_shijian.setOnClickListener(this);
		_zhuyao_chuju = (RelativeLayout) this
				.findViewById(R.id.lay_recipe_upload_zhuyao_chuju);
		_zhuyao_chuju.setOnClickListener(this);
		_zhizuo_nandu = (RelativeLayout) this
				.findViewById(R.id.lay_recipe_upload_nandu);
		_zhizuo_nandu.setOnClickListener(this);

		_caipin_kouwei_value = (TextView) this
				.findViewById(R.id.lay_recipe_upload_kouwei_value);
		_pengren_fangshi_value = (TextView) this
				.findViewById(R.id.lay_recipe_upload_pengren_fangshi_value);
		_pengren_shijian_value = (TextView) this
				.findViewById(R.id.lay_recipe_upload_pengren_shijian_value);
		_zhuyao_chuju_value = (TextView) this
				.findViewById(R.id.lay_recipe_upload_zhuyao_chuju_value);
		_zhizuo_nandu_value = (TextView) this
				.findViewById(R.id.lay_recipe_upload_nandu_value);

		// 监听多图选择的广播
		CenterBroadcastReceiver.instance().add_listener(6, this);

		// One CursorLoader over the MediaStore image table; add_picture_list later changes its
		// selection and loads it synchronously on a worker thread.
		String[] columns = { MediaStore.Images.Media.DATA };
		_loader = new CursorLoader(this,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media._ID); // 按_id排序
		// A draft is restored only when the id is valid, its database row exists and that row has
		// a backup path.
		UploadBackUpInfo backup_info = null;
		if (_draft_id > -1) {
			backup_info = this._db_service.getBackup(_draft_id);
			if (backup_info != null) {
				_backup_path = backup_info.backupdir;
			}
		}
		// A recorded directory that no longer exists is recreated empty, so the form starts blank
		// but later saves still go to the same place.
		if (_draft_id > -1 && backup_info != null
				&& this._backup_path != null) {
			File backupDirFile = new File(_backup_path);
			if (!backupDirFile.exists()) { // 代表本地缓存不存在
				backupDirFile.mkdirs();
			} else {
				if (backupDirFile.isDirectory()) { // 该路径是文件夹 代表新版本
					initialize_draft_data();
				} else if (backupDirFile.isFile()) { // 该路径是文件 代表老版本
					convertOldVersionData();
				}
			}
		} else {
			// New recipes get a fresh UUID directory, so the images and manifest of separate
			// drafts never share a folder.
			_backup_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/valdadex/valdadex/backup/"
					+ UUID.randomUUID().toString() + "/";
			File backupDirFile = new File(_backup_path);
			if (!backupDirFile.exists()) {
				backupDirFile.mkdirs();
			}
		}
	
		// Runs after any draft restore, so restored ingredients come first and these extra rows
		// follow them.
		this._main_ingredient_control.add_new(true);
		this._main_ingredient_control.add_new(false);
		this._other_ingredient_control.add_new(true);
		this._other_ingredient_control.add_new(false);
		// Event list loading is asynchronous; the rows appear later through addEventData.
		event_getRecipeActivityList();
	}

	/**
	 * When a hardware keyboard becomes available the step list is redrawn and re-expanded; the
	 * hidden case does nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.hardKeyboardHidden == android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO) {
			this._step_adapter.refresh();
			this._step_listview.expand();
		} else if (newConfig.hardKeyboardHidden == android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES) {

		}
	}

	/**
	 * Creates a bare popup on first request and reuses it afterwards; show_add_step_window
	 * replaces this same field with its own popup.
	 */
	public PopupWindow getMaterialPopupWindow() {
		if (_popup_window == null) {
			_popup_window = new PopupWindow(this);
		}
		return this._popup_window;
	}

	/**
	 * 点击添加步骤时显示弹出框
	 * 
	 * @param show_addtext
	 */
	protected void show_add_step_window(boolean show_addtext,
			boolean fix_fengmian) {
		// With 30 or more steps nothing opens. The limit applies even when the popup is opened to
		// pick a cover.
		if (_step_item_list.size() >= 30) { // 限制最多30个步骤
			AndroidUtils.showTextToast(_application,
					"最多添加30个步骤，谢谢！");
			return;
		}
		// Typed step text is saved before any picker opens, since returning from a picker rebuilds
		// the rows from _step_item_list.
		this._step_adapter.save_readme();

		// Both camera and gallery flows write into external storage, so the popup is not shown
		// unless it is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			AndroidUtils.showTextToast(this, "内存卡不存在!");
			return;
		}

		File image_dir = new File(Environment.getExternalStorageDirectory()
				.getPath() + _camera_image_path);
		if (!image_dir.exists()) {
			image_dir.mkdirs();
		}

		// A new popup is built each time and stored in the field, so onBackPressed dismisses
		// whichever popup is currently showing.
		this._popup_window = new PopupWindow(this);
		View contentView = getLayoutInflater().inflate(
				R.layout.popupwindow_upload_addstep, null);
		contentView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView camera_button = (TextView) contentView
				.findViewById(R.id.upload_recipe_pic_from_camera);
		TextView gallery_button = (TextView) contentView
				.findViewById(R.id.upload_recipe_pic_from_gallery);
		TextView addtext_button = (TextView) contentView
				.findViewById(R.id.upload_recipe_add_text);
		TextView cancle_btn = (TextView) contentView
				.findViewById(R.id.upload_recipe_pic_cancle);

		// The cover flow passes false for show_addtext, so the text-only option is hidden when a
		// picture is being chosen for the cover.
		this._fix_first_image = fix_fengmian;
		if (show_addtext) {
			addtext_button.setVisibility(View.VISIBLE);
		} else {
			addtext_button.setVisibility(View.GONE);
		}
		this._popup_window.setContentView(contentView);
		this._popup_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this._popup_window.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this._popup_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this._popup_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this._popup_window.setOutsideTouchable(true);
		this._popup_window.setFocusable(true);
		this._popup_window.setAnimationStyle(R.style.upload_popupAnimation);
		this._popup_window.showAtLocation(
				this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		// The photo path is fixed before launch and the camera writes to it through EXTRA_OUTPUT;
		// onActivityResult then looks for that file. The popup closes even if no camera app can be
		// started.
		camera_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date currentTime = new Date();
				// The random integer is concatenated into the pattern itself; digits and a minus
				// sign are not pattern letters, so they appear literally after the time.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMdd_HHmmss_" + new Random().nextInt() * 100,
						Locale.CHINA);
				String dateString = formatter.format(currentTime);
				RecipeUploadActivity.this._current_camera_path = Environment
						.getExternalStorageDirectory().getPath()
						+ _camera_image_path + dateString + ".jpg";
				_add_step_camera_file = new File(
						_current_camera_path);

				// 调用拍摄图片
				Intent camera_intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(_add_step_camera_file));
				try {
					RecipeUploadActivity.this.startActivityForResult(
							camera_intent, CAMERA_WITH_DATA);
				} catch (Exception e) {
					e.printStackTrace();
					AndroidUtils.showTextToast(RecipeUploadActivity.this,
							"没有合适的相机设备");
				}
				RecipeUploadActivity.this._popup_window.dismiss();
			}
		});

		// The count of existing steps is sent along; the chosen images come back through the
		// center broadcast, not through onActivityResult, because the picker is started without a
		// request code.
		gallery_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecipeUploadActivity.this,
						MultiChoosePicFolder.class);
				intent.putExtra(
						"img_count",
						RecipeUploadActivity.this._step_item_list == null ? 0
								: RecipeUploadActivity.this._step_item_list
										.size());
				RecipeUploadActivity.this.startActivity(intent);
				RecipeUploadActivity.this._popup_window.dismiss();
			}
		});

		// Adds an empty text step right away, then opens the detail screen on its 1-based index;
		// whatever is typed there is applied in onActivityResult under stepDetailCode.
		addtext_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StepItemInfo info = add_step_item(null, null, "", true);
				Intent intent = new Intent();
				intent.setClass(RecipeUploadActivity.this,
						RecipeUploadStepDetailActivity.class);
				intent.putExtra("index", info.index);
				intent.putExtra("image_path", info.image_path);
				intent.putExtra("readme", info.readme);
				RecipeUploadActivity.this.startActivityForResult(intent,
						stepDetailCode);
				RecipeUploadActivity.this._popup_window.dismiss();
			}
		});

		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecipeUploadActivity.this._popup_window.dismiss();
			}
		});

		// Tapping the popup's background area also dismisses it.
		contentView.findViewById(R.id.upload_recipe_background_lay)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						_popup_window.dismiss();
					}
				});
	}

	/**
	 * Action 6 carries the MediaStore ids of the images picked in the multi-picker. A missing list
	 * hides the keyboard and shows a toast.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void center_broadcast_handler(int action_type, Intent intent) {
		if (action_type == 6 && intent != null) {
			ArrayList<Integer> ids = intent.getIntegerArrayListExtra("ids");
			if (ids == null) {
				AndroidUtils.hideSoftInput(this.getWindow().getDecorView(),
						this);
				AndroidUtils.showTextToast(this, "获取文件路径失败！");
			} else {
				add_picture_list(ids);
			}
		}
	}

	/**
	 * 多图添加 拷贝文件到本地文件夹中
	 * 
	 * @param picIds
	 */
	protected void add_picture_list(final ArrayList<Integer> picIds) {
		if (picIds != null && picIds.size() > 0) {
			// The ids are copied in reverse here and then walked from the end in the worker
			// thread, so processing follows the original order: [5, 9, 2] becomes [2, 9, 5] and is
			// read as 5, 9, 2.
			final ArrayList<Integer> ids = new ArrayList<Integer>();
			// 倒序复制id列表
			for (int i = picIds.size() - 1; i >= 0; i--) {
				ids.add(picIds.get(i));
			}
			// Created on the calling thread's Looper; it applies the chosen cover on that thread,
			// since change_cover_image touches views.
			final Handler convert_handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					String patch = (String) msg.obj;
					change_cover_image(patch, true);
					return;
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<String> curPaths = new ArrayList<String>();
					// Runs on a worker thread because each id costs a MediaStore query and an
					// image copy.
					for (int i = ids.size() - 1; i >= 0; i--) {
						String path = null;
						// The shared loader is narrowed to one _ID per pass and loaded
						// synchronously; if several rows came back, the last one's DATA path would
						// win.
						RecipeUploadActivity.this._loader.setSelection(
								MediaStore.Images.Media._ID + " = "
										+ ids.get(i));
						Cursor imagecursor = RecipeUploadActivity.this._loader
								.loadInBackground();

						int count = imagecursor.getCount();
						for (int j = 0; j < count; j++) {
							imagecursor.moveToPosition(j);

							int dataColumnIndex = imagecursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							path = imagecursor.getString(dataColumnIndex);
						}
						imagecursor.close();
						if (path != null) {
							String targetPath = path;
							// A path not yet in the list is copied, scaled via
							// copyBitmapForMinSize with 800, into the draft directory under a new
							// name, and the copy is what the step uses. Otherwise targetPath stays
							// the source path and no step is added for it.
							if (!(RecipeUploadActivity.this._step_image_path_list
									.contains(path))) {
								targetPath = RecipeUploadActivity.this._backup_path
										+ rename_file(path);
								try {
									ImageUtils.copyBitmapForMinSize(path,
											targetPath, 800);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								RecipeUploadActivity.this._step_image_path_list
										.add(targetPath);
								curPaths.add(targetPath);
							}
							// In cover mode the first usable image is sent to the UI thread as the
							// cover and the thread stops, so no steps are added and any further
							// ids are ignored.
							if (RecipeUploadActivity.this._fix_first_image) {
								Message message = new Message();
								message.what = 1;
								message.obj = targetPath;
								convert_handler.sendMessage(message);
								return;
							}
						}
					}
					// Steps are added on the UI thread without a refresh, and the list is
					// refreshed once at the end.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (String path : curPaths) {
								RecipeUploadActivity.this
								.add_step_item(path, null, "", false);
							}
							RecipeUploadActivity.this._step_adapter.refresh();
							RecipeUploadActivity.this._step_listview
									.expand();
						}
					});
				}
			}).start();

		}
	}

	/**
	 * 给文件重命名
	 * 
	 * @param filePath
	 * @return
	 */
	protected String rename_file(String filePath) {
		// Keeps the text after the last dot as the extension, or "jpg" when there is no dot. The
		// new name is a yyyyMMddHHmmss timestamp followed by a 4-digit random number, for example
		// "/a/b.png" becomes the timestamp plus "0042.png".
		String fExtention = "jpg";
		if (filePath != null && filePath.length() > 0) {
			int index = filePath.lastIndexOf(".");
			if (index > -1 && index < filePath.length()) {
				fExtention = filePath.substring(index + 1);
			}
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fName = "";
		Random r = new Random();
		int rInt = r.nextInt(1000);// 产生0到999的随机数
		String randomToString = "";
		// Pads the 0..999 random value to four digits: 7 gives "0007", 42 gives "0042", 315 gives
		// "0315".
		if (rInt < 10) {
			randomToString = "000" + rInt;
		} else if (rInt < 100) {
			randomToString = "00" + rInt;
		} else if (rInt < 1000) {
			randomToString = "0" + rInt;
		} else {
			randomToString = rInt + "";
		}
		fName = sdf.format(new java.util.Date()) + randomToString;
		if (fName == null || fName.equals("")) {
			fName = UUID.randomUUID().toString();
		}
		String targetFileName = fName + "." + fExtention;
		return targetFileName;
	}

	/**
	 * 恢复草稿中的步骤
	 * 
	 * @param step_infos
	 */
	protected void add_step_table(java.util.ArrayList<HashMap<String, String>> step_infos) {
		// Each stored step map supplies "pic" (absent for text steps) and "text"; rows are added
		// without refreshing and redrawn once after the loop.
		for (int i = 0; i < step_infos.size(); i++) {
			HashMap<String, String> step = step_infos.get(i);
			String image_path = step.get("pic");
			String image_readme = step.get("text");
			add_step_item(image_path, image_readme, false);
		}
		this._step_adapter.refresh();
		this._step_listview.expand();
	}

	/**
	 * Takes a 0-based index; an index outside the list is ignored. The remaining steps are
	 * renumbered when their rows are redrawn.
	 */
	protected void remove_step_item(int index) {
		if (index < 0 || _step_item_list == null
				|| index >= _step_item_list.size()) {
			return;
		}
		_step_item_list.remove(index);
		this._step_adapter.refresh();
		this._step_listview.expand();
	}

	/**
	 * Convenience overload that passes no bitmap.
	 */
	protected StepItemInfo add_step_item(String image_path, String readme,
			boolean refresh) {
		return add_step_item(image_path, null, readme, refresh);
	}

	protected StepItemInfo add_step_item(String image_path,
			Bitmap bmp, String readme, boolean refresh) {
		// The index is 1-based and assigned as the next position; a null image path is stored as
		// "" so that later isEmpty checks treat the step as text.
		StepItemInfo info = new StepItemInfo();
		info.index = _step_item_list.size() + 1;
		info.image_path = image_path == null ? "" : image_path;
		info.readme = readme;
		_step_item_list.add(info);
		if (refresh) {
			this._step_adapter.refresh();
			this._step_listview.expand();
		}
		return info;
	}

	/**
	 * Position in itemData of the selected event row, or -1 for none; EventAdapter may also set it
	 * when preselecting from activityId.
	 */
	private int eventIndex = -1;

	/**
	 * Handles clicks on the cover image and on the picker rows; each picker opens
	 * RecipeUploadSelectActivity with a title, a type key and its own request code.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lay_recipe_upload_first_image:
			AndroidUtils.hideSoftInput(view, this);
			show_add_step_window(false, true);
			break;
		case R.id.lay_recipe_upload_kouwei:
			Intent intent1 = new Intent(this, RecipeUploadSelectActivity.class);
			intent1.putExtra("title", "菜品口味");
			intent1.putExtra("type", "cuisine");
			startActivityForResult(intent1, cuisineCode);
			view.requestFocus();
			break;
		case R.id.lay_recipe_upload_pengren_shijian:
			Intent intent2 = new Intent(this, RecipeUploadSelectActivity.class);
			intent2.putExtra("title", "烹饪时间");
			intent2.putExtra("type", "during");
			startActivityForResult(intent2, duringCode);
			view.requestFocus();
			break;
		case R.id.lay_recipe_upload_pengren_fangshi:
			Intent intent3 = new Intent(this, RecipeUploadSelectActivity.class);
			intent3.putExtra("title", "烹饪方式");
			intent3.putExtra("type", "technics");
			startActivityForResult(intent3, technicsCode);
			view.requestFocus();
			break;
		case R.id.lay_recipe_upload_zhuyao_chuju:
			Intent intent4 = new Intent(this, RecipeUploadSelectActivity.class);
			intent4.putExtra("title", "选择厨具");
			// The current cookers list is sent as "selected" so the picker can show what was
			// already chosen; with no tag an empty list is sent.
			if (this._zhuyao_chuju_value.getTag() != null) {
				ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) this._zhuyao_chuju_value
						.getTag();
				intent4.putExtra("selected", list);
			} else {
				intent4.putExtra("selected", new ArrayList<Map<String, String>>());
			}
			intent4.putExtra("type", "cookers");
			startActivityForResult(intent4, cookersCode);
			view.requestFocus();
			break;
		case R.id.lay_recipe_upload_nandu:
			Intent intent5 = new Intent(this, RecipeUploadSelectActivity.class);
			intent5.putExtra("title", "制作难度");
			intent5.putExtra("type", "level");
			startActivityForResult(intent5, levelCode);
			view.requestFocus();
			break;
		}
	}

	/**
	 * The back key closes an open popup first; only when no popup is showing does it ask about
	 * saving a draft.
	 */
	@Override
	public void onBackPressed() { // 捕捉返回事件按钮
		if (this._popup_window != null && this._popup_window.isShowing()) {
			this._popup_window.dismiss();
		} else {
			back_save_to_draft();
		}
	}

	/**
	 * Handles picture results first, then the picker and step-detail results. Results carrying an
	 * Intent go to ChoosePictureUtils, and results without one are treated as the camera
	 * returning.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Step-detail results also carry an Intent but are not picture results, so they skip
			// ChoosePictureUtils.
			if (requestCode != stepDetailCode) {
				File coverImageFile = this._choose_picture_utils
						.onActivityResult(requestCode, resultCode, data);
				if (coverImageFile != null && coverImageFile.exists()) {
					change_cover_image(coverImageFile.getPath(), true);
				}
			}
		} else {
			// The photo is used only if the camera actually wrote the file; the field is cleared
			// afterwards so a later result cannot reuse an old photo.
			if (this._add_step_camera_file != null
					&& this._add_step_camera_file.exists()) {
				// A photo becomes the cover when the cover was being chosen or when there is no
				// cover yet. So the first step photo taken without a cover becomes both the cover
				// and a step.
				if (this._image_fengmian.getTag() == null
						|| this._fix_first_image) {
					change_cover_image(
							this._add_step_camera_file.getPath(), true);
				}
				if (!this._fix_first_image) {
					add_step_item(this._add_step_camera_file.getPath(), "",
							true);
				}
			}
			this._add_step_camera_file = null;
		}

		// Canceled or failed results only reach the superclass, and no field changes.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// A chosen value is shown in #555555.
			if (requestCode == cuisineCode) {
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				_caipin_kouwei_value.setText(name);
				_caipin_kouwei_value.setTag(id);
				_caipin_kouwei_value.setTextColor(Color.parseColor("#555555"));
			} else if (requestCode == duringCode) {
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				_pengren_shijian_value.setText(name);
				_pengren_shijian_value.setTag(id);
				_pengren_shijian_value.setTextColor(Color.parseColor("#555555"));
			} else if (requestCode == technicsCode) {
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				_pengren_fangshi_value.setText(name);
				_pengren_fangshi_value.setTag(id);
				_pengren_fangshi_value
						.setTextColor(Color.parseColor("#555555"));
			} else if (requestCode == levelCode) {
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				_zhizuo_nandu_value.setText(name);
				_zhizuo_nandu_value.setTag(id);
				_zhizuo_nandu_value.setTextColor(Color.parseColor("#555555"));
			} else if (requestCode == cookersCode) {

				// A non-empty selection is shown as comma-joined names in #555555. An empty
				// selection restores the placeholder in #999999 but keeps the empty list as the
				// tag, which confirm_upload then rejects.
				ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) data
						.getSerializableExtra("result");
				if (list.size() > 0) {
					String content = "";
					for (int i = 0; i < list.size(); i++) {
						HashMap<String, String> item = list.get(i);
						if (i == list.size() - 1) {
							content += item.get("name");
						} else {
							content += item.get("name") + ",";
						}
					}
					_zhuyao_chuju_value.setText(content);
					_zhuyao_chuju_value.setTag(list);
					_zhuyao_chuju_value.setTextColor(Color.parseColor("#555555"));
				}else{
					_zhuyao_chuju_value.setText("主要厨具");
					_zhuyao_chuju_value.setTag(list);
					_zhuyao_chuju_value.setTextColor(Color.parseColor("#999999"));
				}

			}
			// 判断添加文字结果处理
			else if (requestCode == stepDetailCode) {
				// The index is 1-based, as sent when the detail screen was opened; a nonzero
				// "delete" extra removes that step, and otherwise its readme is replaced.
				int index = data.getIntExtra("index", -1);
				if (index > 0) {
					int is_delete = data.getIntExtra("delete", 0);
					if (is_delete != 0) { // 删除标志
						remove_step_item(index - 1);
					} else {
						if (_step_item_list != null
								&& index - 1 < _step_item_list.size()) {
							StepItemInfo info = _step_item_list.get(index - 1);
							info.readme = data.getStringExtra("readme");
							// 试图拿到对应的viewHolder，设置上该文字
							ViewGroup child = (ViewGroup) _step_listview.getChildAt(index - 1);
							// The visible row is updated directly where possible, so that a later
							// save_readme does not read old text back out of the EditText.
							StepAdapter.ViewHolder holder = null;
							if(child != null){
								 holder = (StepAdapter.ViewHolder) child.getTag();
							}
							
							if (holder != null && holder.edittext_readme != null) {
								holder.edittext_readme.setText(info.readme);
							}
							this._step_adapter.refresh();
							this._step_listview.expand();
						}
					}
				}
				// Returns early so step-detail results do not reach the superclass.
				return;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A null path clears the cover. With fix_size the image is copied, resized via
	 * copy_fix_upload_image with 800, into the draft directory and the tag points at the copy;
	 * otherwise the file is only decoded for display and the tag keeps the given path.
	 */
	private void change_cover_image(String image_path, boolean fix_size) {
		if (image_path == null) {
			_image_fengmian.setImageBitmap(null);
			this._image_fengmian.setTag(null);
		} else {
			Bitmap bmp = null;
			// If the copy fails the method returns and the previous cover and tag stay as they
			// were.
			if (fix_size) {
				String targetPath = this._backup_path
						+ rename_file(image_path);
				try {
					bmp = ImageUtils.copy_fix_upload_image(image_path,
							targetPath, 800);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return;
				}
				fix_fengmian(bmp);
				this._image_fengmian.setTag(targetPath);
			} else {
				// Used for draft restores, where the file is already in the draft directory; it is
				// decoded at screenWidth by three quarters of screenWidth, for example 1080 by
				// 810.
				try {
					bmp = ImageUtils.optimizeBitmap(image_path, screenWidth,
							(int) (screenWidth * 0.75f));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (bmp != null) {
					fix_fengmian(bmp);
					this._image_fengmian.setTag(image_path);
				}
			}
		}
	}

	/**
	 * Scales the view height so the bitmap keeps its aspect ratio at the available width. For
	 * example, with 960 px available, an 800 by 600 bitmap gives a scale of 1.2 and a height of
	 * 720.
	 */
	private void fix_fengmian(Bitmap bm) {
		if (bm != null) {
			float b_width = bm.getWidth();
			float b_height = bm.getHeight();
			// The available width is the screen width minus 40 dp of horizontal space.
			float iv_width = screenWidth - AndroidUtils.dipTopx(this, 40);
			float scale_w = iv_width / b_width;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _image_fengmian
					.getLayoutParams();
			params.height = (int) (b_height * scale_w);
			_image_fengmian.setLayoutParams(params);
			_image_fengmian.setImageBitmap(bm);
		}
	}

	/**
	 * 数据上传成功处理
	 * 
	 * @param backUpDirPath
	 *            草稿箱对应的备份路径
	 * @param zipFile
	 *            压缩文件
	 * @param recipeUploadInfo
	 *            所传的菜谱信息
	 */
	public void onUploadSuccess(String backUpDirPath, File zipFile,
			RecipeUploadInfo recipeUploadInfo) {
		// On success the backup directory goes to PaiUpLoad.deleteDir, the zip is deleted, and the
		// draft row is removed by its directory, so the recipe no longer shows as a draft.
		File backUpDirFile = new File(backUpDirPath);
		PaiUpLoad.deleteDir(backUpDirFile);
		zipFile.delete();
		_db_service.deleteForBackupdir(backUpDirPath); // 草稿箱同样需要删除
		AndroidUtils.showTextToast(getApplicationContext(), "菜谱已上传，请等待审核！");

		// 发出广播通知草稿箱
		Intent intent = new Intent(UPLOAD_SUCCESS_RECEIVER);
		intent.putExtra("type", "recipe");
		sendBroadcast(intent);
	}

	/**
	 * 数据上传失败处理
	 * 
	 * @param backUpDirPath
	 * @param zipFile
	 * @param recipeUploadInfo
	 */
	public void onUploadFail(String backUpDirPath, File zipFile,
			RecipeUploadInfo recipeUploadInfo) {
		// The failed info is rewritten as a draft in the same directory, so the images copied
		// there remain usable for a retry.
		zipFile.delete(); // 先删除本地压缩文件 防止文件重复
		save_to_draft(recipeUploadInfo);
		AndroidUtils.showTextToast(getApplicationContext(), "菜谱上传失败，已保存到草稿箱");
		// Uses the application context because this can run after the activity has finished.
		UploadBackupDadabaseService service = new UploadBackupDadabaseService(
				getApplicationContext());
		service.setUploadStateFail(backUpDirPath); // 数据库中修改为草稿状态
		Intent intent = new Intent(UPLOAD_FAIL_RECEIVER);
		intent.putExtra("type", "recipe");
		sendBroadcast(intent);
	}

	/**
	 * 保存草稿
	 * 
	 * @param info
	 * @return
	 */
	private boolean save_to_draft(RecipeUploadInfo info) {
		if (info != null && info.steps != null && info.steps.size() > 0) {
			for (int i = 0; i < info.steps.size(); i++) {
				HashMap<String, String> item = info.steps.get(i);
				if (item == null || item.isEmpty()) {
					info.steps.remove(--i);
					continue;
				}
				String type = item.get("type");
				if (type == null || type.equals("")) {
					info.steps.remove(--i);
					continue;
				}
				if (!type.equals("pic") && !type.equals("text")) {
					info.steps.remove(--i);
					continue;
				}
				// 此处对草稿箱中保存的对应文字和图片、步骤提示做处理
				if (type.equals("pic")) {
					// A picture step whose path is empty or whose file no longer exists is
					// downgraded to a text step, so a restored draft never points at a missing
					// image.
					String pic = item.get("pic");
					if (pic == null || pic.equals("")) {
						item.remove("pic");
						item.put("type", "text");
					} else {
						File pic_target = new File(pic);
						if (!pic_target.exists()) {
							item.remove("pic");
							item.put("type", "text");
						}
					}
				}
				// A missing text becomes "", so later code can read "text" without a null check.
				String text = item.get("text");
				if (text == null) {
					item.put("text", "");
				}

			}
		}

		// The draft manifest stores the full RecipeUploadInfo, with "id,name" fields and absolute
		// image paths, which is the form initialize_draft_data reads back.
		Gson gson = new Gson();
		String str_json = gson.toJson(info);
		File manifestFile = new File(this._backup_path + MANIFEST);
		try {
			FileUtils.writeTextFile(manifestFile, str_json);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The draft row records the cover, the name, the directory and the save time formatted for
		// display with Locale.CHINA.
		UploadBackUpInfo backupItem = new UploadBackUpInfo();
		backupItem.coverUrl = info.cover;
		backupItem.name = info.name;
		backupItem.backupdir = _backup_path;
		backupItem.type = info.type;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
				Locale.CHINA);
		String date = sdf.format(new Date());
		backupItem.time = date;
		_db_service.save(backupItem);
		// Always returns true; a failed manifest write is only logged.
		return true;
	}

	/**
	 * 询问用户是否要保存到草稿箱
	 */
	private void back_save_to_draft() {
		// Asks whether to save. Either answer finishes the screen. Declining keeps nothing in the
		// database, but the files already copied into the backup directory remain.
		AndroidUtils.showDialog(
				this,
				"提示",
				"是否保存？",
				"是",
				"否",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The info is gathered here on the UI thread, because only the file and
						// database writes move to the worker thread.
						final RecipeUploadInfo info = getUploadInfo();
						// 启动新线程 来做数据库的插入操作
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Saving runs off the UI thread; the toast is posted back through
								// the static handler when it completes.
								final boolean ok = save_to_draft(info);
								_hander.post(new Runnable() {
									@Override
									public void run() {
										if (ok) {
											AndroidUtils.showTextToast(
													RecipeUploadActivity.this,
													"已保存到草稿箱");
										}
									}
								});
							}
						}).start();
						// The screen finishes at once without waiting for the save, so the toast
						// may appear after this activity is gone.
						RecipeUploadActivity.this.finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						RecipeUploadActivity.this.finish();
					}
				});

	}

	/**
	 * 用户判断发布菜谱时所填的必须项
	 */
	public void confirm_upload() {
		// Publishes after checks. Each failed check shows one toast and stops; they run in this
		// order: storage, name, cover, main ingredients, at least three steps, the picker fields,
		// difficulty and cookers.
		final RecipeUploadInfo info = getUploadInfo();

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			AndroidUtils.showTextToast(this, "内存卡不存在!");
		} else if (info.name == null || info.name.equals("")) {
			AndroidUtils.showTextToast(this, "请填写菜谱名称");
		} else if (info.cover == null || info.cover.equals("")) {
			AndroidUtils.showTextToast(this, "请设置菜谱封面图");
		} else if (info.supplies == null || info.supplies.size() < 1) {
			AndroidUtils.showTextToast(this, "请填写菜谱主料");
		} else if (info.steps == null || info.steps.size() < 3) {
			AndroidUtils.showTextToast(this, "菜谱步骤至少三步");
		} else if (info.cuisine == null || info.cuisine.equals("")) {
			AndroidUtils.showTextToast(this, "请填写菜品口味");
		} else if (info.technics == null || info.cuisine.equals("")) {
			AndroidUtils.showTextToast(this, "请填写烹饪方式");
		} else if (info.during == null || info.cuisine.equals("")) {
			AndroidUtils.showTextToast(this, "请填写烹饪时间");
		} else if (StringUtils.isEmpty(info.level)) {
			AndroidUtils.showTextToast(this, "请填写制作难度");
		} else if (info.cookers == null || info.cookers.isEmpty()) {
			AndroidUtils.showTextToast(this, "请填写主要厨具");
		} else {

			// 菜谱详细步骤中必须所有的步骤介绍都输入
			if (info.steps != null) {
				// Every step needs non-empty text, a picture step included; a single empty one
				// blocks the upload.
				boolean isEmpty = false;
				for (int i = 0; i < info.steps.size(); i++) {
					HashMap<String, String> step = info.steps.get(i);
					if (step == null || step.get("text") == null
							|| step.get("text").equals("")) {
						isEmpty = true;
						break;
					}
				}
				if (isEmpty) {
					AndroidUtils.showTextToast(this, "菜谱步骤描述不能为空!");
					return;
				}
			}

			// Zipping and uploading run on a background-priority thread; the screen closes right
			// after the thread starts, and the outcome is reported later by toast and broadcast.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 将线程优先级调低
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					do_upload(info);

				}
			}).start();

			AndroidUtils.showTextToast(this, "正在上传……");
			finish();
		}

	}

	/**
	 * Created on the UI thread, so the uploader callbacks that post here run their handling on
	 * that thread. what 1 means the zip upload succeeded, and any other value is a failure.
	 */
	Handler handUI = new Handler() {

		/**
		 * what值 0代表失败 1代表成功
		 */
		public void handleMessage(android.os.Message msg) {

			// Rebuilds the info from the current views for use if the result has to be saved as a
			// draft again.
			final RecipeUploadInfo recipeUploadInfo = getUploadInfo();
			String result = (String) msg.obj;
			final String backUpDirPath = _backup_path;
			switch (msg.what) {
			case 1: // 菜谱上传成功
			{
				// msg.obj carries the upload's answer (the stored zip's URL) from
				// onRecipeUploadSuccess, and that is what is passed on here.
				MSCApiEx.upload_uy_upload(RecipeUploadActivity.this, result,
						new MyUIRequestListener() {
							@Override
							public void onSuccess(Object obj) {
								HashMap<String, String> result = JsonUtils
										.json2HashMap((String) obj);
								if (result == null) {
									// 返回结果为空，视为上传失败
									onUploadFail(backUpDirPath, zipFile,
											recipeUploadInfo);
									return;
								}
								// An error_code that is missing or not a number stays 0 and counts
								// as failure. For example "1" counts as success, while "-10" logs
								// out and then fails.
								int errorCode = 0;
								try {
									errorCode = Integer.valueOf(result
											.get("error_code"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Only a positive code counts as success.
								if (errorCode > 0) {
									onUploadSuccess(backUpDirPath, zipFile,
											recipeUploadInfo);
								} else if (errorCode == -10) {
									// 身份认证失败，意味着退出登录,自动登出
									if (_application != null) {
										_application.logout();
									}
									onUploadFail(backUpDirPath, zipFile,
											recipeUploadInfo);
								} else {
									onUploadFail(backUpDirPath, zipFile,
											recipeUploadInfo);
									return;
								}
							}

							@Override
							public void onFailer(int error_code) {
								onUploadFail(backUpDirPath, zipFile,
										recipeUploadInfo);
							}

						});
			}
				break;
			// Any what other than 1 is handled as a failure without contacting the server.
			default: // 菜谱上传失败
			{
				onUploadFail(backUpDirPath, zipFile, recipeUploadInfo);
			}
				break;
			}
		}

	};

	/**
	 * Runs on the upload thread. It builds the zip from the cover, the step pictures and a
	 * server-form manifest, enforces a 10 MiB limit, then starts RecipeUploader.
	 */
	private void do_upload(final RecipeUploadInfo info) {
		ArrayList<String> uploadFiles = new ArrayList<String>();
		File noMediaFile = null;

		// A UUID name keeps a new zip from colliding with one left from an earlier attempt in the
		// same directory.
		zipFile = new File(_backup_path + UUID.randomUUID().toString() + ".zip");
		// 添加.nomedia文件，防止媒体扫描到上传用的图片
		noMediaFile = new File(_backup_path + ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 封面图和步骤图片进行上传
		uploadFiles.add(info.cover);
		// The cover is always added; step entries add their "pic" only when it is non-empty.
		String pic_path = null;
		for (int i = 0; i < info.steps.size(); i++) {
			pic_path = info.steps.get(i).get("pic");
			if (!StringUtils.isEmpty(pic_path)) {
				uploadFiles.add(pic_path);
			}
		}

		// manifest 文件封装转换
		HashMap<String, Object> uploadManiMap = transformateUploadData(info);

		// 获得manifest json字符串 并写入到manifest文件当中
		String json = JsonUtils.objectToJsonString(uploadManiMap);

		// This overwrites the draft manifest in the same directory with the server form.
		// onUploadFail and the size-limit path call save_to_draft, which writes the draft form
		// back.
		File manifestFile = new File(_backup_path, MANIFEST);
		try {
			FileUtils.writeTextFile(manifestFile, json);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		uploadFiles.add(manifestFile.getPath());
		// The zip holds every image listed above plus the manifest.
		FileUtils.addFile2Zip(zipFile.getPath(), uploadFiles); // 对文件列表进行压缩

		// 限制控制
		if (zipFile.exists() && zipFile.length() > (1024 * 1024 * 10)) {
			// 10 × 1024 × 1024 = 10485760 bytes. A larger zip is deleted and the recipe is kept as
			// a draft without uploading.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AndroidUtils.showTextToast(getApplicationContext(),
							"您上传的图片超过了10M 请减少图片数量");
				}
			});
			zipFile.delete();
			save_to_draft(info);
			return;
		}

		// 上传接口
		RecipeUploader recipe_uploader = new RecipeUploader(
				getApplicationContext(), MSCEnvironment.getUID(),
				new RecipeUploadCallback() {
					// The callbacks pass only the first path and a success or failure flag to
					// handUI; the rest of the result is read there.
					@Override
					public void onRecipeUploadSuccess(String backUpDirPath,
							File zipfile, RecipeUploadInfo recipeUploadInfo) {
						Message msg = handUI.obtainMessage();
						msg.obj = backUpDirPath;
						msg.what = 1;
						handUI.sendMessage(msg);
					}

					// 菜谱上传失败
					@Override
					public void onRecipeUploadFail(String backUpDirPath,
							File zipFile, RecipeUploadInfo recipeUploadInfo) {
						handUI.sendEmptyMessage(0);
					}
				});
		// The uploader receives the zip, the backup directory and the info, and reports through
		// the callback above.
		recipe_uploader.upload(zipFile, _backup_path, info);
	}

	/**
	 * 封装manifest
	 * 
	 * @param info
	 * @return
	 */
	private HashMap<String, Object> transformateUploadData(RecipeUploadInfo info) {
		// manifest 文件封装转换
		HashMap<String, Object> uploadManiMap = new HashMap<String, Object>();
		// Cooker ids are joined with commas, for example ids "4" and "9" give "4,9"; no cookers
		// gives "".
		String cookers = "";

		if (info.cookers != null) {
			for (int i = 0; i < info.cookers.size(); i++) {
				if (i == info.cookers.size() - 1) {
					cookers += info.cookers.get(i).get("id");
				} else {
					cookers += info.cookers.get(i).get("id") + ",";
				}
			}
		}
		uploadManiMap.put("cookers", cookers);
		// 只保留"/"后面的文件名
		String cover = info.cover.substring(info.cover
				.lastIndexOf(File.separator) + 1);
		// Only the cover's file name after the last separator is sent, so the server matches it
		// against the zipped file by name.
		uploadManiMap.put("cover", cover);

		// The picker fields are sent as ids only, for example "3,Spicy" becomes "3".
		// confirm_upload's checks make sure these fields and the cover are non-null before this
		// runs.
		String cuisine = info.cuisine.split(",")[0];
		String technics = info.technics.split(",")[0];
		String during = info.during.split(",")[0];
		String level = info.level.split(",")[0];

		uploadManiMap.put("cuisine", cuisine);
		uploadManiMap.put("technics", technics);
		uploadManiMap.put("during", during);
		uploadManiMap.put("level", level);

		uploadManiMap.put("os", info.os);
		uploadManiMap.put("device", info.device);
		uploadManiMap.put("mood", info.mood);
		uploadManiMap.put("name", info.name);
		uploadManiMap.put("tips", info.tips);
		uploadManiMap.put("version", info.version);
		uploadManiMap.put("type", info.type);
		uploadManiMap.put("asid", info.asid);
		uploadManiMap.put("classid", info.classid);
		uploadManiMap.put("activityid", info.activityid);

		// Ingredients are copied into fresh maps holding only "name" and "quantity".
		ArrayList<HashMap<String, String>> supplies = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < info.supplies.size(); i++) {
			String name = info.supplies.get(i).get("name");
			String quantity = info.supplies.get(i).get("quantity");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("quantity", quantity);
			supplies.add(map);
		}
		uploadManiMap.put("supplies", supplies);

		ArrayList<HashMap<String, String>> supplies1 = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < info.supplies1.size(); i++) {
			String name = info.supplies1.get(i).get("name");
			String quantity = info.supplies1.get(i).get("quantity");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("quantity", quantity);
			supplies1.add(map);
		}
		uploadManiMap.put("supplies1", supplies1);

		// Steps keep their type and text; a picture step's path is cut to its file name, like the
		// cover's.
		ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < info.steps.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			String type = info.steps.get(i).get("type");
			String pic = info.steps.get(i).get("pic");
			String text = info.steps.get(i).get("text");
			map.put("type", type);
			if (!StringUtils.isEmpty(pic)) {
				pic = pic.substring(pic.lastIndexOf(File.separator) + 1);
				map.put("pic", pic);
			}

			map.put("text", text);
			steps.add(map);
		}
		uploadManiMap.put("steps", steps);
		return uploadManiMap;
	}

	/**
	 * Shows _step_item_list in the drag list and applies drops. Each row's step number, thumbnail
	 * and readme come from the matching StepItemInfo.
	 */
	public class StepAdapter extends BaseAdapter implements DragListView.DragListViewNotify {
		/**
		 * notifyDataSetChanged is wrapped in a Runnable so that refresh can be called from any
		 * thread.
		 */
		private Handler _handler_refresh = new Handler();
		Runnable runnable_refresh = new Runnable() {
			@Override
			public void run() {
				StepAdapter.this.notifyDataSetChanged();
			}
		};

		@Override
		public int getCount() {
			return _step_item_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound straight from _step_item_list by position, so no item object is
			// needed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StepItemInfo info = _step_item_list.get(position);
			ViewHolder vh = null;
			// A new holder inflates its own row layout; the layout params are filled in when the
			// inflated view has none, so the ListView can measure it.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = vh.layout;
				convertView.setTag(vh);

				AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				if (param == null) {
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							ListView.LayoutParams.FILL_PARENT,
							ListView.LayoutParams.WRAP_CONTENT);
					convertView.setLayoutParams(params);
				}
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.refresh(position, info);
			return convertView;
		}

		/**
		 * Each holder inflates its row when created, and its fields are looked up from that
		 * layout.
		 */
		public class ViewHolder {
			public RelativeLayout layout = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.item_recipe_upload_step, _step_listview,
							false);
			public TextView textview_number = (TextView) this.layout
					.findViewById(R.id.item_recipe_upload_step_number);
			public ImageView imageview_picture = (ImageView) this.layout
					.findViewById(R.id.item_recipe_upload_step_image);
			public EditText edittext_readme = (EditText) this.layout
					.findViewById(R.id.item_recipe_upload_step_readme);

			/**
			 * A 50 dp minimum size keeps the image area the same size as the thumbnails decoded in
			 * refresh.
			 */
			public ViewHolder() {
				imageview_picture
						.setMinimumWidth(ImageUtils.dip2px(
								getApplicationContext(), 50));
				imageview_picture
						.setMinimumHeight(ImageUtils.dip2px(
								getApplicationContext(), 50));
			}

			public void refresh(final int position, final StepItemInfo info) {
				// Renumbers the step from its current position, so after a drag or a removal the
				// 1-based indexes sent to the detail screen match the display.
				if (info.index != position + 1) {
					info.index = position + 1;
				}

				// 步骤索引数字加粗斜体
				SpannableString sp = new SpannableString(info.index + " ");
				sp.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, (info.index + " ").length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				textview_number.setText(sp);
				
				// 索引数字可点击
				textview_number.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						_step_adapter.save_readme();
						Intent intent = new Intent();
						intent.setClass(RecipeUploadActivity.this,
								RecipeUploadStepDetailActivity.class);
						intent.putExtra("index", info.index);
						intent.putExtra("image_path", info.image_path);
						intent.putExtra("readme", info.readme);
						RecipeUploadActivity.this.startActivityForResult(
								intent, stepDetailCode);
					}
				});

				// The tag marks which step this view currently shows; the async decode checks it
				// before setting the bitmap.
				imageview_picture.setTag(info);
				// Thumbnails are decoded off the UI thread at 50 by 50 dp; a text step or a failed
				// decode gives null.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = null;
						if (!StringUtils.isEmpty(info.image_path)) {
							try {
								bmp = ImageUtils.optimizeBitmap(
										info.image_path,
										ImageUtils.dip2px(
												RecipeUploadActivity.this, 50),
										ImageUtils.dip2px(
												RecipeUploadActivity.this, 50));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						final Bitmap final_bmp = bmp;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// If the row was rebound to another step while decoding, the
								// result is dropped so it cannot show the wrong picture.
								if (imageview_picture.getTag() != info) {
									return;
								}
								if (final_bmp == null) {
									imageview_picture.setVisibility(View.GONE);
								} else {
									imageview_picture
											.setImageBitmap(final_bmp);
									imageview_picture
											.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}).start();

				imageview_picture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						_step_adapter.save_readme();
						Intent intent = new Intent();
						intent.setClass(RecipeUploadActivity.this,
								RecipeUploadStepDetailActivity.class);
						intent.putExtra("index", info.index);
						intent.putExtra("image_path", info.image_path);
						intent.putExtra("readme", info.readme);
						RecipeUploadActivity.this.startActivityForResult(
								intent, stepDetailCode);

					}
				});
				// The readme from the model overwrites whatever the recycled EditText held.
				edittext_readme.setText(info.readme);
				edittext_readme.setHint("点击添加步骤描述");
			}
		}

		/**
		 * Pairs the i-th step with the list's i-th child view and copies that view's text back;
		 * steps with no child view keep their stored readme.
		 */
		public void save_readme() {
			if (_step_item_list == null || _step_item_list.isEmpty()) {
				return;
			}

			for (int i = 0; i < _step_item_list.size(); i++) {
				StepItemInfo info = _step_item_list.get(i);
				View view = _step_listview.getChildAt(i);
				if (view == null)
					continue;
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder == null)
					continue;
				info.readme = holder.edittext_readme.getText().toString();
			}
		}

		/**
		 * Swaps the two steps rather than moving one. For example, [A,B,C,D] with from 1 and to 3
		 * becomes [A,D,C,B], and from 3 and to 1 gives the same result.
		 */
		@Override
		public void on_drag_item(int from, int to) {
			if (from != to) {
				save_readme();

				StepItemInfo info_from = _step_item_list.get(from);
				StepItemInfo info_to = _step_item_list.get(to);
				if (from < to) {
					_step_item_list.remove(from);
					_step_item_list.remove(to - 1);
					_step_item_list.add(from, info_to);
					_step_item_list.add(to, info_from);
				} else {
					_step_item_list.remove(to);
					_step_item_list.remove(from - 1);
					_step_item_list.add(to, info_from);
					_step_item_list.add(from, info_to);
				}
				_step_adapter.refresh();
				_step_listview.expand();
			}
		}

		/**
		 * runOnUiThread runs the update at once when already on the UI thread and posts it
		 * otherwise.
		 */
		public void refresh() {
			runOnUiThread(runnable_refresh);
		}
	}

	/**
	 * One step as shown in the list and saved to drafts.
	 */
	public class StepItemInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 1-based position, rewritten when the row is bound; image_path is "" for text steps.
		 */
		int index;
		String image_path;
		String readme;
	}

	/**
	 * Fetches the events a recipe can join. The list is read from the response's
	 * "event_getRecipeActivityList" key and appended to data before the rows are built.
	 */
	public void event_getRecipeActivityList() {
		MSCApiEx.event_getRecipeActivityList(RecipeUploadActivity.this,
				new MyUIRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						Type _listType = new TypeToken<ArrayList<EventInfo>>() {
						}.getType();
						try {
							ArrayList<EventInfo> list = (ArrayList<EventInfo>) JsonUtils
									.parserJson2Object(
											new JSONObject(obj.toString())
													.get("event_getRecipeActivityList")
													.toString(), _listType);
							// An empty or missing list still calls addEventData, which then builds
							// no rows.
							if (list != null && list.size() > 0) {
								data.addAll(list);
							}

							addEventData();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// On failure nothing is shown and eventIndex stays -1, so the recipe uploads
					// without an event.
					@Override
					public void onFailer(int error_code) {

					}
				});
	}

	/**
	 * Event id from the launching Intent; EventAdapter selects the matching row once and then sets
	 * this to null.
	 */
	private String activityId;

	/**
	 * Flattens data into itemData and fixes the list height to fit every row, so the list needs no
	 * scrolling of its own. Row clicks toggle the selection.
	 */
	public void addEventData() {
		float height = 0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).child != null && data.get(i).child.size() > 0) {
				// 该行有孩子节点
				MyItem item = new MyItem(data.get(i),
						MyItem.TITLE, true, false);
				itemData.add(item);
				// A title row counts as 50.5 dp and a child row as 40.5 dp. An event with two
				// children plus one without gives 50.5 + 81 + 50.5 = 182.5 dp.
				height += 50.5;
				for (int j = 0; j < data.get(i).child.size(); j++) {
					MyItem item1 = new MyItem(data.get(i).child.get(j),
							MyItem.ITEM, false,
							(j == data.get(i).child.size() - 1) ? true : false);
					itemData.add(item1);
					height += 40.5;
				}
			} else {
				// 该行没有孩子节点
				MyItem item = new MyItem(data.get(i),
						MyItem.TITLE, false, false);
				itemData.add(item);
				height += 50.5;
			}
		}
		// The summed height in dp is converted to pixels before it is applied.
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = AndroidUtils.dipTopx(this, height);
		mListView.setLayoutParams(params);
		final EventAdapter adap = new EventAdapter();
		mListView.setAdapter(adap);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Guards against clicks on positions with no row.
				if (itemData.size() == 0 || arg2 >= itemData.size()) {
					return;
				}
				MyItem item = itemData.get(arg2);
				// Titles of events that have children cannot be selected; clicking the selected
				// row again clears the selection.
				if (!item.hasChild) {
					if (eventIndex == arg2) {
						eventIndex = -1;
					} else {
						eventIndex = arg2;
					}
					adap.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * One row of the event list: TITLE rows hold an EventInfo and ITEM rows hold an ItemInfo,
	 * which getUploadInfo and EventAdapter cast by type.
	 */
	public class MyItem {
		public static final int ITEM = 0; // item项
		public static final int TITLE = 1; // title项

		public Object item;
		public int type; // 该行储存的item的类别
		public boolean hasChild = false; // 如果是title项 该项是否含有孩子节点
		/**
		 * True only for the last child of an event.
		 */
		public boolean islast = false;

		public MyItem(Object obj, int type, boolean hasChild, boolean islast) {
			this.item = obj;
			this.islast = islast;
			this.type = type;
			this.hasChild = hasChild;
		}
	}

	/**
	 * Draws the event rows from itemData and shows which row matches eventIndex.
	 */
	class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EventViewHolder vHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.lay_event_upload_item, null);
				vHolder = new EventViewHolder(convertView);
				convertView.setTag(vHolder);
			} else {
				vHolder = (EventViewHolder) convertView.getTag();
			}
			MyItem item = itemData.get(position);
			// A title matching activityId preselects itself, or its first child when it has
			// children, because such titles cannot be selected. activityId is then cleared so this
			// happens only once.
			if (item.type == MyItem.TITLE) {
				// 该行item为title项
				if (!StringUtils.isEmpty(activityId)
						&& ((EventInfo) item.item).id.equals(activityId)) {
					//需要选中
					if(item.hasChild){
						eventIndex = position + 1;
					}else{
						eventIndex = position;
					}
					// Cleared so that later rebinds cannot override a selection the user has
					// changed.
					activityId = null;
				}
				if (item.hasChild) {
					// 该行有子节点
					vHolder.title_hasChild.setVisibility(View.VISIBLE);
					vHolder.title.setVisibility(View.GONE);
					vHolder.title_hasChild.setText("活动："
							+ ((EventInfo) item.item).subject);
					vHolder.title_hasChild.setSelected(eventIndex == position);
					vHolder.title_hasChild.setId(position);
				} else {
					// 该行没有子节点
					vHolder.title.setVisibility(View.VISIBLE);
					vHolder.title_hasChild.setVisibility(View.GONE);
					vHolder.title.setText("活动："
							+ ((EventInfo) item.item).subject);
					vHolder.title.setSelected(eventIndex == position);
					vHolder.title.setId(position);
				}

				// The child text is hidden on title rows because views are recycled between the
				// two row kinds.
				vHolder.childTitle.setVisibility(View.GONE);
			} else if (item.type == MyItem.ITEM) {
				// 该行是item项
				vHolder.childTitle.setVisibility(View.VISIBLE);
				vHolder.childTitle.setText(((ItemInfo) item.item).subject);
				// The row is highlighted when its position equals eventIndex.
				vHolder.childTitle.setSelected(eventIndex == position);
				vHolder.childTitle.setId(position);
				vHolder.title.setVisibility(View.GONE);
				vHolder.title_hasChild.setVisibility(View.GONE);

			}
			return convertView;
		}
	}

	/**
	 * Holds the three text views of an event row; getView shows whichever one fits the row's type.
	 */
	class EventViewHolder {
		public TextView childTitle;
		public TextView title;
		public TextView title_hasChild;

		public EventViewHolder(View v) {
			this.title = (TextView) v.findViewById(R.id.event_upload_title);
			this.childTitle = (TextView) v
					.findViewById(R.id.event_upload_childTile);
			this.title_hasChild = (TextView) v.findViewById(R.id.event_upload_title_haschild);
		}
	}
}
