// Stand-in for the channel SDK's listener (sign-in and payment are not rebuilt): the callbacks that MainAgent overrides.
package com.supersdk.common.listen;

public interface GameInforListen {
    void game_info_success(String s);

    void game_info_defeat(String s);

    void defeat(String s);
}
