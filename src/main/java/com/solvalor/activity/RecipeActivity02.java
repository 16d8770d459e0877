/*
 * Lets the user browse recipe categories, or ingredient categories when the intent extra
 * is_ingredient is true. A left-hand list shows the top categories from RecipeApi. Row 0 shows a
 * container that CategoryFragmentHelper fills asynchronously from the network, plus a
 * recommendation grid in recipe mode. Any other row loads that category's children into
 * subCategories and shows them in a sized grid. onCreate must set up the title views first,
 * because bindCategoryViews, reached through setupCategories, writes the title. The categories,
 * subCategories and selectedIndex fields are shared by the adapters, the click handlers and
 * adjustGridHeight.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.DataCallback;
import com.solvalor.core.MSCApp;
import com.solvalor.core.NetworkHelper;
import com.solvalor.fragment.CategoryFragmentHelper;
import com.solvalor.sdk.api.RecipeApi;
import com.solvalor.sdk.category.CategoryInfo;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.NoScrollGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecipeActivity02 extends BaseActivity
{
	/**
	 * The activity itself, kept so anonymous listeners and callbacks can pass it as the context.
	 */
	BaseActivity activity;
	private ListView categoryListView;
	GridView gridView;
	LinearLayout container;
	TextView titleView;
	/**
	 * Top-level categories after setupCategories filters them; null until then, or when the API
	 * gives none.
	 */
	List<CategoryInfo> categories = null;
	/**
	 * Children of the selected category; each non-zero selection replaces it, and it may be null
	 * when the API returns none.
	 */
	List<CategoryInfo> subCategories = null;
	CategoryGridAdapter gridAdapter = new CategoryGridAdapter(this);
	/**
	 * Index of the highlighted row in the left list.
	 */
	int selectedIndex = 0;
	boolean isIngredient = false;
	CategoryListAdapter categoryAdapter = new CategoryListAdapter(this);
	/**
	 * Set only after fillCategoryViews reports success, so loadCategories does not fetch again
	 * once the container is filled.
	 */
	boolean categoriesLoaded = false;
	boolean ingredientsLoaded = false;
	NoScrollGridView noScrollGridView;

	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>()
	{
		{
			add(new MenuItem(RecipeActivity02.this, "最新推荐", R.drawable.menu_latest, "推荐"));
			add(new MenuItem(RecipeActivity02.this, "热门菜谱", R.drawable.menu_hot_cai, "推荐"));
			add(new MenuItem(RecipeActivity02.this, "所有菜谱", R.drawable.menu_all_cai, "推荐"));
			add(new MenuItem(RecipeActivity02.this, "人气菜肴", R.drawable.menu_ren_qi, "推荐"));
			add(new MenuItem(RecipeActivity02.this, "明星菜谱", R.drawable.menu_ming_xing, "推荐"));
			add(new MenuItem(RecipeActivity02.this, "食神菜单", R.drawable.menu_shai_shen, "推荐"));
			add(new MenuItem(RecipeActivity02.this, "一周热门", R.drawable.menu_yizhou_rem, "推荐"));
			add(new MenuItem(RecipeActivity02.this, "烘焙专区", R.drawable.menu_hongbei, "推荐"));
			add(new MenuItem(RecipeActivity02.this, "亲子专区", R.drawable.menu_qingzi, "推荐"));

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		activity = this;
		setContentView(R.layout.act_recipeactivity2);

		// Chooses the mode: ingredients when true, recipes otherwise; the default is recipes.
		isIngredient = getIntent().getBooleanExtra("is_ingredient", false);
		this.initTitleViews();
		initViews();
		setupCategories();
	}

	private void initViews()
	{
		categoryListView = (ListView) findViewById(R.id.listview);
		gridView = (GridView) findViewById(R.id.grid);
		container = (LinearLayout) findViewById(R.id.container_category);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.id_activity_recipe_gridview);

		// Ingredient mode hides the recommendation grid and fills the container with ingredient
		// data; recipe mode wires the grid and fills the container with recipe data.
		if (isIngredient)
		{
			noScrollGridView.setVisibility(View.GONE);
			loadIngredientCategories();
		}
		else
		{
			noScrollGridView.setAdapter(CategoryFragmentHelper.getInstance().getRecommendAdapter(activity));

			noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = null;;
					// Cells 0 to 5 of the recommendation grid each open a fixed screen and log an
					// event; any other cell does nothing.
					switch (position)
					{
						case 0: //菜谱排行榜
							MSCApp.onEvent("菜谱_分类_推荐_排行榜", "菜谱_分类_推荐_排行榜");
							intent = new Intent(activity, PaiHangBangActivity.class);
							activity.startActivity(intent);
							break;

						case 1: //家常菜
							MSCApp.onEvent("菜谱_分类_推荐_家常菜", "菜谱_分类_推荐_家常菜");
							intent = new Intent(activity, JiaChangCaiTypeActivity.class);
							activity.startActivity(intent);
							break;
						case 2: //所有菜谱

							MSCApp.onEvent("菜谱_分类_推荐_所有菜谱", "菜谱_分类_推荐_所有菜谱");
							intent = new Intent(activity, RecipeListActivity.class);
							intent.putExtra("id", 1);
							intent.putExtra("type", 1);
							activity.startActivity(intent);

							break;
						case 3: //视频专区
							MSCApp.onEvent("菜谱_分类_推荐_视频专区", "菜谱_分类_推荐_视频专区");
							intent = new Intent(activity, VideoListActivity.class);
							activity.startActivity(intent);
							break;
						case 4: //烘焙专区
							MSCApp.onEvent("菜谱_分类_推荐_烘焙专区", "菜谱_分类_推荐_烘焙专区");
							intent = new Intent(activity, HongBeiActivity.class);
							activity.startActivity(intent);
							break;
						case 5: //亲子专区
							MSCApp.onEvent("菜谱_分类_推荐_亲子专区", "菜谱_分类_推荐_亲子专区");
							intent = new Intent(activity, MMPaiActivity.class);
							activity.startActivity(intent);
							break;
						default:
							break;
					}
				}
			});

			loadCategories();
		}

	}

	private void loadCategories()
	{
		if (!categoriesLoaded)
		{
			NetworkHelper.getRecipeCategoryData(activity, new DataCallback()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object data)
				{
					// The server data is passed as a raw ArrayList. The last argument is false
					// here and true in loadIngredientCategories.
					if (CategoryFragmentHelper.getInstance().fillCategoryViews(activity, container, (ArrayList) data, false))
					{
						categoriesLoaded = true;
					}
				}

				@Override
				public void onFailure(int errCode)
				{
				}
			});
		}
	}

	private void setupCategories()
	{
		// Builds the left list: fetch, drop top-level entries whose sort is below 1, drop the
		// entry with id 28, then load the first category's children and bind the views. If nothing
		// is fetched, no view is bound.
		categories = fetchCategories();
		if (categories == null || categories.isEmpty())
		{
			return;
		}

		// Matches are gathered first and removed afterwards, because removing during the for-each
		// would throw ConcurrentModificationException.
		ArrayList<CategoryInfo> zaocanCategorys = new ArrayList<CategoryInfo>();
		for (CategoryInfo categoryInfo : categories)
		{
			if (categoryInfo.level == 1 && categoryInfo.sort < 1)
				zaocanCategorys.add(categoryInfo);
		}
		if (!zaocanCategorys.isEmpty())
		{
			for (CategoryInfo categoryInfo : zaocanCategorys)
			{
				categories.remove(categoryInfo);
			}
		}

		// 去掉 id 为 28 的分类
		int bakedId = -1;
		// Only the first entry with that id is removed; id 28 is also the parent whose
		// grandchildren make the ingredient list in fetchCategories.
		for (int k = 0; k < categories.size(); k++)
		{
			if (categories.get(k).id == 28)
			{
				bakedId = k;
				break;
			}
		}
		if (bakedId > -1)
		{
			// bakedId is an int, so remove(int) deletes by index rather than by object.
			categories.remove(bakedId);
		}

		// Preloads the first category's children, though the grid stays hidden until another row
		// is chosen.
		subCategories = getSubCategories(categories.get(0).id);

		bindCategoryViews();
	}

	/**
	 * Recipe mode asks RecipeApi.getCategories(1). Ingredient mode flattens two levels below
	 * category 28, skipping null children and children with no sub-categories. If 28 has children
	 * A (a1, a2) and B (none), the result is [a1, a2]. It returns null when 28 has no children.
	 */
	private List<CategoryInfo> fetchCategories()
	{
		List<CategoryInfo> result = null;
		if (!isIngredient)
		{
			result = RecipeApi.getCategories(1);
		}
		else
		{
			List<CategoryInfo> topCategories = getSubCategories(28);
			if (topCategories != null && !topCategories.isEmpty())
			{
				result = new ArrayList<CategoryInfo>();
				for (CategoryInfo info : topCategories)
				{
					if (info == null)
					{
						continue;
					}

					List<CategoryInfo> subCategories = getSubCategories(info.id);
					if (subCategories == null || subCategories.isEmpty())
					{
						continue;
					}

					result.addAll(subCategories);
				}
			}
		}

		return result;
	}

	/**
	 * Treats the grid as three cells per row at 45 dp each, then adds stepwise padding and 30 dp,
	 * all in integer division. For 7 cells: 3 rows give 135, padding 9/9*7 + 6/9*8 = 7, so 172 dp.
	 * For 10 cells: 4 rows give 180, padding 7 + 8 = 15, so 225 dp. The grid's layout params must
	 * be LinearLayout.LayoutParams for the cast to work.
	 */
	final void adjustGridHeight()
	{
		int rowCount = subCategories.size() / 3;

		int height = (rowCount + (subCategories.size() % 3 == 0 ? 0 : 1)) * 45;
		int padding = (subCategories.size() + 2) / 9 * 7;
		padding += (subCategories.size() - 1) / 9 * 8;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		params.height = UiUtils.dip2px(this, height + padding + 30);
		gridView.setLayoutParams(params);
	}

	/**
	 * Starts with row 0's state: the container shown, the sub-category grid hidden, and the first
	 * category's subject as the title.
	 */
	private void bindCategoryViews()
	{
		categoryListView.setAdapter(categoryAdapter);
		categoryAdapter.notifyDataSetChanged();

		gridView.setAdapter(gridAdapter);
		if (isIngredient)
			noScrollGridView.setVisibility(View.GONE);
		else
			noScrollGridView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
		titleView.setText(categories.get(0).subject);

		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A position equal to the category count (a row past the data) is ignored.
				if (position != categories.size())
				{
					// Updates the highlight before the grid changes; CategoryListAdapter reads
					// selectedIndex when it repaints.
					selectedIndex = position;
					categoryAdapter.notifyDataSetChanged();

					if (isIngredient)
					{
						noScrollGridView.setVisibility(View.GONE);
						if (position == 0)
						{
							gridView.setVisibility(View.GONE);
							container.setVisibility(View.VISIBLE);
						}
						else
						{
							// subCategories must be replaced before notifyDataSetChanged and
							// adjustGridHeight, because both read it.
							subCategories = getSubCategories(categories.get(position).id);
							gridAdapter.notifyDataSetChanged();
							titleView.setText(categories.get(position).subject);

							adjustGridHeight();

							gridView.setVisibility(View.VISIBLE);
							container.setVisibility(View.GONE);
						}
					}
					else
					{
						if (position == 0)
						{
							noScrollGridView.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
							container.setVisibility(View.VISIBLE);
						}
						else
						{
							subCategories = getSubCategories(categories.get(position).id);
							gridAdapter.notifyDataSetChanged();
							titleView.setText(categories.get(position).subject);

							adjustGridHeight();

							gridView.setVisibility(View.VISIBLE);
							container.setVisibility(View.GONE);
							noScrollGridView.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Sub-categories of type 101 open MofangDetailsActivity02 with pinyin as mfid; all
				// others open RecipeListActivity with cid, subject and type.
				if (subCategories.get(position).type == 101)
				{
					Intent intent = new Intent(RecipeActivity02.this, MofangDetailsActivity02.class);
					intent.putExtra("mfid", subCategories.get(position).pinyin);
					RecipeActivity02.this.startActivity(intent);
					return;
				}

				Intent intent = new Intent(RecipeActivity02.this, RecipeListActivity.class);
				intent.putExtra("id", subCategories.get(position).cid);
				intent.putExtra("title", subCategories.get(position).subject);
				intent.putExtra("type", subCategories.get(position).type);

				if (isIngredient)
				{
					// Only ingredient mode adds this extra.
					intent.putExtra("_showHeaderView", true);
				}

				RecipeActivity02.this.startActivity(intent);
			}
		});
	}

	// 图标大小设为 50dp，并留出内边距
	public void setIconSize(ImageView iv)
	{
		// The cast needs the view's parent to be a LinearLayout. The padding leaves the right edge
		// at 0.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = UiUtils.dip2px(this, 50.0F);
		lp.height = UiUtils.dip2px(this, 50.0F);
		iv.setLayoutParams(lp);

		int padding = UiUtils.dip2px(this, 13.0F);
		iv.setPadding(padding, padding, 0, padding);
	}

	public void initTitleViews()
	{
		titleView = (TextView) findViewById(R.id.title_text);

		ImageView backBtn = (ImageView) findViewById(R.id.title_button_back);

		ImageView buttonOne = (ImageView) findViewById(R.id.title_button_one);
		buttonOne.setVisibility(View.VISIBLE);
		Picasso.with(this).load(R.drawable.recipe_list_item_search_icon).into(buttonOne);
		setIconSize(buttonOne);

		backBtn.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);

		// Both buttons send their clicks to this activity's onClick, which tells them apart by
		// view id.
		backBtn.setOnClickListener(this);
		buttonOne.setOnClickListener(this);
	}

	/**
	 * Returns true without building anything; initTitleViews, called from onCreate, sets up the
	 * title bar.
	 */
	protected boolean initTitleBar()
	{
		return true;
	}

	private void loadIngredientCategories()
	{
		if (!ingredientsLoaded)
		{
			NetworkHelper.getIngredientCategoryData(activity, new DataCallback()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object data)
				{
					if (CategoryFragmentHelper.getInstance().fillCategoryViews(activity, container, (ArrayList) data, true))
					{
						ingredientsLoaded = true;
					}
				}

				@Override
				public void onFailure(int errCode)
				{
				}
			});
		}
	}

	@Override
	public void onClick(View view)
	{
		// Back finishes the screen; the search icon opens SearchActivity with searchType 1.
		switch (view.getId())
		{
			case R.id.title_button_back:
				finish();
				break;

			case R.id.title_button_one:
				//跳到搜索
				Intent it = new Intent(this, SearchActivity.class);
				it.putExtra("searchType", 1);
				startActivity(it);
				break;

			default:
				break;
		}
	}

	/**
	 * Returns null for a negative id or when RecipeApi returns null, so callers must handle null.
	 */
	public List<CategoryInfo> getSubCategories(int categoryId)
	{
		ArrayList<CategoryInfo> result = null;
		if (categoryId >= 0)
		{
			ArrayList<CategoryInfo> categories = RecipeApi.getChildCategories(categoryId);
			if (categories != null)
			{
				result = categories;
			}
		}

		return result;
	}

	@Override
	public void onBack()
	{
		finish();
	}

	/** An entry of the menu: its title, icon and group. */
	class MenuItem
	{
		final String title;
		final int icon;
		final String group;

		MenuItem(Context context, String title, int icon, String group)
		{
			this.title = title;
			this.icon = icon;
			this.group = group;
		}
	}

	/** The top categories down the left side; the selected one is highlighted. */
	class CategoryListAdapter extends BaseAdapter
	{
		private final Context context;

		CategoryListAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			// Reports 0 while categories is null, for example after setupCategories returned
			// early.
			return categories == null ? 0 : categories.size();
		}

		@Override
		public Object getItem(int position)
		{
			return categories.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Padding and colours are set on every bind, so a recycled view never keeps the
			// highlight of the row it last showed.
			TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = UiUtils.dip2px(context, 14);
			text.setPadding(pad, pad, pad, pad);
			text.setText(categories.get(position).subject);
			// The selected row gets its own text and background colours; all other rows share a
			// second pair.
			text.setTextColor(position == selectedIndex ? 0xffff6767 : 0xff333333);
			text.setBackgroundColor(position == selectedIndex ? 0xffffffff : 0xfff5f5f5);
			return text;
		}
	}

	/** The sub-categories of the selected category, one cell each. */
	class CategoryGridAdapter extends BaseAdapter
	{
		private final Context context;

		CategoryGridAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			// Reports 0 while subCategories is null, as it is when the selected category has no
			// children.
			return subCategories == null ? 0 : subCategories.size();
		}

		@Override
		public Object getItem(int position)
		{
			return subCategories.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			int pad = UiUtils.dip2px(context, 8);
			text.setPadding(pad, pad, pad, pad);
			text.setGravity(android.view.Gravity.CENTER);
			text.setText(subCategories.get(position).subject);
			return text;
		}
	}
}
