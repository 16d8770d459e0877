/*
 * Runs the pickers, rows and image handling for a recipe upload screen through one shared
 * instance. showPopView opens a bottom popup built by createPopView: its labels come from the
 * bundled "recipelabel" asset under the chosen type's key. A pick goes straight to the listener
 * when there is no recipe id, and is otherwise saved through uploadRecipe first, with the listener
 * called only on success. loadActivities fills a two-level activity list, and getSelectedActivity
 * reads its choice. The fields labelItems, selectedCookers, popupWindow, activityAdapter and
 * saving are shared by every caller and describe only the most recently opened popup or list.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.bean.ActivityItem;
import com.solvalor.bean.EventInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.utils.ImageUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadRecipeUtils {

    /**
     * Each constant pairs a key with a popup title. The key selects the array in the label asset
     * and is also sent as the field name when a pick is saved.
     */
    public enum CreatePopViewByType {

        CREATE_COPYRIGHT_VIEW("copyright", "原创声明"),
        CREATE_LEVEL_VIEW("level", "请选择难度"),
        CREATE_CUISINE_VIEW("cuisine", "请选择口味"),
        CREATE_TECHNICS_VIEW("technics", "请选择工艺"),
        CREATE_DURING_VIEW("during", "请选择耗时"),
        CREATE_COOKER_VIEW("cookers", "请选择厨具");

        private String dataType = "";
        private String title = "";

        CreatePopViewByType(String type, String title) {
            this.dataType = type;
            this.title = title;
        }

        public String getType() {
            return dataType;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Created on the first getInstance call and never replaced, so all screens share the popup,
     * selection and saving state held in the fields below.
     */
    private static UpLoadRecipeUtils instance;

    public static UpLoadRecipeUtils getInstance() {
        if (instance == null) {
            instance = new UpLoadRecipeUtils();
        }
        return instance;
    }

    /**
     * Replaced each time createPopView runs. The grid adapter, the click handler and
     * buildSelectedCookers all read it, so they always see the most recently opened popup's
     * labels.
     */
    private ArrayList<HashMap<String, String>> labelItems;
    /**
     * Ids chosen in the cookware popup, in the order they were tapped. The list is only created
     * when a cookware popup is built.
     */
    private ArrayList<String> selectedCookers;

    /**
     * Only one popup is tracked. dismissPopView closes it and clears this field.
     */
    private PopupWindow popupWindow;

    /**
     * 显示标签选择弹窗
     *
     * @param selectedLabelId 已经选择的label的id
     */
    public void showPopView(final BaseActivity activity, final String recipeId, CreatePopViewByType type, String selectedLabelId, final RecipeSelectListener selectedListener) {
        // Closes the soft keyboard before the bottom-anchored popup appears.
        UiUtils.hideSoftInput(activity.getWindow().getDecorView(), activity);
        // Any earlier popup is closed first, before createPopView overwrites the shared labelItems
        // and selectedCookers it was using.
        dismissPopView();

        View view = createPopView(activity, recipeId, type, selectedLabelId, selectedListener);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Android's PopupWindow needs a background drawable for outside-touch dismissal; together
        // with setOutsideTouchable, a tap outside the popup closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.AnimationPop);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(activity.getRootLayout(), Gravity.BOTTOM, 0, 0);
        // The mask is shown here and hidden by the dismiss listener. That covers every way the
        // popup can close: the close button, an outside touch, or dismissPopView.
        activity.maskView.setVisibility(View.VISIBLE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.maskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Safe to call repeatedly. After the first call the field is null and later calls do nothing.
     */
    private void dismissPopView() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    private View createPopView(final BaseActivity activity, final String recipeId, final CreatePopViewByType type, final String selectedLabelId, final RecipeSelectListener selectedListener) {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_uploadrecipe_utils, null);
        GridView gridView = (GridView) view.findViewById(R.id.pop_uploadrecipe_choose_gridview);
        TextView title = (TextView) view.findViewById(R.id.pop_uploadrecipe_title);
        title.setText(type.getTitle());
        RelativeLayout gridViewLay = (RelativeLayout) view.findViewById(R.id.pop_uploadrecipe_choose_gridview_lay);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridViewLay.getLayoutParams();
        // The grid area is half the screen width tall, e.g. a screen 1080 px wide gives a height
        // of 540 px.
        lp.height = activity.screenWidth / 2;
        gridViewLay.setLayoutParams(lp);
        view.findViewById(R.id.pop_uploadrecipe_dismiss_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopView();
            }
        });

        // Must run before the adapter is built, because the adapter reads the shared labelItems
        // field instead of taking a list.
        labelItems = loadLabels(activity, type);
        switch (type) {
            case CREATE_COPYRIGHT_VIEW:
            case CREATE_LEVEL_VIEW:
                gridView.setNumColumns(1);
                break;
            case CREATE_COOKER_VIEW:
                // The previous choice arrives as comma-separated ids, e.g. "3,7" seeds the list
                // with "3" and "7". An empty or null string starts with nothing selected.
                selectedCookers = new ArrayList<String>();
                if (selectedLabelId != null && selectedLabelId.length() > 0) {
                    List<String> ids = Arrays.asList(selectedLabelId.split(","));
                    if (!ids.isEmpty()) selectedCookers.addAll(ids);
                }
                //只有厨具才显示确定按钮，其他则点击一个即完成
                View submit = view.findViewById(R.id.pop_uploadrecipe_submit);
                submit.setVisibility(View.VISIBLE);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPopView();
                        // With no recipe id, the joined result goes straight to the listener.
                        // Otherwise the joined ids are saved first, and the listener only gets the
                        // result in onDone, after a successful save.
                        if (StringUtils.isEmpty(recipeId))
                            selectedListener.onSelect(buildSelectedCookers());
                        else {
                            uploadRecipe(activity, recipeId, type.getType(), buildSelectedCookers().get("id"), new ActionCallback() {
                                @Override
                                public void onDone() {
                                    selectedListener.onSelect(buildSelectedCookers());
                                }
                            });
                        }
                    }
                });
                break;
        }
        final LabelGridAdapter labelAdapter = new LabelGridAdapter(activity, type, selectedLabelId);
        gridView.setAdapter(labelAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions past the real labels are the blank padding cells the adapter adds to
                // fill the last grid row.
                if (position >= labelItems.size())
                    return;//点击空白处不响应
                final String labelId = labelItems.get(position).get("id");

                // Cookware works as a toggle. Removing an id is always allowed, but adding stops
                // at five ids, and the grid is redrawn to update the highlight colours.
                if (type == CreatePopViewByType.CREATE_COOKER_VIEW) {//多选
                    if (selectedCookers.contains(labelId)) selectedCookers.remove(labelId);
                    else {
                        if (selectedCookers.size() >= 5) {
                            UiUtils.showToast(activity, "最多只能选五个厨具~");
                            return;
                        }
                        selectedCookers.add(labelId);
                    }
                    labelAdapter.notifyDataSetChanged();
                } else {//单选
                    // Single-choice types close the popup on any tap. Tapping the label that was
                    // already selected then does nothing: no save and no listener call.
                    dismissPopView();
                    if (!StringUtils.isEmpty(selectedLabelId) && selectedLabelId.equals(labelId))
                        return;//同一个标签
                    if (StringUtils.isEmpty(recipeId))
                        selectedListener.onSelect(labelItems.get(position));
                    else
                        uploadRecipe(activity, recipeId, type.getType(), labelId, new ActionCallback() {
                            @Override
                            public void onDone() {
                                selectedListener.onSelect(labelItems.get(position));
                            }
                        });
                }
            }
        });
        return view;
    }

    /**
     * Joins the selected ids and their names in tap order, looking each name up in labelItems. For
     * example, a selection of "7","3" with labels 3→pot and 7→wok gives id "7,3" and name
     * "wok,pot". Ids missing from labelItems are skipped. An empty selection returns a map with no
     * keys, so get("id") is null.
     */
    private HashMap<String, String> buildSelectedCookers() {
        HashMap<String, String> data = new HashMap<String, String>();
        String name = "";
        String id = "";
        if (selectedCookers.isEmpty())
            return data;
        for (String s : selectedCookers) {
            for (HashMap<String, String> p : labelItems) {
                if (p.get("id").equals(s)) {
                    // The first match starts both strings, and each later match adds a comma
                    // before its value.
                    if (id.length() < 1) {
                        name = p.get("name");
                        id = s;
                    } else {
                        id += "," + s;
                        name += "," + p.get("name");
                    }
                }
            }
        }
        data.put("name", name);
        data.put("id", id);
        return data;
    }

    /**
     * Reads the asset as one JSON object and takes the array under the type's key, keeping each
     * element's id and name. Because the result is returned from finally, an IO or JSON error
     * still returns whatever was parsed before it, possibly an empty list.
     */
    private ArrayList<HashMap<String, String>> loadLabels(final Activity activity, CreatePopViewByType type) {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        try {
            String json = FileUtils.readStream(activity.getAssets().open("recipelabel"));
            JSONObject jb = new JSONObject(json);
            JSONArray datas = jb.getJSONArray(type.getType());
            for (int i = 0; i < datas.length(); i++) {
                HashMap<String, String> one = new HashMap<String, String>();
                one.put("id", datas.getJSONObject(i).getString("id"));
                one.put("name", datas.getJSONObject(i).getString("name"));
                data.add(one);
            }
            // For cookware, the first entry of the asset's list is dropped before display.
            if (type == CreatePopViewByType.CREATE_COOKER_VIEW)//厨具去掉第一项
                data.remove(0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return data;
        }
    }

    /**
     * Stays null until a successful response with at least one event; until then
     * getSelectedActivity returns null.
     */
    private ActivityListAdapter activityAdapter;

    /**
     * Parses the string stored under "event_getRecipeActivityList" in the response as an EventInfo
     * list. The adapter's constructor attaches itself to the list view and shows it. A null or
     * empty list, a JSON error or a request failure leaves the previous adapter in place.
     */
    public void loadActivities(final BaseActivity activity, final RefreshListView lv_activity, final String PENDING_SELECT_ACTIVITY_ID) {
        //加载活动列表
        ApiClient.getRecipeActivityList(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Type type = new TypeToken<ArrayList<EventInfo>>() {
                }.getType();
                try {
                    ArrayList<EventInfo> events = (ArrayList<EventInfo>) JsonUtils.fromJson(new JSONObject(object.toString()).getString("event_getRecipeActivityList"), type);
                    if (events == null || events.isEmpty())
                        return;

                    activityAdapter = new ActivityListAdapter(lv_activity, events, activity, PENDING_SELECT_ACTIVITY_ID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Returns null if the activity list has not loaded, nothing is selected, or the selected row
     * is not currently visible.
     */
    public HashMap<String, String> getSelectedActivity() {
        if (activityAdapter == null) return null;
        return activityAdapter.buildSelectedResult();
    }

    /**
     * The row gets no container, no click listener and position 0, so taps on its inputs are not
     * forwarded anywhere. Only the delete listener is wired.
     */
    public IngredientItem createIngredientItem(Activity activity, int index, int mode, String inputName, String inputValue, IngredientDeleteListener delListener) {
        return new IngredientItem(activity, index, mode, inputName, inputValue, null, delListener, null, 0);
    }

    /**
     * Builds a vertical layout holding a horizontal key/value pair above a 1 px divider. An empty
     * value is replaced with the default amount text.
     */
    public View createKeyValueRow(Activity activity, String left, String right) {
        if (StringUtils.isEmpty(right)) right = "适量";

        View container;
        LinearLayout child;
        TextView key;
        TextView value;
        View line;
        int padding = UiUtils.dip2px(activity, 10f);

        // Four times the 10 dp padding. At density 3, for example, padding is 30 px and each
        // text's minimum height is 120 px.
        int height = padding * 4;

        LinearLayout lay = new LinearLayout(activity);
        lay.setOrientation(LinearLayout.VERTICAL);
        container = lay;
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        child = new LinearLayout(activity);
        child.setOrientation(LinearLayout.HORIZONTAL);
        child.setPadding(0, 0, height, 0);
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        key = new TextView(activity);
        key.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        key.setTextColor(0xff666666);
        key.setTextSize(16);
        if (!StringUtils.isEmpty(left)) key.setText(left);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        {
            // Both texts are MATCH_PARENT with weight 1, so they split the row width equally.
            lp4.weight = 1;
            lp4.gravity = Gravity.CENTER_VERTICAL;
        }
        key.setLayoutParams(lp4);
        key.setMinHeight(height);
        key.setPadding(padding / 2, 0, padding / 2, 0);

        value = new TextView(activity);
        value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        value.setTextColor(0xff999999);
        value.setTextSize(12);
        value.setText(right);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        {
            lp5.weight = 1;
            lp5.gravity = Gravity.CENTER_VERTICAL;
        }
        value.setLayoutParams(lp5);
        value.setMinHeight(height);
        value.setPadding(padding / 2, 0, padding / 2, 0);

        child.addView(key);
        child.addView(value);

        lay.addView(child);

        line = new View(activity);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(0xffdddddd);
        lay.addView(line);

        return container;
    }

    public View createHeaderRow(Activity activity, String headerName) {
        // A null name becomes the literal text "null", which is then displayed.
        if (headerName == null) headerName = "null";

        View container;
        TextView textView;
        View line;
        int padding = UiUtils.dip2px(activity, 10f);

        int height = padding * 4;

        LinearLayout lay = new LinearLayout(activity);
        lay.setOrientation(LinearLayout.VERTICAL);
        container = lay;
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        textView = new TextView(activity);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextColor(0xff111111);
        textView.setTextSize(16);
        if (!StringUtils.isEmpty(headerName)) textView.setText(headerName);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        {
            lp.weight = 1;
            lp.gravity = Gravity.CENTER_VERTICAL;
        }
        textView.setLayoutParams(lp);
        // The header is kept to one line and cut with an ellipsis at the end.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMinHeight(height);
        textView.setPadding(padding / 2, 0, padding / 2, 0);

        lay.addView(textView);

        line = new View(activity);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(0xffdddddd);
        lay.addView(line);

        return container;
    }

    public CreateStepItem createStepItem(BaseActivity activity, int index, String recipeId, StepClickListener clickListener) {
        // The shorter overloads pass null for the missing step data and retry listener. With null
        // data, the step shows the default image.
        return new CreateStepItem(activity, index, recipeId, null, clickListener, null);
    }

    public CreateStepItem createStepItem(BaseActivity activity, int index, String recipeId, HashMap<String, String> stepData, StepClickListener clickListener) {
        return new CreateStepItem(activity, index, recipeId, stepData, clickListener, null);
    }

    public CreateStepItem createStepItem(BaseActivity activity, int index, String recipeId, HashMap<String, String> stepData, StepClickListener clickListener, StepClickListener retryUploadListener) {
        return new CreateStepItem(activity, index, recipeId, stepData, clickListener, retryUploadListener);
    }

    /**
     * Set while a field save is in flight. uploadRecipe calls made in that time return at once,
     * and their callback never runs.
     */
    private boolean saving = false;

    /**
     * Shows loading, then saves one recipe field named by key with value val. On success it hides
     * loading, shows a toast, runs the callback and clears the flag. On failure it hides loading
     * and shows a toast without calling the callback.
     */
    public void uploadRecipe(final BaseActivity activity, String recipeId, String key, String val, final ActionCallback callback) {
        if (saving) return;
        activity.showLoading(1);
        saving = true;
        ApiClient.saveRecipeField(activity, recipeId, key, val, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                activity.hideLoading();
                UiUtils.showToast(activity, "保存成功！");
                callback.onDone();
                saving = false;
            }

            @Override
            public void onFailure(int code) {
                activity.hideLoading();
                UiUtils.showToast(activity, "保存失败！");
                saving = false;
            }
        });
    }

    /**
     * Takes everything after the last dot of the path as the extension, e.g. "/a/b.png" gives
     * "stepimg.png". A null, empty or dotless path gives "stepimg.jpg".
     */
    public static String getStepImageName(String filePath) {
        String ext = "jpg";
        if (filePath != null && filePath.length() > 0) {
            int dot = filePath.lastIndexOf(".");
            if ((dot > -1) && (dot < (filePath.length()))) {
                ext = filePath.substring(dot + 1);
            }
        }
        return "stepimg." + ext;
    }

    /**
     * Bound used both for sampled decoding and as the target width in scaleBitmap.
     */
    private static final Float maxImageSize = 2000f;

    /**
     * Writes a shrunk copy into a fixed backup folder on external storage, named by
     * getStepImageName. Calls with the same extension therefore overwrite the same file. Returns
     * the copy if it was written; a null or missing input, or a FileNotFoundException, returns the
     * input unchanged.
     */
    public static File compressImageFile(File file) {
        File outFile;
        if (file != null && file.exists()) {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/foodapp/foodapp/backup/uploadrecipe/";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String newPath = dir + getStepImageName(file.getPath());
            File outFileE = new File(newPath);
            // Removing the old copy first means the existence check after saving reflects only
            // this call's write.
            if (outFileE.exists())
                outFileE.delete();

            Bitmap b = null;
            try {
                //抽样压缩
                b = ImageUtils.decodeSampledBitmap(file.getPath(), maxImageSize.intValue(), maxImageSize.intValue());
                //比例压缩
                b = scaleBitmap(b);

                ImageUtils.saveBitmap(b, newPath);

                outFileE = new File(newPath);
                if (outFileE.exists())
                    outFile = outFileE;
                else outFile = file;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                outFile = file;
            } finally {
                // The decoded bitmap is recycled after saving, whether or not saving succeeded.
                if (b != null && !b.isRecycled()) b.recycle();
            }
        } else {
            outFile = file;
        }
        return outFile;
    }

    /**
     * Same decode-and-scale pipeline, written to the caller's path. An empty source path or a
     * missing file does nothing, and no result is reported.
     */
    public static void compressImageToFile(String sourceFilePath, String newPath) {
        if (StringUtils.isEmpty(sourceFilePath)) return;
        File file = new File(sourceFilePath);
        if (file.exists()) {
            Bitmap b = null;
            try {
                //抽样压缩
                b = ImageUtils.decodeSampledBitmap(sourceFilePath, maxImageSize.intValue(), maxImageSize.intValue());
                //比例压缩
                b = scaleBitmap(b);

                ImageUtils.saveBitmap(b, newPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (b != null && !b.isRecycled()) b.recycle();
            }
        }
    }

    /**
     * The scale comes from width alone: sx = 2000 / width. A 4000×3000 image gives 0.5 and becomes
     * 2000×1500. Any image 2000 px wide or narrower is returned as the same instance whatever its
     * height.
     */
    public static Bitmap scaleBitmap(Bitmap origin) {
        float width = origin.getWidth();
        float height = origin.getHeight();
        float sx = maxImageSize / width;
        if (sx >= 1f) return origin;

        Matrix matrix = new Matrix();
        matrix.postScale(sx, sx);

        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
        newBM.getWidth();
        newBM.getHeight();
        return newBM;
    }

    /**
     * Used both for tapping a step and for tapping its retry control.
     */
    public interface StepClickListener {
        void onClick(CreateStepItem item);
    }

    public interface RecipeSelectListener {
        void onSelect(HashMap<String, String> data);
    }

    public interface IngredientDeleteListener {
        void onDelete(int index);
    }

    /**
     * clickItemIndex is 0 for the name input and 1 for the value input.
     */
    public interface IngredientClickListener {
        void onIngredientClick(int rowPosition, int index, int clickItemIndex);
    }

    /**
     * Called only after a save succeeds.
     */
    public interface ActionCallback {
        void onDone();
    }

    /**
     * Reads the outer labelItems and selectedCookers fields directly, so it always matches the
     * popup that created it.
     */
    class LabelGridAdapter extends BaseAdapter {
        private BaseActivity activity;
        private String selectedLabelId;
        private CreatePopViewByType viewType;

        public LabelGridAdapter(BaseActivity activity, CreatePopViewByType type, String id) {
            this.activity = activity;
            this.selectedLabelId = id;
            this.viewType = type;
        }

        @Override
        public int getCount() {
            // Grid types are padded to full rows of three. For example, 7 labels give 3 - 7 % 3 =
            // 2 blanks, so 9 cells; 6 labels give 3, which is reset to 0, so 6 cells.
            if (labelItems == null) return 0;
            if (viewType == CreatePopViewByType.CREATE_LEVEL_VIEW || viewType == CreatePopViewByType.CREATE_COPYRIGHT_VIEW)
                return labelItems.size();
            int nonSize = 3 - (labelItems.size() % 3);
            if (nonSize == 3) nonSize = 0;
            return labelItems.size() + nonSize;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for every cell, so convertView is not reused. Cell height is
            // screenWidth / 7, e.g. 154 px on a 1080 px screen.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.screenWidth / 7);
            TextView textView = new TextView(activity);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xff111111);
            textView.setTextSize(18f);
            textView.setBackgroundColor(0xfffafafa);
            if (position >= labelItems.size()) return textView;

            textView.setText(labelItems.get(position).get("name"));

            String id = labelItems.get(position).get("id");
            // Cookware highlights come from the live selectedCookers list. Other types compare
            // against the id given when the adapter was created.
            if (viewType == CreatePopViewByType.CREATE_COOKER_VIEW) {//多选
                if (selectedCookers.contains(id))
                    textView.setTextColor(0xffff6767);
            } else {
                if (!StringUtils.isEmpty(selectedLabelId) && selectedLabelId.equals(id))
                    textView.setTextColor(0xffff6767);
            }

            return textView;
        }
    }

    /**
     * Flattens events into rows: type 1 for parents and type 0 for children. The constructor
     * changes the events themselves. Every event starts expanded. An event with exactly one child
     * takes that child's id and classid and drops its child list, so it shows as one selectable
     * parent row.
     */
    class ActivityListAdapter extends BaseAdapter {
        private BaseActivity activity;
        private ArrayList<ActivityItem> items;
        private ArrayList<EventInfo> events;
        private String selectedId;
        private String pendingId;

        public ActivityListAdapter(RefreshListView lv_activity, ArrayList<EventInfo> events, BaseActivity activity, String pendingId) {
            this.activity = activity;
            this.pendingId = pendingId;
            this.events = events;

            for (int i = 0; i < this.events.size(); i++) {
                this.events.get(i).showchild = true;
                if (this.events.get(i).child != null && this.events.get(i).child.size() == 1) {
                    this.events.get(i).child_id = this.events.get(i).child.get(0).id;
                    this.events.get(i).classid = this.events.get(i).child.get(0).classid;
                    this.events.get(i).child = null;
                }
            }

            items = new ArrayList<ActivityItem>();

            lv_activity.setVisibility(View.VISIBLE);
            lv_activity.setAdapter(this);

            rebuildItems();
        }

        /**
         * Finds the visible row whose event id matches selectedId. A child row gives its classid,
         * its id as asid and its parentid as activityid. A parent row gives its classid, its id as
         * activityid, and an asid only if a single child was folded into it.
         */
        public HashMap<String, String> buildSelectedResult() {

            if (StringUtils.isEmpty(selectedId)) return null;

            ActivityItem selectedItem = null;
            for (ActivityItem item : items) {
                if (selectedId.equals(item.event.id)) {
                    selectedItem = item;
                    break;
                }
            }

            if (selectedItem == null) return null;

            HashMap<String, String> data = new HashMap<String, String>();
            if (selectedItem.type == 0) {
                data.put("classid", selectedItem.event.classid);
                data.put("asid", selectedItem.event.id);
                data.put("activityid", selectedItem.event.parentid);
            } else if (selectedItem.type == 1) {
                data.put("classid", selectedItem.event.classid);
                data.put("activityid", selectedItem.event.id);
                if (!StringUtils.isEmpty(selectedItem.event.child_id))
                    data.put("asid", selectedItem.event.child_id);
            }

            return data;
        }

        /**
         * Rebuilds the rows from each event's showchild flag. Children are added only under
         * expanded parents, and true is passed as the last ActivityItem argument only for the last
         * child of each group.
         */
        private void rebuildItems() {
            items.clear();
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).child == null || events.get(i).child.size() <= 0) {
                    ActivityItem parent = new ActivityItem(events.get(i), 1, false, false);
                    items.add(parent);
                } else {
                    ActivityItem parent = new ActivityItem(events.get(i), 1, true, false);//点开
                    parent.expanded = events.get(i).showchild;
                    items.add(parent);
                    if (parent.expanded) {
                        for (int j = 0; j < events.get(i).child.size(); j++) {
                            ActivityItem child = new ActivityItem(events.get(i).child.get(j), 0, false, j == (events.get(i).child.size() - 1));
                            items.add(child);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder h;

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_upload_choose_activity, null);
                h = new ViewHolder(convertView);
                convertView.setTag(h);
            } else
                h = (ViewHolder) convertView.getTag();

            final ActivityItem item = items.get(position);

            h.titleView.setText(item.event.getTitle());
            h.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            if (item.type == 1)//parent
            {
                h.hintView.setVisibility(View.VISIBLE);
                h.contentLayout.setPadding(0, 0, 0, 0);

                // The pending id is applied once, when its parent row is first bound, and then
                // cleared. A parent with children selects the row right after it, which is its
                // first child while expanded; a leaf selects itself.
                if (!StringUtils.isEmpty(pendingId) && item.event.id.equals(pendingId)) {
                    selectedId = items.get(position + (item.hasChild ? 1 : 0)).event.id;
                    pendingId = null;
                }

                if (item.hasChild)//有子级，点开标记
                {
                    h.radioIcon.setVisibility(View.GONE);
                    h.showIcon.setVisibility(View.VISIBLE);
                    h.showIcon.setSelected(item.expanded);
                } else {
                    h.showIcon.setVisibility(View.GONE);
                    h.radioIcon.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(selectedId) && selectedId.equals(item.event.id))//选中
                        h.radioIcon.setSelected(true);
                    else h.radioIcon.setSelected(false);
                }
            } else if (item.type == 0)//child
            {
                h.hintView.setVisibility(View.INVISIBLE);
                // Children are indented by twice the holder's 16 dp indent.
                h.contentLayout.setPadding(h.indent * 2, 0, 0, 0);
                h.showIcon.setVisibility(View.GONE);
                h.radioIcon.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(selectedId) && selectedId.equals(item.event.id))//选中
                    h.radioIcon.setSelected(true);
                else h.radioIcon.setSelected(false);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a position held by a listener after rebuildItems shortened
                    // the list.
                    if (items.size() == 0 || position >= items.size())
                        return;

                    // A parent with children flips showchild on the matching event and rebuilds
                    // the rows. A leaf row toggles the selection, so tapping the selected row
                    // clears it.
                    if (item.hasChild)//有子级，点开标记
                    {
                        for (int i = 0; i < events.size(); i++) {
                            if (events.get(i).id.equals(item.event.id)) {
                                events.get(i).showchild = !item.expanded;
                                break;
                            }
                        }
                        rebuildItems();
                    } else {
                        if (!StringUtils.isEmpty(selectedId) && selectedId.equals(item.event.id))//选中
                            selectedId = null;
                        else
                            selectedId = item.event.id;
                    }
                    notifyDataSetChanged();
                }
            });

            // The bottom line appears only on the last row, and the top divider is hidden only on
            // the first.
            h.bottomLine.setVisibility(items.size() - 1 == position ? View.VISIBLE : View.GONE);

            return convertView;
        }

        private class ViewHolder {
            /**
             * Converted from dp to pixels once for each holder, using the outer adapter's
             * activity.
             */
            public int indent = UiUtils.dip2px(activity, 16f);
            public TextView titleView;
            public View divider;
            public View bottomLine;
            public View contentLayout;
            public TextView hintView;
            public ImageView radioIcon;
            public ImageView showIcon;

            public ViewHolder(View v) {
                titleView = (TextView) v.findViewById(R.id.item_upload_choose_activity_title);
                divider = v.findViewById(R.id.item_upload_choose_activity_line);
                bottomLine = v.findViewById(R.id.item_upload_choose_activity_bottomline);
                contentLayout = v.findViewById(R.id.item_upload_choose_activity_content_lay);
                hintView = (TextView) v.findViewById(R.id.item_upload_choose_activity_hint);
                radioIcon = (ImageView) v.findViewById(R.id.item_upload_choose_activity_radio_icon);
                showIcon = (ImageView) v.findViewById(R.id.item_upload_choose_activity_show_icon);
            }
        }
    }

    /**
     * Wraps one inflated ingredient row with name and value inputs. Its index chooses the hints
     * and is the value passed to the delete listener. Mode 1 uses main-ingredient hints; any other
     * mode uses seasoning hints.
     */
    public class IngredientItem {
        private Activity activity;
        private int index;
        private int mode = 0;//1:主料,其他:辅料
        private int position;
        private ViewGroup container;
        private View rowView;
        private EditText nameInput;
        private EditText valueInput;
        private ImageView deleteIcon;
        private IngredientDeleteListener listener = null;

        private IngredientItem(Activity activity, int index, int mode, String inputName, String inputValue, ViewGroup container, IngredientDeleteListener delListener, IngredientClickListener clickListener, final int position) {
            this.activity = activity;
            this.index = index;
            this.mode = mode;
            this.container = container;
            this.position = position;
            this.listener = delListener;

            rowView = activity.getLayoutInflater().inflate(R.layout.item_upload_recipe_ingredient, null);
            nameInput = (EditText) rowView.findViewById(R.id.item_upload_recipe_ingredient_input_name);
            valueInput = (EditText) rowView.findViewById(R.id.item_upload_recipe_ingredient_input_value);
            deleteIcon = (ImageView) rowView.findViewById(R.id.item_upload_recipe_ingredient_delete);
            // Once the name input loses focus it becomes non-focusable, so it cannot take focus
            // again by touch.
            nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        nameInput.setFocusable(false);
                        nameInput.setFocusableInTouchMode(false);
                    }
                }
            });

            if (clickListener != null) {
                nameInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the current position and index fields when clicked, so an index
                        // changed by setIndex is the one reported.
                        clickListener.onIngredientClick(IngredientItem.this.position, IngredientItem.this.index, 0);
                    }
                });

                valueInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onIngredientClick(IngredientItem.this.position, IngredientItem.this.index, 1);
                    }
                });
            }

            if (!StringUtils.isEmpty(inputName)) {
                nameInput.setText(inputName);
            }

            if (!StringUtils.isEmpty(inputValue)) {
                valueInput.setText(inputValue);
            }

            valueInput.setTag("ingredientValue");

            updateHints();
        }

        /**
         * Row 0 gets example hints, and later rows get short ones. The delete listener is attached
         * again here and reads index when tapped, so it reports the current index.
         */
        private void updateHints() {
            if (index == 0) {
                nameInput.setHint(mode == 1 ? "主料名，如牛肉" : "辅料名，如酱油");
                valueInput.setHint(mode == 1 ? "用量，如500g" : "用量，如5mg");
            } else {
                nameInput.setHint(mode == 1 ? "主料" : "辅料");
                valueInput.setHint("用量");
            }

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(index);
                    }
                }
            });
        }

        public View getView() {
            return rowView;
        }

        public String getName() {
            return nameInput.getText().toString().trim();
        }

        public String getValue() {
            return valueInput.getText().toString().trim();
        }

        /**
         * Call after rows are reordered or removed, so hints and the delete index follow the new
         * position.
         */
        public void setIndex(int index) {
            this.index = index;
            updateHints();
        }
    }

    /**
     * Wraps one step row. The state string controls the overlay: "" for idle, "1" uploading, "2"
     * waiting, "3" failed with a retry control, "4" a reset to empty. Row taps reach the click
     * listener only in the idle state, and retry taps reach their listener only in state "3".
     */
    public class CreateStepItem implements Serializable {

        private View itemView;
        private TextView index_tv;
        private ImageView img;
        private TextView img_unable;
        private View _upload_failed;
        private TextView msg;

        /**
         * Starts at index + 1 and may be replaced by the "idx" value from step data. index is the
         * row's position in the list.
         */
        private int stepIndex = -1;//从1开始
        private int index;

        private String state;
        private String recipeId;
        private String stepId;
        private String imgPath;

        private CreateStepItem(BaseActivity activity, int index, String recipeId, HashMap<String, String> data, StepClickListener itemClickListener, StepClickListener retryUploadListener) {
            this.index = index;
            this.recipeId = recipeId;
            stepIndex = index + 1;
            itemView = activity.getLayoutInflater().inflate(R.layout.item_upload_recipe_step, null);
            index_tv = (TextView) itemView.findViewById(R.id.item_upload_recipe_step_index);
            img = (ImageView) itemView.findViewById(R.id.item_upload_recipe_step_img);
            img_unable = (TextView) itemView.findViewById(R.id.item_upload_recipe_step_img_unable);
            msg = (TextView) itemView.findViewById(R.id.item_upload_recipe_step_msg);

            _upload_failed = itemView.findViewById(R.id.item_upload_recipe_step_upload_failed);
            _upload_failed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryUploadListener != null && getState().equals("3"))
                        retryUploadListener.onClick(CreateStepItem.this);
                }
            });

            // The label is 1-based, e.g. index 0 shows "1、".
            index_tv.setText((stepIndex) + "、");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && StringUtils.isEmpty(getState()))
                        itemClickListener.onClick(CreateStepItem.this);
                }
            });

            setDatas(activity, data);
        }

        /**
         * Null data shows the default image. Otherwise the upload state is applied first, then the
         * id, note and step number (the current stepIndex is the fallback for toInt). The image
         * path prefers p320_pic and falls back to c180_pic.
         */
        public void setDatas(BaseActivity activity, HashMap<String, String> data) {
            if (data == null) {
                loadImage(activity);
            } else {
                setState(activity, data.get("upload_state"));

                stepId = data.get("stepid");
                msg.setText(data.get("note"));
                stepIndex = StringUtils.toInt(data.get("idx"), stepIndex);
                imgPath = data.get("p320_pic");
                if (StringUtils.isEmpty(imgPath)) imgPath = data.get("c180_pic");

                loadImage(activity);
            }
        }

        /**
         * With no path, the default image is shown at height (screenWidth - 96 dp) / 2. For
         * example, 1080 px at density 3 gives (1080 - 288) / 2 = 396. With a path, the bitmap is
         * loaded first only to measure it, then shown cropped at the display width and the height
         * scaled to match.
         */
        private void loadImage(final BaseActivity activity) {
            if (StringUtils.isEmpty(imgPath)) {
                img.getLayoutParams().height = (activity.screenWidth - UiUtils.dip2px(activity, 96f)) / 2;
                img.requestLayout();
                Glide.with(activity).load(Integer.valueOf(R.drawable.recipe_step_default_img_main)).into(img);
            } else {
                GlideHelper.loadBitmap(activity, RecipeDetailActivity.stripGifSuffix(imgPath), new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                        // The load may finish after the view or activity is gone, so nothing is
                        // touched then.
                        if (img == null) return;
                        if (activity == null || activity.destroyed) return;
                        if (bitmap == null) {
                            img.getLayoutParams().height = (activity.screenWidth - UiUtils.dip2px(activity, 96f)) / 2;
                            img.requestLayout();
                            Glide.with(activity).load(Integer.valueOf(R.drawable.recipe_step_default_img_main)).into(img);
                        } else {
                            float width = bitmap.getWidth();
                            float height = bitmap.getHeight();


                            //按显示宽度等比计算高度
                            float sx = (activity.screenWidth - UiUtils.dip2px(activity, 96f)) / width;
                            // Height keeps the aspect ratio. For example, an 800×600 bitmap on a
                            // 792 px display width gives sx 0.99 and a height of 594.
                            int hei = (int) (height * sx);
                            img.getLayoutParams().height = hei;
                            img.requestLayout();

                            GlideHelper.loadImageCropped(activity, imgPath, img, activity.screenWidth - UiUtils.dip2px(activity, 96f), hei, GlideHelper.CropType.centerCrop);
                        }
                    }
                });
            }
        }

        /**
         * Never returns null: a null state is replaced by "" and stored.
         */
        public String getState() {
            if (this.state == null) this.state = "";
            return this.state;
        }

        /**
         * Hides both overlays and then shows the one for the new code. Unknown codes are treated
         * as "". A "3" arriving while already in "3" turns into a "4" reset.
         */
        public void setState(BaseActivity activity, String state) {
            _upload_failed.setVisibility(View.GONE);
            img_unable.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(state)) {
                if (state.equals("1")) {
                    img_unable.setVisibility(View.VISIBLE);
                    img_unable.setText("正在上传");
                } else if (state.equals("2")) {
                    img_unable.setVisibility(View.VISIBLE);
                    img_unable.setText("等待上传");
                } else if (state.equals("3")) {
                    // A second failure report for a step that has already failed resets the step
                    // instead of showing retry again.
                    if (getState().equals("3"))//已经在上传失败
                    {
                        setState(activity, "4");
                        return;
                    }
                    img_unable.setVisibility(View.GONE);
                    _upload_failed.setVisibility(View.VISIBLE);
                } else if (state.equals("4")) {
                    //清空图片，恢复默认状态
                    img.setImageBitmap(null);
                    imgPath = null;
                    loadImage(activity);
                    // Reassigns the parameter, so the final assignment stores "" and the step
                    // becomes idle after a reset.
                    state = "";
                    msg.setHint("添加步骤文字");
                } else {
                    setState(activity, "");
                    return;
                }
            } else msg.setHint("添加步骤文字");
            this.state = state;
        }

        public View getView() {
            return itemView;
        }

        public int getIndex() {
            return index;
        }

        public String getMsg() {
            return msg.getText().toString().trim();
        }

        public String getImgFilePath() {
            return imgPath;
        }

        public String getStepId() {
            return stepId;
        }

        public int getStepIndex() {
            return stepIndex;
        }

        public String getRecipeId() {
            return recipeId;
        }

        public void setStepId(String stepId) {
            this.stepId = stepId;
        }

        /**
         * Updates the label only; stepIndex keeps its earlier value.
         */
        public void setIndex(int i) {
            index = i;
            index_tv.setText((index + 1) + "、");
        }

        public void setMsg(String msg2) {
            if (msg2 == null) return;
            msg.setText(msg2);
        }

        /**
         * The image reloads at once, including the measuring pass for a non-empty path.
         */
        public void setImgFilePath(BaseActivity activity, String path) {
            imgPath = path;
            loadImage(activity);
        }
    }
}
