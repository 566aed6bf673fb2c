/*
 * Detects the device chip type through reflection and sends buffer settings to a registered
 * MediaPlayer. The static initializer reads the chip type once and sets isHisiliconChip when the
 * type contains Hi3798C or Hi3798M. The type comes from a getChipsetType method on Build when
 * Build declares one, and otherwise from a system property read through
 * android.os.SystemProperties. setMediaPlayer must be called before setBufferSize or
 * setBufferMaxSize. Without it those methods still build and recycle their parcels but skip the
 * invoke call.
 */
package com.vellatro.livevideo.biz;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

import com.vellatro.livevideo.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/*
 * Hisilicon Android
*/
public class HiMediaHelper {
    private static final String TAG = HiMediaHelper.class.getSimpleName();
       
    private static boolean isHisiliconChip = false;
    private static String chipType = "";
    /**
     * Player shared by all the static calls; it stays null until setMediaPlayer is called.
     */
    private static MediaPlayer mMediaPlayer = null;
    
	static {
		
		chipType = getChipType();
		LogUtil.trace(TAG, "chiptype = " + chipType);
		if(chipType != null && (chipType.contains("Hi3798C") || chipType.contains("Hi3798M")))
		{
			isHisiliconChip = true;			
		}
	}

    /**
     * True only if the named class itself declares a method with that name. Inherited methods are
     * not seen, and a class that cannot be found gives false.
     */
    private static boolean checkMethodInClass(String classname, String method)
    {
    	Class<?> mClass;
    	boolean mFlag = false;
    	try
    	{
    		mClass = Class.forName(classname);    		
    		Method[] mMethods = mClass.getDeclaredMethods();
    		for (Method m : mMethods)
        	{
        		if(m.getName().equals(method))
        		{
        		    mFlag = true;//find method from android class
                    break;
                }        	
        	}
    	}
    	catch(Exception e)
    	{
            mFlag = false;
    	}

    	return mFlag;
    }
    public static void setMediaPlayer(MediaPlayer mediaPlayer){
         mMediaPlayer = mediaPlayer;
    }
 
    /**
     * Invokes a no-argument method on a new Build instance and casts the result to String. Any
     * exception, including a missing method or a non-String result, leaves the return value null.
     */
    public static String getBuildMethod(String method)
    {
    	String mContent = null;
    	try
    	{
    		Class<?> mClass = Class.forName("android.os.Build");    		
             
    		Constructor<?> mConstructor = mClass.getConstructor(); 
    		Object mObject = mConstructor.newInstance();   
    		Method mMethod = mClass.getMethod(method);
        	mContent = (String)mMethod.invoke(mObject);   
            
    	}
    	catch(Exception e)
    	{
    	}
    	
    	return mContent;
    }

	public static boolean isHisiliconChip()
	{
		return isHisiliconChip;
	}
	public static String getChipsetType()
    {
		// Uses the Build method when it is declared, otherwise the system property.
		return (true == checkMethodInClass("android.os.Build", "getChipsetType") ?
                    getBuildMethod("getChipsetType"):
                    getSystemProperties("ro.product.himedia.chipset"));
    }
	public static String getChipType()
	{
		return getChipsetType();
	}
	
	/**
	 * Calls SystemProperties.get(key) through reflection. If the class or method cannot be
	 * reached, it prints the stack trace and returns null.
	 */
	private static String getSystemProperties(String key)
	{ 
		String retStr = null;
		LogUtil.debug(TAG, "getSystemProperties key ="+key);
		Object[] parameterList =new Object[]{ new String(key)};
		try{  
	        Class<?> cls = Class.forName("android.os.SystemProperties");  
	        Object obj = cls.newInstance();
	        Class[] partypes = new Class[]{String.class};  
	        Method meth = cls.getMethod("get", partypes);    
	    
	        Object  retobj = meth.invoke(obj,parameterList);  
	    
	        retStr = retobj.toString();  
            LogUtil.debug(TAG, "getSystemProperties = " + retStr);
        }  
	    catch (Exception e) { 
	    	retStr = null;
            LogUtil.trace(TAG, "getSystemProperties has exception");
	        e.printStackTrace(); 
	       
	    }  
	    return retStr;	
	}
	
    /**
     * Looks up MediaPlayer.invoke(Parcel, Parcel) by name at run time and calls it on the stored
     * player, filling reply.
     */
    public static int video_invok1(Parcel request,Parcel reply){
         try{
           String methodName = "invoke";
           Class<?> mClass = Class.forName("android.media.MediaPlayer");   
        
           Method mMethod = mClass.getMethod(methodName, Parcel.class,Parcel.class); 
           Log.d("","video_invok mMethod:"+ mMethod);
           mMethod.invoke(mMediaPlayer,request,reply);     

          Log.d("","video_invok1 over");
         }catch(Exception e){
        	 Log.d("","video_invok1 Exception:"+ e);
             return -1;
         }
         return -1;
    }
    
    public static void setBufferSize(){
    	Parcel _request = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	// The request carries the player interface token, then a command code chosen by chip type,
    	// then its integer arguments.
    	_request.writeInterfaceToken("android.media.IMediaPlayer");
    	if(getChipType().contains("Hi3798M"))  	
    	   _request.writeInt(5308);
    	else
    	   _request.writeInt(308);
    	_request.writeInt(20000);          //value1= 20000   int
    	_request.writeInt(10);          //value2= 10      int
    	_request.writeInt(20);         //value3= 20      int
    	_request.writeInt(10000);      //value4= 10000   int
        if(mMediaPlayer != null)
    	   video_invok1(_request,_reply);
    	// Both parcels are recycled whether or not a player was set.
    	_reply.readInt();
    	_request.recycle();
    	_reply.recycle();   
    }
    
    public static void setBufferMaxSize(){
    	Parcel _request = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	// Same layout as setBufferSize, with a different command code and a single integer
    	// argument.
    	_request.writeInterfaceToken("android.media.IMediaPlayer");
    	if(getChipType().contains("Hi3798M"))  	
    	     _request.writeInt(5312);
    	else
    	    _request.writeInt(312);
    	
    	_request.writeInt(20480);        //value  int    
        if(mMediaPlayer != null)
    	    video_invok1(_request,_reply);
    	_reply.readInt();
    	_request.recycle();
    	_reply.recycle();   
    }
    
}
