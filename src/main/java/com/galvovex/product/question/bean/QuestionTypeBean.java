package com.galvovex.product.question.bean;

/**
 * One question type of the question-type reply (a JSON array of them). The list screens only pass
 * it on, so no field is read yet.
 */
public class QuestionTypeBean {
}
