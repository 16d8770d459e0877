/*
 * Shows a two-level category picker, with top-level categories in a list and the selected
 * category's subcategories in a grid, and returns the chosen pair to the caller. Gson parses the
 * category tree from an embedded JSON string in loadCategories, and each category then gets an
 * extra catch-all child. onCreate must set the layout, then load categories, then build the views,
 * because initViews selects index 0 at once. selectedIndex and subCategories are the shared state:
 * selectCategory updates both and notifies both adapters, and each grid notify also resizes the
 * GridView. Tapping a grid cell puts both names and both ids into a result Intent and finishes the
 * activity.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class UpLoadGoodsChooseTypeActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate; both adapters build their row views with it, so getView
	 * must not run before onCreate has assigned it.
	 */
	private Context context;

	/**
	 * One subcategory. Gson fills the fields from JSON keys of the same names. The constructor is
	 * used only for the appended catch-all entry. All values, weight included, are kept as
	 * strings.
	 */
	class TypeContentDataChild implements Serializable {
		public String id;
		public String weight;
		public String name;
		public String parentid;
		public String pinyin;

		public TypeContentDataChild(String id, String weight, String name,
				String parentid, String pinyin) {
			this.id = id;
			this.weight = weight;
			this.name = name;
			this.parentid = parentid;
			this.pinyin = pinyin;
		}
	}

	/**
	 * A top-level category. child holds its subcategories in JSON order and is the very list the
	 * grid shows while this category is selected.
	 */
	class TypeContentData implements Serializable {
		public String id;
		public String name;
		public String pinyin;
		public String weight;
		public String parentid;
		public ArrayList<TypeContentDataChild> child;

	}

	private ListView categoryListView;
	private GridView subCategoryGridView;
	/**
	 * Both adapters are created at field initialisation but draw nothing until setAdapter in
	 * initViews, and by then context and categories are set.
	 */
	private SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter();
	private CategoryAdapter categoryAdapter = new CategoryAdapter();
	/**
	 * Filled by loadCategories. CategoryAdapter reports one row more than its size.
	 */
	private ArrayList<TypeContentData> categories;
	/**
	 * Not a copy: it points at the selected category's child list and is reassigned by
	 * selectCategory. While it is null the grid adapter reports zero items.
	 */
	private ArrayList<TypeContentDataChild> subCategories;
	/**
	 * Index into categories of the highlighted row. The list drawing and the result bundle both
	 * read it, so it must always name an existing category.
	 */
	private int selectedIndex = 0;

	@Override
	public void onClick(View v) {

	}

	private void loadCategories() {

		// The TypeToken carries the generic list type, so Gson builds TypeContentData objects
		// (with TypeContentDataChild children) rather than untyped maps, and the cast relies on
		// that. The JSON is a fixed array of top-level entries with parentid "0", each with its
		// own child array.
		categories = (ArrayList<TypeContentData>) JsonUtils
				.fromJson("[{\"id\":\"8\",\"parentid\":\"0\",\"name\":\"烘焙\",\"pinyin\":\"hongbei\",\"weight\":\"20\",\"child\":[{\"id\":\"451\",\"parentid\":\"8\",\"name\":\"乳制品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"452\",\"parentid\":\"8\",\"name\":\"烘焙面粉\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"453\",\"parentid\":\"8\",\"name\":\"烘焙辅料\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"454\",\"parentid\":\"8\",\"name\":\"半成品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"455\",\"parentid\":\"8\",\"name\":\"烘焙工具\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"456\",\"parentid\":\"8\",\"name\":\"烘焙模具\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"457\",\"parentid\":\"8\",\"name\":\"烘焙包装\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"7\",\"parentid\":\"0\",\"name\":\"母婴\",\"pinyin\":\"muying\",\"weight\":\"19\",\"child\":[{\"id\":\"401\",\"parentid\":\"7\",\"name\":\"孕产妇\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"402\",\"parentid\":\"7\",\"name\":\"奶粉辅食\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"403\",\"parentid\":\"7\",\"name\":\"洗护喂养\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"404\",\"parentid\":\"7\",\"name\":\"婴儿尿裤\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"405\",\"parentid\":\"7\",\"name\":\"童装童鞋\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"406\",\"parentid\":\"7\",\"name\":\"早教玩具\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"4\",\"parentid\":\"0\",\"name\":\"果蔬生鲜\",\"pinyin\":\"food\",\"weight\":\"18\",\"child\":[{\"id\":\"251\",\"parentid\":\"4\",\"name\":\"新鲜水果\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"252\",\"parentid\":\"4\",\"name\":\"新鲜蔬菜\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"253\",\"parentid\":\"4\",\"name\":\"水产海鲜\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"254\",\"parentid\":\"4\",\"name\":\"生肉禽蛋\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"255\",\"parentid\":\"4\",\"name\":\"半成品\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"3\",\"parentid\":\"0\",\"name\":\"休闲零食\",\"pinyin\":\"lingshi\",\"weight\":\"17\",\"child\":[{\"id\":\"201\",\"parentid\":\"3\",\"name\":\"巧克力\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"202\",\"parentid\":\"3\",\"name\":\"糖果\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"203\",\"parentid\":\"3\",\"name\":\"果干蜜饯\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"204\",\"parentid\":\"3\",\"name\":\"肉类零食\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"205\",\"parentid\":\"3\",\"name\":\"饼干糕点\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"206\",\"parentid\":\"3\",\"name\":\"坚果炒货\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"207\",\"parentid\":\"3\",\"name\":\"膨化食品\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"2\",\"parentid\":\"0\",\"name\":\"饮品茶酒\",\"pinyin\":\"jiushui\",\"weight\":\"16\",\"child\":[{\"id\":\"151\",\"parentid\":\"2\",\"name\":\"牛奶乳品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"152\",\"parentid\":\"2\",\"name\":\"咖啡\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"153\",\"parentid\":\"2\",\"name\":\"蜂蜜\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"154\",\"parentid\":\"2\",\"name\":\"饮料\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"155\",\"parentid\":\"2\",\"name\":\"茶叶茶包\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"156\",\"parentid\":\"2\",\"name\":\"花草茶\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"157\",\"parentid\":\"2\",\"name\":\"冲调饮品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"158\",\"parentid\":\"2\",\"name\":\"女性暖饮\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"159\",\"parentid\":\"2\",\"name\":\"饮用水\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"160\",\"parentid\":\"2\",\"name\":\"白酒\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"161\",\"parentid\":\"2\",\"name\":\"葡萄酒\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"162\",\"parentid\":\"2\",\"name\":\"啤酒\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"163\",\"parentid\":\"2\",\"name\":\"洋酒\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"164\",\"parentid\":\"2\",\"name\":\"日韩酒\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"165\",\"parentid\":\"2\",\"name\":\"酒精饮料\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"1\",\"parentid\":\"0\",\"name\":\"粮油干货\",\"pinyin\":\"liangyou\",\"weight\":\"15\",\"child\":[{\"id\":\"101\",\"parentid\":\"1\",\"name\":\"大米杂粮\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"102\",\"parentid\":\"1\",\"name\":\"面粉\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"104\",\"parentid\":\"1\",\"name\":\"食用油\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"105\",\"parentid\":\"1\",\"name\":\"方便食品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"106\",\"parentid\":\"1\",\"name\":\"肉类制品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"107\",\"parentid\":\"1\",\"name\":\"山珍干货\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"108\",\"parentid\":\"1\",\"name\":\"海味干货\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"109\",\"parentid\":\"1\",\"name\":\"调味品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"110\",\"parentid\":\"1\",\"name\":\"西餐调料\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"111\",\"parentid\":\"1\",\"name\":\"火锅调料\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"112\",\"parentid\":\"1\",\"name\":\"果酱甜酱\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"113\",\"parentid\":\"1\",\"name\":\"罐头\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"6\",\"parentid\":\"0\",\"name\":\"进口食品\",\"pinyin\":\"jinkou\",\"weight\":\"14\",\"child\":[{\"id\":\"351\",\"parentid\":\"6\",\"name\":\"牛奶\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"352\",\"parentid\":\"6\",\"name\":\"咖啡\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"353\",\"parentid\":\"6\",\"name\":\"饼干糕点\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"354\",\"parentid\":\"6\",\"name\":\"零食\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"355\",\"parentid\":\"6\",\"name\":\"方便食品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"356\",\"parentid\":\"6\",\"name\":\"意大利面\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"357\",\"parentid\":\"6\",\"name\":\"橄榄油\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"5\",\"parentid\":\"0\",\"name\":\"厨电厨具\",\"pinyin\":\"kitchen\",\"weight\":\"13\",\"child\":[{\"id\":\"301\",\"parentid\":\"5\",\"name\":\"电饭煲\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"302\",\"parentid\":\"5\",\"name\":\"烤箱\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"303\",\"parentid\":\"5\",\"name\":\"电压力锅\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"304\",\"parentid\":\"5\",\"name\":\"烹饪锅具\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"305\",\"parentid\":\"5\",\"name\":\"杯碗餐具\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"306\",\"parentid\":\"5\",\"name\":\"厨房用品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"307\",\"parentid\":\"5\",\"name\":\"料理机/搅拌机\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"308\",\"parentid\":\"5\",\"name\":\"电磁炉\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"309\",\"parentid\":\"5\",\"name\":\"面包机\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"310\",\"parentid\":\"5\",\"name\":\"咖啡机\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"311\",\"parentid\":\"5\",\"name\":\"榨汁机\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"312\",\"parentid\":\"5\",\"name\":\"厨师机\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"313\",\"parentid\":\"5\",\"name\":\"豆浆机\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"314\",\"parentid\":\"5\",\"name\":\"打蛋器\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"315\",\"parentid\":\"5\",\"name\":\"电水壶\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"9\",\"parentid\":\"0\",\"name\":\"服饰鞋包\",\"pinyin\":\"fushi\",\"weight\":\"12\",\"child\":[{\"id\":\"501\",\"parentid\":\"9\",\"name\":\"女装\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"502\",\"parentid\":\"9\",\"name\":\"男装\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"503\",\"parentid\":\"9\",\"name\":\"鞋靴\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"504\",\"parentid\":\"9\",\"name\":\"内衣\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"505\",\"parentid\":\"9\",\"name\":\"配饰\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"506\",\"parentid\":\"9\",\"name\":\"箱包\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"10\",\"parentid\":\"0\",\"name\":\"美妆运动\",\"pinyin\":\"yundong\",\"weight\":\"11\",\"child\":[{\"id\":\"551\",\"parentid\":\"10\",\"name\":\"个人护理\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"552\",\"parentid\":\"10\",\"name\":\"美妆\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"553\",\"parentid\":\"10\",\"name\":\"运动\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"554\",\"parentid\":\"10\",\"name\":\"户外\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"555\",\"parentid\":\"10\",\"name\":\"旅行\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"11\",\"parentid\":\"0\",\"name\":\"家电百货\",\"pinyin\":\"jiadian\",\"weight\":\"10\",\"child\":[{\"id\":\"601\",\"parentid\":\"11\",\"name\":\"家用电器\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"602\",\"parentid\":\"11\",\"name\":\"家居家装\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"603\",\"parentid\":\"11\",\"name\":\"生活百货\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"604\",\"parentid\":\"11\",\"name\":\"数码电脑\",\"pinyin\":\"\",\"weight\":\"1\"}]},{\"id\":\"12\",\"parentid\":\"0\",\"name\":\"文化办公\",\"pinyin\":\"wenhua\",\"weight\":\"9\",\"child\":[{\"id\":\"651\",\"parentid\":\"12\",\"name\":\"办公用品\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"652\",\"parentid\":\"12\",\"name\":\"美食图书\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"653\",\"parentid\":\"12\",\"name\":\"图书\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"654\",\"parentid\":\"12\",\"name\":\"音像\",\"pinyin\":\"\",\"weight\":\"1\"},{\"id\":\"655\",\"parentid\":\"12\",\"name\":\"娱乐\",\"pinyin\":\"\",\"weight\":\"1\"}]}]",
						new TypeToken<ArrayList<TypeContentData>>() {
						}.getType());

		// every category gets an extra "other" entry at the end
		for (int i = 0; i < categories.size(); i++) {
			// The appended entry has id "0" and takes the owning category's id as parentid, so
			// picking it returns id "0" with a real parent id. This needs child to be non-null for
			// every category; each entry in the embedded JSON has a child array.
			categories.get(i).child.add(new TypeContentDataChild("0", "0", "其它",
					categories.get(i).id, "0"));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because initBanner and initViews look up their views in this layout.
		setContentView(R.layout.lay_recipe02);
		context = this;
		initBanner();
		// Must run before initViews, which calls selectCategory(0) and so reads categories.
		loadCategories();
		initViews();

	}

	// Sizes the grid to fit all rows (45dp each) plus the paddings added
	// around every block of nine items.
	private void adjustGridHeight() {
		// rows is the ceiling of n/3 for a three-column grid. Example: n = 8 gives 8/3 = 2, plus 1
		// for the remainder, so 3 rows and 135 dp.
		int rows = subCategories.size() / 3
				+ (subCategories.size() % 3 == 0 ? 0 : 1);
		int rowHeight = 45;
		int totalHeight = rows * rowHeight;
		// Mirrors the paddings in SubCategoryAdapter.getView. (n+2)/9 counts the blocks that reach
		// positions 6, 15, and so on, which get 7 dp at the bottom. (n-1)/9 counts the block
		// starts at positions 9, 18, and so on, which get 8 dp at the top. Example: n = 16 gives
		// 18/9*7 = 7 plus 15/9*8 = 8, so 15 dp.
		int paddingHeight = (subCategories.size() + 2) / 9 * 7
				+ (subCategories.size() - 1) / 9 * 8;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) subCategoryGridView
				.getLayoutParams();
		// Adds a flat 30 dp and converts the sum to pixels once. Example: n = 16 gives 6 rows, so
		// 270 + 15 + 30 = 315 dp. The cast assumes the grid's parent in the layout is a
		// LinearLayout.
		params.height = UiUtils.dipToPx(this, totalHeight + paddingHeight + 30);
		subCategoryGridView.setLayoutParams(params);
	}

	private void initViews() {

		categoryListView = (ListView) findViewById(R.id.recipe02_lib_listview);
		subCategoryGridView = (GridView) findViewById(R.id.recipe02_label_gridview);
		// The shared layout has a third grid that this screen does not use, so it is hidden.
		findViewById(R.id.recipe02_comment_gridview).setVisibility(View.GONE);

		categoryListView.setAdapter(categoryAdapter);
		subCategoryGridView.setAdapter(subCategoryAdapter);

		// Runs before the listeners are attached so that the grid is filled and sized for the
		// first category as soon as the screen opens.
		selectCategory(0);

		categoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the last row is an empty filler without a category
						if (position < categories.size()) {
							selectCategory(position);
						}
					}
				});

		subCategoryGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// position indexes subCategories, which is the child list of
						// categories.get(selectedIndex), so the child and parent values put into
						// the bundle always belong together.
						Intent data = new Intent();
						Bundle bundle = new Bundle();

						bundle.putString("name",
								subCategories.get(position).name);
						bundle.putString("parentname",
								categories.get(selectedIndex).name);
						bundle.putString("id",
								subCategories.get(position).id);
						bundle.putString("parentid",
								categories.get(selectedIndex).id);
						data.putExtras(bundle);
						// The caller reads the keys name, parentname, id and parentid from the
						// extras. For the catch-all entry, id is "0" and parentid is the selected
						// category's id.
						setResult(RESULT_OK, data);
						finish();
					}
				});
	}

	/**
	 * Shows the title and the back arrow. The arrow only calls finish without setResult, so the
	 * caller receives Activity.RESULT_CANCELED and no extras.
	 */
	public void initBanner() {
		TextView banner_text_title = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView banner_bt_left = (ImageView) findViewById(R.id.base_banner_back_left);

		banner_bt_left.setVisibility(View.VISIBLE);
		banner_text_title.setVisibility(View.VISIBLE);
		banner_text_title.setText("选择一个分类");

		banner_bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * subCategories must be assigned before the grid adapter is notified, because its notify
	 * override calls adjustGridHeight, which reads the size of subCategories. Notifying the list
	 * adapter redraws the rows so the highlight moves to the new index.
	 */
	private void selectCategory(int index) {
		selectedIndex = index;
		categoryAdapter.notifyDataSetChanged();

		subCategories = categories.get(index).child;
		subCategoryAdapter.notifyDataSetChanged();

	}

	/**
	 * Left-hand list. The last position, equal to categories.size(), is a blank filler row that
	 * the click listener ignores.
	 */
	class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (categories == null) {
				return 0;
			} else {
				return categories.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Builds a fresh row on every call and ignores convertView, so selected or unselected
			// styling can never carry over from a recycled row.
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 50.0F)));

			// The selected row gets a 5 dp red bar at its left edge. Unselected rows get an equal
			// 5 dp left padding instead, which keeps every name at the same horizontal position.
			if (selectedIndex == position) {
				View indicator = new View(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						UiUtils.dipToPx(context, 5.0F), LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				indicator.setBackgroundColor(0xFFFF6767);
				indicator.setLayoutParams(params);
				layout.addView(indicator);
			} else {
				layout.setPadding(UiUtils.dipToPx(context, 5.0F), 0, 0, 0);
			}

			TextView name = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			name.setLayoutParams(params);
			name.setTextColor(0xFF333333);
			name.setTextSize(16);
			name.setGravity(Gravity.CENTER);
			// The filler row, at position categories.size(), gets no text because no category
			// backs it.
			if (position != categories.size()) {
				// Turns a literal backslash-n sequence in a name into a real line break so the
				// name can wrap inside the 50 dp row.
				name.setText(categories.get(position).name.replace("\\n", "\n"));
			}
			layout.addView(name);

			// The selected row's name gets a white background and red text. Every other row gets a
			// 1 dp grey strip at its right edge, which draws the line between the list and the
			// grid.
			if (selectedIndex == position) {
				name.setBackgroundColor(0xFFFFFFFF);
				name.setTextColor(0xFFFF6767);
			} else {
				View split = new View(context);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						UiUtils.dipToPx(context, 1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
				params2.weight = 1;
				split.setBackgroundColor(0xFFDDDDDD);
				split.setLayoutParams(params2);
				layout.addView(split);

			}

			return layout;
		}

	}

	/**
	 * Grid of the selected category's subcategories. The row layout and paddings must stay in step
	 * with the arithmetic in adjustGridHeight, or the grid will be cut off or leave a gap.
	 */
	class SubCategoryAdapter extends BaseAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			adjustGridHeight();
		}

		@Override
		public int getCount() {
			if (subCategories == null) {
				return 0;
			} else {
				return subCategories.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return subCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is a vertical wrapper around one 30 dp bordered label. Paddings go on the
			// wrapper, so the spacing between blocks of nine sits outside the label's border.
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			TextView label = new TextView(context);
			label.setLayoutParams(new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 30.0F)));
			label.setTextColor(0xFF666666);
			label.setTextSize(14);
			label.setGravity(Gravity.CENTER);
			label.setBackgroundResource(R.drawable.home_recipe_classify_textview_border);
			label.setText(subCategories.get(position).name);

			layout.setLayoutParams(params);
			layout.addView(label);

			// last row of a block of nine gets a bottom padding
			if ((position + 1) + 3 > 9 && ((position + 1) + 3) % 9 > 0
					&& ((position + 1) + 3) % 9 < 4) {
				// True for positions 6, 7, 8, 15, 16, 17, and so on. Example: position 7 gives
				// 7+1+3 = 11, which is above 9, and 11 % 9 = 2, which lies in 1..3.
				layout.setPadding(0, 0, 0, UiUtils.dipToPx(context, 7.0F));
			}

			// first row of every following block of nine gets a top padding
			if (position + 1 > 9 && (position + 1) % 9 > 0
					&& (position + 1) % 9 < 4) {
				// True for positions 9, 10, 11, 18, 19, 20, and so on. Example: position 10 gives
				// 11 % 9 = 2. These positions never overlap those padded at the bottom (0–2
				// against 6–8 modulo 9), so neither setPadding call overwrites the other.
				layout.setPadding(0, UiUtils.dipToPx(context, 8.0F), 0, 0);
			}
			return layout;
		}
	}

	@Override
	public void exitActivity() {
		// Closes the screen without a result, as the banner's back arrow does.
		finish();

	}

	@Override
	protected boolean isBackEnabled() {
		// Returns true on every call.
		return true;
	}

}
