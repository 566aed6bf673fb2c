package com.vellatro.livevideo.upgrade;

public class UpgradeInfo {

    public UpgradeVersion curVersion; // 设备当前版本号

    public UpgradeVersion newVersion; // 最新版本号

    public String description; // 新版本描述信息

    public String downloadLink; // 下载最新版本地址

    public String md5Value; // MD5校验码

    public String state; // 升级进度

    public int upgradeMethod; // 升级方式

}
