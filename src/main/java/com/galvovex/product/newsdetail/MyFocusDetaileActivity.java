/*
 * Shows one author from a FocusData and toggles following them through NewsDetailPresenter. The
 * author's fields are read from a JSON copy made in initExtras, while focusData itself keeps the
 * follow flag that the result reports back. A tap sends follow or unfollow, the presenter's
 * loading call puts the button in its busy state, and the reply methods settle isSubAuthor and the
 * button. finish always returns the current follow state, whichever way the screen is left.
 */
package com.galvovex.product.newsdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.newsdetail.bean.FocusData;
import com.galvovex.product.newsdetail.callback.ResultCallback;
import com.galvovex.product.newsdetail.presenter.NewsDetailPresenter;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.FollowButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * An article author's page (extra current_focus_data, the FocusData the article page built):
 * photo, name, duty, description and the follow button. Closing it gives the article result
 * 1005 with isSubAuthorInt, whether the reader now follows the author.
 */
public class MyFocusDetaileActivity extends BaseActivity implements ResultCallback {

    @Bind(R.id.focus_detail_head)
    ImageView headView;
    @Bind(R.id.focus_detail_name)
    TextView nameView;
    @Bind(R.id.focus_detail_duty)
    TextView dutyView;
    @Bind(R.id.focus_detail_description)
    TextView descriptionView;
    @Bind(R.id.focus_detail_follow)
    FollowButton followButton;

    private FocusData focusData;
    /**
     * A snapshot taken once; later changes to focusData are not reflected in it.
     */
    private JsonObject author;
    /**
     * The follow state that the button and the result show. Only a successful reply changes it.
     */
    private boolean isSubAuthor;
    private NewsDetailPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.my_focus_detail_activity;
    }

    @Override
    protected void initExtras(Bundle extras) {
        focusData = (FocusData) extras.getSerializable("current_focus_data");
        // FocusData is a Gson bean whose getters cover only id and name: read the rest the way
        // Gson filled it.
        author = new Gson().toJsonTree(focusData).getAsJsonObject();
        isSubAuthor = author.get("isSubAuthor").getAsBoolean();
    }

    @Override
    protected String getTitleText() {
        return focusData.getName();
    }

    @Override
    protected void initPresenter() {
        presenter = new NewsDetailPresenter();
        presenter.setResultView(this);
    }

    @Override
    protected void initViews() {
        nameView.setText(focusData.getName());
        dutyView.setText(text("duty"));
        descriptionView.setText(text("description"));
        Glide.with(this).load(text("url")).placeholder(R.drawable.userphoto).into(headView);
        // Button states used here: 0 means not following, 1 means a request is running, 2 means
        // following.
        followButton.setState(isSubAuthor ? 2 : 0);
    }

    /** A text field of the author, or "" when it has none. */
    private String text(String name) {
        // Fields missing from the JSON, such as an author with no duty, show as empty text.
        return author.has(name) ? author.get(name).getAsString() : "";
    }

    /** Follows or unfollows the author (login required), as the article page does. */
    @OnClick(R.id.focus_detail_follow)
    public void onFollowClick(View view) {
        Account account = getAccount();
        // Both the login flag and an account are needed. Otherwise the login screen opens and
        // nothing is sent.
        if (!ReaderApplication.isLogin || account == null) {
            ToastUtils.show(context, "请先登录");
            startActivity(new Intent(context, NewLoginActivity.class));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("siteID", ReaderApplication.siteId + "");
        params.put("userID", account.getMember().getUid());
        params.put("authorID", focusData.getId() + "");
        // When already following, this sends unfollow, whose reply arrives in onStatusLoaded.
        // Otherwise it sends follow, answered in onInfoLoaded.
        if (isSubAuthor) {
            presenter.loadStatus(ReaderApplication.serverUrl + "unfollow", params);
        } else {
            // Only follow carries the user and author names.
            params.put("userName", account.getMember().getUsername());
            params.put("authorName", focusData.getName());
            presenter.loadInfo(ReaderApplication.serverUrl + "follow", params);
        }
    }

    /** The follow reply. */
    @Override
    public void onInfoLoaded(HashMap<String, String> map) {
        // Only a success value of exactly true counts.
        showFollowResult("true".equals(map.get("success")), true);
    }

    /** The unfollow reply. */
    @Override
    public void onStatusLoaded(HashMap<String, String> map) {
        showFollowResult("true".equals(map.get("success")), false);
    }

    private void showFollowResult(boolean success, boolean follow) {
        if (success) {
            // On failure isSubAuthor keeps its old value, so the button returns from busy to the
            // state it had before the tap.
            isSubAuthor = follow;
            // Kept in focusData too.
            focusData.setIsSubAuthor(isSubAuthor);
            ToastUtils.show(context, follow ? "添加关注成功" : "取消成功");
        } else {
            ToastUtils.show(context, follow ? "添加关注失败,请稍后再试" : "取消失败,请稍后再试");
        }
        followButton.setState(isSubAuthor ? 2 : 0);
    }

    @Override
    public void showLoading() {
        // Busy state, until showFollowResult sets 0 or 2.
        followButton.setState(1);
    }

    @Override
    public void showStatusLoading() {
        followButton.setState(1);
    }

    @Override
    public void showSubmitting() {
    }

    @Override
    public void onResult(Boolean isSuccess) {
    }

    @Override
    public void finish() {
        // setResult must come before super.finish for the caller to receive it. This runs on every
        // close, the back button included.
        Intent data = new Intent();
        data.putExtra("isSubAuthorInt", isSubAuthor);
        setResult(1005, data);
        super.finish();
    }
}
