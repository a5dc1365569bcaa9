/*
 * Loads one page of question topics for the inherited list presenter through
 * QuestionApi.loadMoreTopics, using the page number and the inherited userId.
 */
package com.galvovex.product.question.presenter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.view.ListLoadView;
import com.galvovex.product.question.api.QuestionApi;

public class QuestionTopicLoader extends BaseListPresenter {

    public QuestionTopicLoader(Context context, ListLoadView list, ReaderApplication app) {
        super(context, list, app);
    }

    /**
     * Passes this presenter itself to the API along with the page.
     */
    @Override
    protected void loadPage(int page) {
        QuestionApi.getInstance().loadMoreTopics(page, this.userId, this);
    }
}
