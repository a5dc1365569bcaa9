/*
 * Reading-history list presenter: loadPage runs ClickTracker.loadReadRecords on an AsyncTask and
 * passes the result to BaseListPresenter's onSuccess, which uses pageIndex to replace or append.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.memberCenter.ui.fragments.MyReadRecordListFragment;
import com.galvovex.product.util.ClickTracker;

import java.util.List;

/**
 * 阅读记录
 */
public class ReadRecordPresenter extends BaseListPresenter {

    public ReadRecordPresenter(Context context, MyReadRecordListFragment listLoadView, ReaderApplication application) {
        super(context, listLoadView, application);
    }

    @Override
    protected void loadPage(final int page) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return ClickTracker.loadReadRecords(context, application, page, ReadRecordPresenter.this);
            }

            @Override
            protected void onPostExecute(Object o) {
                // A non-List result counts as a failure only on page 0, where it shows the empty
                // state. On later pages it is dropped, leaving pageIndex advanced and the view
                // untouched.
                if (o instanceof List) {
                    onSuccess((List) o);
                } else {
                    if (page == 0) {
                        onFail(null);
                    }
                }
            }
        }.execute();
    }
}
