/*
 * Describes a live room with public fields and no behaviour. For a Bundle to carry it, everything
 * it holds must be serializable, so Attachment implements Serializable too.
 */
package com.galvovex.product.newsdetail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A live room as the lists and the push message describe it; travels in a Bundle under the
 * "seeLiving" key. fileId is the room's id as text (the list's linkID).
 */
public class SeeLiving implements Serializable {
    public int countPraise;
    public String fileId;
    public String title;
    public String publishtime;
    public String content;
    public String url;
    public String multimediaLink;
    public List<Attachment> attachments;

    public static class Attachment implements Serializable {
        public String url;
    }
}
