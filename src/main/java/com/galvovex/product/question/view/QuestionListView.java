/*
 * Contract a question list screen implements so QuestionListPresenter can show categories, replace
 * or append pages of questions, and turn paging on or off.
 */
package com.galvovex.product.question.view;

import com.galvovex.product.contract.base.BaseView;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.bean.QuestionTypeBean;

import java.util.List;

public interface QuestionListView extends BaseView {
    /**
     * 显示服务器返回的多个提问
     *
     * @param questions 多个提问
     */
    void showQuestions(List<QuestionListBean> questions);

    /**
     * 是否有加载更多
     *
     * @param isLoadMore
     * @param nextPage
     */
    void setLoadMore(boolean isLoadMore, int nextPage);
    /**
     * 加载更多回调
     *
     * @param questions
     */
    void appendQuestions(List<QuestionListBean> questions);
    /**
     * Receives the category list parsed from the question types response; it is not called when
     * that response is blank or fails to parse.
     */
    void showQuestionTypes(List<QuestionTypeBean> questionTypes);
}
