package com.galvovex.product.question.bean;

import java.util.List;

/**
 * One question of the question list. Gson fills it by field name.
 */
public class QuestionListBean {

    /**
     * The question list reply: one page of questions, and subIDs, the ids of the questions the
     * user follows, comma separated ("12,34").
     */
    public static class QuestionResponse {
        public List<QuestionListBean> list;
        public String subIDs;
    }

    int fileId;

    public int getFileId() {
        return fileId;
    }
}
