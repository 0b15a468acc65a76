// Stand-in for the org.wlf.filedownloader library, written for this app.
package org.wlf.filedownloader.listener.simple;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/** Empty implementation; subclasses override only what they need. */
public class OnSimpleFileDownloadStatusListener implements OnRetryableFileDownloadStatusListener {

    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {}

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {}

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {}

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {}

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {}

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {}

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {}

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {}
}
