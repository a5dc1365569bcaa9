/*
 * Lists the questions the signed-in reader asked, reusing QAListFragment's AnswerAdapter, since
 * each MyQuestion is accepted where a QuestionAnwserBean is. The fragment keeps its own page
 * counter: a pull resets it to 0, and each load more raises it before asking. QuestionsPresenter
 * answers through setRefreshData, addMoreData and setHasMore.
 */
package com.galvovex.product.question.ui;

import android.view.View;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.beans.MyQuestion;
import com.galvovex.product.membercenter.presenter.QuestionsPresenter;
import com.galvovex.product.membercenter.view.QuestionsView;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;

import butterknife.Bind;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The questions the signed-in reader asked (myQuestion), newest first, with their answers, 20 a
 * page.
 */
public class QuestionMyAskFragment extends NewsListBaseFragment implements QuestionsView, NewsListBaseFragment.ColumnDataListener {

    @Bind(R.id.question_list)
    ListViewOfNews questionList;
    @Bind(R.id.question_empty)
    TextView emptyText;
    @Bind(R.id.question_progress)
    MaterialProgressBar progressBar;

    private QuestionsPresenter presenter;
    private QAListFragment.AnswerAdapter adapter;
    /** The page shown last (from 0). */
    private int page;

    @Override
    protected int getLayoutId() {
        return R.layout.question_list_fragment;
    }

    @Override
    protected void initViewsAndEvents() {
        initListView(questionList, this);
        adapter = new QAListFragment.AnswerAdapter(context);
        questionList.setAdapter(adapter);
    }

    @Override
    protected void onFirstUserVisible() {
        Account account = getAccount();
        // "0", no reader, has asked nothing
        String userId = account != null ? account.getMember().getUserid() : "0";
        presenter = new QuestionsPresenter(context, application, this, userId);
        presenter.start();
    }

    @Override
    public void onRefresh() {
        // Reset before the request, so the first load more after a pull asks for page 1.
        page = 0;
        presenter.loadRefresh(0, 0);
    }

    @Override
    public void onLoadMore() {
        // Raised before asking: starting from page 0, the first load more asks for page 1 and the
        // next for page 2.
        page++;
        presenter.loadMore(page, 0);
    }

    @Override
    public void onLoadStart(boolean refreshing, boolean loadingMore) {
    }

    @Override
    public void setHasMore(boolean hasMore, int page) {
        // Only the flag is used; the presenter's page number is ignored in favour of the counter
        // kept here.
        setHasMore(hasMore);
    }

    @Override
    public void setRefreshData(ArrayList<MyQuestion> list) {
        questionList.onRefreshComplete();
        // MyQuestion rows go straight into the shared adapter, and an empty list shows the empty
        // text.
        adapter.setData(list);
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addMoreData(ArrayList<MyQuestion> list) {
        adapter.addData(list);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Also ends a pull, so the indicator stops even when no data comes back.
        progressBar.setVisibility(View.GONE);
        questionList.onRefreshComplete();
    }

    @Override
    public void showError(String errString) {
        showMessage(getString(R.string.loading_error));
    }
}
