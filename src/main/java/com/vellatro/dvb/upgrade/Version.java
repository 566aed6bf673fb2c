package com.vellatro.dvb.upgrade;

import com.vellatro.dvb.Common;

public class Version
{

    public int major;
    public int minor;
    public int revision;
    public int svn;
    private String vsnStr;

    /**
     * Null or fewer than four parts leaves every field 0 and getVersion null; a non-numeric part
     * also zeroes all fields but keeps the string. Parts past the fourth are ignored.
     */
    public Version(String vsnStr)
    {
        if (vsnStr != null)
        {
            String arr[] = vsnStr.split("\\.");
            if (arr.length >= 4)
            {
                try
                {
                    major = Integer.parseInt(arr[0]);
                    minor = Integer.parseInt(arr[1]);
                    revision = Integer.parseInt(arr[2]);
                    svn = Integer.parseInt(arr[3]);
                }
                catch (Exception e)
                {
                    major = 0;
                    minor = 0;
                    revision = 0;
                    svn = 0;
                    Common.Logv("Version", "Version Exception" + e);
                }
                this.vsnStr = vsnStr;
            }
        }
    }

    public int compareTo(Version obj)
    {
        int ret = major - obj.major;
        if (0 == ret)
        {
            ret = minor - obj.minor;
            if (0 == ret)
            {
                ret = revision - obj.revision;
                if (0 == ret)
                {
                    ret = svn - obj.svn;
                }
            }
        }
        return ret;
    }

    public String getVersion()
    {
        return vsnStr;
    }
}
