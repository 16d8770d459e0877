/*
 * Shows six ingredient categories in a grid and opens CategoryActivity for the one that is tapped.
 * onCreate zips the three parallel arrays by index into SimpleAdapter rows. onItemClick maps the
 * grid position to a server category id and title, logs a StatService event under that title, and
 * starts the activity with "id" and "title" extras.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MaterialActivity extends TempletActivity implements AdapterView.OnItemClickListener {

    /**
     * The icons, names and descriptions arrays must keep the same length and order. onCreate loops
     * over icons.length and indexes the other two arrays, so a shorter one would throw.
     */
    int[] icons = {
            R.drawable.shicai_rou,
            R.drawable.shicai_shucai,
            R.drawable.shicai_shuichan,
            R.drawable.shicai_douru,
            R.drawable.shicai_guopin,
            R.drawable.shicai_mimian
    };

    String[] names = {
            "肉禽类",
            "蔬菜类",
            "水产类",
            "豆乳类",
            "果品类",
            "米面类",
    };

    String[] descriptions = {
            "猪肉 牛肉 羊肉 排骨 五花肉 鸡肉 鸭蛋 ……",
            "萝卜 菠菜 红薯 山药 白菜……",
            "鲤鱼 草鱼 鳜鱼 带鱼 三文鱼……",
            "黄豆 牛奶 玉米 面包 红豆 黑米 ……",
            "花生 莲子 山楂 苹果 柠檬 大枣 木瓜……",
            "糯米 黑米 白面 蝴蝶面  高粱……",
    };

    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("主要食材");
        setContentView(R.layout.material_layout);

        gridView = (GridView) findViewById(R.id.material_layout_gridview);

        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();


        // SimpleAdapter binds the Integer under "drawable" to the ImageView as a resource id and
        // the two strings to the TextViews, matched by position in the from and to arrays.
        for (int i = 0; i < icons.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("drawable", icons[i]);
            item.put("material", names[i]);
            item.put("content", descriptions[i]);
            data.add(item);
        }

        SimpleAdapter m_simpleAdapter = new SimpleAdapter(
                this,
                data,
                R.layout.material_gridview_item,
                new String[]{"drawable", "material", "content"},
                new int[]{R.id.material_item_image_id, R.id.material_item_name, R.id.material_item_content}
        );
        gridView.setAdapter(m_simpleAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();

        int category_id = -1;
        String category_name = "";
        // Category ids do not follow grid order: position 1 sends id 5, position 4 sends id 6 and
        // position 5 sends id 4. The titles repeat names[] by position. Positions 0 to 4 set
        // FLAG_ACTIVITY_NEW_TASK, and position 5 does not.
        switch (position) {
            case 0:
                category_id = 1;
                category_name = "肉禽类";
                intent.setClass(this, CategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 1:
                category_id = 5;
                category_name = "蔬菜类";
                intent.setClass(this, CategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 2:
                category_id = 2;
                category_name = "水产类";
                intent.setClass(this, CategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 3:
                category_id = 3;
                category_name = "豆乳类";
                intent.setClass(this, CategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 4:
                category_id = 6;
                category_name = "果品类";
                intent.setClass(this, CategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 5:
                category_id = 4;
                category_name = "米面类";
                intent.setClass(this, CategoryActivity.class);
                break;
        }
        // Any position outside 0 to 5 leaves the id at -1, so nothing is logged or started.
        if (category_id != -1) {
            StatService.onEvent(getApplicationContext(),"主要食材",category_name);
            intent.putExtra("id", category_id);
            intent.putExtra("title", category_name);
            startActivity(intent);
        }
    }
}
