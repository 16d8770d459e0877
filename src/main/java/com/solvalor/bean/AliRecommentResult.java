/*
 * Holds a recommendation response: request metadata strings and a list of item records. Each item
 * keeps its price fields private and exposes only the promotion price, trimmed by getPrice().
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 阿里巴巴推荐接口
 */
public class AliRecommentResult implements Serializable {

    public String version;
    public String pvid;
    public String scm;
    public String time_used;
    public ArrayList<AliRecommentResult_Item> result;
    public String tpp_trace;

    public class AliRecommentResult_Item implements Serializable {
        public String itemName;
        private String price;
        public String pic;
        private String promotionPrice;
        public String itemId;
        public String url;
        public String collectMount;
        public String pic2;
        public String score;
        public String prov;
        public String city;
        public String isTmall;
        public String isTaoke;

        /** 促销价，最多保留两位小数 */
        public String getPrice() {
            // A missing promotion price is shown as an empty string rather than null.
            if (promotionPrice == null) return "";
            int index = promotionPrice.indexOf(".");
            if (index < 0) return promotionPrice;
            // Cuts the text two digits after the dot without rounding: "12.345" gives "12.34",
            // while "12.3" and "12" come back unchanged.
            int length = promotionPrice.length();
            if (length > index + 3) return promotionPrice.substring(0, index + 3);
            else return promotionPrice;
        }
    }

}
