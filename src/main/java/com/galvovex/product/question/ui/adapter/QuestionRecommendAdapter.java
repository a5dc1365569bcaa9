/*
 * Draws question subjects for the column, follow and topic lists, and opens the detail screen when
 * a row is tapped. Follow state comes from the static QuestionListPresenter.isFollowed for each
 * row's fileId, so drawing a row needs no presenter instance. Follow taps need a signed-in account
 * and go through the list's presenter, or through one made on demand. The adapter keeps the list
 * it was given rather than a copy, so setData and addData change the caller's list too.
 */
package com.galvovex.product.question.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.presenter.QuestionListPresenter;
import com.galvovex.product.question.ui.QuestionDetailActivity;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.FollowButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Question rows: picture, title, who answers, counts and a follow button. A tap on a row opens
 * the question (QuestionDetailActivity, extra "question"); the follow button follows or unfollows
 * it for the signed-in reader.
 */
public class QuestionRecommendAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * This is the caller's list itself, not a copy; setData clears and refills it in place.
     */
    private final ArrayList<QuestionListBean> questions;
    private QuestionListPresenter presenter;

    public QuestionRecommendAdapter(Activity activity, ArrayList<QuestionListBean> questions) {
        this.activity = activity;
        this.questions = questions;
    }

    /**
     * The presenter of the list these rows belong to; follows go through it. A list without one (a
     * news-list module) gets its own at the first follow tap: a new presenter starts an empty set of
     * followed ids, so it is made only then.
     */
    public void setPresenter(QuestionListPresenter presenter) {
        this.presenter = presenter;
    }

    /** Shows these questions instead. */
    public void setData(List<QuestionListBean> list) {
        questions.clear();
        questions.addAll(list);
        notifyDataSetChanged();
    }

    /** Adds the next page of questions. */
    public void addData(List<QuestionListBean> list) {
        questions.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every view, listeners included, is set again below, so a
        // row never acts for an earlier question.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.question_item, null);
        }
        final QuestionListBean question = questions.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.question_item_image);
        Glide.with(activity).load(question.getPicSmall()).into(image);
        ((TextView) convertView.findViewById(R.id.question_item_title)).setText(question.getTitle());
        TextView askToText = (TextView) convertView.findViewById(R.id.question_item_ask_to);
        QuestionListBean.AskTo askTo = question.getAskTo();
        // With no askTo the line is set empty, so it doesn't keep a recycled row's text.
        askToText.setText(askTo == null ? "" : activity.getString(R.string.question_ask_to, askTo.name, askTo.duty));
        ((TextView) convertView.findViewById(R.id.question_item_counts)).setText(activity.getString(R.string.question_counts,
                question.getCountFollow(), question.getCountAsk(), question.getCountAnswer()));

        final FollowButton followButton = (FollowButton) convertView.findViewById(R.id.question_item_follow);
        // The state is 2 when the subject's fileId is followed and 0 otherwise, and it is read
        // again on every bind.
        followButton.setState(QuestionListPresenter.isFollowed(question.getFileId()) ? 2 : 0);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(question, followButton);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                // The bean goes as a Serializable extra, and QuestionDetailActivity reads it back
                // under the same key.
                intent.putExtra("question", question);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private void toggleFollow(QuestionListBean question, FollowButton button) {
        Account account = ReaderApplication.getInstance().getAccount();
        // Without a signed-in reader only a toast shows, and nothing is sent.
        if (account == null) {
            ToastUtils.show(activity, activity.getString(R.string.question_login_first));
            return;
        }
        if (presenter == null) {
            // Made on the first tap with no type and no view; the adapter keeps it, so later taps
            // reuse it.
            presenter = new QuestionListPresenter(null, null, ReaderApplication.getInstance(), false);
        }
        presenter.toggleFollow(question, account, button);
    }
}
