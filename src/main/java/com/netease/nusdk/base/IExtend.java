/*
 * Lets a channel receive the player's role and zone, store keyed values and answer keyed queries
 * as text.
 */
package com.netease.nusdk.base;

import android.content.Context;

/** The channel's role data and key/value extensions. */
public interface IExtend {
    void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId, String zoneName);

    void setData(Context context, String key, Object object);

    String getData(Context context, String key, Object object);
}
