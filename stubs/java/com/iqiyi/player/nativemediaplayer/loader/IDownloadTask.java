/* Stand-in for the iQiyi native media player library (no registry serves it): a download task. */
package com.iqiyi.player.nativemediaplayer.loader;

public interface IDownloadTask {
    boolean Start();
    boolean Stop();
    boolean Pause();
    boolean Resume();
    boolean RegisterTaskCallback(IDownloadTaskCallback callback);
    boolean SetAddtionalInfo(String info);
    long GetMeanSpeed();
    long GetSpeed();
    long GetFileSize();
    long GetDownloadSize();
}
