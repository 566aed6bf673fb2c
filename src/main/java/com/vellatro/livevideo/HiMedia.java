/*
 * Sends buffer-setting commands to a media player through MediaPlayer.invoke, which is reached by
 * reflection. The command number depends on the chip type, read from an android.os.Build method
 * when one is declared and otherwise from a system property. The target player is held statically:
 * a new MediaPlayer at class load, replaced through setMediaPlayer. Callers therefore set the
 * playing instance before calling setBufferSize or setBufferMaxSize.
 */
package com.vellatro.livevideo;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

import com.vellatro.livevideo.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class HiMedia {
    private static MediaPlayer mMediaPlayer;
    private static String TAG =HiMedia.class.getSimpleName();
    
    static{
        mMediaPlayer = new MediaPlayer();
    }
    
    private static boolean checkMethodInClass(String classname,String method){
        // True when the class itself declares a method with that name, with any parameters;
        // inherited methods are not seen. A missing class or any reflection error gives false.
        try {
            Class<?> mClass = Class.forName(classname);
            Method[] mMethods = mClass.getDeclaredMethods();
            for (Method m : mMethods) {
                if (m.getName().equals(method)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    public static void setMediaPlayer(MediaPlayer mediaPlayer){
        mMediaPlayer = mediaPlayer;
    }
      
    public static String getBuildMethod(String method){
        // Builds an instance through Build's public no-argument constructor and calls the named
        // no-argument method. Any failure, including a non-String result, returns null.
        String s = null;
        try{
            Class<?> mClass = Class.forName("android.os.Build");
            Constructor<?> mConstructor = mClass.getConstructor();
            Object mObject = mConstructor.newInstance();
            Method mMethod = mClass.getMethod(method);
            s =  (String) mMethod.invoke(mObject);
        }catch ( Exception e){

        }   
        return s;
    }
    
    public static String getChipsetType(){
        String s = null;

        // The Build method is used only where the platform declares it; otherwise the chipset
        // comes from a system property.
        if(true == HiMedia.checkMethodInClass("android.os.Build","getChipsetType")){
            s = getBuildMethod("getChipsetType");
        }else{
            s = getSystemProperties("ro.product.himedia.chipset");
        }     	
        return s;
    }
    public static String getChipType(){
        String s = null;        
        s = HiMedia.getChipsetType();
        return s;
    }

    private static String getSystemProperties(String key){
        LogUtil.debug(TAG,"setSystemProperties key =" + key);
        // Calls SystemProperties.get(String) by reflection; null comes back if the class, instance
        // or method cannot be reached.
        String ret = null;
        Object[] parameterList={new String(key)};
        try{
            Class<?> cls=Class.forName("android.os.SystemProperties");
            Object obj=cls.newInstance();

            Class[] partypes=new Class[]{String.class};
            Method meth=cls.getMethod("get",partypes);
            Object retobj=meth.invoke(obj, parameterList);
            ret = retobj.toString();
            LogUtil.debug(TAG,"setSystemProperties = " + ret);
        }catch(Exception e){
            LogUtil.trace(TAG, "getSystemProperties has exception");
            e.printStackTrace();
        }
        return ret;
    }

    // 通过反射调用MediaPlayer.invoke传递播放器参数
    public static  int video_invok1(Parcel request,Parcel reply){
        // The reply parcel receives whatever the player writes back. The return value is -1 in
        // every case, so it carries no status and errors reach only the log.
        try{
            String nm="invoke";
            Class<?> mClass = Class.forName("android.media.MediaPlayer");
            Method  mMethod=mClass.getMethod(nm,Parcel.class,Parcel.class);
            Log.d("","video_invok mMethod:" + mMethod);
            mMethod.invoke(mMediaPlayer, request,reply);
            Log.d("","video_invok1 over");
        }catch ( Exception  e){
            Log.d("","video_invok1 Exception:" + e);
        }   
        return -1;
    }

    public static void setBufferSize(){
        Parcel request = Parcel.obtain();
        // The interface token is written first, ahead of the command and its arguments.
        request.writeInterfaceToken("android.media.IMediaPlayer");
        // 命令号因芯片型号而不同
        if(String.valueOf(HiMedia.getChipType()).contains("Hi3798M")){
            request.writeInt(5308);
        }else{
            request.writeInt(308);
        }
        // Four integer arguments follow the command; parcels are read back in write order, so
        // their order matters.
        request.writeInt(20000);
        request.writeInt(10);
        request.writeInt(20);
        request.writeInt(10000);
        Parcel reply = Parcel.obtain();
        if (mMediaPlayer != null) {
            video_invok1(request,reply);
        }
        // The reply's first int is read and discarded.
        reply.readInt();

        // Both parcels go back to the pool here and must not be used afterwards.
        request.recycle();
        reply.recycle();
    }

    public static void setBufferMaxSize(){
    	Parcel request = Parcel.obtain();
    	request.writeInterfaceToken("android.media.IMediaPlayer");
    	// 命令号因芯片型号而不同
    	if(String.valueOf(HiMedia.getChipType()).contains("Hi3798M")){
    		// Same chip split as setBufferSize: 5312 against 312, followed by one integer
    		// argument.
    		request.writeInt(5312);
    	}else{
    	    request.writeInt(312);
    	}
        request.writeInt(20480);
        Parcel reply = Parcel.obtain();  
        if (mMediaPlayer != null) {
            video_invok1(request,reply);
        }
        reply.readInt();
        
        request.recycle();
        reply.recycle();
    }
}
