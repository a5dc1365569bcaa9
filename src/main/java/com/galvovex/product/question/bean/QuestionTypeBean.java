/*
 * Holds one question type as Gson parses it; the list screen uses a null type to stand for every
 * type.
 */
package com.galvovex.product.question.bean;

/**
 * One question type of the question-type reply (a JSON array of them). Gson fills it by field
 * name; the list screen shows name as a tab and sends id with the question request.
 */
public class QuestionTypeBean {

    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
