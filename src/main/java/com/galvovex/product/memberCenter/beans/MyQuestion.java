package com.galvovex.product.memberCenter.beans;

import com.galvovex.product.question.bean.QuestionAnwserBean;

/**
 * One question the user asked (an element of the myQuestion reply, a JSON array): the same shape
 * as an answer row of the question screens.
 */
public class MyQuestion extends QuestionAnwserBean {
}
