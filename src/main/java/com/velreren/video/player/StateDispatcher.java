/*
 * Forwards playback events from the controller to the owning player's IVideoStateListener. It
 * holds the player and reads its stateListener and playbackInfo fields on every call, so a
 * listener set or replaced later is used, and events are dropped after debug logging while the
 * listener is null. Each notify method passes its arguments through unchanged. notifyError also
 * handles an expired login and returns the listener's answer.
 */
package com.velreren.video.player;

import com.velreren.video.player.data.Definition;
import com.velreren.video.player.data.VideoItem;
import com.velreren.video.player.error.ErrorType;
import com.velreren.video.player.error.PlayerError;
import com.velreren.video.utils.AppInfoUtils;
import com.velreren.video.utils.LogUtils;

import java.util.List;

public final class StateDispatcher  {

    private static final String TAG = "PlayerSdk/QiyiVideoPlayer";
    
    /**
     * Never replaced after construction; both fields read through it are package-private fields of
     * the player.
     */
    private QiyiVideoPlayer player;

    /**
     * Package-private, so only code in this package, such as the player's field initialiser,
     * creates a dispatcher.
     */
    StateDispatcher(QiyiVideoPlayer player) {
        this.player = player;
    }

    public final void notifyMovieComplete() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onMovieComplete");
        }
        if (player.stateListener != null) {
            player.stateListener.onMovieComplete();
        }   
    }
    /**
     * Only the type ACCOUNT_ERROR with the detail LOGIN_EXPIRED triggers
     * AppInfoUtils.onLoginExpired, and it runs even when no listener is set. The listener receives
     * the player's stored IPlaybackInfo rather than the VideoItem argument, which is only logged.
     * The result is false when there is no listener, and a null error throws at getType.
     */
    public final boolean notifyError(VideoItem playinfo, PlayerError playererror) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onError(video:"+playinfo+", error:"+playererror+")");
        }
    	
        if(playererror.getType()==ErrorType.ACCOUNT_ERROR && playererror.getDetailType()==ErrorType.Detail.ACCOUNT_ERROR_LOGIN_EXPIRED)
        {
            AppInfoUtils.onLoginExpired();
        }
        
        if (player.stateListener != null) {
            return player.stateListener.onError(player.playbackInfo, playererror);
        }
        return false;
    }
   
    /**
     * 广告开始
     */
    public final void notifyAdStart() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onAdStart");
        }
        if (player.stateListener != null) {
            player.stateListener.onAdStart();
        }
    }


    /**
     * 广告结束
     */
    public final void notifyAdEnd() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onAdEnd");
        }
        if (player.stateListener != null) {
            player.stateListener.onAdEnd();
        }
    }
    
    public final void notifyMovieStart() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onMovieStart");
        }
        if (player.stateListener != null) {
            player.stateListener.onMovieStart();
        }
    }
    

    public final void notifyMoviePause() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onMoviePause");
        }
        if (player.stateListener != null) {
            player.stateListener.onMoviePause();
        }
    }
    

    public final void notifyMovieStop() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onMovieStop");
        }
        if (player.stateListener != null) {
            player.stateListener.onMovieStop();
        }
    }
    /**
     * 开始缓冲
     */
    public final void notifyBufferStart() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onBufferStart");
        }
        if (player.stateListener != null) {
            player.stateListener.onBufferStart();
        }
    }

    /**
     * 缓冲结束
     */
    public final void notifyBufferEnd() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onBufferEnd");
        }
        if (player.stateListener != null) {
            player.stateListener.onBufferEnd();
        }

    }
    
    
    /**
     * 视频准备完毕,即将播放
     */
    public final void notifyPrepared() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onPrepared");
        }
        if (player.stateListener != null) {
            player.stateListener.onPrepared();
        }
    }
    

    /**
     * 视频尺寸发生变化
     * @param width
     * @param height
     */
    public final void notifyVideoSizeChange(int width, int height) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onVideoSizeChange("+width+", "+height+")");
        }
        if (player.stateListener != null) 
        {
            player.stateListener.onVideoSizeChange(width, height);
        }
    }

    /**
     * Seek完成
     */
    public final void notifySeekComplete() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onSeekComplete");
        }
        if (player.stateListener != null) {
            player.stateListener.onSeekComplete();
        }
    }
    
    
    /**
     * 获取可切换码率信息回调
     */
    public final void notifyBitStreamListReady(List<Definition> list) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onBitStreamListReady("+list+")");
        }
        if (player.stateListener != null) {
            player.stateListener.onBitStreamListReady(list);
        }
    }


    /**
     * 回调获得片头尾信息
     */
    public final void notifyHeaderTailerInfoReady(int header, int tailer) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onHeaderTailerInfoReady(header:"+header+", tailer:"+tailer+")");
        }
        if (player.stateListener != null) {
            player.stateListener.onHeaderTailerInfoReady(header, tailer);
        }
    }

    /**
     * 获取码流详细信息回调
     */
    public final void notifyPlaybackBitStreamSelected(Definition definition) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onPlaybackBitStreamSelected("+definition+")");
        }
        if (player.stateListener != null) {
            player.stateListener.onPlaybackBitStreamSelected(definition);
        }
    }
    
    public final void notifyPreviewCompleted() {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onPreviewCompleted");
        }
        if (player.stateListener != null) {
            player.stateListener.onPreviewCompleted();
        }
    }
    
    /**
     * The preview flag and preview time are forwarded unchanged.
     */
    public final void notifyPreviewInfoReady(boolean isRealPreview, int previewTime) {
        if(LogUtils.mIsDebug) {
            LogUtils.d(TAG,"onPreviewCompleted");
        }
        if (player.stateListener != null) {
            player.stateListener.onPreviewInfoReady(isRealPreview, previewTime);
        }
    }
}
