/*
 * Chooses between a local and a web upgrade source and then delegates to the chosen one.
 * DownloadInfo must run first: it asks LocalUpdate and HttpsUpdate for version info and keeps the
 * winner in update, which DownloadSDL and DownloadFinishApi then call. Versions are compared by
 * their last eight characters read as hex, and the local source wins ties.
 */
package com.vellatro.dvb.upgrade;

import android.content.Context;

import com.vellatro.livevideo.utils.LogUtil;

import java.io.UnsupportedEncodingException;

public class DownloadApis {
	static final String TAG = DownloadApis.class.getSimpleName();
	private Context context;
	private Common common;
	private LocalUpdate localupdate;
	private HttpsUpdate httpsupdate;
	/**
	 * Set by DownloadInfo to whichever source won; it stays unset when neither source answered.
	 */
	private UpdateInterface update;

	public DownloadApis(Context context) {
		this.context = context;
		common = new Common(context);
	}
	/*version比较，注意参数*/
	public int DongleCmpVer(byte[] localResponseBuffer, byte[] webResponseBuffer, int localLength, int webLength) {
		String m_VersionLocal;
		String m_VersionWeb;
		// Only the last 8 characters of each version string are compared, each parsed as hex.
		int iTemp = 8;
		long localVr = 0;
		long webVr = 0;
		try {
			m_VersionLocal = new String(localResponseBuffer, "UTF-8");
			m_VersionWeb = new String(webResponseBuffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -2;
		}
		// For example, a version ending in 0000001A gives 26; local 26 against web 25 returns 1,
		// and equal values also return 1.
		localVr = common.hexStringToInt(m_VersionLocal.substring(localLength - iTemp, localLength));
		webVr = common.hexStringToInt(m_VersionWeb.substring(webLength - iTemp, webLength));
		LogUtil.debug(TAG, "GetDongleDownloadWays() localVr=" + localVr);
		LogUtil.debug(TAG, "GetDongleDownloadWays() webVr=" + webVr);
		/* 本地localBuffer>=web获得Buffer返回1 */
		if (localVr >= webVr)
			return 1;
		else
			return 0;
	}
	/* 获取升级信息：本地和网络各取一次版本信息，较新的一方负责之后的下载 */
	public int DownloadInfo(byte[] requestBuffer, byte[] responseBuffer) {
		// Each source writes its version into one of these 100-byte buffers and returns its
		// length, or a value of 0 or less on failure.
		byte[] localResponseBuffer = new byte[100];
		byte[] webResponseBuffer = new byte[100];
		localupdate = new LocalUpdate(context);
		int localLength = localupdate.UpdateInfoRequest(requestBuffer, localResponseBuffer);
		httpsupdate = new HttpsUpdate(context);
		int webLength = httpsupdate.UpdateInfoRequest(requestBuffer, webResponseBuffer);
		LogUtil.debug(TAG, "DownloadInfo localLength=" + localLength + " webLength=" + webLength);
		// Local is chosen when it answered and either the web failed or local is not older;
		// otherwise web is chosen if it answered; -1 when neither did. The winner's version bytes
		// are copied into the caller's buffer.
		if (localLength > 0 && (webLength <= 0
				|| DongleCmpVer(localResponseBuffer, webResponseBuffer, localLength, webLength) == 1)) {
			update = localupdate;
			System.arraycopy(localResponseBuffer, 0, responseBuffer, 0, localLength);
			return localLength;
		} else if (webLength > 0) {
			update = httpsupdate;
			System.arraycopy(webResponseBuffer, 0, responseBuffer, 0, webLength);
			return webLength;
		}
		return -1;
	}
	/* 下载升级文件 */
	public int DownloadSDL(byte[] responseBuffer) {
		int ins = -1;
		// Goes to the source picked by DownloadInfo, so that call must come first.
		ins = update.UpdateSdlRequest(responseBuffer);
		return ins;
	}
	/* 升级完成后Release资源 */
	public int DownloadFinishApi() {
		int ins = -1;
		ins=update.DownloadFinish();
		return ins;
	}

}
