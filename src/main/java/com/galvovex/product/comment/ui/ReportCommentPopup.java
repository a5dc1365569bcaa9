/*
 * Builds a bottom popup with one row per entry of the comment_report_reasons array and shows it
 * from the constructor, so a caller only has to create one. Picking a row closes the popup and
 * starts a ReportTask. The task sends the reason through ReaderHelper.sendExpose off the main
 * thread, then shows a success or failure toast on the main thread.
 */
package com.galvovex.product.comment.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Reports a comment: shows itself at the bottom of parent with the report reasons; a picked
 * reason is sent (expose) as the signed-in member, or as user "0".
 */
public class ReportCommentPopup extends PopupWindow {

    private final Activity activity;
    private final int commentId;

    public ReportCommentPopup(Activity activity, View parent, int commentId) {
        this.activity = activity;
        this.commentId = commentId;
        View view = LayoutInflater.from(activity).inflate(R.layout.comment_report_popup, null);
        LinearLayout reasons = (LinearLayout) view.findViewById(R.id.report_reason_list);
        // reason is final, so each row's listener sends its own text.
        for (final String reason : activity.getResources().getStringArray(R.array.comment_report_reasons)) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.comment_report_item, reasons, false);
            item.setText(reason);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the request starts; only the toast reports the
                    // outcome.
                    dismiss();
                    new ReportTask().execute(reason);
                }
            });
            reasons.addView(item);
        }
        view.findViewById(R.id.report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // Shown at once from the constructor, at the bottom of parent's window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /** Sends the report; the reply map's success "true" means it was taken. */
    private class ReportTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... reason) {
            String userId = "0";
            String userName = "";
            // The account is read when the task runs, not when the popup opened.
            Account account = ReaderApplication.getInstance().getAccount();
            if (account != null && account.getMember() != null) {
                userId = account.getMember().getUid();
                userName = account.getMember().getNickname();
            }
            // Both free-text values are URL-encoded here; userId and commentId are passed as they
            // are.
            return ReaderHelper.sendExpose(ReaderApplication.serverUrl, userId, encode(userName), commentId,
                    encode(reason[0]));
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // String.valueOf lets both a Boolean true and the string "true" count as success.
            // Anything else, a missing key included, is a failure.
            if ("true".equals(String.valueOf(result.get("success")))) {
                ToastUtils.show(activity, activity.getString(R.string.comment_report_success));
            } else {
                ToastUtils.show(activity, activity.getString(R.string.comment_report_fail));
            }
        }
    }

    /** The text as a URL query value (sendExpose puts it into the URL as it is). */
    private static String encode(String text) {
        try {
            // URLEncoder uses form encoding: a space becomes "+", and non-ASCII text becomes the
            // %XX bytes of its UTF-8 form.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw text is not expected to run.
            return text;
        }
    }
}
