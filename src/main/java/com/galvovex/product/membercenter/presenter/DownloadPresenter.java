/*
 * Downloads a single file with the FileDownloader library into ColumnFileCache's download
 * directory, naming it after the last path segment of the URL. The task's pending, progress,
 * completed and error events go on to DownloadView; paused and warn events are ignored.
 */
package com.galvovex.product.membercenter.presenter;

import com.galvovex.product.download.ColumnFileCache;
import com.galvovex.product.membercenter.view.DownloadView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class DownloadPresenter {
    private DownloadView view;

    public DownloadPresenter(DownloadView view) {
        this.view = view;
    }

    public void download(String url) {
        String subUrl = "";
        if (url != null)
            subUrl = (String) url.subSequence(url.lastIndexOf("/") + 1, url.length());
        String path = ColumnFileCache.getDownloadDir() + subUrl;
        String urlCopy = null;
        if (!url.contains("http://"))
            urlCopy = url.replace("http:/", "http://");
        else urlCopy = url;

        BaseDownloadTask task = FileDownloader.getImpl().create(urlCopy);
        task.setPath(path);
        task.setListener(new FileDownloadListener() {
            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                view.onDownloadStart();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                float soFar = soFarBytes;
                float total = totalBytes;
                // Float arithmetic avoids integer division: 512 of 2048 bytes gives 512 * 100 /
                // 2048 = 25.
                int progress = (int) (soFar * 100 / total);
                view.updateProgress(progress);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                view.onDownloadFinish(true);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                view.onDownloadFinish(false);
            }
        });
        task.start();
    }
}
