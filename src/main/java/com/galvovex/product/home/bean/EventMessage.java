/*
 * Plain payload classes posted through EventBus. Subscribers pick their handler by the class,
 * RedDot or CountsMessage, and read its single public field, which the constructor sets.
 */
package com.galvovex.product.home.bean;

import com.galvovex.product.newsdetail.bean.CountsBean;

/**
 * EventBus messages of the home and live screens.
 */
public class EventMessage {

    /**
     * A column bar has news: id is the column group (columnAttId) that gets the red dot.
     */
    public static class RedDot {
        public int id;

        public RedDot(int id) {
            this.id = id;
        }
    }

    /**
     * The counts of a live room, posted with each live refresh.
     */
    public static class CountsMessage {
        public CountsBean countsBean;

        public CountsMessage(CountsBean countsBean) {
            this.countsBean = countsBean;
        }
    }
}
