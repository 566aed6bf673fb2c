/*
 * Web side of the upgrade. UpdateInfoRequest posts the apik to the upgrade URL and keeps the
 * returned download address and expected MD5 in fields. UpdateSdlRequest then downloads the file,
 * checks its MD5 and renames it to Common.SDLname. DownloadFinish deletes the kept file. Because
 * the calls share SDL_URL, MD5Val and localFile, they must run in that order on one instance.
 */
package com.vellatro.dvb.upgrade;

import android.content.Context;

import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.upgrade.UpgradeDownLoadRunnable;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpsUpdate implements UpdateInterface {
	static final String TAG = HttpsUpdate.class.getSimpleName();
	private Context context;

	private Common common;
	private UpgradeDownLoadRunnable httpget;
	private String localFile = null;
	private String SDL_URL = null;
	private String MD5Val = null;
	

	public HttpsUpdate(Context context) {
		this.context = context;
		common = new Common(context);
	}
	
	/**
	 * Asks the web service (epg_DeviceUpgrate.php) for the firmware: it answers the version, which
	 * goes into responseBuffer, the file's address and its MD5. Returns -1 without an apik or
	 * when the service refuses.
	 */
	public int UpdateInfoRequest(byte[] requestBuffer, byte[] responseBuffer) {
		String apik = AuthUtil.getApikWait(3000);
		if (apik == null) {
			LogUtil.trace(TAG, "WebUpdateInfoRequest no apik");
			return -1;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("apik", apik);
		JSONObject json = new SyncHttpMannager().doSyncPostJson(HttpUrl.getUrl(HttpUrl.DeviceUpgrate), params);
		// Only an "s" of "T" counts as accepted; on refusal the "c" value is logged.
		if (json == null || !"T".equals(json.optString("s"))) {
			LogUtil.trace(TAG, "WebUpdateInfoRequest refused: " + (json == null ? null : json.optString("c")));
			return -1;
		}
		SDL_URL = json.optString("u");
		MD5Val = json.optString("md5");
		// "v" becomes bytes in the platform default charset and must fit the caller's buffer,
		// which DownloadApis sizes at 100; an empty "v" returns 0, which DownloadApis treats as no
		// answer.
		byte[] buf = json.optString("v").getBytes();
		System.arraycopy(buf, 0, responseBuffer, 0, buf.length);
		return buf.length;
	}

	@Override
	public int UpdateSdlRequest(byte[] responseBuffer) {

		String localpath = common.getLocalFilePath();
		String renameFile = localpath + Common.SDLname;
		String md5Val = null;
		httpget = new UpgradeDownLoadRunnable(SDL_URL, localpath);
		// run() is called directly, so the download finishes on this thread before the MD5 check.
		httpget.run();
		localFile = httpget.getLocalFile();

		md5Val = common.md5File(localFile);
		int length = -1;
		// Case-insensitive match against the MD5 kept by UpdateInfoRequest; on a mismatch the
		// result stays -1 and the downloaded file is not removed here.
		if (md5Val != null && MD5Val != null&& md5Val.compareToIgnoreCase(MD5Val) == 0) {
			// If renaming fails, the download keeps its own name, and that path is the one saved
			// and returned.
			if (common.FileRename(localFile, renameFile) == 0) {// 下载文件重命名为SDL文件名
				localFile = renameFile;
				LogUtil.trace(TAG, "WebDownloadFinish()-->File(" + localFile	+ ") rename ok");
			}
			common.SaveSoftwarePath(localFile);
			// The final path goes back to the caller as bytes, and its byte count is the return
			// value.
			byte[] buf = localFile.getBytes();
			System.arraycopy(buf, 0, responseBuffer, 0, buf.length);
			length = buf.length;
		} else {
			LogUtil.trace(TAG, "WebUpdateInfoRequest md5Val error!!!");
		}
		return length;
	}
	
	public String getLocalFile() {
		return localFile;
	}
	
	@Override
	public int DownloadFinish() {
		// Deletes whatever localFile holds: the renamed SDL file after a verified download, or the
		// raw download otherwise; 0 is returned either way.
		String localFile = getLocalFile();
		if (common.FileDelete(localFile) == 0) {
			LogUtil.trace(TAG, "WebDownloadFinish()-->File(" + localFile+ ") delete ok");
		}
		
		return 0;
	}


}
