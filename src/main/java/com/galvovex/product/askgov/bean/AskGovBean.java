/*
 * Plain data holder with package-private fields and getters only; it has no setters, so values
 * come from deserialisation, as in the list screen's fromJson call. The nested reply type wraps a
 * page of these items.
 */
package com.galvovex.product.askgov.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One ask-government question, as the myQA reply and the ask-government module list send it.
 * Serializable so it can travel in a Bundle under the "askGovBean" key.
 */
public class AskGovBean implements Serializable {

    /**
     * The myQA reply: {list:[...]}.
     */
    public static class AskGovResponse {
        /**
         * AskGovResponse itself is not Serializable; only the items are passed in Bundles.
         */
        public List<AskGovBean> list;
    }

    int fileId;
    // The question's group; the detail page uses it as the column id.
    int groupId;
    String imageUrl;
    String title;

    public int getFileId() {
        return fileId;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
