/*
 * Holds banner settings as plain field containers: a version switch list, banner content,
 * placement slots, and per-screen lists that link a content entry to a slot within a time window.
 * The nested types are inner (non-static) classes, so creating one directly needs an enclosing
 * BannerConfig instance.
 */
package com.solvalor.utils;

import java.util.List;

public class BannerConfig {
	public class BannerSwitch {
		List<String> version_table_android;
	};

	public class BannerDataConfig {
		public int type;
		public String title;
		public long id;
		public String image_url_android;
		public String[] image_size_android;
		public String[] margin_android;
		public String[] colors_android;
		public String[] fonts_android;
		public String desc;
		public String jump_url;
		public String statistics_url;
		public String order_id;
		public String[] type_data;
		public String tips;
		public int view_type;
	};

	public class BannerPositionConfig {
		public long id;
		public int page;
		public String[] position;
		public int priority;
		public int type;
	};

	/**
	 * Links a content entry and a position entry by their id strings, which default to "0". The
	 * link applies during an effective-to-expiration window whose bounds default to 0.
	 */
	public class BannerLinkUpConfig {
		public String id="0";
		public String banner_config_id="0";
		public String banner_position_config_id="0";
		public long effective_time = 0;
		public long expiration_time =0;
	};
	public BannerSwitch banner_switch_table;
	public List<BannerDataConfig> banner_data_table;
	public List<BannerPositionConfig> banner_position_table;

	public List<BannerLinkUpConfig> search_recipe_list_group;
	public List<BannerLinkUpConfig> search_ingredient_list_group;
	public List<BannerLinkUpConfig> topic_list_group;

	public List<BannerLinkUpConfig> recipe_detail_group;
	public List<BannerLinkUpConfig> recipe_list_group;

	public List<BannerLinkUpConfig> suipai_detail_group;
	public List<BannerLinkUpConfig> suipai_list_group;
	
	public List<BannerLinkUpConfig> collect_suipai_list_group;
	public List<BannerLinkUpConfig> collect_blog_list_group;
	public List<BannerLinkUpConfig> collect_recipe_list_group;
}
