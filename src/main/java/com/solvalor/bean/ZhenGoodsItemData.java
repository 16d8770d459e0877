/*
 * Holds one product listing: name, prices, image and link addresses, and coupon details.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class ZhenGoodsItemData implements Serializable {

	public String cname; // 商品名
	public String cpicurl; // 商品小图片地址
	public String cpicurlc320; // 商品c320图片地址
	public String cprice;
	public String mprice; // 市场价
	public String curl; // 商品淘宝客原始地址
	public String cwapurl; // 商品无线地址
	public String cid; // 商品id
	public String type;
	public String couponnum; // 优惠券个数

	public String unote; // 标签
	public String recommend;
	public String receiveaddress; // 领券地址
	public String taobaokeid; // 淘宝客id

	// 无线地址为空时使用原始地址
	public ZhenGoodsItemData fix() {
		// Returns this so the call can be chained. If curl is also empty, cwapurl takes that same
		// empty or null value.
		if (StringUtils.isEmpty(cwapurl)) {
			cwapurl = curl;
		}
		return this;
	}
}
