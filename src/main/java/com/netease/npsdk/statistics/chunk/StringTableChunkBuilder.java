package com.netease.npsdk.statistics.chunk;

import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.utils.IPW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The strings that the events of a statistics packet refer to by index: a u16 count and the
 * strings. The table is written when the packet is built, so strings may be added after the chunk
 * is added to the packet.
 */
public class StringTableChunkBuilder extends ChunkBuilder {
    private final List<String> strings = new ArrayList<>();
    /**
     * Maps each string to its index, so a repeated string is stored once.
     */
    private final Map<String, Integer> indexes = new HashMap<>();

    public StringTableChunkBuilder() {
        super(NPSdkProtocol.STRING_TABLE);
    }

    /**
     * Ends the strings the table brings itself, of which it has none: StatisticUploader adds the
     * strings of its events afterwards.
     */
    public void endAddString() {
    }

    /** The index of the string in the table, adding it when it is new. */
    public int addString(String string) {
        Integer index = indexes.get(string);
        if (index == null) {
            // Indexes start at 0 in insertion order, which is the order toByteArray writes. Adding
            // "a", "b", "a" returns 0, 1, 0.
            index = strings.size();
            strings.add(string);
            indexes.put(string, index);
        }
        return index;
    }

    @Override
    public byte[] toByteArray() {
        IPW out = new IPW();
        // The count comes first, so a reader knows how many strings follow.
        out.writeU16(strings.size());
        for (String string : strings) {
            out.writeUTF8WithULEB128Length(string);
        }
        return out.toByteArray();
    }
}
