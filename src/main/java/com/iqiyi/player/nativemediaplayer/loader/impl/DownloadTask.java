/*
 * Holds one native download-task handle and forwards every control and query call to a matching
 * native method with that handle. The handle comes from DownloadCreator when the task is created.
 * It is set to 0 by ReSetNativeDownloadTask after the creator destroys the native task, so calls
 * made after destruction pass 0.
 */
package com.iqiyi.player.nativemediaplayer.loader.impl;

import com.iqiyi.player.nativemediaplayer.loader.IDownloadTask;
import com.iqiyi.player.nativemediaplayer.loader.IDownloadTaskCallback;

public class DownloadTask implements IDownloadTask {
	
	public DownloadTask(long native_download_task) {
		native_download_task_ = native_download_task;
	}

	@Override
	public boolean Start() {
		return this.native_Start(native_download_task_);
	}

	@Override
	public boolean Stop() {
		return this.native_Stop(native_download_task_);
	}

	@Override
	public boolean Pause() {
		return this.native_Pause(native_download_task_);
	}

	@Override
	public boolean Resume() {
		return this.native_Resume(native_download_task_);
	}

	@Override
	public boolean RegisterTaskCallback(IDownloadTaskCallback task_callback) {
		// The wrapper itself is passed along with the callback, so native code receives both the
		// callback and the Java object it belongs to.
		return this.native_RegisterTaskCallback(native_download_task_, task_callback, this);
	}

	@Override
	public boolean SetAddtionalInfo(String addtional_info) {
		return this.native_SetAddtionalInfo(native_download_task_, addtional_info);
	}

	@Override
	public long GetMeanSpeed() {
		return this.native_GetMeanSpeed(native_download_task_);
	}

	@Override
	public long GetSpeed() {
		return this.native_GetSpeed(native_download_task_);
	}

	@Override
	public long GetFileSize() {
		return this.native_GetFileSize(native_download_task_);
	}

	@Override
	public long GetDownloadSize() {
		return this.native_GetDownloadSize(native_download_task_);
	}
	
    /**
     * DownloadCreator reads this handle to destroy the native task.
     */
    public long GetNativeDownloadTask() { return native_download_task_; }
    /**
     * DownloadCreator calls this only after the native task has been destroyed.
     */
    public void ReSetNativeDownloadTask() { native_download_task_ = 0; }

	// variables:
	private long native_download_task_ = 0;
	
    private native boolean native_Start(long download_task);
    private native boolean native_Stop(long download_task);
    private native boolean native_Pause(long download_task);
    private native boolean native_Resume(long download_task);
    private native boolean native_RegisterTaskCallback(long download_task, IDownloadTaskCallback task_callback, DownloadTask download_task_object);
    private native boolean native_SetAddtionalInfo(long download_task, String additional_info);
    private native long native_GetMeanSpeed(long download_task); 
    private native long native_GetSpeed(long download_task);
    private native long native_GetFileSize(long download_task);
    private native long native_GetDownloadSize(long download_task);
}
