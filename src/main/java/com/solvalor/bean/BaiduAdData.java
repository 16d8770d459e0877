/*
 * Holds a serializable set of public ad-configuration fields, mostly strings plus lists of
 * strings, and fills in defaults for most of them when they are null. The constructor runs fix(),
 * and fix() either creates the nested BaiduAdIndex or repairs an existing one through
 * BaiduAdIndex_fix(), so one call normalises both levels. Only null fields are replaced, so values
 * already set are kept, and a second call changes nothing. Because Java deserialization does not
 * run this constructor, callers need to call fix() on a restored instance to get the same
 * defaults.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and instances stored before the change then fail to deserialize.
 */
@SuppressWarnings("serial")
public class BaiduAdData implements Serializable {
	/**
	 * These six string fields get no default in fix(), so they stay null unless something assigns
	 * them, and readers must null-check them.
	 */
	public String NewClientIndexHotShiCai;
	public String NewIndexZhenRecomm;
	public String MscHomePic;
	public String NewMember;
	public String HotWeekRecipt;
	public String NewMscAdHome2List;
	/**
	 * After fix() this is always non-null: it is either a new BaiduAdIndex or an existing one that
	 * has been repaired.
	 */
	public BaiduAdIndex baiduAdIndex;
	
	/**
	 * fix() defaults all six recipelist fields in this block and the next to the string "1".
	 */
	public String tencent_id_recipelist_bigpic03;
	public String tencent_id_recipelist_bigpic02;
	public String tencent_id_recipelist_bigpic01;
	
	public String tencent_id_recipelist03;
	public String tencent_id_recipelist02;
	public String tencent_id_recipelist01;

	/**
	 * fix() defaults each of the tencent_id_ fields below to "1".
	 */
	public String tencent_id_4080926433991759;
	
	public String tencent_id_6000521413196800;
	
	public String tencent_id_3030025444200802;
	
	public String tencent_id_2040529424208823;
	
	public String tencent_id_8000120434509844;
	
	public String tencent_id_1090321484504805;
	public String tencent_id_2050827454504866;
	/**
	 * These four fields do not share one default: fix() gives 6000522483195702 the value "1" and
	 * the other three "0", so check fix() before assuming a value for a new field of this kind.
	 */
	public String tencent6000128399590573;
	public String tencent6000522483195702;
	public String tencent1000926359291574;
	public String tencent7000621319396515;
	public String tencentRecipeList;
	public String tencentRecipeDetail;
	/**
	 * tencentAdState and tencentLauncher default to "0", the same as tencentRecipeList and
	 * tencentRecipeDetail.
	 */
	public String tencentAdState;
	public String tencentLauncher;
	/**
	 * Defaults to an empty list, never null, so callers can iterate it or take its size without a
	 * check.
	 */
	public ArrayList<String> tencentAdStateIdx;
	/**
	 * Kept as a string with the default "5"; any numeric use has to parse it, and a non-numeric
	 * value set from outside would fail at that point.
	 */
	public String tencentProbabilityValue;
	/**
	 * Unlike the "0"/"1" flags around it, this one defaults to the word "on", so comparisons must
	 * use that literal.
	 */
	public String fanliAdState;
	public String baiduAdState;
	public String isShowDownLoadTip;
	public String keywords;
	
	/**
	 * A fresh instance has every field null, so this call puts every field that fix() covers at
	 * its default and builds a new BaiduAdIndex.
	 */
	public BaiduAdData() {
		fix();
	}
	
	/**
	 * Each check replaces only null; an empty string or an empty list is not null and is left as
	 * it is. For example, if tencentAdState arrives as "1" and tencentLauncher as null, the result
	 * is "1" and "0". Call this again after filling fields from stored or received data, because
	 * Java deserialization skips the constructor.
	 */
	public void fix() {
		
		if (tencent_id_recipelist_bigpic03==null) {
			tencent_id_recipelist_bigpic03 = "1";
		}
		
		if (tencent_id_recipelist_bigpic02==null) {
			tencent_id_recipelist_bigpic02 = "1";
		}
		
		if (tencent_id_recipelist_bigpic01==null) {
			tencent_id_recipelist_bigpic01 = "1";
		}
		
		if (tencent_id_recipelist03==null) {
			tencent_id_recipelist03 = "1";
		}
		
		if (tencent_id_recipelist02==null) {
			tencent_id_recipelist02 = "1";
		}
		
		if (tencent_id_recipelist01==null) {
			tencent_id_recipelist01 = "1";
		}
		
		if (tencent_id_4080926433991759==null) {
			tencent_id_4080926433991759 = "1";
		}
		
		if (tencent_id_6000521413196800==null) {
			tencent_id_6000521413196800 = "1";
		}
		
		if (tencent_id_3030025444200802==null) {
			tencent_id_3030025444200802 = "1";
		}
		
		if (tencent_id_2040529424208823 ==null) {
			tencent_id_2040529424208823 = "1";
		}
		
		if (tencent_id_8000120434509844==null) {
			tencent_id_8000120434509844 = "1";
		}
		
		if (tencent_id_1090321484504805==null) {
			tencent_id_1090321484504805 = "1";
		}
		
		if (tencent_id_2050827454504866==null) {
			tencent_id_2050827454504866 = "1";
		}
		
		// Here the default switches from "1" to "0" for this field and several below.
		if (tencent6000128399590573==null) {
			tencent6000128399590573 = "0";
		}

		if (tencent6000522483195702==null) {
			tencent6000522483195702 = "1";
		}
		
		if (tencent1000926359291574==null) {
			tencent1000926359291574 = "0";
		}
		

		if (tencent7000621319396515==null) {
			tencent7000621319396515 = "0";
		}
		
		if (tencentRecipeList==null) {
			tencentRecipeList = "0";
		}
		
		if (tencentRecipeDetail==null) {
			tencentRecipeDetail = "0";
		}
		
		if (tencentAdState==null) {
			tencentAdState = "0";
		}
		if (tencentLauncher==null) {
			tencentLauncher = "0";
		}
		// An empty list rather than null, matching the other list defaults in this class and in
		// BaiduAdIndex.
		if (tencentAdStateIdx==null) {
			tencentAdStateIdx=new ArrayList<String>();
		}
		
		if (tencentProbabilityValue == null) {
			tencentProbabilityValue = "5";
		}
		
		if (fanliAdState==null) {
			fanliAdState = "on";
		}
		
		if (baiduAdState==null) {
			baiduAdState = "0";
		}
		
		if (isShowDownLoadTip==null) {
			isShowDownLoadTip="1";
		}
		
		// The default is a fixed non-empty string, so keywords is never null or empty after fix()
		// unless an empty string was already set.
		if (keywords==null) {
			keywords="游戏";
		}
		
		// A new BaiduAdIndex fixes itself in its own constructor, so only an existing one needs
		// the explicit repair call; without the else branch, nulls in restored index data would
		// survive.
		if (baiduAdIndex==null) {
			baiduAdIndex=new BaiduAdIndex();
		}else {
			baiduAdIndex.BaiduAdIndex_fix();
		}
	}

	/**
	 * A non-static inner class: each instance holds a hidden reference to its enclosing
	 * BaiduAdData, so it can only be created with one, and serializing it also writes out that
	 * enclosing object.
	 */
	public class BaiduAdIndex implements Serializable{
		public String baiduAd2008382;
		public String baiduAd2758700;
		public ArrayList<String> baiduAd2008381;
		public ArrayList<String> baiduAd2008380;
		public ArrayList<String> baiduAd2008379;
		public ArrayList<String> baiduAd2008378;
		public ArrayList<String> baiduAd4081239_pagerindex01;
		public ArrayList<String> baiduAd4081239_pagerindex02;
		public ArrayList<String> baiduAd4081239_pagerindex03;
		public ArrayList<String> baiduAd4081239_pagerindex04;
		public ArrayList<String> baiduAd4081239_pagerindex05;
		public ArrayList<String> baiduAd4081242_pagerindex01;
		public ArrayList<String> baiduAd4081242_pagerindex02;
		public ArrayList<String> baiduAd4081242_pagerindex03;
		public ArrayList<String> baiduAd4081242_pagerindex04;
		public ArrayList<String> baiduAd4081242_pagerindex05;
		public ArrayList<String> baiduAd4081254_pagerindex01;
		public ArrayList<String> baiduAd4081254_pagerindex02;
		public ArrayList<String> baiduAd4081254_pagerindex03;
		public ArrayList<String> baiduAd4081318_pagerindex01;
		public ArrayList<String> baiduAd4081318_pagerindex02;
		public ArrayList<String> baiduAd4081318_pagerindex03;
		public ArrayList<String> baiduAd4081318_pagerindex04;
		public ArrayList<String> baiduAd4081318_pagerindex05;
		public ArrayList<String> baiduAd4081319_pagerindex01;
		public ArrayList<String> baiduAd4081319_pagerindex02;
		public ArrayList<String> baiduAd4081319_pagerindex03;
		public ArrayList<String> baiduAd4081319_pagerindex04;
		public ArrayList<String> baiduAd4081319_pagerindex05;
		public ArrayList<String> baiduAd4081338;
		public ArrayList<String> baiduAd4081349_pagerindex01;
		public ArrayList<String> baiduAd4081349_pagerindex02;
		public ArrayList<String> baiduAd4081349_pagerindex03;
		public ArrayList<String> baiduAd4081349_pagerindex04;
		public ArrayList<String> baiduAd4081349_pagerindex05;
		public ArrayList<String> baiduAd4081353_pagerindex01;
		public ArrayList<String> baiduAd4081353_pagerindex02;
		public ArrayList<String> baiduAd4081353_pagerindex03;
		public ArrayList<String> baiduAd4081353_pagerindex04;
		public ArrayList<String> baiduAd4081353_pagerindex05;
		public ArrayList<String> baiduAd4081363;
		public ArrayList<String> baiduAd4081217_pagerindex01;
		public ArrayList<String> baiduAd4081217_pagerindex02;
		public ArrayList<String> baiduAd4081217_pagerindex03;
		public ArrayList<String> baiduAd4081217_pagerindex04;
		public ArrayList<String> baiduAd4081217_pagerindex05;
		public ArrayList<String> baiduAd4081220_pagerindex01;
		public ArrayList<String> baiduAd4081220_pagerindex02;
		public ArrayList<String> baiduAd4081220_pagerindex03;
		public ArrayList<String> baiduAd4081220_pagerindex04;
		public ArrayList<String> baiduAd4081220_pagerindex05;
		public ArrayList<String> baiduAd4082706_pagerindex01;
		public ArrayList<String> baiduAd4082706_pagerindex02;
		public ArrayList<String> baiduAd4082706_pagerindex03;
		public ArrayList<String> baiduAd4082706_pagerindex04;
		public ArrayList<String> baiduAd4082706_pagerindex05;
		public ArrayList<String> baiduAd4082708_pagerindex01;
		public ArrayList<String> baiduAd4082708_pagerindex02;
		public ArrayList<String> baiduAd4082708_pagerindex03;
		public ArrayList<String> baiduAd4082708_pagerindex04;
		public ArrayList<String> baiduAd4082708_pagerindex05;
		public ArrayList<String> baiduAd4082745;
		public ArrayList<String> baiduAd4082752;
		public ArrayList<String> baiduAd4126704;
		public ArrayList<String> baiduAd4548915;
		public ArrayList<String> baiduAd4548939;
		public ArrayList<String> baiduAd4548956;
		public ArrayList<String> baiduAd4550066;
		public ArrayList<String> baiduAd4550132;
		/**
		 * Starts with every field null, so the repair call turns each covered list into an empty
		 * list and both string fields into "0".
		 */
		public BaiduAdIndex() {
			BaiduAdIndex_fix();
		}
		
		/**
		 * Only null fields are replaced, so existing lists and their contents are left as they
		 * are. baiduAd4126704, baiduAd4548915 and baiduAd4548939 are not handled here and stay
		 * null unless assigned, so readers must check those three.
		 */
		public void BaiduAdIndex_fix(){
			if (baiduAd4081363==null) {
				baiduAd4081363=new ArrayList<String>();
			}
			
			if (baiduAd4550132==null) {
				baiduAd4550132=new ArrayList<String>();
			}
			
			if (baiduAd4550066==null) {
				baiduAd4550066=new ArrayList<String>();
			}
			
			if (baiduAd4081338==null) {
				baiduAd4081338=new ArrayList<String>();
			}
					
			if (baiduAd4548956==null) {
				baiduAd4548956=new ArrayList<String>();
			}
					
			if (baiduAd4082745==null) {
				baiduAd4082745=new ArrayList<String>();
			}
			
			if (baiduAd4082752==null) {
				baiduAd4082752=new ArrayList<String>();
			}
			

			// The pager lists come in groups that share a numeric prefix, usually pages 01 to 05;
			// each page is defaulted on its own, so a missing page becomes an empty list even when
			// its siblings hold data.
			if (baiduAd4081318_pagerindex01==null) {
				baiduAd4081318_pagerindex01=new ArrayList<String>();
			}
			
			if (baiduAd4081318_pagerindex02==null) {
				baiduAd4081318_pagerindex02=new ArrayList<String>();
			}
			
			if (baiduAd4081318_pagerindex03==null) {
				baiduAd4081318_pagerindex03=new ArrayList<String>();
			}
			
			if (baiduAd4081318_pagerindex04==null) {
				baiduAd4081318_pagerindex04=new ArrayList<String>();
			}
			
			if (baiduAd4081318_pagerindex05==null) {
				baiduAd4081318_pagerindex05=new ArrayList<String>();
			}
			
			
			if (baiduAd4081319_pagerindex01==null) {
				baiduAd4081319_pagerindex01=new ArrayList<String>();
			}
			
			if (baiduAd4081319_pagerindex02==null) {
				baiduAd4081319_pagerindex02=new ArrayList<String>();
			}
			
			if (baiduAd4081319_pagerindex03==null) {
				baiduAd4081319_pagerindex03=new ArrayList<String>();
			}
			
			if (baiduAd4081319_pagerindex04==null) {
				baiduAd4081319_pagerindex04=new ArrayList<String>();
			}
			
			if (baiduAd4081319_pagerindex05==null) {
				baiduAd4081319_pagerindex05=new ArrayList<String>();
			}
			
			
			// This group has only pages 01 to 03, matching the fields declared for it.
			if (baiduAd4081254_pagerindex01==null) {
				baiduAd4081254_pagerindex01=new ArrayList<String>();
			}
			
			if (baiduAd4081254_pagerindex02==null) {
				baiduAd4081254_pagerindex02=new ArrayList<String>();
			}
			
			if (baiduAd4081254_pagerindex03==null) {
				baiduAd4081254_pagerindex03=new ArrayList<String>();
			}
			
			
			if (baiduAd4081239_pagerindex01==null) {
				baiduAd4081239_pagerindex01=new ArrayList<String>();
				
			}
			if (baiduAd4081239_pagerindex02==null) {
				baiduAd4081239_pagerindex02=new ArrayList<String>();
				
			}
			if (baiduAd4081239_pagerindex03==null) {
				baiduAd4081239_pagerindex03=new ArrayList<String>();
				
			}
			if (baiduAd4081239_pagerindex04==null) {
				baiduAd4081239_pagerindex04=new ArrayList<String>();
				
			}
			if (baiduAd4081239_pagerindex05==null) {
				baiduAd4081239_pagerindex05=new ArrayList<String>();
				
			}
			
			
			if (baiduAd4081242_pagerindex01==null) {
				baiduAd4081242_pagerindex01=new ArrayList<String>();
				
			}
			if (baiduAd4081242_pagerindex02==null) {
				baiduAd4081242_pagerindex02=new ArrayList<String>();
				
			}
			if (baiduAd4081242_pagerindex03==null) {
				baiduAd4081242_pagerindex03=new ArrayList<String>();
				
			}
			if (baiduAd4081242_pagerindex04==null) {
				baiduAd4081242_pagerindex04=new ArrayList<String>();
				
			}
			if (baiduAd4081242_pagerindex05==null) {
				baiduAd4081242_pagerindex05=new ArrayList<String>();
				
			}
			
			
			if (baiduAd4081349_pagerindex01==null) {
				baiduAd4081349_pagerindex01=new ArrayList<String>();
			}
			
			if (baiduAd4081349_pagerindex02==null) {
				baiduAd4081349_pagerindex02=new ArrayList<String>();
			}
			
			if (baiduAd4081349_pagerindex03==null) {
				baiduAd4081349_pagerindex03=new ArrayList<String>();
			}
			
			if (baiduAd4081349_pagerindex04==null) {
				baiduAd4081349_pagerindex04=new ArrayList<String>();
			}
			
			if (baiduAd4081349_pagerindex05==null) {
				baiduAd4081349_pagerindex05=new ArrayList<String>();
			}
			
			
			if (baiduAd4081353_pagerindex01==null) {
				baiduAd4081353_pagerindex01=new ArrayList<String>();
				
			}
			if (baiduAd4081353_pagerindex02==null) {
				baiduAd4081353_pagerindex02=new ArrayList<String>();
				
			}
			if (baiduAd4081353_pagerindex03==null) {
				baiduAd4081353_pagerindex03=new ArrayList<String>();
				
			}
			if (baiduAd4081353_pagerindex04==null) {
				baiduAd4081353_pagerindex04=new ArrayList<String>();
				
			}
			if (baiduAd4081353_pagerindex05==null) {
				baiduAd4081353_pagerindex05=new ArrayList<String>();
				
			}
			if (baiduAd4081353_pagerindex05==null) {
				baiduAd4081353_pagerindex05=new ArrayList<String>();
				
			}
			
			
			if (baiduAd4081217_pagerindex01==null) {
				baiduAd4081217_pagerindex01=new ArrayList<String>();
				
			}
			if (baiduAd4081217_pagerindex02==null) {
				baiduAd4081217_pagerindex02=new ArrayList<String>();
				
			}
			if (baiduAd4081217_pagerindex03==null) {
				baiduAd4081217_pagerindex03=new ArrayList<String>();
				
			}
			if (baiduAd4081217_pagerindex04==null) {
				baiduAd4081217_pagerindex04=new ArrayList<String>();
				
			}
			if (baiduAd4081217_pagerindex05==null) {
				baiduAd4081217_pagerindex05=new ArrayList<String>();
				
			}
			
			if (baiduAd4081220_pagerindex01==null) {
				baiduAd4081220_pagerindex01=new ArrayList<String>();
				
			}
			if (baiduAd4081220_pagerindex02==null) {
				baiduAd4081220_pagerindex02=new ArrayList<String>();
				
			}
			if (baiduAd4081220_pagerindex03==null) {
				baiduAd4081220_pagerindex03=new ArrayList<String>();
				
			}
			if (baiduAd4081220_pagerindex04==null) {
				baiduAd4081220_pagerindex04=new ArrayList<String>();
				
			}
			if (baiduAd4081220_pagerindex05==null) {
				baiduAd4081220_pagerindex05=new ArrayList<String>();
				
			}
			
			if (baiduAd4082706_pagerindex01==null) {
				baiduAd4082706_pagerindex01=new ArrayList<String>();
				
			}
			if (baiduAd4082706_pagerindex02==null) {
				baiduAd4082706_pagerindex02=new ArrayList<String>();
				
			}
			if (baiduAd4082706_pagerindex03==null) {
				baiduAd4082706_pagerindex03=new ArrayList<String>();
				
			}
			if (baiduAd4082706_pagerindex04==null) {
				baiduAd4082706_pagerindex04=new ArrayList<String>();
				
			}
			if (baiduAd4082706_pagerindex05==null) {
				baiduAd4082706_pagerindex05=new ArrayList<String>();
				
			}
			
			if (baiduAd4082708_pagerindex01==null) {
				baiduAd4082708_pagerindex01=new ArrayList<String>();
				
			}
			if (baiduAd4082708_pagerindex02==null) {
				baiduAd4082708_pagerindex02=new ArrayList<String>();
				
			}
			if (baiduAd4082708_pagerindex03==null) {
				baiduAd4082708_pagerindex03=new ArrayList<String>();
				
			}
			if (baiduAd4082708_pagerindex04==null) {
				baiduAd4082708_pagerindex04=new ArrayList<String>();
				
			}
			if (baiduAd4082708_pagerindex05==null) {
				baiduAd4082708_pagerindex05=new ArrayList<String>();
				
			}
			
			
			// The four 2008xxx list fields default to empty lists, like the pager groups.
			if (baiduAd2008381==null) {
				baiduAd2008381=new ArrayList<String>();
			}
			
			if (baiduAd2008380==null) {
				baiduAd2008380=new ArrayList<String>();
			}
			
			if (baiduAd2008379==null) {
				baiduAd2008379=new ArrayList<String>();
			}
			
			if (baiduAd2008378==null) {
				baiduAd2008378=new ArrayList<String>();
			}
			
			// These are the only string fields in the index; both default to "0" rather than to an
			// empty list.
			if (baiduAd2008382==null) {
				baiduAd2008382="0";
			}
			if (baiduAd2758700==null) {
				baiduAd2758700="0";
			}
		}
	}
}
