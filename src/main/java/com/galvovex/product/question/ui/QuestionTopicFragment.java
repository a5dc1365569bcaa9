/*
 * Lists question topics through BaseListFragment, with QuestionRecommendAdapter drawing the rows
 * from the base's items list. A pull goes through the base's presenter, which is the refresher.
 * Load more skips that presenter and calls the separate loader, which each pull rebuilds so that
 * its paging starts over.
 */
package com.galvovex.product.question.ui;

import android.widget.BaseAdapter;

import com.galvovex.product.R;
import com.galvovex.product.discovery.ui.adapter.QuestionAdapter;
import com.galvovex.product.memberCenter.ui.fragments.BaseListFragment;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.presenter.QuestionTopicLoader;
import com.galvovex.product.question.presenter.QuestionTopicRefresher;
import com.galvovex.product.question.ui.adapter.QuestionRecommendAdapter;

import java.util.ArrayList;

/**
 * Question topics ("话题" tab of my questions), 20 a page, under the question header with its
 * folded text (QuestionAdapter). The first page and a pull come from QuestionTopicRefresher, the
 * next pages from QuestionTopicLoader.
 */
public class QuestionTopicFragment extends BaseListFragment {

    private QuestionTopicLoader loader;

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        // The header is QuestionAdapter's first row view, added once above the list rows.
        listView.addHeaderView(new QuestionAdapter(context).getView(0, null, listView));
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The base's items list is cast and handed over as it is, so the adapter and the base work
        // on the same list.
        return new QuestionRecommendAdapter(activity, (ArrayList<QuestionListBean>) items);
    }

    @Override
    protected BaseListPresenter createPresenter() {
        // The loader is made here, alongside the refresher, so load more works before any pull.
        loader = new QuestionTopicLoader(context, this, application);
        return new QuestionTopicRefresher(context, this, application);
    }

    /** A pull starts the pages again: the next one after it is page 1. */
    @Override
    public void onRefresh() {
        loader = new QuestionTopicLoader(context, this, application);
        super.onRefresh();
    }

    @Override
    public void onLoadMore() {
        loader.loadNextPage();
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_member_list;
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.question_empty);
    }
}
