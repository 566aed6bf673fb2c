/*
 * Parses a four-part dotted version string into numbers and orders two versions field by field,
 * from major to svn. A null string, or one with fewer than four parts, gives 0.0.0.0.
 */
package com.vellatro.livevideo.upgrade;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

public class UpgradeVersion
{
    
    static final String TAG = UpgradeVersion.class.getSimpleName();
    
    public int major;
    
    public int minor;
    
    public int revision;
    
    public int svn;
    
    private String vsnStr;
    
    public UpgradeVersion(String str)
    {
        
        if (str == null)
        {
            major = 0;
            minor = 0;
            revision = 0;
            svn = 0;
            LogUtil.trace(TAG, "str is null");
            
        }
        else
        {
            
            // The dot is escaped because split takes a regular expression.
            String[] strArr = str.split("\\.");
            
            if (strArr.length < 4)
            {
                
                major = 0;
                minor = 0;
                revision = 0;
                svn = 0;
                vsnStr = "0.0.0.0";
                LogUtil.trace(TAG, "str's length is less of 4");
                
            }
            else
            {
                
                major = StrUtil.parseInt(strArr[0]);
                minor = StrUtil.parseInt(strArr[1]);
                revision = StrUtil.parseInt(strArr[2]);
                svn = StrUtil.parseInt(strArr[3]);
                vsnStr = str;
                
            }
            
        }
        
    }
    
    public int compareTo(UpgradeVersion ver)
    {
        
        int ret = major - ver.major;
        if (ret == 0)
        {
            ret = minor - ver.minor;
            if (ret == 0)
            {
                ret = revision - ver.revision;
            }
            
        }
        
        if (ret != 0)
        {
            return ret;
        }
        else
        {
            ret = svn - ver.svn;
            return ret;
        }
        
    }
    
    public String getVersion()
    {
        
        return StrUtil.isNullOrEmpty(vsnStr) ? "0.0.0.0" : vsnStr;
    }
    
}
