/* Stand-in for the iQiyi native media player library (no registry serves it): the ad calls to the player's handler. */
package com.iqiyi.player.nativemediaplayer;

public enum ADCallback {
    ADCallbackMobilePauseAdItem, AdCallbackCornerAdItem, AdCallbackCornerAdIndex, AdCallbackNext, AdCallbackShow;
}
