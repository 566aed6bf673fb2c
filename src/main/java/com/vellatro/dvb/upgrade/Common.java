/*
 * Helper for the firmware upgrade flow. It reads one line or a JSON list from a stream, computes a
 * file's MD5, deletes, renames and checks files in the app's private files directory, converts hex
 * text to a number, checks the network and classifies a device ID into a CA type. Each instance
 * keeps its own state: the recursion counter for getsdlinfo, the last CA type and a path saved
 * only once. DownloadApis and HttpsUpdate each build their own Common, so neither sees the other's
 * saved path or CA type.
 */
package com.vellatro.dvb.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellatro.livevideo.upgrade.UpgradeMD5Verify;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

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

/*通用接口：内部间交互*/
public class Common {
	static final String TAG = Common.class.getName();
	/**
	 * Matched ignoring case in CheckCAType, where the short ID below gives type 1 and this one
	 * gives type 2.
	 */
	private static String LocalIrdeoDeviceID = "0041000C005A005A00";
	private static String IrdeoDeviecID = "0041";
	/**
	 * Name the verified download is renamed to inside getLocalFilePath.
	 */
	public static String SDLname = "iCast.sdl";
	private Context context;

	/**
	 * Depth counter for getsdlinfo's recursion, set back to 0 as each recursive call returns.
	 */
	private int sdlLounter = 0;
	private int CAType = -1;
	/**
	 * Filled once by SaveSoftwarePath; later paths do not replace it.
	 */
	private String SoftwarePath = null;

	
	public Common(Context ctx) {
		context = ctx;
	}
	/*
	 * 从文本中读取版本值
	 */
	public String getTXTinfo(InputStream ins, int linenum) {
		int num = 0;
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(ins, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader brder = new BufferedReader(inputStreamReader);
		String line="";
		StringBuffer sb=new StringBuffer("");
		try {
			// Lines count from 0, so linenum 2 returns the third line; a stream with fewer lines
			// gives an empty string.
			while(true)
		    {
				line = brder.readLine();
		    	if(line==null)
		    		break;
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
	/*
	 * 读取Json格式信息
	 */
	public List<HashMap<String, String>> getJSONinfo(InputStream ins, String idStr) {
		String jsonStr=null;
		int length;
		
		try 
		{
			// One read sized by available() takes the whole text, so this stream must hold all its
			// bytes readable at once.
			length = ins.available();
			byte [] buffer = new byte[length];
	        ins.read(buffer);
	        jsonStr = new String(buffer, "UTF-8");
		} 
		catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
	
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// Expects an object whose "i" array holds objects with id, sn and file; each becomes a
			// map with those keys, in array order. Bad JSON or a missing key returns null rather
			// than a partial list.
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("i");
			int len = jsonArray.length();
			for (int i=0; i<len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject sdlJsonObject = (JSONObject) jsonArray.opt(i);
				String strID = sdlJsonObject.get("id").toString();
				String strSN = sdlJsonObject.get("sn").toString();
				String strfile = sdlJsonObject.get("file").toString();
				map.put("id", strID);
				map.put("sn", strSN);
				map.put("file", strfile);
				list.add(map);
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}
		return list;
	}

	/*取第num个";"之后的内容*/
	public String getsdlinfo(String str, int num)
	{
		String restr=null;
		String checkstr = ";";
		// Each level strips text up to the next ";" and counts it until the count equals num; for
		// example, "a;b;c" with num 1 returns "b;c", num 0 returns the whole string, and "a;b"
		// with num 5 returns "b".
		if(num==sdlLounter)
			 return str;
		if(str.indexOf(checkstr)==-1)
			 return str;
		if(str.indexOf(checkstr)!=-1)
		{
			sdlLounter=sdlLounter+1;
			restr = getsdlinfo(str.substring(str.indexOf(checkstr)+1), num);
			this.sdlLounter =0;
			return restr;
		}
		
		return restr;
		 
	}
	/*计算文件MD5值*/
	public String md5File(String myFile) {
		UpgradeMD5Verify upgradeMD5Verify = new UpgradeMD5Verify();
		try {
			InputStream is = new FileInputStream(myFile);
			// Feeds the file to UpgradeMD5Verify in 1024-byte chunks, passing only the bytes
			// actually read, then finalizes; errors are only logged and getMd5Val is still
			// returned.
			byte[] buf = new byte[1024];
			int readNum = -1;
			while ((readNum = is.read(buf, 0, 1024)) != -1) {
				upgradeMD5Verify.MD5Update(buf, readNum);
			}
			upgradeMD5Verify.MD5Final();
			is.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upgradeMD5Verify.getMd5Val();
	}
	/*删除文件*/
	public int FileDelete(String localFilePath) {
		int ins = -1;
		boolean bins = false;
		// Returns -1 for a null or empty path or a file that does not exist.
		if (localFilePath != null && !localFilePath.equals("")) {
			File localFile = new File(localFilePath);
			if (localFile.exists()) {
			bins = localFile.delete();
			if(bins ==true)
			{
			}
				ins = 0;
			}

		}
		return ins;
	}
	/*文件重命名*/
	public int FileRename(String localFilePath, String renameFilePath) {
		File localFile = new File(localFilePath);
		// 0 on success, -1 when File.renameTo reports failure, such as when the source is missing.
		if (!localFile.renameTo(new File(renameFilePath))) {
			return -1;
		}
		return 0;
	}
	/*获取本地存储的地址*/
	public String getLocalFilePath() {
		String localpath = context.getFilesDir().getPath();
		// Trailing slash lets callers append a bare name such as SDLname.
		return localpath + "/";
	}
	/*16转10进制*/
	public long hexStringToInt(String str)
	{
		long decValue = 0;
		if (str.length() == 0)
			return 0;
		else
		{
			for(int i=0; i<str.length(); i= i+1){
				// Each digit is shifted left 4 bits per remaining position; for example, "1A"
				// gives 1<<4 plus 10, which is 26. Empty text returns 0.
				decValue = decValue + (appendHex(str.substring(i, i+1)) << (str.length() - i - 1)*4);
			}
		}
		return decValue;
	}

	public long appendHex(String str)
	{
		// Single letters A to F in either case give 10 to 15; any other text goes to
		// StrUtil.parseInt.
		if ((str.equals("A"))||str.equals("a"))
		{
			return 10;
		}
		else if((str.equals("B"))||str.equals("b"))
		{
			return 11;
		}
		else if((str.equals("C"))||str.equals("c"))
		{
			return 12;
		}
		else if((str.equals("D"))||str.equals("d"))
		{
			return 13;
		}
		else if((str.equals("E"))||str.equals("e"))
		{
			return 14;
		}
		else if((str.equals("F"))||str.equals("f"))
		{
			return 15;
		}
		else
			return  StrUtil.parseInt(str);
	}
	/*网络是否接通*/
	public boolean isNetWorkConected(Context ctx) {
		boolean isNetWorkAvaliable = false;
		if (ctx != null) {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Needs the active network to be both available and connected-or-connecting; a null
			// context or no active network gives false.
			if (ni != null && ni.isAvailable() && ni.isConnectedOrConnecting()) {
				isNetWorkAvaliable = true;
				LogUtil.debug(TAG, "isNetWorkConected()-->" + ni.isAvailable());
			}
		} else {
			isNetWorkAvaliable = false;
		}
		return isNetWorkAvaliable;
	}

	/*检查DeviceId判断并CA类型*/
	public int CheckCAType(String DeviceID) {
		int ins = -1;
		/* for Debug */
		LogUtil.debug(TAG, "CheckCAType()-->DeviceID =" + DeviceID);

		LogUtil.debug(TAG, "CheckCAType()-->DeviceID.length() ="
				+ DeviceID.length());
		// Tested in order: the short ID gives type 1, the long ID type 2, any other 12-character
		// ID type 3, and anything else -1. The result also replaces CAType.
		if ((IrdeoDeviecID).compareToIgnoreCase(DeviceID) == 0)
			ins = 1;
		else if ((LocalIrdeoDeviceID).compareToIgnoreCase(DeviceID) == 0)
			ins = 2;

		else if (DeviceID.length() == 12)
			ins = 3;
		this.CAType = ins;
		LogUtil.debug(TAG, "CheckCAType()-->CAType = " + CAType);
		return ins;
	}
	/*设置CA值*/
	public int SetCAType(int Type) {
		CAType = Type;
		return CAType;
	}

	public int GetCAType() {
		return CAType;
	}

	public int SaveSoftwarePath(String Path) {
		int ins = -1;
		// Saves Path and returns 1 only while no path is held; afterwards every call returns -1
		// and keeps the first path.
		if (SoftwarePath == "" || SoftwarePath == null) {
			SoftwarePath = Path;
			LogUtil.debug(TAG, "SaveSoftwarePath()-->SoftwarePath ="
					+ SoftwarePath);
			ins = 1;
		}
		return ins;
	}

	public String GetSoftwarePath() {
		LogUtil.debug(TAG, "GetSoftwarePath()-->SoftwarePath =" + SoftwarePath);
		return SoftwarePath;
	}

	public String GetLocalIrdeoDeviceID() {
		return LocalIrdeoDeviceID;
	}

	public int FileExist(String filepath) {
		int ins = -1;
		File myfile = new File(filepath);
		// 1 when the path exists, whether file or directory, else -1.
		if(myfile.exists())
		 ins =  1;
		return ins;
	}

}
