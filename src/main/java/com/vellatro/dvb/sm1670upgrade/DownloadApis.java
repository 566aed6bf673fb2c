/*
 * Picks a local or web source for a dongle upgrade and then delegates to it. DownloadInfo asks
 * both sources for version info. If only one answers it is used; if both answer, the higher
 * version wins and the local source wins ties. The chosen response is copied to the caller and the
 * source is kept in update. DownloadSDL and DownloadFinishApi act on update, so DownloadInfo must
 * have returned a length other than -1 first.
 */
package com.vellatro.dvb.sm1670upgrade;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class DownloadApis {
	private static final String TAG = "Smit1670Update";
	private UpdateInterface update;
	private LocalUpdate localupdate;
	private HttpsUpdate httpsupdate;
	private Context context = null;
	
	private Common common;
	
	public DownloadApis(Context context) {
		this.context = context;
		common = new Common(context);
	}
	
	public int DownloadInfo(byte[] requestBuffer, byte[] responseBuffer)
	{
		// One-element array used as an out-parameter for the chosen response length.
		int length[] = {-1};
		
		update = GetDongleDownloadInfo(requestBuffer,  responseBuffer, length);
		if(update == null) 	return  - 1;
		return length[0];
	}
	
	
	public UpdateInterface GetDongleDownloadInfo(byte[] requestBuffer,  byte[] responseBuffer, int[] length)
	{
		UpdateInterface ui = null;
		// Each source's response must fit in 100 bytes.
		byte[] localResponseBuffer = new byte[100];
		byte[] webResponseBuffer = new byte[100];
		int localLength = GetDongleInfoVersion(requestBuffer, localResponseBuffer, 0);
		int webLength = GetDongleInfoVersion(requestBuffer, webResponseBuffer, 1);
		int flag;
		
		if(localLength == -1 && webLength != -1)
		{
			length[0] = webLength;
			System.arraycopy(webResponseBuffer, 0, responseBuffer, 0, webLength);
			ui = httpsupdate;
		}
		else if(webLength == -1 &&  localLength != -1)
		{
			length[0] = localLength;
			System.arraycopy(localResponseBuffer, 0, responseBuffer, 0, localLength);
			ui = localupdate;
		}
		else if(webLength != -1 || localLength != -1)
		{
			// Reached only when both sources answered. A DongleCmpVer result of -2 leaves ui null.
			flag = DongleCmpVer(localResponseBuffer, webResponseBuffer, localLength, webLength);
			if(flag == 1)
			{
				length[0] = localLength;
				System.arraycopy(localResponseBuffer, 0, responseBuffer, 0, localLength);
				ui = localupdate;
			}
			else if(flag == 0)
			{
				length[0] = webLength;
				System.arraycopy(webResponseBuffer, 0, responseBuffer, 0, webLength);
				ui = httpsupdate;
			}
		}
		
		return ui;
	}
	
	/**
	 * Compares the last 8 characters of each response as hex. For example, local "…0001000A" is
	 * 65546 and web "…00010009" is 65545, giving 1 (local). Returns 1 when local is greater or
	 * equal, 0 when web is newer, and -2 on an encoding error. Each length must be at least 8.
	 */
	public int DongleCmpVer(byte[] localResponseBuffer, byte[] webResponseBuffer, int localLength, int webLength)
	{
		String localVerStr = "";
		String webVerStr = "";
		final int versionLength = 8;
		
		try {
			localVerStr = new String(localResponseBuffer, "UTF-8");
			webVerStr = new String(webResponseBuffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -2;
		}
		
		long localVr = common.hexStringToInt(localVerStr.substring(localLength - versionLength, localLength));
		long webVr = common.hexStringToInt(webVerStr.substring(webLength - versionLength, webLength));;
		
		Log.v(TAG, "GetDongleDownloadWays() localVr=" + localVr);
		Log.v(TAG, "GetDongleDownloadWays() webVr=" + webVr);
		if(localVr >= webVr)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Flag 0 queries a new LocalUpdate and any other value a new HttpsUpdate. The new instance is
	 * stored in the field that GetDongleDownloadInfo later hands out. A zero length becomes -1, so
	 * an empty answer counts as failure.
	 */
	public int GetDongleInfoVersion(byte[] requestBuffer, byte[] responseBuffer, int flag)
	{
		int length;
		
		if(flag == 0)  
		{
			localupdate = new LocalUpdate(context);
			length = localupdate.UpdateInfoRequest(requestBuffer, responseBuffer);
		}
		else
		{
			httpsupdate = new HttpsUpdate(context);
			length = httpsupdate.UpdateInfoRequest(requestBuffer, responseBuffer);
		}
		if(length == 0)
		{
			length = -1;
		}
		return length;
	}
	
	public int DownloadSDL(byte[] responseBuffer)
	{
		return update.UpdateSdlRequest(responseBuffer);
	}
	
	public int DownloadFinishApi()
	{
		return update.DownloadFinish();
	}
	
}
