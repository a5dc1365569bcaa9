package com.galvovex.product.question.bean;

import java.util.List;

/**
 * One answer of a question's answer list. Gson fills it by field name.
 */
public class QuestionAnwserBean {

    /**
     * The answer list reply: the question's answer count, one page of answers, and main, the
     * question itself.
     */
    public static class QuestionAnwserResponse {
        public int countAnswer;
        public List<QuestionAnwserBean> list;
        public QuestionListBean main;
    }

    int fileId;

    /**
     * The answer's fileId; the last one of a page is the cursor for the next page.
     */
    public int getFiledId() {
        return fileId;
    }
}
