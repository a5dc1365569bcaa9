/*
 * Gson target types for the myFav reply: CollectionResponse wraps the list of Item records, whose
 * public fields are filled by name.
 */
package com.galvovex.product.memberCenter.beans;

import java.util.ArrayList;

/**
 * The user's collected articles (reply of myFav).
 */
public class MyCollection {

    /**
     * One page of collected articles.
     */
    public static class CollectionResponse {
        public ArrayList<Item> list;
    }

    /**
     * One collected item: its id, type, title and small picture.
     */
    public static class Item {
        /**
         * An int, so a numeric id parses directly; a missing one stays 0.
         */
        public int fileId;
        public String articleType;
        public String title;
        public String picSmall;
    }
}
