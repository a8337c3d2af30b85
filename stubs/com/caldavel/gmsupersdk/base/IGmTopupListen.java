// Stand-in for the GM store SDK (not rebuilt): told when the player taps top-up.
package com.caldavel.gmsupersdk.base;

public interface IGmTopupListen {
    void onTopupClick();
}
