/*
 * Helper for the recipe upload screen, held as one shared instance. Its main job is a bottom popup
 * listing choices for one recipe attribute, read from the recipelabel asset. show dismisses any
 * open popup, and createPopView loads the options into tagList and wires a grid. A choice goes
 * straight to the ResultListener, or, when a recipe id is given, is saved through saveField first
 * and reported after the server succeeds. Cookers are multi-selected (up to five) and confirmed by
 * a submit button, while the other types close when an option is tapped. It also builds summary
 * TextViews and CreateStepItem rows for steps.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.CacheStore;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup state lives in fields that are replaced each time a popup is built, so it describes only
 * the latest popup.
 */
public class UpLoadRecipeUtils {

    public interface SaveCallback {
        void onSaved();
    }

    public interface ResultListener {
        void onResult(HashMap<String, String> result);
    }

    /**
     * Created lazily by getInstance and then reused by every caller.
     */
    private static UpLoadRecipeUtils instance = null;
    private PopupWindow popupWindow;
    /**
     * True while a saveField request is in flight and cleared in both response callbacks; calls
     * made meanwhile return without posting or calling back.
     */
    private boolean bSaving = false;

    /**
     * Reused for every request and cleared before each fill.
     */
    private HashMap<String, Object> mParams = new HashMap<>();
    /**
     * Options of the popup built last, each a map with id and name; TagAdapter and the grid click
     * handler both read this field directly.
     */
    ArrayList<HashMap<String, String>> tagList;
    /**
     * Cooker ids in selection order; created only when a cooker popup is built, then read by
     * buildSelection and by the adapter for highlighting.
     */
    ArrayList<String> selectedCookerIds;

    /**
     * Reads the recipelabel asset as one JSON object, takes the array under the type's key and
     * copies each element's id and name into a map; for cookers the first element is then removed.
     */
    private ArrayList<HashMap<String, String>> loadTagList(Activity activity, CreatePopViewByType type) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            String jsonText = CacheStore.readStream(activity.getAssets().open("recipelabel"));
            JSONObject jsonObject = new JSONObject(jsonText);
            JSONArray jsonArray = jsonObject.getJSONArray(type.getType());
            for (int index = 0; index < jsonArray.length(); index++) {
                HashMap<String, String> itemMap = new HashMap<>();
                itemMap.put("id", jsonArray.getJSONObject(index).getString("id"));
                itemMap.put("name", jsonArray.getJSONObject(index).getString("name"));
                list.add(itemMap);
            }
            if (type == CreatePopViewByType.CREATE_COOKER_VIEW) {
                list.remove(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally yields whatever was parsed before an IOException or
            // JSONException, possibly an empty list, and also discards any other exception thrown
            // in the try block.
            return list;
        }
    }

    /**
     * Closes the popup if it is showing and drops the reference; with no popup it does nothing. It
     * runs before each result is delivered and before a new popup is built.
     */
    final void dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * defal is the current value: one id for single-choice types, or comma-separated ids for
     * cookers. An empty id means no server save, and a result goes straight to listener.
     */
    private View createPopView(MscBaseActivity activity, final String id, CreatePopViewByType type, String defal, final ResultListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_uploadrecipe_utils, null);
        NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.pop_uploadrecipe_choose_gridview);
        TextView titleTextView = (TextView) view.findViewById(R.id.pop_uploadrecipe_title);
        titleTextView.setText(type.getTitle());
        view.findViewById(R.id.pop_uploadrecipe_dismiss_pop).setOnClickListener(v -> dismissPopup());
        tagList = loadTagList(activity, type);
        switch (type) {
            case CREATE_LEVEL_VIEW:
            case CREATE_COPYRIGHT_VIEW:
                // These two lists use a single column, and getCount does not pad them either.
                gridView.setNumColumns(1);
                break;
            case CREATE_COOKER_VIEW: {
                // Seeded from defal, e.g. "2,5" gives [2, 5]; a null or empty defal starts with
                // nothing selected.
                selectedCookerIds = new ArrayList<>();
                if (defal != null && defal.length() > 0) {
                    List<String> list = Arrays.asList(defal.split(","));
                    if (!list.isEmpty()) {
                        selectedCookerIds.addAll(list);
                    }
                }
                // Only the multi-select cooker popup shows a submit button, and its choice is
                // delivered only when that button is pressed.
                View onlyCookerSubmitView = view.findViewById(R.id.pop_uploadrecipe_submit);
                onlyCookerSubmitView.setVisibility(View.VISIBLE);
                onlyCookerSubmitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing clears neither selectedCookerIds nor tagList, so
                        // buildSelection still sees the choice here and later in onSaved.
                        dismissPopup();
                        if (StringUtils.isEmpty(id)) {
                            listener.onResult(buildSelection());
                        } else {
                            // The saved value is the comma-joined id string that buildSelection
                            // produces.
                            saveField(activity, id, type.getType(), buildSelection().get("id"), new SaveCallback() {
                                @Override
                                public void onSaved() {
                                    listener.onResult(buildSelection());
                                }
                            });
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
        final TagAdapter tagAdapter = new TagAdapter(activity, type, defal);
        gridView.setAdapter(tagAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Taps on padding cells past the real options are ignored.
                if (position >= tagList.size()) {
                    return;
                }
                String tagId = tagList.get(position).get("id");
                if (type == CreatePopViewByType.CREATE_COOKER_VIEW) {
                    // Tapping a selected cooker removes it, and an unselected one is added while
                    // fewer than five are chosen; a sixth shows a toast and leaves the selection
                    // unchanged.
                    if (selectedCookerIds.contains(tagId)) {
                        selectedCookerIds.remove(tagId);
                    } else {
                        if (selectedCookerIds.size() < 5) {
                            selectedCookerIds.add(tagId);
                        } else {
                            ToastUtil.showToastWithGravity(activity, "最多只能选五个厨具~", Gravity.CENTER, 0, 0);
                            return;
                        }
                    }
                    // Redraws the grid so highlighting follows the new selection; the popup stays
                    // open.
                    tagAdapter.notifyDataSetChanged();
                } else {
                    dismissPopup();
                    // Picking the value already in effect only closes the popup, with no save and
                    // no result.
                    if (!StringUtils.isEmpty(defal) && defal.equals(tagId)) {
                        return;
                    }
                    // Without a recipe id nothing is saved, and the chosen option map goes
                    // straight to the listener.
                    if (StringUtils.isEmpty(id)) {
                        listener.onResult(tagList.get(position));
                        return;
                    }

                    // With an id, the listener hears of the choice only after the server accepts
                    // it; on failure it is not called.
                    saveField(activity, id, type.getType(), tagId, new SaveCallback() {
                        @Override
                        public void onSaved() {
                            listener.onResult(tagList.get(position));
                        }
                    });
                }
            }
        });
        return view;
    }

    public static UpLoadRecipeUtils getInstance() {
        if (instance == null) {
            instance = new UpLoadRecipeUtils();
        }
        return instance;
    }

    public void show(final MscBaseActivity activity, final String id, final CreatePopViewByType type, String defal, ResultListener listener) {
        // The keyboard is hidden and any open popup dismissed before the new one is built, so only
        // the latest popup stays referenced.
        MscTools.hideKeyboard(activity.getWindow().getDecorView(), activity);

        dismissPopup();

        View view = createPopView(activity, id, type, defal, listener);
        // Full width with wrapped height; the final true makes the popup focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background combined with outside touchability lets a tap outside close the
        // popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_translate_from_bottom);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to 0.7 alpha while open. The dismiss listener restores
        // full alpha and clears the reference however the popup closes.
        MscTools.setWindowAlpha(activity.getWindow(), 0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MscTools.setWindowAlpha(activity.getWindow(), 1f);
                popupWindow = null;
            }
        });
    }

    /**
     * Each constant pairs a key with a popup title. The key selects the array in the recipelabel
     * asset and is also the fieldname that saveField sends.
     */
    public enum CreatePopViewByType {
        CREATE_COPYRIGHT_VIEW("copyright", "原创声明"),
        CREATE_LEVEL_VIEW("level", "请选择难度"),
        CREATE_CUISINE_VIEW("cuisine", "请选择口味"),
        CREATE_TECHNICS_VIEW("technics", "请选择工艺"),
        CREATE_DURING_VIEW("during", "请选择耗时"),
        CREATE_COOKER_VIEW("cookers", "请选择厨具");

        private String dataType, title;

        CreatePopViewByType(String type, String title) {
            this.dataType = type;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return dataType;
        }
    }

    /**
     * Lays out the options as fixed-height text cells and colours the selected ones red.
     */
    class TagAdapter extends BaseAdapter {

        private MscBaseActivity activity;
        private String selectedValue;
        private CreatePopViewByType type;

        public TagAdapter(MscBaseActivity activity, CreatePopViewByType type, String selected) {
            this.activity = activity;
            this.selectedValue = selected;
            this.type = type;
        }

        @Override
        public int getCount() {
            if (tagList == null) {
                return 0;
            } else {
                if (type == CreatePopViewByType.CREATE_LEVEL_VIEW || type == CreatePopViewByType.CREATE_COPYRIGHT_VIEW) {
                    return tagList.size();
                } else {
                    // pad the three-column grid with empty cells up to a full row
                    int length = 3 - tagList.size() % 3;
                    if (length == 3) {
                        length = 0;
                    }
                    return tagList.size() + length;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position; callers look positions up in tagList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    MscTools.dpToPx(activity, 44)
            );
            // convertView is ignored, and a new 44dp-high centred TextView is built on every call.
            convertView = new TextView(activity);
            convertView.setLayoutParams(layoutParams);
            ((TextView) convertView).setGravity(Gravity.CENTER);
            ((TextView) convertView).setTextColor(0xff111111);
            ((TextView) convertView).setTextSize(18);
            ((TextView) convertView).setBackgroundColor(0xffffffff);
            // Padding cells stay blank and are never highlighted.
            if (position >= tagList.size()) {
                return convertView;
            }
            ((TextView) convertView).setText(tagList.get(position).get("name"));
            String id = tagList.get(position).get("id");
            // Cooker cells read the live shared selection, so notifyDataSetChanged updates their
            // colour; other types compare with selectedValue, which is fixed when the adapter is
            // built.
            if (type == CreatePopViewByType.CREATE_COOKER_VIEW) {
                if (selectedCookerIds.contains(id)) {
                    ((TextView) convertView).setTextColor(0xffff6767);
                }
            } else if (!StringUtils.isEmpty(selectedValue)) {
                if (selectedValue.equals(id)) {
                    ((TextView) convertView).setTextColor(0xffff6767);
                }
            }
            return convertView;
        }
    }

    /**
     * Joins the names and ids of the selected cookers in selection order; e.g. selection [5, 2]
     * with tags 2 = Wok and 5 = Oven gives id "5,2" and name "Oven,Wok". Ids not found in tagList
     * are skipped, and an empty selection returns a map with neither key.
     */
    final HashMap<String, String> buildSelection() {
        HashMap<String, String> data = new HashMap<>();
        if (selectedCookerIds.isEmpty()) {
            return data;
        }
        String resultName = "";
        String resultId = "";
        for (String s : selectedCookerIds) {
            for (HashMap<String, String> map : tagList) {
                if (map.get("id").equals(s)) {
                    if (resultId.length() < 1) {
                        resultId = s;
                        resultName = map.get("name");
                    } else {
                        resultId += "," + s;
                        resultName += "," + map.get("name");
                    }
                }
            }
        }
        data.put("name", resultName);
        data.put("id", resultId);
        return data;
    }

    /**
     * Posts newrecipe_mEditRecipeField with the recipe id, field name and value. A toast reports
     * the outcome, and callback runs only on success.
     */
    public void saveField(final MscBaseActivity activity, final String id, String field, String value, final SaveCallback callback) {
        if (bSaving) {
            return;
        }
        activity.showLoading();
        bSaving = true;
        mParams.clear();
        mParams.put("id", id);
        mParams.put("fieldname", field);
        mParams.put("value", value);
        MscHttp.postMap(activity, "newrecipe_mEditRecipeField", mParams, new ResponseCallback() {

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                activity.hideProgress();
                ToastUtil.showToastWithGravity(activity, "保存失败！", Gravity.CENTER, 0, 0);
                bSaving = false;
            }

            @Override
            public void onSuccess(String result) {
                activity.hideProgress();
                ToastUtil.showToastWithGravity(activity, "保存成功！", Gravity.CENTER, 0, 0);
                // callback runs before bSaving is reset, so a saveField call made inside onSaved
                // is ignored.
                callback.onSaved();
                bSaving = false;
            }
        });
    }


    /**
     * Receives the step whose row was tapped.
     */
    public interface StepClickListener {
        void onClick(CreateStepItem item);
    }

    /** A step with no picture and no text yet. */
    public CreateStepItem createEmptyStepItem(MscBaseActivity activity, int index, String recipeId, StepClickListener listener) {
        // With an empty map there is no stepid, stepIndex is index + 1, and the row shows the step
        // label for its screen position with empty state text.
        return new CreateStepItem(activity, index, recipeId, new HashMap<String, String>(), listener, null);
    }

    /** A step from the server's fields (stepid, idx, note, pic, upload_state). */
    public CreateStepItem createStepItem(MscBaseActivity activity, int index, String recipeId, HashMap<String, String> map, StepClickListener listener) {
        return new CreateStepItem(activity, index, recipeId, map, listener, null);
    }

    /** As createStepItem; a tap on a failed upload goes to retryListener instead of listener. */
    public CreateStepItem createStepItemWithListener(MscBaseActivity activity, int index, String recipeId, HashMap<String, String> map,
                                                     StepClickListener listener, StepClickListener retryListener) {
        return new CreateStepItem(activity, index, recipeId, map, listener, retryListener);
    }

    /** The name row of an ingredient group in the recipe summary. */
    public View createGroupView(MscBaseActivity activity, String name) {
        TextView view = new TextView(activity);
        view.setText(name);
        view.setTextColor(0xff111111);
        view.setPadding(0, MscTools.dpToPx(activity, 8), 0, MscTools.dpToPx(activity, 4));
        return view;
    }

    /** One ingredient and its amount in the recipe summary. */
    public View createIngredientView(MscBaseActivity activity, String name, String amount) {
        TextView view = new TextView(activity);
        view.setText(StringUtils.nullToEmpty(name) + "    " + StringUtils.nullToEmpty(amount));
        view.setTextColor(0xff666666);
        view.setPadding(0, MscTools.dpToPx(activity, 4), 0, MscTools.dpToPx(activity, 4));
        return view;
    }

    /**
     * One step of the recipe being uploaded: its row view (picture, text, upload state) and its
     * fields. index is its place in the screen's list; stepIndex the server's idx; state "" done,
     * "1" uploading, "2" waiting, "3"/"4" failed.
     */
    public static class CreateStepItem {
        private final int index;
        private final String recipeId;
        private final int stepIndex;
        private String stepId;
        private String msg;
        private String imgFilePath;
        private String state;
        private final View view;
        private final ImageView imageView;
        private final TextView msgView;
        private final TextView stateView;

        CreateStepItem(MscBaseActivity activity, int index, String recipeId, HashMap<String, String> map,
                       final StepClickListener listener, final StepClickListener retryListener) {
            this.index = index;
            this.recipeId = recipeId;
            this.stepId = map.get("stepid");
            // The server's idx is used when present; otherwise the number follows the screen
            // position, e.g. index 2 gives 3.
            this.stepIndex = StringUtils.isEmpty(map.get("idx")) ? index + 1 : StringUtils.toInt(map.get("idx"), index + 1);
            this.msg = map.get("note");
            // p800_pic is preferred, and pic is used only when p800_pic is missing or empty.
            this.imgFilePath = StringUtils.isEmpty(map.get("p800_pic")) ? map.get("pic") : map.get("p800_pic");

            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, MscTools.dpToPx(activity, 8), 0, MscTools.dpToPx(activity, 8));
            // 80dp square thumbnail; setImgFilePath requests the same size from ImageLoader.
            int size = MscTools.dpToPx(activity, 80);
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(imageView, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(MscTools.dpToPx(activity, 10), 0, 0, 0);
            msgView = new TextView(activity);
            msgView.setTextColor(0xff111111);
            texts.addView(msgView);
            stateView = new TextView(activity);
            stateView.setTextColor(0xffff6767);
            texts.addView(stateView);
            // Zero width with weight 1 gives the text column the row width left after the image.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            view = row;
            // state is read at tap time, so setState changes where later taps go. States 3 and 4
            // go to retryListener when one exists; everything else, including failures without a
            // retryListener, goes to listener. With neither listener, taps do nothing.
            view.setOnClickListener(v -> {
                if (retryListener != null && ("3".equals(state) || "4".equals(state))) {
                    retryListener.onClick(CreateStepItem.this);
                } else if (listener != null) {
                    listener.onClick(CreateStepItem.this);
                }
            });
            // Without a note the label uses the screen position plus one, not stepIndex.
            msgView.setText(StringUtils.isEmpty(msg) ? "第" + (index + 1) + "步" : msg);
            setImgFilePath(activity, imgFilePath);
            // The initial state text comes from upload_state; a missing value shows no text.
            setState(activity, map.get("upload_state"));
        }

        public View getView() { return view; }
        public int getIndex() { return index; }
        public int getStepIndex() { return stepIndex; }
        public String getStepId() { return stepId; }
        public void setStepId(String stepId) { this.stepId = stepId; }
        public String getMsg() { return msg; }
        public String getImgFilePath() { return imgFilePath; }
        public String getState() { return state; }
        public String getRecipeId() { return recipeId; }

        public void setMsg(String msg) {
            this.msg = msg;
            msgView.setText(StringUtils.isEmpty(msg) ? "第" + (index + 1) + "步" : msg);
        }

        public void setImgFilePath(Activity activity, String path) {
            this.imgFilePath = path;
            int size = MscTools.dpToPx(activity, 80);
            ImageLoader.load(activity, path, imageView, R.drawable.recipe_step_default_img, size, size);
        }

        public void setState(Activity activity, String state) {
            // null becomes empty because a String switch throws on null; the empty value falls to
            // the default and clears the text.
            this.state = state == null ? "" : state;
            switch (this.state) {
                case "1": stateView.setText("上传中…"); break;
                case "2": stateView.setText("等待上传"); break;
                case "3":
                case "4": stateView.setText("上传失败，点击重试"); break;
                default: stateView.setText(""); break;
            }
        }
    }
}
