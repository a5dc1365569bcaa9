/*
 * A plain mutable record of one column-list version: a type, a site id and a version number. It
 * has no logic beyond getters and setters, and the version is the only long field.
 */
package com.galvovex.product.bean;

/**
 * The version of a column list last fetched, as NewsColumnDb stores it (table newscolumnattlib).
 */
public class NewsColumnAttBean {

    private int newsColumnAttType;
    /**
     * A long so that large version values fit, unlike the int type and site id.
     */
    private long newsColumnAttVersion;
    private int newsSiteId;

    public NewsColumnAttBean() {
    }

    public int getNewsColumnAttType() {
        return newsColumnAttType;
    }

    public void setNewsColumnAttType(int newsColumnAttType) {
        this.newsColumnAttType = newsColumnAttType;
    }

    public long getNewsColumnAttVersion() {
        return newsColumnAttVersion;
    }

    public void setNewsColumnAttVersion(long newsColumnAttVersion) {
        this.newsColumnAttVersion = newsColumnAttVersion;
    }

    public int getNewsSiteId() {
        return newsSiteId;
    }

    public void setNewsSiteId(int newsSiteId) {
        this.newsSiteId = newsSiteId;
    }
}
