/*
 * Forces the follow form of the question column, so only followed questions are listed and the
 * type tabs are never requested.
 */
package com.galvovex.product.question.ui;

import android.os.Bundle;

/**
 * The questions the reader (or this device) follows: the question column in its "isMyFollow"
 * form, whatever the arguments say.
 */
public class QuestionMyFollowFragment extends QuestionColumnListFragment {

    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        isMyFollow = true;
    }
}
