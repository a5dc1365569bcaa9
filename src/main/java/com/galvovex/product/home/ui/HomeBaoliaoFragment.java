/*
 * Collects a tip from three text fields and posts it to the server off the main thread. A tap on
 * submit checks that the content is not blank, builds the form fields from the inputs, the account
 * and the app config, disables the button and starts SubmitTask. The task's result comes back on
 * the main thread, where it re-enables the button and either clears the form or reports the
 * failure. The title bar's visibility is set once, from the argument read in parseArguments.
 */
package com.galvovex.product.home.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseFragment;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.DeviceUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * The tip-off column (style 5003): a reader sends the newsroom a tip (title, content, phone) to
 * the server's "tipoff" form, in the tip-off group of the config (baoliaoGroupId). The title bar
 * shows when the argument "showTitle" asks for it (the column on a screen of its own).
 */
public class HomeBaoliaoFragment extends BaseFragment {

    @Bind(R.id.baoliao_title_layout)
    View titleLayout;
    @Bind(R.id.baoliao_title)
    EditText titleEdit;
    @Bind(R.id.baoliao_content)
    EditText contentEdit;
    @Bind(R.id.baoliao_phone)
    EditText phoneEdit;
    @Bind(R.id.baoliao_submit)
    View submitButton;

    private boolean showTitle;

    @Override
    protected void parseArguments(Bundle arguments) {
        // A missing argument reads as false, so the title bar stays hidden unless a caller asks
        // for it.
        showTitle = arguments.getBoolean("showTitle", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_baoliao_fragment;
    }

    @Override
    protected void initViewsAndEvents() {
        titleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.baoliao_submit)
    public void onSubmitClick(View v) {
        String content = contentEdit.getText().toString().trim();
        // Only the content is required; the title and phone are sent as typed, empty strings
        // included.
        if (StringUtils.isBlank(content)) {
            showMessage(getString(R.string.baoliao_content_empty));
            return;
        }
        Account account = getAccount();
        // With no account signed in, the tip goes out with user id "0" and the anonymous name from
        // resources.
        String userId = account != null ? account.getMember().getUid() : "0";
        String userName = account != null ? account.getMember().getNickname() : getString(R.string.baoliao_anonymous);
        ArrayList<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("siteID", String.valueOf(ReaderApplication.siteId)));
        values.add(new BasicNameValuePair("userName", userName));
        values.add(new BasicNameValuePair("title", titleEdit.getText().toString().trim()));
        values.add(new BasicNameValuePair("content", content));
        values.add(new BasicNameValuePair("phone", phoneEdit.getText().toString().trim()));
        values.add(new BasicNameValuePair("device", DeviceUtils.getDeviceName(context)));
        values.add(new BasicNameValuePair("groupId", application.baoliaoGroupId));
        // The button stays disabled until onPostExecute, so a second tap cannot send the same tip
        // again while the first is in flight.
        submitButton.setEnabled(false);
        new SubmitTask(userId).execute(values);
    }

    /**
     * Runs ReaderHelper.submitReport on a background thread, with the form fields as its single
     * parameter, and hands the boolean outcome to onPostExecute on the main thread.
     */
    private class SubmitTask extends AsyncTask<ArrayList<NameValuePair>, Void, Boolean> {
        private final String userId;

        SubmitTask(String userId) {
            this.userId = userId;
        }

        @Override
        protected Boolean doInBackground(ArrayList<NameValuePair>... params) {
            // No files: the form goes straight to <serverUrl>tipoff (disServer null).
            return ReaderHelper.submitReport("picture", null, ReaderApplication.serverUrl, ReaderApplication.serverUrl,
                    params[0], null, null, DeviceUtils.getDeviceName(context), "" + ReaderApplication.siteId, null, userId);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (submitButton == null) {
                // The view is gone.
                return;
            }
            submitButton.setEnabled(true);
            if (success) {
                // Only the title and content are cleared on success; the phone number stays as
                // typed for the next tip.
                titleEdit.setText("");
                contentEdit.setText("");
                showMessage(getString(R.string.baoliao_submit_success));
            } else {
                showMessage(getString(R.string.baoliao_submit_failed));
            }
        }
    }
}
