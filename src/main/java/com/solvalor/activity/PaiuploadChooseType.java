/*
 * Lists post categories from four parallel arrays that share one index: name, description, numeric
 * id and icon. In its default mode the screen is a picker: tapping a row, the banner back arrow,
 * onBack or the system back key all finish with RESULT_OK and the chosen index as "paiType". With
 * "_is_show_list" set it acts as a group list. There a tap opens HotPaiListActivity for that
 * category, and every back path finishes without a result.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.widget.RefreshListView;
import com.squareup.picasso.Picasso;

/**
 * 
 * 选择上传类型
 */
public class PaiuploadChooseType extends BaseActivity
{	
	
	public static final String[] CATEGORY_NAMES = new String[]{
		"美食随手拍",
		"厨艺交流",
		"烘焙圈",
		"妈妈派",
		"饮食健康",
		"最美之物",
		"美好时光",
		"建议与反馈",
	};
	public static final String[] CATEGORY_DESCRIPTIONS = new String[]{
		"吃货们的生活美学&行为艺术",
		"人类最顶级的智慧都在厨房里",
		"从此有个魔术师，她的朋友圈秒杀一切",
		"自从有了你，生命里都是奇迹",
		"总有一些令你相见恨晚的知识",
		"分享令你满怀欣喜的极致好物",
		"关于生活的点滴，都值得记录与分享",
		"小美在此恭候，帮助我们成长",
	};
	
	/**
	 * Category ids by position, not in ascending order; this screen's extras and result carry the
	 * position, and only the show-list mode sends the id, as "cid".
	 */
	public static final int[] CATEGORY_IDS = new int[] {
		1,5,2,3,
		4,6,7,99
	};
	
	public static final int[] CATEGORY_ICONS = new int[] {
		R.drawable.paiclassify_meishisuishoupai,
		R.drawable.paiclassify_chuyijiaoliu,
		R.drawable.paiclassify_hongbeiqvan,
		R.drawable.paiclassify_mamapai,
		R.drawable.paiclassify_yinshijiankang,
		R.drawable.paiclassify_zuimeizhiwu,
		R.drawable.paiclassify_meihaoshiguang,
		R.drawable.paiclassify_bangzhuzhongxin,
	};
	
	private CategoryAdapter adapter = new CategoryAdapter();
	private RefreshListView listView;
	private int selectedIndex;
	private boolean showListOnly = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_listview_home);
		showListOnly = getIntent().getBooleanExtra("_is_show_list", false);
		initBanner();
		initList();
	}
	
	//界面监听点击事件的实现
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.base_banner_back_left)
		{
			finishWithResult();
		}
	}

	private void initList() {
		// The incoming index is kept only if it falls within the arrays; any other value becomes
		// -1, which is returned unchanged if the user backs out without picking.
		selectedIndex = getIntent().getIntExtra("paiType", -1);
		if (selectedIndex < 0 || selectedIndex >= CATEGORY_NAMES.length) {
			selectedIndex = -1;
		}
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.removeHeader();
		listView.removeFooter();
		listView.setAdapter(adapter);
		// The click position is used directly as an index into all four arrays.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In show-list mode the tap opens the category's post list and this screen stays
				// open; otherwise the tap records the index and finishes at once.
				if (showListOnly) {
					Intent intent = new Intent(PaiuploadChooseType.this, HotPaiListActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("cid", CATEGORY_IDS[position]);
					intent.putExtra("index", position);
					intent.putExtra("title", CATEGORY_NAMES[position]);
					startActivity(intent);
					return;
				}
				selectedIndex = position;
				finishWithResult();
			}
		});
	}
	
	private void finishWithResult() {
		if (showListOnly) {
			finish();
		} else {
			Intent data = new Intent();
			data.putExtra("paiType", selectedIndex);
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	public void initBanner()
	{
		TextView center = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView leftImg = (ImageView) findViewById(R.id.base_banner_back_left);
		leftImg.setVisibility(View.VISIBLE);
		center.setVisibility(View.VISIBLE);
		center.setText(showListOnly ? "小组" : "选择分类");
		leftImg.setOnClickListener(this);
	}
	
	@Override
	public void onBack()
	{
		finishWithResult();
	}
	
	@Override
	public void onBackPressed() {
		finishWithResult();
	}
	
	@Override
	protected boolean hasBanner()
	{
		return true;
	}

	class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One less than the array length, so the last entry, 建议与反馈 with id 99, is never shown;
			// eight entries give seven rows, positions 0 to 6.
			return CATEGORY_NAMES.length - 1;
		}

		@Override
		public Object getItem(int position) {
			return CATEGORY_NAMES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, while a new row is inflated and
			// tagged once, so findViewById runs only per new row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.item_classify_list, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder.bind(position);
			return convertView;
		}

		class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView description;
			public View bottomLine;

			public ViewHolder(View root) {
				this.icon = (ImageView) root.findViewById(R.id.item_classify_list_img);
				this.title = (TextView) root.findViewById(R.id.item_classify_list_title);
				this.description = (TextView) root.findViewById(R.id.item_classify_list_msg);
				this.bottomLine = root.findViewById(R.id.item_classify_list_bottom_line);
			}

			public void bind(int position) {
				// The icon is a drawable resource id loaded through Picasso rather than set
				// directly.
				Picasso.with(PaiuploadChooseType.this).load(CATEGORY_ICONS[position]).into(icon);
				this.title.setText(CATEGORY_NAMES[position]);
				this.description.setText(CATEGORY_DESCRIPTIONS[position]);
				// Only the last visible row shows its bottom line; since getCount already drops
				// the final entry, that is position 6.
				if (position == (getCount() - 1)) {
					bottomLine.setVisibility(View.VISIBLE);
				} else {
					bottomLine.setVisibility(View.GONE);
				}
			}
		}
	}
}
