/*
 * Paged callbacks for the questions list, shaped like CommentsView but carrying MyQuestion items.
 * setHasMore reports whether more pages remain, together with the page number.
 */
package com.galvovex.product.membercenter.view;

import com.galvovex.product.memberCenter.beans.MyQuestion;

import java.util.ArrayList;

/**
 * The "my questions" list driven by QuestionsPresenter.
 */
public interface QuestionsView {

    void showLoading();

    void hideLoading();

    void showError(String message);

    void onLoadStart(boolean refreshing, boolean loadingMore);

    void setHasMore(boolean hasMore, int page);

    void setRefreshData(ArrayList<MyQuestion> list);

    void addMoreData(ArrayList<MyQuestion> list);
}
