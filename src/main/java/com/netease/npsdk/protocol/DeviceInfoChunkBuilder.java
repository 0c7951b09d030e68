package com.netease.npsdk.protocol;

import com.netease.npsdk.base.DeviceInfo;

/**
 * The device chunk of a request: after endAddProperty, a u16 count and that many name and value
 * strings, read from DeviceInfo.
 */
public class DeviceInfoChunkBuilder extends ChunkBuilder {
    public DeviceInfoChunkBuilder() {
        super(NPSdkProtocol.DEVICE_INFO);
    }

    public void endAddProperty() {
        String[] properties = {
                "deviceId", DeviceInfo.getDeviceId(),
                "androidId", DeviceInfo.getAndroidID(),
                "mac", DeviceInfo.getMacAddress(),
                "package", DeviceInfo.getPackageName(),
                "model", DeviceInfo.getModel(),
                "manufacturer", DeviceInfo.getManufacturer(),
                "androidVersion", String.valueOf(DeviceInfo.getAndroidVersion()),
                "screen", DeviceInfo.getScreenWidth() + "x" + DeviceInfo.getScreenHeight(),
        };
        // The count is of name and value pairs, so the array must list them two by two: 16 strings
        // give a count of 8.
        writeU16(properties.length / 2);
        // Names and values are written alternately, in the order of the array.
        for (String property : properties) {
            writeUTF8WithULEB128Length(property);
        }
    }
}
