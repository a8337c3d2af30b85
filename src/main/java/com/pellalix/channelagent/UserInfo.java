/*
 * Public fields filled from the role JSON. roleId is a long because ids such as 9000000001 exceed
 * the int range.
 */
package com.pellalix.channelagent;

/**
 * The role the script reports through Accessor.SetUserInfo.
 */
public class UserInfo {
    public String serverName;
    public int serverId;
    public String roleName;
    public long roleId;
    public int level;
}
