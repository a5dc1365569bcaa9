package com.galvovex.product.memberCenter.beans;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's collected articles (reply of myFav).
 */
public class MyCollection {

    /**
     * One page of collected articles. Each row is a flat map, the form CollectAdapter shows
     * ("theTitle", "theIcon").
     */
    public static class CollectionResponse {
        public ArrayList<HashMap<String, String>> list;
    }
}
