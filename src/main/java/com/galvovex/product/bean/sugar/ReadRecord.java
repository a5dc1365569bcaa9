/*
 * A plain record with public fields and no methods. Unset ints default to 0, which for articletype
 * is the news kind.
 */
package com.galvovex.product.bean.sugar;

/**
 * One entry of the reading history. json is the list row the article was opened from, so the
 * history can open it again; datatype 100 marks an article, articletype its kind (0 news,
 * 1 gallery, 2/3 special, 6 live, 8 link).
 */
public class ReadRecord {

    public String title;
    public String publishtime;
    public String imageurl;
    public String source;
    public String json;
    public int datatype;
    public int articletype;
}
