package com.galvovex.product.home.bean;

import java.util.List;

/**
 * One coming live event (an element of the liveComing reply). The list only passes it on to the
 * live strip, so no field is read yet.
 */
public class LiveNotivceModel {

    /**
     * The liveComing reply.
     */
    public static class LiveNotivceResponse {
        public List<LiveNotivceModel> list;
    }
}
