/*
 * Shows a flat list of labels loaded from the "recipelabel" asset, using the JSON array named by
 * the "type" intent extra. onCreate reads each entry's id and name into items, and populateItems
 * then inflates one row per entry. Each row is tagged with its map and given a
 * LabelOneItemClickListener.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelOneSelectionActivity extends TempletActivity {
    String title;
    LinearLayout container;
    /**
     * The default is replaced in onCreate by the "type" extra, which is null when the caller
     * leaves it out.
     */
    String type="cuisine";

    ArrayList<HashMap<String,String>> items=new ArrayList<HashMap<String,String>>();

    /**
     * Rows are added in array order, and each row's tag is its id/name map so the click listener
     * can read the label data.
     */
    private void populateItems(){
        for(int i=0;i<items.size();i++){
            HashMap<String,String> itemData=items.get(i);
            LinearLayout itemLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.label_one_item_layout,null);
            TextView text=(TextView) itemLayout.findViewById(R.id.label_item_text);
            text.setText(itemData.get("name"));
            itemLayout.setTag(itemData);
            container.addView(itemLayout);
            itemLayout.setOnClickListener(new LabelOneItemClickListener(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        setTitle(title);
        type= getIntent().getStringExtra("type");

        setContentView(R.layout.label_one_selection_layout);
        container = (LinearLayout) findViewById(R.id.label_one_selection_id);

        // Read or parse failures are only logged; items keeps the entries added before the
        // failure, and those rows are still shown.
        try {
            String LabelDataJsonTxt = FileUtils.readTextInputStream(getAssets().open("recipelabel"));
            JSONObject LabelDataJson = new JSONObject(LabelDataJsonTxt);
            JSONArray cookers = LabelDataJson.getJSONArray(type);

            for (int i = 0; i < cookers.length(); i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("id", cookers.getJSONObject(i).getString("id"));
                item.put("name", cookers.getJSONObject(i).getString("name"));
                items.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        populateItems();
    }
}
