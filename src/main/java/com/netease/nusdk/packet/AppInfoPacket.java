package com.netease.nusdk.packet;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.protocol.ChunkBuilder;

/** The game's package, the device id and model, and the Android version (from DeviceInfo). */
public class AppInfoPacket extends ChunkBuilder {
    public AppInfoPacket() {
        super(PacketBuilder.APP_INFO);
        // The write order is the wire order: package, device id, model, then the Android version
        // as i32.
        writeUTF8WithULEB128Length(DeviceInfo.getPackageName());
        writeUTF8WithULEB128Length(DeviceInfo.getDeviceId());
        writeUTF8WithULEB128Length(DeviceInfo.getModel());
        writeI32(DeviceInfo.getAndroidVersion());
    }
}
