package com.galvovex.product.memberCenter.beans;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of myDiscuss and myDiscussReply: one page of the user's comments, or of the replies to
 * them.
 */
public class MyComment {

    private ArrayList<ListEntity> list;

    public static MyComment objectFromData(String str) {
        return new Gson().fromJson(str, MyComment.class);
    }

    /**
     * The page's comments; an ArrayList, as the callers cast it.
     */
    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One comment of the page. The list screens only pass it on, so no field is read yet.
     */
    public static class ListEntity {
    }
}
