// Stand-in for the channel SDK's listener (sign-in and payment are not rebuilt): the callbacks that MainAgent overrides.
package com.supersdk.common.listen;

public interface PayListen {
    void pay_success(String s);

    void pay_defeat(String s);

    void defeat(String s);
}
