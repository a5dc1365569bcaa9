/*
 * Holds only what it needs to record the opening tab through EventSubmitUtil. onColumnsShown reads
 * the static ReaderApplication.firstColumnName when it is called, so that name must be set first.
 * While the name is null, nothing is recorded.
 */
package com.galvovex.product.newslist;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.util.EventSubmitUtil;

/**
 * Follows a home channel's tabs for the statistics: switching tabs records a column click
 * (NewsViewPagerFragment.onPageSelected), and the tab shown first, which no switch reaches, is
 * recorded here each time the tabs are (re)built.
 */
public class ColumnPageController {

    private final Context context;
    private final ReaderApplication application;

    public ColumnPageController(Context context, ReaderApplication application) {
        this.context = context;
        this.application = application;
    }

    /** The tabs were built; the first one (ReaderApplication.firstColumnName) is shown. */
    public void onColumnsShown() {
        if (ReaderApplication.firstColumnName != null) {
            // Each call records one more click, so each rebuild of the tabs counts the first tab
            // again.
            EventSubmitUtil.getInstance(application).recordColumnClick(ReaderApplication.firstColumnName);
        }
    }
}
