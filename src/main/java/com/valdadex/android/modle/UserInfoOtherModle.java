/*
 * A serializable user profile whose getters turn null text fields into empty strings, so callers
 * can compare and concatenate without null checks. Two methods build display text from the region
 * fields: a short receiver label and a joined region line, each falling back to a fixed prompt
 * when required fields are empty. getSexName maps the sex code to a label.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class UserInfoOtherModle implements Serializable {
    public String sex;//1：男，2：女，其他：保密
    public String tel;//联系电话
    public String province;//：省\自治区\直辖市
    public String city;//：市\地级市\县（区）
    public String district;//：区、镇
    public String address;//：具体地址
    public int isDaren;//是否是达人
    public String realname;//真实姓名
    //第三方登录绑定状态
    public int isQq;
    public int isSina;
    public int isWeiXin;
    public String uid;

    public String getSex() {
        return sex == null ? "" : sex;
    }

    public String getTel() {
        return tel == null ? "" : tel;
    }

    public String getProvince() {
        return province == null ? "" : province;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public String getDistrict() {
        return district == null ? "" : district;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String getRealname() {
        return realname == null ? "" : realname;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    /**
     * 是否填写了收获地址
     *
     * @return 收获地址
     */
    public String getReceivingAddress() {
        // The short label needs all five of realname, tel, province, city and district to be
        // non-empty, though it shows only two of them. The detailed address is not checked.
        // Example: realname "Li" and city "Wuhan" give "Li Wuhan".
        if (StringUtil.isEmpty(realname) || StringUtil.isEmpty(tel) || StringUtil.isEmpty(province) || StringUtil.isEmpty(city) || StringUtil.isEmpty(district)) {
            return "填写";
        }
        // 收货人+市区 作为最简单的收获地址显示
        return realname + " " + city;
    }

    /**
     * 完整地址
     *
     * @return 收获地址
     */
    public String getReceivingAddressEdit() {
        // Name and phone are not required here. The three regions are joined with no separator, so
        // "A", "B" and "C" give "ABC".
        if (StringUtil.isEmpty(province) || StringUtil.isEmpty(city) || StringUtil.isEmpty(district)) {
            return "省\\市\\县(区)";
        }
        return province + city + district;
    }

    public String getSexName() {
        // Because getSex maps null to "", a missing code falls through to the last branch instead
        // of throwing.
        if (getSex().equals("1")) {
            return "男";
        } else if (getSex().equals("2")) {
            return "女";
        } else {
            return "保密";
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
