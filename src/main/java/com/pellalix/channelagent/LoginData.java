/*
 * Has setters only. toString serializes both fields with Accessor's shared Gson, which gives the
 * keys accountId and token that the test reads.
 */
package com.pellalix.channelagent;

/**
 * What the script receives in NativeAgent.OnLogin, as JSON.
 */
public class LoginData {
    private String accountId;
    private String token;

    public void SetAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void SetToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return Accessor.gson.toJson(this);
    }
}
