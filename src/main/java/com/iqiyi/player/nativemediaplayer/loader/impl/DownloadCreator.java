/*
 * Wraps a native download-creator handle and hands out download tasks built on it. The constructor
 * gets the handle once from the P2P environment. Every later call passes that handle back to
 * native code. Each task handle returned by native code is wrapped in a DownloadTask and kept in
 * tasks_ until DestroryTask releases it. That release zeroes the wrapper's handle and drops it
 * from the list.
 */
package com.iqiyi.player.nativemediaplayer.loader.impl;

import com.iqiyi.player.nativemediaplayer.BitStream;
import com.iqiyi.player.nativemediaplayer.P2PEnvironment;
import com.iqiyi.player.nativemediaplayer.loader.IDownloadCreator;
import com.iqiyi.player.nativemediaplayer.loader.IDownloadTask;

import java.util.ArrayList;

public class DownloadCreator implements IDownloadCreator {

	/**
	 * A null environment leaves the handle at 0 without calling native code, and every later
	 * native call then receives 0 as the creator.
	 */
	public DownloadCreator(P2PEnvironment p2p_env, boolean use_Dangbei_storage) {
        if (p2p_env == null) {
            native_download_creator_ = 0;
        } else {
            native_download_creator_ = native_CreateDownloadCreator(p2p_env, use_Dangbei_storage);
        }
	}
	
	@Override
	public IDownloadTask CreateTask(String uuid, String tvid, String title, String task_path, String cookie, BitStream bit_stream) {
	    // Any missing string returns null before native code is reached; bit_stream is not checked
	    // here and is converted with getValue.
	    if(uuid == null || tvid == null || title == null || task_path == null || cookie == null) {
	        return null;
	    }
	    
	    // Native code receives task_path before title, which is the reverse of this method's
	    // parameter order.
	    long native_download_task = native_CreateTask(native_download_creator_, uuid, tvid, task_path, title, cookie, bit_stream.getValue());
		DownloadTask task = new DownloadTask(native_download_task);
		// Holding the wrapper in tasks_ keeps every created task reachable until DestroryTask
		// removes it.
		tasks_.add(task);
		return task;
	}
	
	@Override
	public IDownloadTask CreateVipTask(String uuid, String tvid, String task_path, String title, String cookie, String psp_key, String vid, BitStream bit_stream) {
		// psp_key is not part of this check, so a null key is passed through to native code.
		if( uuid == null || tvid == null || title == null || task_path == null || cookie == null || vid == null) {
			return null;
		}
		
		long native_download_task = native_CreateVipTask(native_download_creator_, uuid, tvid, task_path, title, cookie, psp_key, vid, bit_stream.getValue());
		DownloadTask task = new DownloadTask(native_download_task);
		tasks_.add(task);
		return task;
	}
	
	@Override
	public boolean DestroryTask(IDownloadTask task) {
		if( task == null ) {
			return false;
		}
		
		// The cast requires a task created by this class; any other IDownloadTask implementation
		// throws ClassCastException here.
		DownloadTask dtask = (DownloadTask)task;
		long native_download_task = dtask.GetNativeDownloadTask();
		boolean ret = this.native_DestroryTask(native_download_creator_, native_download_task);
		// Zeroing the wrapper after the native destroy means later calls on that task pass 0
		// instead of the destroyed handle.
		dtask.ReSetNativeDownloadTask();
		// DownloadTask does not override equals, so removal matches the exact wrapper instance
		// that CreateTask added.
		tasks_.remove(task);
		return ret;
	}
	
	@Override
	public void SetVipStatus(boolean is_vip) {
		this.native_SetVipStatus(native_download_creator_, is_vip);
	}
	
    /**
     * The raw handle is 0 when the creator was built without an environment.
     */
    public long GetNativeDownloadCreator() {
    	return native_download_creator_;
    }
    
    @Override
    public boolean DeleteQsvFile(String file_path) {
        return this.native_DeleteQsvFile(native_download_creator_, file_path);
    }
	
	// variables: 
	private long native_download_creator_ = 0;
	private ArrayList<IDownloadTask> tasks_ = new ArrayList<IDownloadTask>();
	
    private native long native_CreateDownloadCreator(P2PEnvironment p2p_env, boolean use_Dangbei_storage);
    private native long native_CreateTask(long download_creator, String uuid, String tvid, String task_path, String title, String cookie, int bit_stream);
    private native long native_CreateVipTask(long download_creator, String uuid, String tvid, String task_path, String title, String cookie, String psp_key, String vid, int bit_stream);
    private native boolean native_DestroryTask(long download_creator, long native_download_task);
    private native void native_SetVipStatus(long download_creator, boolean is_vip);
    private native boolean native_DeleteQsvFile(long download_creator, String file_path);

}
