package com.netease.npsdk.http;

/** How a transfer ended: Finished when the server's reply is in the sink, Error otherwise. */
public enum DownloadTaskStatus {
    Finished,
    /**
     * Sent with the IOException as info.
     */
    Error
}
