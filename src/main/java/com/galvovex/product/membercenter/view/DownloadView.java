/*
 * Callbacks that follow a single download, from its start through percent progress to a success or
 * failure finish.
 */
package com.galvovex.product.membercenter.view;

/**
 * A screen showing one file download driven by DownloadPresenter.
 */
public interface DownloadView {

    void onDownloadStart();

    /**
     * Percent received, 0 to 100.
     */
    void updateProgress(int progress);

    void onDownloadFinish(boolean success);
}
