package com.netease.npsdk.http;

/** One transfer made by DownloadService, handed to its listener with each status. */
public interface IDownloadTask {
}
