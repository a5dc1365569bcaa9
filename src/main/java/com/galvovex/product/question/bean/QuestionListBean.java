/*
 * Models the question list reply, where each bean is a subject with its picture, counts and the
 * person who answers, and the reply also carries the followed ids. The bean and AskTo are both
 * Serializable, so a whole bean, askTo included, can travel as an intent extra.
 */
package com.galvovex.product.question.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One question of the question list: a subject that the person in askTo answers. Gson fills it by
 * field name; it travels to the detail screen as an intent extra.
 */
public class QuestionListBean implements Serializable {

    /**
     * The question list reply: one page of questions, and subIDs, the ids of the questions the
     * user follows, comma separated ("12,34").
     */
    public static class QuestionResponse {
        public List<QuestionListBean> list;
        public String subIDs;
    }

    /**
     * Who answers the questions asked into a subject.
     */
    public static class AskTo implements Serializable {
        /**
         * Shown as the name and duty of the ask-to line; head is what Glide loads as the picture
         * on the detail screen.
         */
        public String name;
        public String duty;
        public String head;
    }

    int fileId;
    String title;
    String description;
    String picSmall;
    AskTo askTo;
    int countFollow;
    int countAsk;
    int countAnswer;

    /**
     * Identifies the subject: rows are checked against the followed ids by it, and the detail
     * screen passes it as columnId to both answer lists.
     */
    public int getFileId() {
        return fileId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPicSmall() {
        return picSmall;
    }

    /** Who answers; null when the reply names nobody. */
    public AskTo getAskTo() {
        return askTo;
    }

    public int getCountFollow() {
        return countFollow;
    }

    public int getCountAsk() {
        return countAsk;
    }

    public int getCountAnswer() {
        return countAnswer;
    }
}
