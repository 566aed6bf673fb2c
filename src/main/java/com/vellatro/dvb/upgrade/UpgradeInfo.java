/*
 * Plain holder for one server upgrade reply plus the installed version, filled by
 * Upgrade.getUpgradeInfo.
 */
package com.vellatro.dvb.upgrade;

public class UpgradeInfo
{

    public String state;
    public String description;
    public Version newVsn;
    public Version curVsn;
    public int upgradeMethod;
    public String downloadAppLink;
    public String md5Val;

    public UpgradeInfo() {
    }
}
