/*
 * Supplies BaseListPresenter with replies to the user's comments. loadPage requests the given page
 * for the inherited uid and passes itself as the callback, so replies go through the base class.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.membercenter.view.ListLoadView;

/**
 * Replies to the user's comments, a page at a time.
 */
public class ReplyToMePresenter extends BaseListPresenter {

    public ReplyToMePresenter(Context context, ListLoadView view, ReaderApplication application) {
        super(context, view, application);
    }

    @Override
    protected void loadPage(int page) {
        MemberCenterService.getInstance().getMyCommentReplies(page, uid, this);
    }
}
