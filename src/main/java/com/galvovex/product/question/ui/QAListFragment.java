/*
 * Lists the questions asked into one subject for one of the detail screen's two tabs, either the
 * answered ones or the waiting ones. The presenter is built on first visibility from the columnId
 * and requestType arguments. It calls back showAnswers for a first page or a pull, appendAnswers
 * for later pages, and setLoadMore to store the fileId cursor that the next page starts after. A
 * pull asks with cursor 0, so paging starts over, and the static AnswerAdapter draws each row and
 * also serves the reader's own questions list.
 */
package com.galvovex.product.question.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.question.bean.QuestionAnwserBean;
import com.galvovex.product.question.presenter.QuestionAnswerListPresenter;
import com.galvovex.product.question.view.QuestionAnswerView;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;
import java.util.List;

import butterknife.Bind;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The questions asked into one question (subject), pulled to refresh and paged by the last
 * row's id. Arguments: "columnId", the subject's fileId; "requestType", 0 the answered ones, 1 the
 * ones still waiting.
 */
public class QAListFragment extends NewsListBaseFragment implements QuestionAnswerView, NewsListBaseFragment.ColumnDataListener {

    @Bind(R.id.question_list)
    ListViewOfNews answerList;
    @Bind(R.id.question_empty)
    TextView emptyText;
    @Bind(R.id.question_progress)
    MaterialProgressBar progressBar;

    private int columnId;
    private int requestType;
    /** The fileId of the last row shown: the next page starts after it. */
    private int lastFileId;
    private QuestionAnswerListPresenter presenter;
    private AnswerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.question_list_fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        columnId = arguments.getInt("columnId");
        requestType = arguments.getInt("requestType");
    }

    @Override
    protected void initViewsAndEvents() {
        initListView(answerList, this);
        adapter = new AnswerAdapter(context);
        answerList.setAdapter(adapter);
    }

    @Override
    protected void onFirstUserVisible() {
        // The presenter is made only when the tab is first seen, so a pager tab that is never
        // shown sends no request.
        presenter = new QuestionAnswerListPresenter(columnId, requestType, this, application);
        presenter.start();
    }

    @Override
    public void onRefresh() {
        // Cursor 0 asks from the top, and showAnswers then replaces every row.
        presenter.loadNewsListData(0, 0, 0);
    }

    @Override
    public void onLoadMore() {
        // Passes the stored cursor: if the last row shown had fileId 57, the reply begins after
        // that row.
        presenter.loadNewsListData(0, lastFileId, 0);
    }

    /** Whether another page may follow, and the fileId it starts after. */
    public void setLoadMore(boolean isLoadMore, int lastFileId) {
        this.lastFileId = lastFileId;
        setHasMore(isLoadMore);
    }

    public void showAnswers(List<QuestionAnwserBean> answers) {
        // Ends the pull indicator before the rows are replaced; an empty page shows the empty text
        // instead of a blank list.
        answerList.onRefreshComplete();
        adapter.setData(answers);
        emptyText.setVisibility(answers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void appendAnswers(List<QuestionAnwserBean> answers) {
        adapter.addData(answers);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Also ends a pull, so the indicator stops when a request ends without data.
        progressBar.setVisibility(View.GONE);
        answerList.onRefreshComplete();
    }

    @Override
    public void showError(String errString) {
        // Always shows the same loading-error message, whatever errString holds.
        showMessage(getString(R.string.loading_error));
    }

    /**
     * Rows of asked questions: the question, who asked it and when, and the answer (or that it
     * waits for one). QuestionMyAskFragment shows the reader's own questions with it too.
     */
    public static class AnswerAdapter extends BaseAdapter {
        private final Context context;
        private final List<QuestionAnwserBean> answers = new ArrayList<>();

        public AnswerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the given rows into the adapter's own list, so later changes to the caller's list
         * don't reach the rows.
         */
        public void setData(List<? extends QuestionAnwserBean> list) {
            answers.clear();
            answers.addAll(list);
            notifyDataSetChanged();
        }

        public void addData(List<? extends QuestionAnwserBean> list) {
            answers.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and every text is set again below, so a recycled row never keeps
            // another question's text.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.question_answer_item, null);
            }
            // The asker line joins userName and created with two spaces. A null or empty answer
            // shows the waiting text; otherwise the answer string is formatted with the answerer
            // first, then the answer.
            QuestionAnwserBean answer = answers.get(position);
            ((TextView) convertView.findViewById(R.id.answer_question)).setText(answer.getQuestion());
            ((TextView) convertView.findViewById(R.id.answer_asker)).setText(
                    answer.getUserName() + "  " + answer.getCreated());
            ((TextView) convertView.findViewById(R.id.answer_text)).setText(TextUtils.isEmpty(answer.getAnswer())
                    ? context.getString(R.string.question_waiting)
                    : context.getString(R.string.question_answer, answer.getAnswerer(), answer.getAnswer()));
            return convertView;
        }
    }
}
