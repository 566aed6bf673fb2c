/*
 * Declares the calls a launcher screen offers: opening fuzzy search, the single-channel playback
 * screen and the filter dialog, sending the smart-card communication check, taking a card status
 * code, and saying whether the card tip should show. It holds no state and sets no call order.
 */
package com.vellatro.livevideo.activity;

/**
 * Only showSmartCardTipsFlag returns a value, an int rather than a boolean, so each implementation
 * decides what each number means.
 */
public interface ILauncher {

    /********************************************************
     * 显示模糊搜索
     ********************************************************/
    public void showViewGoToSearchProgram();

    /********************************************************
     * 跳转到单频道视频播放界面
     ********************************************************/
    public void goToLivevideoActivity();

    /********************************************************
     * 发送检测遥控卡通信的消息
     ********************************************************/
    public void sendDetectSmartCardMsg();

    /********************************************************
     * 通知遥控卡状态
     ********************************************************/
    public void notifySmartCardStatus(int smRet);

    /********************************************************
     * 获取是否需要显示遥控卡提示的标志
     ********************************************************/
    public int showSmartCardTipsFlag();

    /********************************************************
     * 跳转到筛选界面
     ********************************************************/
    public void goToSmartFilterDialog();
}
