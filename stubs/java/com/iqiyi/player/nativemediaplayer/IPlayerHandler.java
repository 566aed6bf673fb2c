/* Stand-in for the iQiyi native media player library (no registry serves it): the handler of the player's events. */
package com.iqiyi.player.nativemediaplayer;

public interface IPlayerHandler {
    void OnStateChanged(int oldState, int newState);
    void OnWaiting(boolean waiting);
    void OnError(PumaError error);
    void OnSeekSuccess(int msec);
    void OnAdCall(ADCallback callback, String data);
    void OnStart();
    void OnCorePlayerStateChanged(int state);
    void OnPlayerStateChanged(int state);
}
