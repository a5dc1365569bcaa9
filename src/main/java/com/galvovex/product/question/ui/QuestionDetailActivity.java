/*
 * Shows one subject from the "question" extra: who answers it, its description and its answer
 * count, above a pager of two QAListFragment tabs and an input for asking a new question. The tab
 * position doubles as requestType, so position 0 lists the answered questions and position 1 the
 * waiting ones, both for the subject's fileId. The answer count first comes from the bean, then
 * updates from QuestionIdBean events delivered on the main thread while the activity is
 * registered. Sending goes through QuestionCommentPresenter, which drives showLoading, hideLoading
 * and showCommitResult.
 */
package com.galvovex.product.question.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.api.UserSession.QuestionIdBean;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.presenter.QuestionCommentPresenter;
import com.galvovex.product.question.view.QuestionDetailView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.Bind;
import butterknife.OnClick;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * One question (subject): who answers it, the questions asked into it (answered, and still
 * waiting, each a QAListFragment) and a box to ask one more. Extra "question": the
 * QuestionListBean.
 */
public class QuestionDetailActivity extends BaseActivity implements QuestionDetailView {

    @Bind(R.id.question_head)
    ImageView headImage;
    @Bind(R.id.question_title)
    TextView titleText;
    @Bind(R.id.question_ask_to)
    TextView askToText;
    @Bind(R.id.question_description)
    TextView descriptionText;
    @Bind(R.id.question_answer_count)
    TextView answerCountText;
    @Bind(R.id.question_tabs)
    TabLayout tabs;
    @Bind(R.id.question_pager)
    ViewPager pager;
    @Bind(R.id.question_input)
    EditText input;
    @Bind(R.id.question_send)
    Button sendButton;
    @Bind(R.id.question_progress)
    MaterialProgressBar progressBar;

    private QuestionListBean question;
    private QuestionCommentPresenter presenter;

    @Override
    protected void initExtras(Bundle extras) {
        // Every view set up below reads this bean, so the extra must be present.
        question = (QuestionListBean) extras.getSerializable("question");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_detail;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.question_title);
    }

    @Override
    protected void initPresenter() {
        presenter = new QuestionCommentPresenter(this);
    }

    @Override
    protected void initViews() {
        titleText.setText(question.getTitle());
        descriptionText.setText(question.getDescription());
        answerCountText.setText(getString(R.string.question_answer_count, question.getCountAnswer()));
        QuestionListBean.AskTo askTo = question.getAskTo();
        // With no askTo, the ask-to line and the head picture keep their layout defaults.
        if (askTo != null) {
            askToText.setText(getString(R.string.question_ask_to, askTo.name, askTo.duty));
            Glide.with(this).load(askTo.head).into(headImage);
        }
        // The answer lists post the current answer count (QuestionIdBean) with every page.
        EventBus.getDefault().register(this);
        // Order matters: index 0 is answered and index 1 is waiting, matching the requestType each
        // fragment receives.
        final String[] titles = {getString(R.string.question_tab_answered), getString(R.string.question_tab_waiting)};
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle arguments = new Bundle();
                arguments.putInt("columnId", question.getFileId());
                // The position is passed straight through as requestType, so adding or reordering
                // tabs changes what each list asks for.
                arguments.putInt("requestType", position);
                QAListFragment fragment = new QAListFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabs.setupWithViewPager(pager);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super keeps later count events away from a destroyed activity's
        // views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerCount(QuestionIdBean count) {
        // The event's id field is what gets shown as the count.
        answerCountText.setText(getString(R.string.question_answer_count, count.id));
    }

    /** Asks the question typed, as the signed-in reader if there is one. */
    @OnClick(R.id.question_send)
    public void onSendClick(View view) {
        // The text is trimmed first, so input of only spaces counts as empty and is refused
        // without a request.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            showMessage(getString(R.string.question_input_empty));
            return;
        }
        // The subject's fileId is sent as a string, together with the device id.
        presenter.commitComment(presenter.buildCommentParams(getAccount(), text, "" + question.getFileId(),
                application.deviceId, ""));
    }

    @Override
    public void showLoading() {
        // Send stays disabled while a question is in flight, so a double tap can't send it twice.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        sendButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    public void showCommitResult(boolean isSuccess) {
        if (isSuccess) {
            // After a failure the text stays in the box, so the reader can send it again
            // unchanged.
            input.setText("");
        }
        showMessage(getString(isSuccess ? R.string.question_commit_success : R.string.question_commit_fail));
    }
}
