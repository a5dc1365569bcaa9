/*
 * A plain holder with public fields named after the keys of a related entry, so a JSON mapper can
 * fill it directly.
 */
package com.galvovex.product.newsdetail.bean;

/**
 * One entry of a detail reply's "related" list, read as a recommendation under a video.
 * articleType 2 marks a video.
 */
public class VideoRecommendBean {
    public int relId;
    public int articleType;
    public String title;
    public String source;
    public String publishtime;
    // Small picture URL.
    public String picS;
}
