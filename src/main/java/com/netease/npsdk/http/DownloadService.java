package com.netease.npsdk.http;

import com.netease.npsdk.sh.tool.HttpUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs transfers over HTTP and tells each definition's listener how it ended. */
public class DownloadService {
    /**
     * Idle threads are reused, and a new one is made whenever none is free, with no upper bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** @param async true to run the transfer on a background thread, false to run it on the caller's */
    public IDownloadTask createTask(final DownloadTaskDefinition definition, boolean async) {
        // The listener hears exactly one status per task: Error with the IOException, or Finished.
        // Other exceptions are not caught. For a task that is not async, the listener runs before
        // createTask returns.
        final IDownloadTask task = new IDownloadTask() {
        };
        Runnable transfer = new Runnable() {
            @Override
            public void run() {
                try {
                    transfer(definition);
                } catch (IOException e) {
                    definition.listener.onDownloadTaskStatusChanged(task, DownloadTaskStatus.Error, e);
                    return;
                }
                definition.listener.onDownloadTaskStatusChanged(task, DownloadTaskStatus.Finished, null);
            }
        };
        if (async) {
            EXECUTOR.execute(transfer);
        } else {
            transfer.run();
        }
        return task;
    }

    private static void transfer(DownloadTaskDefinition definition) throws IOException {
        // A PARAM_DATA that is not a byte[] throws ClassCastException, which is not reported as
        // Error. A null value means GET.
        byte[] data = (byte[]) definition.parameters.get(DownloadTaskDefinition.PARAM_DATA);
        definition.sink.write(HttpUtils.exchange(definition.url, data != null ? "POST" : "GET", "application/octet-stream", data, 10000));
    }
}
