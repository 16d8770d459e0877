/*
 * Lets the user edit a recipe's main and secondary ingredient rows and send them to the server.
 * Rows are kept in two pairs of list and layout: each add call appends an IngredientItem to a list
 * and its view to the matching layout, and each delete callback rebuilds that layout and renumbers
 * the items so every item's index equals its list position. Saving drops rows with no name, fills
 * blank amounts with "适量", builds a JSON body, and on a "1" reply returns the kept rows under the
 * same extra keys read at startup. A grid of units appends the tapped unit to the focused amount
 * field.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.RecipeApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.DialogUtils.DialogClickListener;
import com.solvalor.utils.UpLoadRecipeUtils;
import com.solvalor.utils.UpLoadRecipeUtils.IngredientDeleteListener;
import com.solvalor.utils.UpLoadRecipeUtils.IngredientItem;
import com.solvalor.widget.NoScrollGridView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传食谱主程序之添加食材的界面
 * 
 */
public class UpLoadRecipeAddIngredients extends BaseActivity
{
	private ArrayList<IngredientItem> mMainIngredientsArray = new ArrayList<IngredientItem>();
	private ArrayList<IngredientItem> mSourceIngredientArray = new ArrayList<IngredientItem>();
	private LinearLayout mMainIngredientsLayout;
	private LinearLayout mSourceIngredientLayout;
	private NoScrollGridView mPopGridView;
	/**
	 * Grid positions index straight into this array, so the adapter's count, its cell text and the
	 * click listener all depend on it.
	 */
	private String[] mUnitStr = {"g", "ml", "只", "个", "块", "颗", "匙", "勺"};
	private String mRecipeId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_upload_recipe_add_ingredients);

		// Without a recipe id there is nothing to save against, so the screen closes before any
		// view is built.
		mRecipeId = getIntent().getStringExtra("recipe_id");
		if(StringUtils.isEmpty(mRecipeId))
		{
			finish();
			return;
		}

		initBanner();

		// initViews must run before loadExistingIngredients, because adding rows writes into the
		// two layouts it looks up.
		initViews();
		loadExistingIngredients(); // 默认增加一行主料和一行副料，或者初始化传进来的主副料
	}

	/**
	 * 将最开始传递进来的食材初始化，并在界面显示；否则默认添加一条主料和一行副料
	 */
	@SuppressWarnings("unchecked")
	private void loadExistingIngredients()
	{
		ArrayList<HashMap<String, String>> _main = 
			(ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("_ingredientData01");
		ArrayList<HashMap<String, String>> _side =
			(ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("_ingredientData02");

		// 初始化主料内容
		if(_main == null || _main.isEmpty())
		{
			addMainIngredient(null, null);
		}
		else
		{
			for(HashMap<String, String> t : _main)
			{
				// Only the first entry the map's iterator yields is used, its key as the row's
				// name and its value as the amount; an empty map makes next() throw
				// NoSuchElementException.
				Map.Entry<String, String> e = t.entrySet().iterator().next();
				addMainIngredient(e.getKey(), e.getValue());
			}
		}

		// 初始化副料内容
		if(_side == null || _side.isEmpty())
		{
			addSecondaryIngredient(null, null);
		}
		else
		{
			for(HashMap<String, String> x : _side)
			{
				Map.Entry<String, String> e = x.entrySet().iterator().next();
				addSecondaryIngredient(e.getKey(), e.getValue());
			}
		}
	}

	private void initViews()
	{
		mMainIngredientsLayout = (LinearLayout) findViewById(R.id.lay_upload_recipe_add_ingredients01_lay);
		mSourceIngredientLayout = (LinearLayout) findViewById(R.id.lay_upload_recipe_add_ingredients02_lay);
		mPopGridView = (NoScrollGridView) findViewById(R.id.lay_upload_recipe_add_ingredients_unit_gridview);
		mPopGridView.setAdapter(new IngredientUnitAdapter());
		mPopGridView.setOnItemClickListener(mUnitClickListener);
	}

	private void initBanner()
	{
		TextView leftView = (TextView) findViewById(R.id.base_banner_left_text);
		leftView.setText("取消");
		leftView.setPadding(UiUtils.dip2px(this, 10), 0, 0, 0);
		leftView.setTextSize(16);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		titleView.setText("食材明细");
		titleView.setVisibility(View.VISIBLE);

		TextView rightView = (TextView) findViewById(R.id.base_banner_text_right);
		rightView.setText("保存");
		rightView.setTextSize(16);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);
	}

	/**
	 * 保存食材信息
	 */
	private void saveIngredients()
	{
		// This checks only that rows exist; rows that are all blank pass here and are caught by
		// the check after filtering.
		if(mMainIngredientsArray.isEmpty())
		{
			// 主料不能为空
			UiUtils.showToast(this, "请添加主料！");
			return;
		}

		final ArrayList<HashMap<String, String>> mainList = new ArrayList<HashMap<String, String>>();
		final ArrayList<HashMap<String, String>> sourceList = new ArrayList<HashMap<String, String>>();
		String mainJson = "";
		String sourceJson = "";
		IngredientItem item = null;
		for(int i = 0; i < mMainIngredientsArray.size(); i++)
		{
			item = mMainIngredientsArray.get(i);
			HashMap<String, String> ing = new HashMap<String, String>();
			// The condition reduces to "name is empty": a nameless row is dropped whatever its
			// amount, while a named row without an amount is kept. For example ("", "200g") is
			// dropped and ("盐", "") becomes key 盐, value 适量.
			if((StringUtils.isEmpty(item.getName()) 
					&& StringUtils.isEmpty(item.getValue()))
					|| StringUtils.isEmpty(item.getName()))
			{
				// 丢弃
			}
			else
			{
				// 合格的食材明细
				ing.put("key", item.getName());
				ing.put("value", (StringUtils.isEmpty(item.getValue()) ? "适量" : item.getValue()));
				mainList.add(ing);
			}
		}

		// Catches the case where rows exist but none of them has a name.
		if(mainList.isEmpty())
		{
			// 至少得有一项主料
			UiUtils.showToast(this, "请添加主料！");
			return;
		}
		mainJson = buildIngredientJson(mainList);

		// 副料可以没有
		for(int idx = 0; idx < mSourceIngredientArray.size(); idx++)
		{
			item = mSourceIngredientArray.get(idx);
			HashMap<String, String> ing = new HashMap<String, String>();
			if((StringUtils.isEmpty(item.getName()) 
					&& StringUtils.isEmpty(item.getValue()))
					|| StringUtils.isEmpty(item.getName()))
			{
				// 丢弃
			}
			else
			{
				// 合格的食材明细
				ing.put("key", item.getName());
				ing.put("value", (StringUtils.isEmpty(item.getValue()) ? "适量" : item.getValue()));
				sourceList.add(ing);
			}
		}

		// Secondary ingredients are optional; when none survive, "{}" is sent so ingredient2 is
		// still a JSON object.
		if(!sourceList.isEmpty())
		{
			sourceJson = buildIngredientJson(sourceList);
		}
		else
		{
			sourceJson = "{}";
		}

		// mRecipeId goes in as-is without quotes, while the ingredient strings are already JSON
		// objects. For id 42 and one main row:
		// {"id":42,"ingredient1":{"鸡蛋":"2个"},"ingredient2":{}}.
		String body = "{\"id\":" + mRecipeId 
						// 主料
						+ ",\"ingredient1\":" + mainJson 
						// 副料
						+ ",\"ingredient2\":" + sourceJson
						+ "}";

		showLoading(STATE_LOADING);
		RecipeApi.editRecipeIngredient(this, body, new ResultCallback()
		{

			@Override
			public void onSuccess(Object data)
			{
				// A null or unparseable reply goes through onFailure(-99), so the loading
				// indicator is dismissed and the failure toast is shown.
				if(data == null)
				{
					onFailure(-99);
					return;
				}

				HashMap<String, String> result = JsonUtils.parseToMap(data.toString());
				if(result == null)
				{
					onFailure(-99);
					return;
				}

				// Only the exact value "1" counts as success; a missing field or any other value
				// is treated as a failure.
				String ret = result.get("recipe_editClientRecipeIngredient");
				if(!StringUtils.isEmpty(ret) && ret.equals("1"))
				{
					dismissLoading();
					UiUtils.showToast(UpLoadRecipeAddIngredients.this, "保存成功！");
					Intent in = new Intent();
					// The filtered lists are returned, so each map holds a "key" and a "value"
					// entry rather than the row views.
					in.putExtra("_ingredientData01", mainList);
					in.putExtra("_ingredientData02", sourceList);
					setResult(Activity.RESULT_OK, in);
					finish();
				}
				else
					onFailure(-99);
			}

			@Override
			public void onFailure(int errorCode)
			{
				dismissLoading();
				UiUtils.showToast(UpLoadRecipeAddIngredients.this, "保存失败！");
			}
		});
	}
	
	/**
	 * Builds a flat JSON object that maps each name to its amount, with JSONObject.quote escaping
	 * both, then drops the trailing comma. For example [{key:盐,value:适量},{key:糖,value:5g}] gives
	 * {"盐":"适量","糖":"5g"}. A null list, an empty list, or a list of only empty maps gives "{}".
	 * Duplicate names produce duplicate keys in the text.
	 */
	private String buildIngredientJson(ArrayList<HashMap<String, String>> data)
	{
		String json = "";
		if(data == null || data.isEmpty())
		{
			return "{}";
		}
		
		for(int i = 0; i < data.size(); i++)
		{
			HashMap<String, String> m = data.get(i);
			if(m == null || m.isEmpty())
				continue;
			
			// 食材
			json += JSONObject.quote(m.get("key")) + ":" + JSONObject.quote(m.get("value")) + ",";
		}
		
		if(StringUtils.isEmpty(json))
			return "{}";
		
		return "{" + json.substring(0, json.lastIndexOf(",")) + "}";
	}

	/**
	 * 增加一条主料
	 */
	private void addMainIngredient(String name, String unit)
	{
		// The index passed is the current list size, which is the item's position once it is
		// added; this method passes 1 where addSecondaryIngredient passes 2.
		IngredientItem item = UpLoadRecipeUtils.getInstance().createIngredientItem(this, mMainIngredientsArray.size(), 1,
			name, unit, new IngredientDeleteListener()
			{

				@Override
				public void onDelete(int index)
				{
					// Removes by index, then rebuilds the whole layout and renumbers the items, so
					// later onDelete calls get indexes that match list positions. Deleting index 1
					// of three rows renumbers the old index 2 to 1.
					mMainIngredientsArray.remove(index);
					mMainIngredientsLayout.removeAllViews();
					for(int i = 0; i < mMainIngredientsArray.size(); i++)
					{
						mMainIngredientsArray.get(i).setIndex(i);
						mMainIngredientsLayout.addView(mMainIngredientsArray.get(i).getView());
					}
				}
			});
		mMainIngredientsArray.add(item);
		mMainIngredientsLayout.addView(item.getView());
	}

	/**
	 * 增加一条副料
	 */
	private void addSecondaryIngredient(String name, String unit)
	{
		// Mirrors addMainIngredient, but works on the secondary list and layout.
		IngredientItem item = UpLoadRecipeUtils.getInstance().createIngredientItem(this, mSourceIngredientArray.size(), 2,
			name, unit, new IngredientDeleteListener()
			{

				@Override
				public void onDelete(int index)
				{
					mSourceIngredientArray.remove(index);
					mSourceIngredientLayout.removeAllViews();
					for(int i = 0; i < mSourceIngredientArray.size(); i++)
					{
						mSourceIngredientArray.get(i).setIndex(i);
						mSourceIngredientLayout.addView(mSourceIngredientArray.get(i).getView());
					}
				}
			});
		mSourceIngredientArray.add(item);
		mSourceIngredientLayout.addView(item.getView());
	}

	/**
	 * 退出，提示保存已有内容
	 */
	private void confirmExit()
	{
		// The keyboard is hidden before the dialog appears. "保存" runs the full save, which keeps
		// the screen open if validation fails; "不保存" finishes without setting a result.
		UiUtils.hideSoftInput(getWindow().getDecorView(), this);
		DialogUtils.showConfirmDialog(this, "是否保存编辑？", "保存", "不保存", new DialogClickListener()
		{

			@Override
			public void onClick()
			{
				saveIngredients();
			}
		}, new DialogClickListener()
		{

			@Override
			public void onClick()
			{
				finish();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// The banner's left text asks before leaving, the right text saves at once, and the two
		// add labels each append an empty row.
		switch(v.getId())
		{
		case R.id.base_banner_left_text:
			confirmExit();
			break;
		case R.id.base_banner_text_right:
			saveIngredients();
			break;
		case R.id.lay_upload_recipe_add_ingredients01_tv:
			addMainIngredient(null, null);
			break;
		case R.id.lay_upload_recipe_add_ingredients02_tv:
			addSecondaryIngredient(null, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataRefresh()
	{
		// Routed to the same exit confirmation as back and cancel.
		confirmExit();
	}
	
	@Override
	public void onBackPressed()
	{
		confirmExit();
	}
	
	AdapterView.OnItemClickListener mUnitClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The main layout is searched for focus first, then the secondary one. Only an
			// EditText tagged "ingredientValue" gets the unit appended, so tapping a unit while a
			// name field or nothing is focused does nothing.
			View focus = mMainIngredientsLayout.findFocus();
			if(focus == null)
				focus = mSourceIngredientLayout.findFocus();
			
			if(focus == null)
				return;
			if(focus instanceof EditText)
			{
				Object obj = focus.getTag();
				if(obj != null && obj.toString().equals("ingredientValue"))
				{
					EditText et = (EditText) focus;
					et.append(mUnitStr[position]);
				}
			}
		}
	};

	/**
	 * Each cell is a new TextView that is a quarter of screenWidth wide and 30dp high; convertView
	 * is not reused. getItem returns the position itself.
	 */
	private class IngredientUnitAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mUnitStr.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth / 4, UiUtils.dip2px(UpLoadRecipeAddIngredients.this, 30));
			TextView tv = new TextView(UpLoadRecipeAddIngredients.this);
			tv.setLayoutParams(params);
			tv.setTextColor(Color.GRAY);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(14);
			tv.setBackgroundResource(R.drawable.border_pop_itemview);
			tv.setText(mUnitStr[position]);
			return tv;
		}
	}

	@Override
	protected boolean isBannerEnabled()
	{
		return true;
	}
}
