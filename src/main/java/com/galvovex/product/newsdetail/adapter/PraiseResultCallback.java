/*
 * Applies the server's reply to a praise request started by PraiseClickListener. A body of exactly
 * "true" counts as success: the comment's praise count rises by one and the row switches to the
 * praised icon. The shared adapter animation then plays on the praise label, which is hidden a
 * second later, and the comment is saved to the local store so later binds show it as praised. Any
 * other body, or a failed request, shows a retry toast.
 */
package com.galvovex.product.newsdetail.adapter;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.util.LogUtil;

/**
 * 处理点赞回调的相关业务逻辑
 */
class PraiseResultCallback implements ResponseCallback<String> {
    final PraiseClickListener clickListener;

    PraiseResultCallback(PraiseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response) {

        LogUtil.logInfo("AAA", "prise-onSuccess:" + response);
        // Compared exactly, so "TRUE" or a body with surrounding whitespace is treated as failure.
        if (response.equals("true")) {
            // 点赞成功
            int nums = clickListener.comment.getCountPraise();
            // The count is updated on the Comment object itself, so a stored count of 4 becomes 5
            // and the label shows "5".
            nums = nums + 1;
            clickListener.comment.setCountPraise(nums);
            if (clickListener.holder.newcommentGreatCount != null) {
                clickListener.holder.newcommentGreatImage.setVisibility(View.GONE);
                clickListener.holder.newcommentGreatCancleImage.setVisibility(View.VISIBLE);
                // The one animation is shared by every row, so it is cancelled before being
                // started on this row's label.
                if (clickListener.adapter.animation != null)
                    clickListener.adapter.animation.cancel();
                clickListener.holder.dianzanTv.setVisibility(View.VISIBLE);
                clickListener.holder.dianzanTv.startAnimation(clickListener.adapter.animation);
                clickListener.holder.newcommentGreatCount.setText(nums + "");
                // The runnable is posted to the current thread's looper and hides the label after
                // 1000 ms.
                new Handler().postDelayed(new HideAnimationRunnable(), 1000);
            }
            // Saved outside the view check, so the praise is recorded locally even when the row's
            // count view is missing.
            clickListener.adapter.commentProvider.saveComment(clickListener.comment);
        } else {
            Toast.makeText(clickListener.adapter.context, "操作失败！请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFail(String response) {
        LogUtil.logInfo("AAA", "prise-onFail-0:" + response);
        Toast.makeText(clickListener.adapter.context, "操作失败！请稍后重试", Toast.LENGTH_SHORT).show();
    }

    private class HideAnimationRunnable implements Runnable {
        HideAnimationRunnable() {
        }

        public void run() {
            // Runs a second after success; the label is hidden only if the holder still has one.
            if (clickListener.holder.dianzanTv != null) {
                clickListener.holder.dianzanTv.setVisibility(View.GONE);
            }
        }
    }

}
