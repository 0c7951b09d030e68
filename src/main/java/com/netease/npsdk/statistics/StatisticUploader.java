package com.netease.npsdk.statistics;

import com.netease.npsdk.statistics.chunk.AppEventChunkBuilder;
import com.netease.npsdk.statistics.chunk.StringTableChunkBuilder;
import com.netease.npsdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's own events waiting for upload. An event stays queued until a packet that holds it is
 * delivered, so a failed upload leaves it for the next one.
 */
public class StatisticUploader {
    /**
     * Each entry is {time in ms, name, properties}, and putEventsData casts by these positions.
     */
    private static final List<Object[]> events = new ArrayList<>();
    /** How many of the queued events the last packet built holds. */
    private static int sending;

    /** Queues an event with its properties, by name and value. */
    public static synchronized void addEvent(String name, Map<String, String> properties) {
        events.add(new Object[] {System.currentTimeMillis(), name, properties});
    }

    public static synchronized boolean hasEventData() {
        return !events.isEmpty();
    }

    /** Puts every queued event into the packet's chunks; false when there is none. */
    public static synchronized boolean putEventsData(StringTableChunkBuilder strings, AppEventChunkBuilder chunk) {
        for (Object[] event : events) {
            @SuppressWarnings("unchecked")
            Map<String, String> properties = (Map<String, String>) event[2];
            // Two slots per property, the name's index then the value's, e.g. {"userid":"42"}
            // gives [index of "userid", index of "42"].
            int[] indexes = new int[properties.size() * 2];
            int i = 0;
            for (Map.Entry<String, String> property : properties.entrySet()) {
                indexes[i++] = strings.addString(property.getKey());
                indexes[i++] = strings.addString(property.getValue());
            }
            chunk.addUserEvent((Long) event[0], strings.addString((String) event[1]), indexes);
        }
        // Events queued during the upload come after these, so uploadFinished leaves them queued.
        sending = events.size();
        return sending > 0;
    }

    /** Drops the events of the last packet built once it is delivered; a failure keeps them. */
    public static synchronized void uploadFinished(boolean delivered) {
        if (delivered) {
            // The packed events are the oldest, at the front of the list.
            events.subList(0, sending).clear();
            sending = 0;
            // Also marks the app chunk as delivered, so isUploadUserinfoChunk returns false from
            // now on.
            SharedPreferencesUtils.setUserinfoChunkUploaded(AndroidUtils.getApplicationContext());
        }
    }
}
