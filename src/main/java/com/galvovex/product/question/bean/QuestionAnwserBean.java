/*
 * Holds one asked question and its answer as Gson parses them, plus the reply wrapper that carries
 * a page of them with the subject they belong to. The answer lists page by the fileId of the last
 * row, and they show a waiting text while answer is null or empty.
 */
package com.galvovex.product.question.bean;

import java.util.List;

/**
 * One question asked into a subject, with its answer once there is one. Gson fills it by field
 * name.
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

    /**
     * Field names must match the reply's JSON keys, because Gson maps them by name.
     */
    int fileId;
    String question;
    String userName;
    String created;
    String answer;
    String answerer;
    String subjectTitle;

    /**
     * The answer's fileId; the last one of a page is the cursor for the next page.
     */
    public int getFiledId() {
        return fileId;
    }

    /** The question as the reader asked it. */
    public String getQuestion() {
        return question;
    }

    public String getUserName() {
        return userName;
    }

    /** When it was asked, "yyyy-MM-dd HH:mm:ss". */
    public String getCreated() {
        return created;
    }

    /** The answer; null while the question waits for one. */
    public String getAnswer() {
        return answer;
    }

    public String getAnswerer() {
        return answerer;
    }

    /** The title of the subject it was asked into. */
    public String getSubjectTitle() {
        return subjectTitle;
    }
}
