/*
 * Login completes synchronously: it calls Accessor.LoginCallBack inside Login itself, with
 * DeviceTool's UUID as the account and an empty token. Logout only reports OnLogOut.
 */
package com.pellalix.channelagent;

import com.pellalix.nativeaccess.DeviceTool;

/**
 * Used when no agent_class is configured. There is no SDK: the player signs in with the device id.
 */
public class DefaultChannel extends AccessorIF {

    @Override
    public void Login() {
        LoginData loginData = new LoginData();
        loginData.SetAccountId(DeviceTool.getUUID());
        loginData.SetToken("");
        Accessor.LoginCallBack(loginData);
    }

    @Override
    public void logOut() {
        Accessor.OnLogOut();
    }
}
