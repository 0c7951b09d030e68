package com.netease.npsdk.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs transfers over HTTP and tells each definition's listener how it ended. */
public class DownloadService {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** @param async true to run the transfer on a background thread, false to run it on the caller's */
    public IDownloadTask createTask(final DownloadTaskDefinition definition, boolean async) {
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
        HttpURLConnection connection = (HttpURLConnection) new URL(definition.url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            byte[] data = (byte[]) definition.parameters.get(DownloadTaskDefinition.PARAM_DATA);
            if (data != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                definition.sink.write(Arrays.copyOf(buffer, n));
            }
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}
