package com.netease.npsdk.usercenter;

/** The game role that NPSDKHelper.submitRoleInfo reports: the fields of the game's setRoleData. */
public class NPRoleInfo {
    public String roleId;
    public String roleName;
    /**
     * Level and zone id are strings and are passed on exactly as the game gives them.
     */
    public String roleLevel;
    public String zoneId;
    public String zoneName;

    public NPRoleInfo(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }
}
