/*
 * Handles a tap on a comment's praise area in VideoListAdapter. If the row already shows the
 * praised icon, it only shows a toast. Otherwise it posts a praise event for the comment, built
 * with the adapter's URL and parameter helpers. The reply is handed to PraiseResultCallback, which
 * reads this listener's comment, holder and adapter fields.
 */
package com.galvovex.product.newsdetail.adapter;

import android.view.View;
import android.widget.Toast;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.util.LogUtil;

/**
 * 用户点赞回调
 */

class PraiseClickListener implements View.OnClickListener {
    final Comment comment;
    final VideoListAdapter adapter;
    final VideoListAdapter.CommentViewHolder holder;

    PraiseClickListener(VideoListAdapter adapter, VideoListAdapter.CommentViewHolder holder, Comment comment) {
        this.adapter = adapter;
        this.holder = holder;
        this.comment = comment;
    }

    /**
     * The visible praised icon is the only check for a repeat praise; binding sets it from the
     * local comment store, and a successful reply sets it again.
     */
    @Override
    public void onClick(View v) {
        //评论点赞
        if (holder.newcommentGreatCancleImage.getVisibility() == View.VISIBLE) {
            Toast.makeText(adapter.context, "您已经点过赞了！", Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.logInfo("AAA", "prise--0:");
            // Anonymous taps send member id "0". When reading the logged-in account throws, the
            // error is logged and "0" is sent as well.
            String memberID = "0";
            if (ReaderApplication.isLogin) {
                try {
                    memberID = adapter.app.getAccount().getMember().getUid();
                } catch (Exception e) {
                    LogUtil.logDebug("TAG", e.getMessage());
                }
            }
            String url = adapter.getEventUrl();
            PostRequestClient.getInstance().post(url, adapter.buildPraiseParams(memberID, "" + comment.getId()), new PraiseResultCallback(this));
        }
    }
}
