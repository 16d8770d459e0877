/*
 * Turns the API's XML answers into maps with an XmlPullParser. parse reads flat list answers into
 * a head map and one map per item, which parseList and parseRecipeList copy into list info
 * objects. parseSections splits nested answers by the root's children, and parseDetail builds a
 * detail from its result. parse reports bad XML by returning false, while parseSections and
 * parseDetail throw.
 */
package com.jallafen.tianxiameishi.android.api;

import android.util.Xml;

import com.jallafen.tianxiameishi.android.domain.ListInfo;
import com.jallafen.tianxiameishi.android.domain.PaiRecipeDetailInfo;
import com.jallafen.tianxiameishi.android.domain.RecipeListDataInfo;
import com.jallafen.tianxiameishi.android.domain.RecipeListInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the API's list answers: top-level fields (error_code, error_descr, total, count, idx,
 * size, title) and one map per &lt;item&gt; of its child elements.
 */
public class CommentParser {

	/** The top-level fields into head and the items into items; false when the text is not XML. */
	public static boolean parse(String xml, HashMap<String, String> head,
			ArrayList<HashMap<String, String>> items) {
		// A null answer is reported as not XML, and head and items stay untouched.
		if (xml == null) {
			return false;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// item is the map being filled while inside an item element and is null outside one;
			// itemDepth is that element's depth.
			HashMap<String, String> item = null;
			int itemDepth = 0;
			// name is the element whose text is awaited. It is cleared at each end tag, so
			// whitespace after a closing tag is not stored under it.
			String name = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					name = parser.getName();
					// Only an outermost item opens a map; a nested item element is read as a field
					// of the open one.
					if (item == null && "item".equals(name)) {
						item = new HashMap<String, String>();
						itemDepth = parser.getDepth();
						// Clearing name keeps whitespace inside the item tag from being stored
						// under the key item.
						name = null;
					}
				} else if (type == XmlPullParser.TEXT && name != null) {
					// A text event reports its enclosing element's depth, so itemDepth + 1 selects
					// direct children. For example, with item at depth 2, its title text is at 3.
					if (item != null && parser.getDepth() == itemDepth + 1) {
						item.put(name, parser.getText().trim());
					} else if (item == null && parser.getDepth() == 2) {
						// Outside items, only children of the root count as head fields; deeper
						// text is dropped.
						head.put(name, parser.getText().trim());
					}
				} else if (type == XmlPullParser.END_TAG) {
					// The map is stored when the item closes at its own depth, so items keep
					// document order.
					if (item != null && parser.getDepth() == itemDepth && "item".equals(parser.getName())) {
						items.add(item);
						item = null;
					}
					name = null;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the list fields from head into info, as null when absent, and appends every item. On
	 * bad XML info is left unchanged.
	 */
	public static void parseList(ListInfo info, String xml) {
		HashMap<String, String> head = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		if (!parse(xml, head, items)) {
			return;
		}
		info.setError_code(head.get("error_code"));
		info.setError_descr(head.get("error_descr"));
		info.setTotal(head.get("total"));
		info.setCount(head.get("count"));
		info.setIdx(head.get("idx"));
		info.setSize(head.get("size"));
		info.setTitle(head.get("title"));
		// Appending means that repeated calls on one info grow its data page after page.
		info.data.addAll(items);
	}

	/**
	 * Works as parseList does, but turns each item into a RecipeListInfo, with missing fields as
	 * empty strings through value.
	 */
	public static void parseRecipeList(RecipeListDataInfo info, String xml) {
		HashMap<String, String> head = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		if (!parse(xml, head, items)) {
			return;
		}
		info.setError_code(head.get("error_code"));
		info.setError_descr(head.get("error_descr"));
		info.setTotal(head.get("total"));
		info.setCount(head.get("count"));
		info.setIdx(head.get("idx"));
		info.setSize(head.get("size"));
		info.setTitle(head.get("title"));
		for (HashMap<String, String> item : items) {
			RecipeListInfo recipe = new RecipeListInfo();
			recipe.setId(value(item, "id"));
			// The item's title becomes the recipe name, and collnum becomes its collect count.
			recipe.setRecipeName(value(item, "title"));
			recipe.setRecipeCover(value(item, "cover"));
			recipe.setuId(value(item, "uid"));
			recipe.setViewNum(value(item, "viewnum"));
			recipe.setCollectNum(value(item, "collnum"));
			recipe.setDescr(value(item, "descr"));
			recipe.setIngredients(value(item, "ingredients"));
			info.data.add(recipe);
		}
	}

	/**
	 * Splits an answer by the root's children: a child with text goes to head, one holding
	 * &lt;item&gt;s to lists under its name, one holding fields to maps under its name.
	 */
	public static void parseSections(String xml, HashMap<String, String> head,
			HashMap<String, ArrayList<HashMap<String, String>>> lists,
			HashMap<String, HashMap<String, String>> maps) throws Exception {
		// Parser errors are thrown to the caller, not caught.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// section is the name of the current root child; target is the map that receives field
		// text, or null when none applies.
		String section = null;
		HashMap<String, String> target = null;
		String name = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				name = parser.getName();
				int depth = parser.getDepth();
				if (depth == 2) {
					section = name;
					target = null;
				} else if (depth == 3 && "item".equals(name)) {
					// An item directly under a section starts a new map, appended to that
					// section's list, which is created on first use.
					if (!lists.containsKey(section)) {
						lists.put(section, new ArrayList<HashMap<String, String>>());
					}
					target = new HashMap<String, String>();
					lists.get(section).add(target);
				} else if (depth == 3) {
					// Any other element at depth 3 is a field of the section, collected into one
					// map per section name.
					if (!maps.containsKey(section)) {
						maps.put(section, new HashMap<String, String>());
					}
					target = maps.get(section);
				}
			} else if (type == XmlPullParser.TEXT && name != null) {
				String text = parser.getText().trim();
				int depth = parser.getDepth();
				// Text at depth 2 is a plain top-level field; for example, an error_code element
				// holding 0 gives head error_code = 0.
				if (depth == 2) {
					head.put(name, text);
				} else if (target != null) {
					target.put(name, text);
				}
			} else if (type == XmlPullParser.END_TAG) {
				if (parser.getDepth() == 2) {
					section = null;
					target = null;
					// A root child that produced nothing, such as an empty tips element, still
					// goes into head as an empty string, so containsKey checks find it.
					if (!head.containsKey(parser.getName()) && !lists.containsKey(parser.getName())
							&& !maps.containsKey(parser.getName())) {
						head.put(parser.getName(), "");
					}
				} else if (parser.getDepth() == 3 && "item".equals(parser.getName())) {
					// After an item ends, text has no target until the next element, so it is not
					// stored in that item.
					target = null;
				}
				name = null;
			}
		}
	}

	/**
	 * A recipe or pai detail: its fields, and the items of its &lt;ingredient&gt; and &lt;steps&gt;
	 * lists. Fields the answer lacks keep their defaults.
	 */
	public static void parseDetail(PaiRecipeDetailInfo info, String xml) throws Exception {
		// Field maps are collected but not read here; only head and the ingredient and steps lists
		// are used.
		HashMap<String, String> head = new HashMap<String, String>();
		HashMap<String, ArrayList<HashMap<String, String>>> lists = new HashMap<String, ArrayList<HashMap<String, String>>>();
		parseSections(xml, head, lists, new HashMap<String, HashMap<String, String>>());
		// error_code and error_descr are always set, null when absent. Other fields are set only
		// when present, so an empty element sets its field to an empty string.
		info.setError_code(head.get("error_code"));
		info.setError_descr(head.get("error_descr"));
		if (head.containsKey("id")) info.setId(head.get("id"));
		if (head.containsKey("uid")) info.setUid(head.get("uid"));
		if (head.containsKey("username")) info.setUsername(head.get("username"));
		if (head.containsKey("type")) info.setType(head.get("type"));
		if (head.containsKey("name")) info.setName(head.get("name"));
		if (head.containsKey("cover")) info.setCover(head.get("cover"));
		if (head.containsKey("mood")) info.setMood(head.get("mood"));
		if (head.containsKey("avatar")) info.setAvatar(head.get("avatar"));
		if (head.containsKey("supportnum")) info.setSupportnum(head.get("supportnum"));
		if (head.containsKey("replynum")) info.setReplynum(head.get("replynum"));
		if (head.containsKey("collnum")) info.setCollnum(head.get("collnum"));
		if (head.containsKey("viewnum")) info.setViewnum(head.get("viewnum"));
		if (head.containsKey("time")) info.setTime(head.get("time"));
		if (head.containsKey("isfav")) info.setIsFav(head.get("isfav"));
		if (head.containsKey("islike")) info.setIsLike(head.get("islike"));
		if (head.containsKey("isfollow")) info.setIsFollow(head.get("isfollow"));
		if (head.containsKey("tips")) info.setTips(head.get("tips"));
		if (head.containsKey("cuisine")) info.setCuisine(head.get("cuisine"));
		if (head.containsKey("technics")) info.setTechnics(head.get("technics"));
		if (head.containsKey("cookers")) info.setCookers(head.get("cookers"));
		if (head.containsKey("level")) info.setLevel(head.get("level"));
		if (head.containsKey("during")) info.setDuring(head.get("during"));
		if (head.containsKey("state")) info.setState(head.get("state"));
		// A missing list becomes an empty one, so this call never stores a null list.
		info.setIngredient(lists.containsKey("ingredient") ? lists.get("ingredient")
				: new ArrayList<HashMap<String, String>>());
		info.setSteps(lists.containsKey("steps") ? lists.get("steps") : new ArrayList<HashMap<String, String>>());
	}

	/**
	 * A key the item lacks reads as an empty string, not null.
	 */
	static String value(HashMap<String, String> item, String key) {
		String v = item.get(key);
		return v == null ? "" : v;
	}
}
