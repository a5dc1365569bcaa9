/*
 * Supplies BaseListPresenter with the user's ask-government questions. loadPage requests the given
 * page for the inherited uid and passes itself as the callback, so replies go through the base
 * class.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.membercenter.view.ListLoadView;

/**
 * The user's ask-government questions, a page at a time.
 */
public class MyAskGovPresenter extends BaseListPresenter {

    public MyAskGovPresenter(Context context, ListLoadView view, ReaderApplication application) {
        super(context, view, application);
    }

    @Override
    protected void loadPage(int page) {
        MemberCenterService.getInstance().getMyAskGov(page, uid, this);
    }
}
