// Stand-in for the channel SDK's listener (sign-in and payment are not rebuilt): the callbacks that MainAgent overrides.
package com.supersdk.common.listen;

public interface LogoutListen {
    void logout_success(String s);

    void logout_defeat(String s);

    void defeat(String s);
}
