// Stand-in for the channel SDK's listener (sign-in and payment are not rebuilt): the answers to its end-game prompt.
package com.supersdk.common.listen;

public interface LogoutGameListen {
    void confirm();

    void cancel();
}
