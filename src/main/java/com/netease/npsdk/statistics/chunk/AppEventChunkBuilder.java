package com.netease.npsdk.statistics.chunk;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.IPW;

/**
 * The events of a statistics packet, its command chunk (EVENT_REQ): a u16 count, then for each
 * event a u64 time, the u16 string-table index of its name, a u16 property count and that many
 * pairs of name and value indexes. The events are written when the packet is built, so they may
 * be added after the chunk is added to the packet.
 */
public class AppEventChunkBuilder extends ChunkBuilder {
    /**
     * Events are written here first, because the u16 count that precedes them is known only in
     * toByteArray.
     */
    private final IPW events = new IPW();
    private int count;

    public AppEventChunkBuilder() {
        super(NPSdkProtocol.EVENT_REQ);
    }

    /**
     * Ends the events the chunk brings itself, of which it has none: StatisticUploader adds the
     * recorded events afterwards.
     */
    public void endAddUserEvent() {
    }

    /** @param properties string-table indexes of each property's name and value, in pairs */
    public void addUserEvent(long time, int name, int[] properties) {
        events.writeU64(time);
        events.writeU16(name);
        // The array holds pairs, so 4 indexes give a count of 2.
        events.writeU16(properties.length / 2);
        for (int index : properties) {
            events.writeU16(index);
        }
        count++;
    }

    @Override
    public byte[] toByteArray() {
        IPW out = new IPW();
        out.writeU16(count);
        out.write(events.toByteArray());
        return out.toByteArray();
    }
}
