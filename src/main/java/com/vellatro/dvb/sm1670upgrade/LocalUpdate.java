/*
 * Serves update data from this app's assets instead of a network source. UpdateInfoRequest decodes
 * a device ID and scans the entries that common parses from json_sdlinfo.txt. On a match it copies
 * that entry's "sn" bytes to the caller and leaves the entry's index in linenum. UpdateSdlRequest
 * then copies the asset named in that entry's "file" field to icast.sdl under the common local
 * path, and DownloadFinish deletes that file, so the three calls must run in that order. init,
 * read and write keep a single number as text in te.txt, and getAssetsInfo reads sdlinfo.txt in
 * groups of three.
 */
package com.vellatro.dvb.sm1670upgrade;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class LocalUpdate implements UpdateInterface{
	private Context context;

	/**
	 * snType, snnum and sdlType select offsets 0, 1 and 2 inside each three-item group in
	 * getAssetsInfo.
	 */
	private int snType = 0;
	private int snnum = 1;
	private int sdlType = 2;
	
	/**
	 * Path of te.txt once init or read has run; write uses it as is, so one of those must come
	 * first.
	 */
	private String Dir;
	
	private File myflie;
	private File file;
	
	private static final String TAG = "Smit1670Update";
	
	private Common common;
	/**
	 * Set by UpdateSdlRequest and read back by DownloadFinish through getLocalFile; it is null
	 * until then.
	 */
	private String localpath = null;
	/**
	 * Index of the entry matched by the last UpdateInfoRequest, which writeLocalSDLFile reuses.
	 */
	private int linenum = 0;
	
	/**
	 * Leaves context and common null, so any method that reads assets or paths needs the Context
	 * constructor.
	 */
	public LocalUpdate(){
		
	}
	
	public LocalUpdate(Context ct) {
		this.context = ct;
		common = new Common(context);
	}

	public int init() {
    	Dir = common.getLocalFilePath();
    	
    	file = new File(Dir);			// create the dir
    	if(!file.exists())
    	{
    		file.mkdirs();
    	}
    	
		Dir += "te.txt";
		
		myflie = new File(Dir);
		// An existing counter file is kept; only a new one is seeded with 0.
		if(!myflie.exists())
		{
			try {
				myflie.createNewFile(); 
				write(0) ;
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		return 0;	
	}
	
	public int writeLocalSDLFile(String localpath) { 
	
		InputStream is = null;	
		String strfile;
	
		try {								
			is = context.getAssets().open("json_sdlinfo.txt");			
			List<HashMap<String,String>> jsoninfolist = common.getJSONinfo(is,"");	
			// Uses the entry chosen by the last UpdateInfoRequest; with no earlier call, linenum 0
			// selects the first entry.
			strfile = jsoninfolist.get(linenum).get("file");	
		}catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			// The JSON asset stream is closed here because the variable is then reused for the SDL
			// asset.
			closeQuietly(is);
		}
	
		int httpFileLen = 0;
		byte[] tmp = new byte[1024];
	
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(localpath);
			is = context.getAssets().open(strfile);
		
			// Copies the asset to localpath in 1 KB chunks until read returns -1.
			while ((httpFileLen = is.read(tmp)) != -1){	
				fo.write(tmp, 0, httpFileLen);	
			}
		
			fo.close();		
			is.close();
		}

		catch (IOException e) {
			Log.e(TAG, e.getMessage());
			closeQuietly(fo);
			closeQuietly(is);
			return -1;
		}
			
		return 0;
	}
	
	@Override
	public int UpdateInfoRequest(byte[] buf, byte[] priviteData) {
		InputStream is = null;		

		String id = "0";
		int rec = 0;
		
		try {
			// The raw request bytes are taken as a UTF-8 device ID.
			id = new String(buf,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return -1;
		}				
		
		try {
			is = context.getAssets().open("json_sdlinfo.txt");
						
			List<HashMap<String,String>> jsoninfolist = common.getJSONinfo(is,"");
			linenum = 0;
			while(linenum < jsoninfolist.size()){
				
				String localID = jsoninfolist.get(linenum).get("id");			
				String localSN = jsoninfolist.get(linenum).get("sn");


				// One stored ID shorter than the device ID ends the whole scan with -1, even if a
				// later entry would match.
				if(localID.length() < id.length()){
					Log.v(TAG,"UpdateInfoRequest()------->localID.length()<DeviceID.length() error!!");
		        	return -1;
			    } else if(localID.length() > id.length()){
		    		// A longer stored ID matches by prefix: device "AB12" against stored "ab1234"
		    		// compares "AB12" with "ab12", ignoring case, so rec is 0.
		    		rec = (int) id.compareToIgnoreCase(localID.substring(0, id.length()));
		    		if(rec == 0){
		    			byte[] tmp = localSN.getBytes();
	                    if (tmp.length <= 0) {
	                    	return -1;
	                    }
	                    System.arraycopy(tmp, 0, priviteData, 0, tmp.length);		        	
	                    // Returns the number of sn bytes copied; an empty sn gives -1 instead.
	                    return tmp.length;

		    		}
			    } else if(localID.length() == id.length()){
			    	rec = (int) id.compareToIgnoreCase(localID);
			    	if(rec == 0){

		    			byte[] tmp = localSN.getBytes();
	                    if (tmp.length <= 0) {
	                    	return -1;
	                    }
	                    System.arraycopy(tmp, 0, priviteData, 0, tmp.length);		        	
	                    return tmp.length;
		        	
			    	}		    	
			    }
				linenum++;				
			}
			return -1;
		}catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return -1;		
	}

	@Override
	public int UpdateSdlRequest(byte[] priviteData) {	
		int ret = -1;
		// localpath is kept in the field so that DownloadFinish can later delete the same file.
		localpath = common.getLocalFilePath();				
		localpath += "icast.sdl";		
		ret = writeLocalSDLFile(localpath);
		if(-1 != ret) {
			// On success the result is the byte length of the path copied into priviteData; on
			// failure it stays -1.
			byte[] tmp = localpath.getBytes(); 
			System.arraycopy(tmp,0,priviteData,0,tmp.length);	
			ret = tmp.length;
		} 
		return ret;
	}

	@Override
	public int DownloadFinish() {
		String rmfile = getLocalFile();
		int ret = common.FileDelete(rmfile);
		if(0 == ret){
    		Log.v(TAG, "DownloadFinishApi()-->File(" + rmfile + ") delete ok");    		
    	}
		// Returns 0 whatever FileDelete reports; only a successful delete is logged.
		return 0;
	}	
	
	public String getLocalFile(){
		return localpath;
	}
	
	public int read(){
		int lineindex = -1;
		InputStream instream = null;		
		try {		
			Dir = common.getLocalFilePath();		
			myflie = new File(Dir+"te.txt");		
			Dir += "te.txt";		
			if (!myflie.exists()) {
				try{						
					myflie.createNewFile();				
				}catch(IOException e){
					e.printStackTrace();
				}						
			}		

			// An empty te.txt skips the read loop, so result stays "-1" and read returns -1.
			int len = (int) myflie.length();
			String result = "-1";
			byte[] buffer = new byte[len];
			instream = new FileInputStream(Dir);		
			while (len > 0 && instream.read(buffer) != -1) {
				result = new String(buffer);
			}
	
			// Text that is not a number throws NumberFormatException, which this method does not
			// catch.
			lineindex = Integer.parseInt(result);
			return lineindex;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (instream != null) {
					instream.close();
				}
				// The return value in the try is already fixed by this point, so this reset only
				// matters after an IOException, which makes read return 0.
				lineindex = 0;			
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return lineindex;
	}	
	
    public void write(int l_num) { 
    	FileOutputStream outStream = null;
		try {
			String str = "";
			// Overwrites te.txt with the decimal text of l_num, for example "7".
			outStream = new FileOutputStream(Dir);

			outStream.write(str.getBytes());
			str = l_num+"";
			outStream.write(str.getBytes());
			outStream.flush();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Each entry takes three consecutive items: for index 2, type sdlType passes 2*3+2 = 8 to
	 * getTXTinfo.
	 */
	public String getAssetsInfo(int type,int index){
		InputStream is = null;
		try {
			String res = null;
			is = context.getAssets().open("sdlinfo.txt");
			if(type == snType){
				res = common.getTXTinfo(is,(index*3));
			}else if(type == snnum){
				res = common.getTXTinfo(is,(index*3+1));
			}else if(type == sdlType){
				res = common.getTXTinfo(is,(index*3+2));
			}
			// An unknown type returns null, while an IOException returns "".
			return res;
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return "";
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
