/*
 * Helpers for the dongle upgrade flow: reading one line of text, parsing a JSON list of id/sn/file
 * entries, taking a ';'-separated suffix, hashing a file with MD5, deleting and renaming files,
 * converting hex strings, checking connectivity and fetching the device auth key with retries. Its
 * state is the context used to find the app's files directory and a counter used by getsdlinfo's
 * recursion.
 */
package com.vellatro.dvb.sm1670upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vellatro.dvb.upgrade.MD5;
import com.vellatro.livevideo.area.AuthUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	private static final String TAG = "Smit1670Update";
	
	private Context context = null;
	/**
	 * Recursion depth for getsdlinfo. It must be 0 when an outer call starts.
	 */
	private int sdlLounter = 0;
	
	public Common(Context context) {
		this.context = context;
	}

	/**
	 * Returns the zero-based line linenum, for example 0 gives the first line, or an empty string
	 * if the stream has fewer lines or a read fails.
	 */
	public String getTXTinfo(InputStream ins, int linenum)
	{
		int num=0;
		InputStreamReader inputreader = null;
		try {
			inputreader = new InputStreamReader(ins, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader brder = new BufferedReader(inputreader);
		String line = "";
		StringBuffer sb=new StringBuffer("");;	
		try {
			while ((line = brder.readLine()) != null) {
				if(num==linenum)
				{
					sb.append(line);	
					break;
				}
				num++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Expects a JSON object whose "i" array holds objects each with id, sn and file, and returns
	 * one map per element in order. Returns null if the read fails or any key is missing or
	 * unparsable.
	 */
	public List<HashMap<String, String>> getJSONinfo(InputStream ins, String idStr)
	{
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String jsonStr;
		try {
			int length = ins.available();  
			byte[] buffer = new byte[length];  
			ins.read(buffer);  
			jsonStr = new String(buffer, "UTF-8");                               
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("i");
			int len = jsonArray.length();	
			for(int ii = 0; ii < len; ii++){
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject sdlJsonObject = (JSONObject) jsonArray.opt(ii); 
				
				String strID = (String) sdlJsonObject.get("id").toString();
				String strSN = (String) sdlJsonObject.get("sn").toString();
				String strfile = (String) sdlJsonObject.get("file").toString();
				
				map.put("id", strID);
				map.put("sn", strSN);
				map.put("file", strfile);
				list.add(map);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
 
		return list;
	}
	
	/**
	 * Returns the text from the zero-based ';'-separated field num onward. Each recursion drops
	 * one field and raises sdlLounter until it equals num. For "a;b;c", num 1 gives "b;c" and num
	 * 0 gives the whole string. If num exceeds the field count, the last field is returned.
	 */
	public String getsdlinfo(String str, int num)
	{
		String restr = null;
		final String checkstr = ";";
		
		if(num != sdlLounter)
		{
			if(!(str.indexOf(checkstr) == -1))
			{
				if(str.indexOf(checkstr) != -1){
					sdlLounter++;
					restr = getsdlinfo(str.substring(str.indexOf(checkstr) + 1), num);
					sdlLounter = 0;
					str = restr;
				}
			}
		}
		return str;
	}
	
	/**
	 * Feeds the file to MD5 in 1024-byte chunks. If opening or reading fails, the error is printed
	 * and getMd5Val is still returned.
	 */
	public String md5File(String filePath)
	{
		MD5 md5 = new MD5();
		try {
			FileInputStream is = new FileInputStream(filePath);
			byte[] buf = new byte[1024];
			int readNum = 0;
			while ((readNum = is.read(buf, 0, buf.length)) != -1) {
				md5.MD5Update(buf, readNum);
			}
			md5.MD5Final();
			is.close();
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return md5.getMd5Val();
	}
	
	/**
	 * Returns -1 for a null or empty path or a missing file.
	 */
	public int FileDelete(String localFilePath)
	{
		File localFile = null;
		
		if (localFilePath == null || localFilePath.equals("")) 
		{
			return -1;
		}

		localFile = new File(localFilePath);
		if (localFile.exists() == true) 
		{
			// an existing file counts as handled even if the delete fails
			if (localFile.delete() == true)
			{
				return 0;
			} 
			else
			{
				return 0;
			}
		} 
		else 
		{
			return -1;
		}
	}
	
    /**
     * Returns 0 if renameTo succeeds, otherwise -1.
     */
    public int FileRename(String localFilePath, String renameFilePath) 
    {
    	File localFile = new File(localFilePath);
    	
    	if (!localFile.renameTo(new File(renameFilePath)))
    	{
    		return -1;
    	}
    	
	    return 0;
    }
    
    /**
     * The trailing slash lets callers append a bare file name.
     */
    public String getLocalFilePath() 
    {
    	String localpath = context.getFilesDir().getPath();
    	
    	return localpath + "/";
    }
    
    /**
     * Reads the string as unsigned hex, most significant digit first. For "1A", 1<<4 is 16 and A
     * is 10, giving 26. An empty string gives 0.
     */
    public long hexStringToInt(String str)
    {
		long sum = 0;
		if(str.length() == 0)
		{
			sum = 0;
		}
		else
		{
			for(int i = 0; i< str.length(); i++)
			{
				sum = sum + (appendHex(str.substring(i,i+1)) << ((str.length()-i-1)*4));
			}
		}
		return sum;
    }
    
	/**
	 * Letters A–F in either case map to 10–15. Anything else goes through Integer.valueOf, which
	 * throws NumberFormatException for non-digits.
	 */
	public long appendHex(String str)
	{
		return (	(str.equals("A") || str.equals("a"))?10: 
					(str.equals("B") || str.equals("b"))?11: 
					(str.equals("C") || str.equals("c"))?12:
					(str.equals("D") || str.equals("d"))?13:
					(str.equals("E") || str.equals("e"))?14:
					(str.equals("F") || str.equals("f"))?15: Integer.valueOf(str)
				);
	}
	
	/**
	 * Returns true only for a non-null context whose active network is available and connected or
	 * connecting.
	 */
	public boolean isNetWorkConected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.isConnectedOrConnecting()) {
				Log.v(TAG, "isNetWorkConected()-->" + mNetworkInfo.isAvailable());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tries getApik once, then getApikWait(3000) up to two more times. Returns the first non-empty
	 * key, or null if every attempt gives null or empty.
	 */
	public String getDeviceIDAuth()
	{	
		String apik = null;
		
		apik = AuthUtil.getApik();
		if(apik == null || apik.equals(""))
		{
			for(int i = 0; i < 2; i++)
			{
				apik = AuthUtil.getApikWait(3000);
				if(apik != null && !apik.equals(""))
				{
					return apik;
				}
			}
			return null;
		}
		else
		{
			return apik;
		}

	}
}
