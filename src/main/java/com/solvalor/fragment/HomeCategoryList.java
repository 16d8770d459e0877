/*
 * A fixed list of six home categories, filled in the constructor in insertion order. Each entry
 * pairs a label with a drawable resource. All six pass the same third string, so that value never
 * tells entries apart.
 */
package com.solvalor.fragment;

import com.jallafen.tianxiameishi.android.R;

import java.util.ArrayList;

final class HomeCategoryList extends ArrayList<CategoryItem> {
        HomeCategoryList() {
            add(new CategoryItem("排行榜", R.drawable.list_rank, "推荐"));
            add(new CategoryItem("家常菜", R.drawable.home_plate, "推荐"));
            add(new CategoryItem("所有菜谱", R.drawable.list_all, "推荐"));
            add(new CategoryItem("视频专区", R.drawable.refresh_top_four_long, "推荐"));
            add(new CategoryItem("烘焙专区", R.drawable.list_baked_zone, "推荐"));
            add(new CategoryItem("亲子专区", R.drawable.list_child, "推荐"));
        }
    }
