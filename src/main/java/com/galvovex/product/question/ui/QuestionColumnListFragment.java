/*
 * Shows the question column as a paged list of subjects, with optional type tabs and an optional
 * title bar. Each type picked builds a new QuestionListPresenter and hands it to the adapter, so
 * refreshes, pages and follow taps all go through the presenter of the current type. The presenter
 * calls back showQuestions, appendQuestions and setLoadMore with the next page number, and it
 * calls showQuestionTypes once the type list arrives. In its follow form the types are never asked
 * for, so the tab bar stays hidden.
 */
package com.galvovex.product.question.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.bean.QuestionTypeBean;
import com.galvovex.product.question.presenter.QuestionListPresenter;
import com.galvovex.product.question.ui.adapter.QuestionRecommendAdapter;
import com.galvovex.product.question.view.QuestionListView;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;
import java.util.List;

import butterknife.Bind;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The question column ("问吧"): the questions of the picked type, page by page, with tabs for the
 * types. Arguments: "isMyFollow", only the questions the reader (or this device) follows, without
 * type tabs; "showTitle", a title bar with "theParentColumnName" and a back button.
 */
public class QuestionColumnListFragment extends NewsListBaseFragment implements QuestionListView, NewsListBaseFragment.ColumnDataListener {

    @Bind(R.id.title_bar_layout)
    View titleBar;
    @Bind(R.id.tv_home_title)
    TextView titleText;
    @Bind(R.id.title_bar_back)
    View backButton;
    @Bind(R.id.question_types_scroll)
    View typesBar;
    @Bind(R.id.question_types)
    LinearLayout typeTabs;
    @Bind(R.id.question_list)
    ListViewOfNews questionList;
    @Bind(R.id.question_empty)
    TextView emptyText;
    @Bind(R.id.question_progress)
    MaterialProgressBar progressBar;

    /**
     * Protected so QuestionMyFollowFragment can force it to true after the arguments are read.
     */
    protected boolean isMyFollow;
    private boolean showTitle;
    private String columnName;
    private QuestionListPresenter presenter;
    private QuestionRecommendAdapter adapter;
    /** The page the next "load more" asks for. */
    private int nextPage;

    @Override
    protected int getLayoutId() {
        return R.layout.question_list_fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        isMyFollow = arguments.getBoolean("isMyFollow", false);
        showTitle = arguments.getBoolean("showTitle", false);
        columnName = arguments.getString("theParentColumnName");
    }

    @Override
    protected void initViewsAndEvents() {
        if (showTitle) {
            titleBar.setVisibility(View.VISIBLE);
            titleText.setText(columnName);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the whole hosting activity, not just this fragment.
                    activity.finish();
                }
            });
        }
        initListView(questionList, this);
        adapter = new QuestionRecommendAdapter(activity, new ArrayList<QuestionListBean>());
        questionList.setAdapter(adapter);
    }

    @Override
    protected void onFirstUserVisible() {
        // Lists every type first, which also creates the presenter that the type request below
        // needs.
        loadType(null);
        if (!isMyFollow) {
            presenter.loadQuestionTypes();
        }
    }

    /** Lists the questions of type (null: every type) from the first page. */
    private void loadType(QuestionTypeBean type) {
        // A fresh presenter for each type drops the old paging state; the adapter gets it too, so
        // follow taps use the current one.
        presenter = new QuestionListPresenter(type, this, application, isMyFollow);
        adapter.setPresenter(presenter);
        presenter.start();
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onLoadMore() {
        // Uses the page number stored by the last setLoadMore call, or 0 if none has come yet.
        presenter.loadMore(nextPage);
    }

    @Override
    public void showQuestions(List<QuestionListBean> questions) {
        questionList.onRefreshComplete();
        adapter.setData(questions);
        emptyText.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadMore(boolean isLoadMore, int nextPage) {
        this.nextPage = nextPage;
        setHasMore(isLoadMore);
    }

    @Override
    public void appendQuestions(List<QuestionListBean> questions) {
        adapter.addData(questions);
    }

    /** A tab for every type after "全部"; the picked one is red. */
    @Override
    public void showQuestionTypes(List<QuestionTypeBean> questionTypes) {
        // Clearing first keeps a second reply from doubling the tabs.
        typeTabs.removeAllViews();
        List<QuestionTypeBean> types = new ArrayList<>();
        // The null entry becomes the all-types tab, and picking it passes null to loadType.
        types.add(null);
        types.addAll(questionTypes);
        for (final QuestionTypeBean type : types) {
            // Inflated against the container but not attached, so the tab gets the container's
            // layout params; addView attaches it below.
            final TextView tab = (TextView) LayoutInflater.from(context).inflate(R.layout.question_type_tab, typeTabs, false);
            tab.setText(type == null ? getString(R.string.question_type_all) : type.getName());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Colours the tab at once, then reloads the list from its first page for that
                    // type.
                    pickTab(tab);
                    loadType(type);
                }
            });
            typeTabs.addView(tab);
        }
        // The all-types tab starts picked, which matches the loadType(null) call made on first
        // visibility.
        pickTab(typeTabs.getChildAt(0));
        typesBar.setVisibility(View.VISIBLE);
    }

    private void pickTab(View picked) {
        for (int i = 0; i < typeTabs.getChildCount(); i++) {
            TextView tab = (TextView) typeTabs.getChildAt(i);
            // Every tab is recoloured on each pick, so only one is red at a time.
            tab.setTextColor(getResources().getColor(tab == picked ? R.color.base_bg_red_new : R.color.base_bg_gray_new));
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        questionList.onRefreshComplete();
    }

    @Override
    public void showError(String errString) {
        showMessage(getString(R.string.loading_error));
    }
}
