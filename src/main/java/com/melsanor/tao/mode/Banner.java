package com.melsanor.tao.mode;

/**
 * A home banner: type 1 searches for its keyword, type 2 opens the product with its item id.
 */
public class Banner {
    private String picUrl;
    private int type;
    private String keyword;
    private int location;
    private String itemid;

    public String getPicUrl() {
        return picUrl;
    }

    public int getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLocation() {
        return location;
    }

    public String getItemid() {
        return itemid;
    }
}
