/* Stand-in for the iQiyi native media player library (no registry serves it): the callback of a download task. */
package com.iqiyi.player.nativemediaplayer.loader;

public interface IDownloadTaskCallback {
}
