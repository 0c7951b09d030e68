package com.netease.npsdk.statistics.chunk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.ChunkBuilder;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.utils.AndroidUtils;
import com.netease.npsdk.utils.IUtils;

/**
 * The app chunk of a statistics packet: after endAddProperty, a u16 count and that many name and
 * value strings (the game's id and channel, its version, the SDK's version).
 */
public class AppInfoChunkBuilder extends ChunkBuilder {
    public AppInfoChunkBuilder() {
        super(NPSdkProtocol.APP_INFO);
    }

    public void endAddProperty() {
        Context context = AndroidUtils.getApplicationContext();
        String appVersion;
        try {
            // Uses the host app's own package, so the version is the game's.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Sends an empty version instead of dropping the chunk.
            appVersion = "";
        }
        // Alternating name and value, 10 strings, so the count written below is 5.
        String[] properties = {
                "appId", IUtils.getMiddleAppid(),
                "channelId", ToolUtils.getChannelId(context),
                "package", context.getPackageName(),
                "appVersion", appVersion,
                "sdkVersion", NPConst.NPSDK_VERSION,
        };
        // The count is pairs, written before the strings it counts.
        writeU16(properties.length / 2);
        for (String property : properties) {
            writeUTF8WithULEB128Length(property);
        }
    }
}
