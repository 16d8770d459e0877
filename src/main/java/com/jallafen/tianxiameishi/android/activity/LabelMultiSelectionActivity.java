/*
 * Lets the user pick several labels from the "cookers" array of the "recipelabel" asset, starting
 * from a preselected list passed in the intent, and hands the chosen set back to the caller.
 * onCreate turns each "selected" extra entry of the form "id,name" into a map in selectedItems,
 * loads every cooker into allItems, then calls loadItemViews to build one tagged row per label
 * with a LabelItemClickListener. The menu item with id 0 turns selectedItems back into "id,name"
 * strings under "result" and finishes with RESULT_OK.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelMultiSelectionActivity extends TempletActivity {
    String title;
    LinearLayout itemContainer;
    TextView selectedLabelView;

    ArrayList<HashMap<String, String>> selectedItems = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> allItems = new ArrayList<HashMap<String, String>>();

    ArrayList<String> selectedValues=new ArrayList<String>();

    /**
     * Joins the selected names with commas and no trailing comma, so two items "A" and "B" give
     * "A,B"; an empty selection clears the label text.
     */
    final void refreshSelectedText() {
        String newLabelText = "";

        for (int i = 0; i < selectedItems.size(); i++) {
            if (i == selectedItems.size() - 1) {
                newLabelText += selectedItems.get(i).get("name");
            } else {
                newLabelText += selectedItems.get(i).get("name") + ",";
            }
        }
        selectedLabelView.setText(newLabelText);
    }

    /**
     * Sets the label text first, then inflates one row per allItems entry in asset order. A row's
     * check image is made visible only when some selected item has the same name; ids are not
     * compared, and an unmatched row keeps the layout's default visibility.
     */
    private void loadItemViews() {
        refreshSelectedText();
        for (int i = 0; i < allItems.size(); i++) {
            HashMap<String, String> itemData = allItems.get(i);
            LinearLayout itemViewContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.label_multi_item_layout, null);

            ImageView SelectedImage = (ImageView) itemViewContainer.findViewById(R.id.label_multi_item_selected_image);
            TextView text = (TextView) itemViewContainer.findViewById(R.id.label_multi_item_text);

            text.setText(itemData.get("name"));
            // The row carries its own id/name map as its tag, so the click listener can get the
            // label data from the view.
            itemViewContainer.setTag(itemData);

            for (int j = 0; j < selectedItems.size(); j++) {
                if(selectedItems.get(j).get("name").equals(itemData.get("name"))){
                    SelectedImage.setVisibility(View.VISIBLE);
                    break;
                }
            }
            itemContainer.addView(itemViewContainer);
            itemViewContainer.setOnClickListener(new LabelItemClickListener(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        // Each entry must hold a comma so that split gives the id at index 0 and the name at index
        // 1, e.g. "7,Wok" becomes id "7" and name "Wok"; the extra must also be present for the
        // loop below.
        selectedValues=getIntent().getStringArrayListExtra("selected");

        setTitle(title);

        setContentView(R.layout.label_multi_selection_layout);
        selectedLabelView = (TextView) findViewById(R.id.label_multi_selection_selected_label_layout);
        itemContainer = (LinearLayout) findViewById(R.id.label_multi_selection_id);

        for(int i=0;i<selectedValues.size();i++){
            String[] data=selectedValues.get(i).split(",");
            HashMap<String, String> itemData = new HashMap<String, String>();
            itemData.put("id",data[0]);
            itemData.put("name",data[1]);
            selectedItems.add(itemData);
        }

        // A failed read or parse is only logged, and the rows are still built from whatever was
        // added to allItems before the failure.
        try {
            String LabelDataJsonTxt = FileUtils.readTextInputStream(getAssets().open("recipelabel"));
            JSONObject LabelDataJson = new JSONObject(LabelDataJsonTxt);
            JSONArray cookers = LabelDataJson.getJSONArray("cookers");

            for (int i = 0; i < cookers.length(); i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("id", cookers.getJSONObject(i).getString("id"));
                item.put("name", cookers.getJSONObject(i).getString("name"));
                allItems.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadItemViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected checks.
        menu.add(0, 0, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {

            ArrayList<String> selectedIds = new ArrayList<String>();

            // Uses the same "id,name" form that onCreate parses from the "selected" extra.
            for (int i = 0; i < selectedItems.size(); i++) {
                selectedIds.add(selectedItems.get(i).get("id") + "," + selectedItems.get(i).get("name"));
            }

            Intent intent = new Intent();
            intent.putExtra("result",selectedIds);
            setResult(RESULT_OK, intent);

            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
