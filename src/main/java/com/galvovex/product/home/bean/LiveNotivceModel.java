/*
 * Holds one upcoming live event parsed from the liveComing reply, whose list field holds these
 * models. status tells an event that has started from one that has not.
 */
package com.galvovex.product.home.bean;

import java.util.List;

/**
 * One coming live event (an element of the liveComing reply), shown in the live strip of a live
 * column.
 */
public class LiveNotivceModel {

    /** The live room's id. */
    public int fileId;
    public String title;
    /** When the live event starts, "yyyy-MM-dd HH:mm:ss". */
    public String startTime;
    public String publishtime;
    /** 0: not started yet, 1: live now. */
    public int status;
    /** The event's banner picture. */
    public String picSmall;

    /**
     * The liveComing reply.
     */
    public static class LiveNotivceResponse {
        public List<LiveNotivceModel> list;
    }
}
