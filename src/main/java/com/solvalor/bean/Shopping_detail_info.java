/*
 * Serializable product detail record with brand, price, stock, seller, location and promotion
 * fields. Nested Shopping_detail_info_dataing holds two Shopping_detail_info_gou entries, gou and
 * shiyong, which hold activity timing and status. fix() fills mprice from cprice when mprice is
 * empty.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Shopping_detail_info implements Serializable {
	public String brandname;
	public String brandinfo;
	public String taobaokeid;
	public String cid;
	public String mprice;
	public String cpicurl;
	public String cname;
	public String cprice;
	public String tbshopname;
	public String cdetail;
	public String classifylable;
	public String cpid;
	public String createdate;
	public String createuid;
	public String createusername;
	public String csubhead;
	public String ctstate;
	public String ctypeid;
	public String icid;
	public String slname;
	/**
	 * Non-static inner class, so each instance is tied to an enclosing Shopping_detail_info and is
	 * serialized with it.
	 */
	public class Shopping_detail_info_gou implements Serializable {
	public String cttype;
	public String ctstarttime;
	public String ctendtime;
	public String ctnumber;
	//	只显示活动时才出现0未开始，1进行，2结束
	public String hdstatus;
	public String ctid;
	public String cpicurl;
}
	/**
	 * Holds two entries of the same shape, and either one may be null.
	 */
	public class Shopping_detail_info_dataing implements Serializable {
	public Shopping_detail_info_gou gou;
	public Shopping_detail_info_gou shiyong;
}
	public Shopping_detail_info_dataing dataing ;
//	在进行中的活动 没有则无
	public String curl;
//	高清商品购物地址
	public String cwapurl;
//	手机商品购物地址
	public String slid;
	public String cstock;
//	库存
	public String cntype;
//	称重名称规格
	public String childweight;
//	每件子重量
	public String weights;
//	商品每件的重量
	public String flaging;
//	记录收藏标识（添加成功之后的id）
	public String outnum;
//	卖出数量
	public String type;
	public String subclassifyid;
//	商品子分类id
	public String classifyid;
//	商品分类id

	public String cttype;
	/**
	 * Activity start and end times kept at the top level, next to those inside each
	 * Shopping_detail_info_gou.
	 */
	public String ctstarttime;
	public String ctendtime;


	public ArrayList<String> csalvepic;
	public String recommend;
//	==1 编辑推荐，空字符串表示非编辑推荐商品
	public String is_like_zhen;
	public String cstatus;
	public String couponnum;
//	优惠券消耗金币
	public String iscoupon;
	public String lastuserid;
//	最后一次抢购人的id 无则空字符串
	public String lastdate;
//	最后一次抢购的日期
	public String lastusername;
//	最后一次抢购人的姓名
	public String city;
//	城市
	public String province;
//	省份
	public String district;
//	区县 如果没有为空字符串
	public String receiveaddress;
//	收货地址
	public String hotpush ;
//	热推：==1为热推
	public String rlevels ;

	public String begintime ;
//	上线时间

	public String firstName;
	public String endtime ;
//	本次活动截止时间

	public void fix(){
		// Copies cprice into an empty mprice: mprice "" with cprice "19.9" gives "19.9". If cprice
		// is also empty, mprice ends up with that value.
		if(StringUtils.isEmpty(mprice)){
			mprice = cprice;
		}
	}
}
