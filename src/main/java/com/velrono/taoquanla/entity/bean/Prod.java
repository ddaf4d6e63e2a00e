/*
 * Holds one search result item as Gson fills it from the server's JSON. Every field is kept as the
 * text the server sent, or as a list of strings. There are only getters and no setters, so any
 * numeric use of prices, counts or coupon times means parsing the text first.
 */
package com.velrono.taoquanla.entity.bean;

import com.velrono.taoquanla.base.BaseBean;

import java.util.List;

/**
 * 商品：搜索结果的一项，Gson 按服务器的 JSON 字段填充
 */
public class Prod extends BaseBean {

    private String title;
    private String pictUrl;
    /**
     * "0" 淘宝，其他为天猫
     */
    private String istm;
    private String zkFinalPrice;
    private String couponAmount;
    private String volume;
    private String couponStartTime;
    private String couponEndTime;
    private String couponShareUrl;
    private String itemUrl;
    /**
     * Null when the JSON omits the field, because Gson leaves absent fields at their default.
     */
    private List<String> smallImages;

    public String getTitle() {
        return title;
    }

    public String getPictUrl() {
        return pictUrl;
    }

    public String getIstm() {
        return istm;
    }

    public String getZkFinalPrice() {
        return zkFinalPrice;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getVolume() {
        return volume;
    }

    public String getCouponStartTime() {
        return couponStartTime;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public String getCouponShareUrl() {
        return couponShareUrl;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public List<String> getSmallImages() {
        return smallImages;
    }
}
