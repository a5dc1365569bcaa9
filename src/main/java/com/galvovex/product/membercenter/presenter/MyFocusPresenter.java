/*
 * Supplies BaseListPresenter with the authors the user follows. loadPage requests the given page
 * for the inherited uid and passes itself as the callback, so the base class handles replies.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.membercenter.view.ListLoadView;

/**
 * The authors the user follows, a page at a time.
 */
public class MyFocusPresenter extends BaseListPresenter {

    public MyFocusPresenter(Context context, ListLoadView view, ReaderApplication application) {
        super(context, view, application);
    }

    @Override
    protected void loadPage(int page) {
        MemberCenterService.getInstance().getMyFocusAuthors(page, uid, this);
    }
}
