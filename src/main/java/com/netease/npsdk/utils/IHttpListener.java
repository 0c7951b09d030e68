package com.netease.npsdk.utils;

/**
 * Hears a ComReq reply on the main thread. On failure result is false, reader null and notes
 * "networkerror".
 */
public interface IHttpListener {
    /**
     * On success notes is empty.
     */
    void response(boolean result, IPR reader, String notes);
}
