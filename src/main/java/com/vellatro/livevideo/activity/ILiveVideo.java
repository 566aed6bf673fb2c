package com.vellatro.livevideo.activity;

/**
 * 上层UI和LiveVideoActivity交互的接口
 * 
 */
public interface ILiveVideo {
	/**
	 * activity quit and destroy.
	 */
	public void exitApk(boolean destroy);

	/**
	 * 清除ui 释放banner
	 */
	public void clearScreen();

	/**
	 * notify ui to releasePlayer
	 */
	public void releasePlayer();

	/**
	 * notify mainactivity to releaseResource
	 */
	public void releaseResource();

	/**
	 * 显示banner
	 */
	public void showBanner();

	/**
	 * 频道号小提示
	 */
	public void showSmallTip(int channelNum);

	/**
	 * 隐藏提示
	 */
	public void hideSmallTip();

	/**
	 * notify mainactivity to clearHTMLData
	 */
	public void clearHtmlData();

	/**
	 * stop player
	 */
	public void stopPlayer();

	/**
	 * donlge 切台loading提示动画
	 */
	public void progOnKeyDownSet();
	
	/**
	 * Called on key release, paired with progOnKeyDownSet above.
	 */
	public void progOnKeyUpSet() ;
	
	/**
	 * 选台调用,用于需要屏蔽按键
	 * @param block 为true时屏蔽，为false时不屏蔽
	 */
	public void blockKeyEvent(boolean block);
	
	/**
	 * 用于打开某一路视频，以channelNum区分
	 * @param channelNum
	 */
	public void selectDongleProgram(int channelNum);
}
