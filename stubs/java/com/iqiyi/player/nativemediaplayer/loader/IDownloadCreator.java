/* Stand-in for the iQiyi native media player library (no registry serves it): the maker of download tasks. */
package com.iqiyi.player.nativemediaplayer.loader;

import com.iqiyi.player.nativemediaplayer.BitStream;

public interface IDownloadCreator {
    IDownloadTask CreateTask(String uuid, String tvid, String title, String taskPath, String cookie, BitStream bitStream);
    IDownloadTask CreateVipTask(String uuid, String tvid, String taskPath, String title, String cookie, String pspKey, String vid,
            BitStream bitStream);
    boolean DestroryTask(IDownloadTask task);
    void SetVipStatus(boolean isVip);
    boolean DeleteQsvFile(String filePath);
}
