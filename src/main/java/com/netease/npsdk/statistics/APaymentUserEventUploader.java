/*
 * Sends queued statistics events as one binary protocol request and reports the server's reply
 * back to StatisticUploader. startUpload checks the running flag and whether events exist, then
 * run builds the optional app-info, device-info, string-table and event chunks, encodes the
 * content, prefixes the head, and hands the request to DownloadService with this object as
 * listener. The reply is written into downloadPacket, which onDownloadTaskStatusChanged parses on
 * Finished. On Error it makes at most one retry per startUpload call, after enabling mobile data.
 * m_iUploadStatus is the shared running flag.
 */
package com.netease.npsdk.statistics;

import android.util.Log;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.code.NPSDK;
import com.netease.npsdk.http.DownloadService;
import com.netease.npsdk.http.DownloadTaskDefinition;
import com.netease.npsdk.http.DownloadTaskStatus;
import com.netease.npsdk.http.IDownloadTask;
import com.netease.npsdk.http.IDownloadTaskStatusListener;
import com.netease.npsdk.protocol.DeviceInfoChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.protocol.ProtocolRequestBuilder;
import com.netease.npsdk.statistics.chunk.AppEventChunkBuilder;
import com.netease.npsdk.statistics.chunk.AppInfoChunkBuilder;
import com.netease.npsdk.statistics.chunk.StringTableChunkBuilder;
import com.netease.npsdk.utils.AndroidUtils;
import com.netease.npsdk.utils.PacketWriter;

public class APaymentUserEventUploader implements IDownloadTaskStatusListener, Runnable {
    /**
     * These are the values stored in m_iUploadStatus; startUpload refuses to start while the
     * status equals STATUS_RUNNING.
     */
    public static int STATUS_STOP = 0;
    public static int STATUS_RUNNING = 1;
    private int m_iUploadStatus;


    private DownloadService downloadService;
    /**
     * Receives the response bytes; run replaces it for each request, and the Finished branch reads
     * it.
     */
    private PacketWriter downloadPacket;
    /**
     * Allows one automatic retry after an Error; startUpload resets it to true.
     */
    private boolean canRetry;
    public APaymentUserEventUploader() {
        downloadService = new DownloadService();
        downloadPacket = null;
        canRetry = true;
    }

    public void uploadCancle() {
    }

    public int getUploadStatus() {
        return m_iUploadStatus;
    }

    public synchronized void setUploadStatus(int iStatus) {
        m_iUploadStatus = iStatus;
    }

    /**
     * Any Throwable from the event query counts as no data, so the upload is skipped rather than
     * the error passed on.
     */
    public boolean hasData() {
        boolean hasEventData;
        try {
            hasEventData = StatisticUploader.hasEventData();
        } catch (Throwable e) {
            AndroidUtils.log(e);
            hasEventData = false;
        }
        return hasEventData;
    }

    public void startUpload(long delayTime) {
        AndroidUtils.log("try StartUpload");
        // run() is called directly, so the request is built on the caller's thread.
        if ( STATUS_RUNNING != getUploadStatus() && hasData() ) {
            canRetry = true;
            
           run();
        }
    }

    private void onError() {
        setUploadStatus(STATUS_STOP);
    }

    @Override
    public void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object info) {
        Log.e("statistics", "onDownloadTaskStatusChanged #status=" + status);
        switch ( status ) {
        case Finished:
            boolean succ = true;
            // A response shorter than a packet head resets the status without reporting any result
            // to StatisticUploader.
            if ( downloadPacket.getLength() < ProtocolRequestBuilder.HEAD_LENGTH ) {
                succ = false;
            }
            if ( succ ) {
                try {
                    ProtocolParser parser = new ProtocolParser();
                    parser.addChunkParser(NPSdkProtocol.EVENT_RESP, new StatisticCallbackChunkParser());
                    ProtocolData pd = parser.parse(downloadPacket.toByteArray());
                    StatisticCallbackChunk callChunk = (StatisticCallbackChunk)pd.get(NPSdkProtocol.EVENT_RESP);
                    // A server result code of 0 means success.
                    StatisticUploader.uploadFinished(0 == callChunk.getResult());
                } catch (Throwable e) {
                    StatisticUploader.uploadFinished(false);
                }
            }
            setUploadStatus(STATUS_STOP);
            break;
        case Error:
            // The status is stopped first so the retry's startUpload passes its running check;
            // canRetry is cleared only afterwards, so a failure of the retry does not retry again.
            onError();
            if ( canRetry ) {
                AndroidUtils.setMobileDataEnabled(true);
                startUpload(1000 * 6);
                canRetry = false;
            }
            // Failure is reported for this attempt even when a retry has just been started.
            StatisticUploader.uploadFinished(false);
            break;
        default:
            break;
        }
    }

    @Override
    public void run() {
        AndroidUtils.log("StartUpload");
        Log.e("statistics", "StartUpload");
        setUploadStatus(STATUS_RUNNING);
        try {
            ProtocolRequestBuilder builder = new ProtocolRequestBuilder();
            builder.setTimestamp(System.currentTimeMillis());
            // The app-info chunk is added only when the stored preference asks for it.
            if ( SharedPreferencesUtils.isUploadUserinfoChunk(AndroidUtils.getApplicationContext()) ) {
                AppInfoChunkBuilder userInfoChunk = new AppInfoChunkBuilder();
                userInfoChunk.endAddProperty();
                builder.addChunk(userInfoChunk);
            }
            DeviceInfoChunkBuilder deviceInfoChunkBuilder = new DeviceInfoChunkBuilder();
            deviceInfoChunkBuilder.endAddProperty();
            builder.addChunk(deviceInfoChunkBuilder);

            StringTableChunkBuilder stringTableChunk = new StringTableChunkBuilder();
            stringTableChunk.endAddString();
            builder.addChunk(stringTableChunk);
            AppEventChunkBuilder userEventChunk = new AppEventChunkBuilder();
            userEventChunk.endAddUserEvent();
            builder.addChunk(userEventChunk);

            // Fills the string-table and event chunks; false means there was nothing to send, so
            // no request is made.
            boolean hasData = StatisticUploader.putEventsData(stringTableChunk, userEventChunk);
            if ( !hasData ) {
                setUploadStatus(STATUS_STOP);

                StatisticUploader.uploadFinished(false);
            } else {
                byte[] content = builder.toContentByteArray();
                // The head records the length of the content before NPEncode is applied to form
                // the body.
                byte[] head = builder.toHeadByteArray(content.length);
                byte[] body = NPSDK.NPEncode(content);
                PacketWriter packet = new PacketWriter();
                packet.write(head);
                packet.write(body);

                // A fresh response buffer for each request means a Finished callback reads only
                // this request's reply.
                downloadPacket = new PacketWriter();

                DownloadTaskDefinition definition = new DownloadTaskDefinition(
                                        NPConst.REQUEST_SERVER_URL, downloadPacket, this);
                definition.setParameter(DownloadTaskDefinition.PARAM_DATA, packet.toByteArray());
                // The status stays RUNNING until a Finished or Error callback sets it to STOP.
                downloadService.createTask(definition , true);
            }
        } catch (Throwable e) {
            AndroidUtils.log(e);
            // Any failure while building the request resets the status and reports the upload as
            // failed.
            setUploadStatus(STATUS_STOP);
            StatisticUploader.uploadFinished(false);
        }
    }
}
