package com.netease.npsdk.http;

/**
 * Called on the transfer's thread: the caller's for a task that is not async, a pool thread
 * otherwise.
 */
public interface IDownloadTaskStatusListener {
    /** @param info the failure's cause for Error, null for Finished */
    void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object info);
}
