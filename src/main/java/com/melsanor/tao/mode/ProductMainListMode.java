/*
 * A product record that Gson fills from the server's JSON by field name and that screens hand to
 * each other as a Serializable extra.
 */
package com.melsanor.tao.mode;

import java.io.Serializable;

/**
 * A product of the server's lists, passed between screens under the "mode" extra.
 */
public class ProductMainListMode implements Serializable {
    /**
     * Field names must match the server's JSON keys, since Gson maps them directly; renaming one
     * leaves that field at its default.
     */
    private String itemId;
    private String productId;
    private String title;
    private String mainPic;
    private double price;
    private double priceLast;
    /**
     * Boxed, so it stays null when the reply omits it, unlike the primitive prices and counts,
     * which default to 0.
     */
    private Integer priceQuan;
    private int sellCount;
    private int pageCount;
    private String flatType;
    private String couponUrl;

    public String getItemId() {
        return itemId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getMainPic() {
        return mainPic;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceLast() {
        return priceLast;
    }

    public Integer getPriceQuan() {
        return priceQuan;
    }

    public int getSellCount() {
        return sellCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getFlatType() {
        return flatType;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    /**
     * The only setter, so the coupon link can be replaced after the record is parsed.
     */
    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }
}
