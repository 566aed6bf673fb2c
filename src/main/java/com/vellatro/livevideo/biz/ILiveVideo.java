/*
 * Declares playback and screen operations that live-video code calls on the host. They cover
 * channel changes, banners and tips, key blocking, stopping and releasing the player, and exit.
 */
package com.vellatro.livevideo.biz;

/**
 * Live功能接口，由宿主实现该接口的方法，如播放频道、显示小Banner等。
 */
public interface ILiveVideo {
	
	public void playDongleService(int channelNumber);
	
	public void changeChannelUp();
	
	public void changeChannelDown();
	
	public void showBanner();
	
	public void blockKeyEvent(boolean flag);
	
	public void showSmallTip(int type);
	
	public int getTipsState();
	
	public void setTipsState(int state);
	
	public void exitApk(boolean tellServer);
	
	public void stopPlayer();
	
	public void clearScreen();
	
	public void releaseResource();

	public void releasePlayer();
	
	public void clearHtmlData();
	
	public void hideSmallTip();
}
