/*
 * Downloads an upgrade APK over HTTP or HTTPS into a directory, resumes a partial file with a byte
 * range, and then checks the result before recording it. run drives repeated rounds of
 * loadAndSave, which resolves the request and redirects in urlConnectRequest and streams the body
 * in getConnectSave. Between rounds the thread either sleeps or blocks on the object's monitor
 * until a connectivity broadcast calls resume. The constructor replaces the process-wide HTTPS
 * socket factory and hostname verifier from two raw resources. Once a round sets requestStatus to
 * FINISH, verifyApk compares the file's MD5, version and package name with values held by
 * UpgradeDetectionThread, stores the APK info only when all three match, and deletes the file on a
 * version or package mismatch.
 */
package com.vellatro.livevideo.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.vellatro.livevideo.LiveVideoApplication;
import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.AppUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Meant to run on its own thread: run blocks in sleeps, network reads and wait() until the
 * download ends.
 */
public class UpgradeDownLoadRunnable implements Runnable {

    /**
     * Password for loading the client keystore, also passed to KeyManagerFactory.init to unlock
     * its keys.
     */
    private String publicPwd = "KEYSTORE_PASSWORD";

    /**
     * Password used only to load the trust store; TrustManagerFactory.init takes no password.
     */
    private String privatePwd = "TRUSTSTORE_PASSWORD";

    /**
     * Keystore type given to KeyStore.getInstance for both raw resources.
     */
    private String certType = "BKS";

    static final String TAG = UpgradeDownLoadRunnable.class.getSimpleName();

    // The platform's host name check, taken before httpsInit installs HttpsHostnameVerifier as the default.
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Upper bound on connect-and-copy attempts in one loadAndSave round; each failed attempt waits
     * SLEEP_TIME milliseconds before the next.
     */
    private final static int MAX_TRY_CNT_NUM = 10;
    private final static int SLEEP_TIME = 100;

    /**
     * Milliseconds run sleeps between rounds while the network is reported as up.
     */
    private final static int HEARTBEAT_INTERVAL = 5000;

    /**
     * 枚举分别是：启动下载任务、网络OK、网络断开、下载任务结束
     */
    private enum Status {
        /**
         * START is set when a request begins, OK on a 200 or 206 reply, INTERRUPT when an
         * exception breaks a request or copy, and FINISH on a terminal outcome: a complete copy,
         * an error response or no connection object.
         */
        START, OK, INTERRUPT, FINISH
    }

    /**
     * 要下载的文件路径（包括路径和文件名）
     */
    private String loadAPKUrl;

    /**
     * 文件存储路径（不包括文件名）
     */
    private String saveAPKDir;

    /**
     * 本地缓存文件路径（包括路径和文件）
     */
    private String localFile;

    /**
     * Written by urlConnectRequest, getConnectSave and loadAndSave; run only checks whether it
     * equals FINISH, so a null initial value counts as not finished.
     */
    private Status requestStatus;

    /**
     * Content-Length of the latest response, -1 when the server sends none; for a ranged 206 reply
     * it is the length of the remaining part, not of the whole file.
     */
    private long urlContLength;

    /**
     * Bytes already on disk at the start of an attempt; it drives the Range header and whether
     * getConnectSave appends or truncates.
     */
    private long localFileLength;

    /**
     * Bytes written by the latest getConnectSave call, compared with urlContLength to decide
     * whether to retry.
     */
    private long loadAPKLength;

    /**
     * 网络状态
     */
    private boolean isNetworkOK = false;

    /**
     * True only while run waits inside suspend; read and written under this object's monitor so
     * resume knows whether to notify.
     */
    private boolean isBlock = false;

    /**
     * Loop flag for run, loadAndSave and the copy loop; both run and loadAndSave set it back to
     * true when they start.
     */
    protected boolean threadRunning = true;

    /**
     * httpsInit runs here, so the HTTPS defaults change as soon as the object is built, for every
     * HttpsURLConnection later opened in the process.
     */
    public UpgradeDownLoadRunnable(String apkURL, String saveDir) {
        loadAPKUrl = apkURL;
        saveAPKDir = saveDir;
        httpsInit();
    }

    @Override
    public void run() {

        LogUtil.trace(TAG, "--------download start--------");
        threadRunning = true;

        // Reading connectivity before registering gives isNetworkOK a value for the first round
        // even if no broadcast arrives.
        setNetworkState();
        registerReceiver();

        LogUtil.trace(TAG, "http get run in");
        // Each pass is one round of up to MAX_TRY_CNT_NUM attempts; the loop is left only once a
        // round ends with FINISH, or when threadRunning is cleared.
        while (threadRunning) {
            // 开启一轮下载过程
            loadAndSave(saveAPKDir);
            // A non-FINISH status means the round used up its attempts or ended in START, OK or
            // INTERRUPT, so another round follows after a pause.
            if (Status.FINISH != requestStatus) {
                try {
                    if (isNetworkOK) {
                        LogUtil.trace(TAG, "sleep five minutes");
                        Thread.sleep(HEARTBEAT_INTERVAL);
                    } else {
                        // Blocks until a connectivity broadcast reports the network as OK and
                        // resume notifies.
                        suspend();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.trace(TAG, "http running exception");
                }

            } else {
                LogUtil.trace(TAG, "start to verifyApk");
                // FINISH is also set when the server answers with an error code or no connection
                // could be made, so verifyApk relies on its own length and MD5 checks to reject
                // those cases.
                verifyApk();
                break;
            }
        }

        // Unregistered after the loop so later broadcasts no longer call resume on this object.
        unRegisterReceiver();

        LogUtil.trace(TAG, "http get run end");
    }

    /**
     * 初始化https所需的客户端证书和信任证书
     */
    private void httpsInit() {
        // Both streams are read fully by KeyStore.load inside initHttpsURLConnection, so they are
        // closed only after it returns.
        InputStream keyInput = LiveVideoApplication.getInstance().getResources().openRawResource(R.raw.https_key);
        InputStream trustInput = LiveVideoApplication.getInstance().getResources()
                .openRawResource(R.raw.https_trust_key);
        initHttpsURLConnection(keyInput, trustInput);
        closeStream(keyInput);
        closeStream(trustInput);
    }

    /**
     * Tolerates null and swallows IOException, so callers can use it in finally blocks without
     * masking an earlier exception.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds key managers from the client keystore and trust managers from the trust store,
     * combines them in a TLS context and installs it as the default for HttpsURLConnection; any
     * failure is only printed.
     */
    private void initHttpsURLConnection(InputStream keyInput, InputStream trustInput) {
        HostnameVerifier hostnameVerifier;
        KeyStore keyStore;
        KeyManagerFactory keyMgrFactory;
        KeyStore trustStore;
        TrustManagerFactory trustMgrFactory;
        SSLContext sslContex = null;
        hostnameVerifier = new HttpsHostnameVerifier();
        try {
            // 初始化客户端请求证书
            keyMgrFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyStore = getKeyStore(keyInput, publicPwd, certType);
            keyMgrFactory.init(keyStore, publicPwd.toCharArray());

            // 初始并信任的服务器证
            trustMgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustStore = getKeyStore(trustInput, privatePwd, certType);
            trustMgrFactory.init(trustStore);

            // 初始化SSLContext
            sslContex = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use the platform's default randomness source.
            sslContex.init(keyMgrFactory.getKeyManagers(), trustMgrFactory.getTrustManagers(), null);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default socket factory is replaced only when SSLContext.getInstance returned a
        // context, while the hostname verifier below is installed in every case.
        if (sslContex != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContex.getSocketFactory());
        }
        // 重新定义主机名的处理方式(回调函数)
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    /**
     * Accepts a host only when it equals the session's peer host and the platform verifier also
     * accepts it; the platform verifier is captured in a static field before this class is
     * installed, so the check never calls back into itself.
     */
    private class HttpsHostnameVerifier implements HostnameVerifier {
        /**
         * 返回true，连接才可以进行下去
         */
        public boolean verify(String hostname, SSLSession session) {
            return hostname.equals(session.getPeerHost()) && PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    }

    /**
     * 创建https请求的
     *
     * @param httpsUrl
     * @return
     */
    private HttpsURLConnection getHttpsHeader(String httpsUrl) {
        // openConnection does not contact the server; the request goes out when the caller asks
        // for the response code.
        HttpsURLConnection httpsURLConnection = null;
        try {
            URL url = new URL(httpsUrl);
            // If the URL is not https the cast throws, the catch below runs and null is returned.
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            if (httpsURLConnection == null) {
                LogUtil.trace(TAG, "getHttpsHeader httpsURLConnection is null");
                return null;
            }

            // 集成https请求头
            httpsURLConnection.setReadTimeout(5000);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("Connection", "keep-alive");
            httpsURLConnection.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
            // Resumes from the bytes already on disk: with 1048576 bytes saved the header is
            // "bytes=1048576-", asking the server for a 206 reply holding the rest.
            if (localFileLength > 0) {
                httpsURLConnection.setRequestProperty("RANGE", "bytes=" + localFileLength + "-");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpsURLConnection;
    }

    /**
     * Same request setup as getHttpsHeader for plain HTTP; a malformed URL is an IOException and
     * yields null, while a scheme whose connection is not an HttpURLConnection throws
     * ClassCastException to the caller.
     */
    private HttpURLConnection getHttpHeader(String httpUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(httpUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null) {
                LogUtil.trace(TAG, "getHttpHeader conn is null");
                return null;
            }
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
            if (localFileLength > 0) {
                conn.setRequestProperty("RANGE", "bytes=" + localFileLength + "-");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Loading with a wrong password or the wrong type throws, which initHttpsURLConnection catches
     * and prints.
     */
    private static KeyStore getKeyStore(InputStream input, String password, String type) throws Exception {
        KeyStore ks = KeyStore.getInstance(type);
        ks.load(input, password.toCharArray());
        return ks;
    }

    /**
     * 实现http下载网络数据流向本地文件保存
     *
     * @return void
     */
    private void loadAndSave(String fileDir) {
        // Returning here leaves requestStatus unchanged, so run treats the round as unfinished.
        if (StrUtil.isNullOrEmpty(fileDir)) {
            LogUtil.trace(TAG, "loadAndSave: the fileDir is null or empty");
            return;
        }

        int cycleCount = 0;

        // Directory and file name are joined with no separator, so saveDir must end with a slash:
        // "/data/up/" and ".../app.apk" give "/data/up/app.apk".
        localFile = fileDir.trim() + getUrlName(loadAPKUrl).trim();

        // 查询断点信息文件 . 无断点信息文件 ： 删除已有的 apk 文件，创建 .cfg 的配置文件.
        // 有断点信息文件 ： 保留已下载的文件以便断点续传.
        getBreakpointCfg();

        // The attempt count and the byte count start again for each round.
        loadAPKLength = 0;
        threadRunning = true;
        do {
            cycleCount++;

            // The file is measured again on every attempt, so bytes written by a failed attempt
            // become the start of the next Range request.
            File file = new File(localFile);
            // 查询要加载的文件大小
            if (file.exists()) {
                localFileLength = file.length();
            } else {
                localFileLength = 0;
            }

            // 此处通过http形成URLConnection
            URLConnection urlConnection = urlConnectRequest(loadAPKUrl);
            // FINISH here means an error reply or no connection object, so the round stops;
            // INTERRUPT retries after 100 ms, and continue still passes through the loop
            // condition, so cycleCount bounds the retries.
            if (null == urlConnection) {
                if (Status.FINISH == requestStatus) {
                    LogUtil.trace(TAG, "loadAPKUrl error");
                    return;
                }
                LogUtil.trace(TAG, "connect failed");
                SystemClock.sleep(SLEEP_TIME);
                continue;
            }
            // getContentLength returns an int and gives -1 when the length is unknown or too large
            // for an int.
            urlContLength = urlConnection.getContentLength();

            // 再对应的路径位置生成下载的文件
            LogUtil.trace(TAG, "start connect and save");
            loadAPKLength = getConnectSave(urlConnection, file);

            // Retries while fewer bytes arrived than announced: with urlContLength 500000 and
            // 320000 bytes written, the next attempt asks for the rest; an unknown length of -1
            // never triggers a retry, and a cleared threadRunning also takes the else branch.
            if (threadRunning && (loadAPKLength < urlContLength)) {
                // 下载中断
                LogUtil.trace(TAG, "the download is interrupt:" + cycleCount);
                SystemClock.sleep(SLEEP_TIME);
                continue;
            } else {
                LogUtil.trace(TAG, "start delete");

                // 当下载完一个文件的时候要将原来的断点信息文件删掉
                deleteCfgFile(localFile + ".cfg");
                requestStatus = Status.FINISH;
                return;
            }
        } while (threadRunning && (cycleCount < MAX_TRY_CNT_NUM));
    }

    /**
     * 该方法作用是建立一个可以开始传送数据的连接，返回该连接及其对应的URLConnection对象.
     *
     * @return URLConnection 返回与远程主机开启传送的连接的实例
     */
    private URLConnection urlConnectRequest(String url) {
        // Returns a connection whose request has already been sent and answered with 200 or 206,
        // following 301, 302, 303 and 304 replies by reissuing the request to the Location header
        // with the same Range.
        LogUtil.trace(TAG, "urlConnectRequest url" + url);
        requestStatus = Status.START;
        URLConnection urlConnection = null;
        try {
            // 判断是否需进行URL重定向
            boolean redirect;
            do {
                redirect = false;
                int respCode;
                // 根据请求url的协议，建立相应的请求方式
                if (url.startsWith("https")) {
                    LogUtil.trace(TAG, "urlConnectRequest https");
                    // HTTPS协议请求
                    urlConnection = getHttpsHeader(url);
                    if (null == urlConnection) {
                        LogUtil.trace(TAG, "getHttpsHeader urlConnection is null!!!");
                        requestStatus = Status.FINISH;
                        return null;
                    }
                    // Asking for the response code sends the request and reads the status line.
                    respCode = ((HttpsURLConnection) urlConnection).getResponseCode();
                } else {
                    // HTTP协议请求
                    LogUtil.trace(TAG, "urlConnectRequest http");
                    urlConnection = getHttpHeader(url);
                    if (null == urlConnection) {
                        LogUtil.trace(TAG, "getHttpHeader urlConnection is null!!!");
                        requestStatus = Status.FINISH;
                        return null;
                    }
                    respCode = ((HttpURLConnection) urlConnection).getResponseCode();
                }
                LogUtil.error(TAG, "resp:" + respCode);
                // 206 means the server honoured the Range header; 200 means it is sending the
                // whole body.
                if ((respCode == HttpURLConnection.HTTP_OK) || (respCode == HttpURLConnection.HTTP_PARTIAL)) {
                    requestStatus = Status.OK;
                } else if (HttpURLConnection.HTTP_MOVED_PERM == respCode || HttpURLConnection.HTTP_MOVED_TEMP == respCode || HttpURLConnection.HTTP_SEE_OTHER == respCode || HttpURLConnection.HTTP_NOT_MODIFIED == respCode) {
                    // 进行URL重定向
                    url = urlConnection.getHeaderField("Location"); // 获得重定向url
                    redirect = true;
                } else {
                    // Any other status is terminal: FINISH with a null connection stops
                    // loadAndSave from retrying.
                    requestStatus = Status.FINISH;
                    urlConnection = null;
                    break;
                }
            } while (redirect);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.trace(TAG, "urlConnectRequest execption");
            // Exceptions such as timeouts, or a null Location that makes startsWith throw, mark
            // the request INTERRUPT so loadAndSave retries it.
            requestStatus = Status.INTERRUPT;
            urlConnection = null;
        }
        return urlConnection;
    }

    /**
     * 该方法作用是由断点续传为规则协议解析出下载连接与本地文件对接传送数据
     * @param conn
     * @param file
     * @return
     */
    private long getConnectSave(URLConnection conn, File file) {
        // Copies the response body into the file and returns the bytes written by this call, not
        // the file's total size.
        long totalLen = 0;
        LogUtil.trace(TAG, "getConnectSave urlContLength" + urlContLength);
        InputStream in = null;
        FileOutputStream os = null;
        try {
            in = conn.getInputStream();
            // mkdir creates only the last missing directory, not missing ancestors.
            if (null != file.getParentFile() && !file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            // Appends only when bytes are already on disk and the server answered 206; a 200 reply
            // truncates the file and rewrites it from the start.
            os = new FileOutputStream(file, localFileLength > 0
                    && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_PARTIAL);

            byte[] buf = new byte[4096];
            // Stops at end of stream, after urlContLength bytes, or when threadRunning is cleared;
            // with an unknown length of -1 it reads until end of stream.
            do {
                int numRd = in.read(buf);
                if (numRd <= 0) {
                    break;
                }
                totalLen += numRd;
                os.write(buf, 0, numRd);
            } while (threadRunning && (urlContLength < 0 || totalLen < urlContLength));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.trace(TAG, "getConnectSave execption");
            // The partial byte count is still returned, so loadAndSave sees a short copy and
            // retries from the new file length.
            requestStatus = Status.INTERRUPT;
        } finally {
            closeStream(os);
            closeStream(in);
        }
        return totalLen;
    }

    /**
     * Returns the text after the last slash, the whole string when there is none, and an empty
     * string when the URL ends in a slash.
     */
    private String getUrlName(String url) {
        String name = url;
        int idx = url.lastIndexOf("/");
        if (-1 != idx) {
            name = url.substring(idx + 1);
        }
        return name;
    }

    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Without a .cfg marker an existing APK is deleted and a new marker written, so the download
     * starts from zero; with a marker the partial APK is kept for resuming.
     */
    private void getBreakpointCfg() {
        if (!fileExists(localFile + ".cfg")) {
            if (fileExists(localFile)) {
                deleteCfgFile(localFile);
            }
            buildCfg();
        }
    }

    /**
     * Writes the URL and the local path as two lines; getBreakpointCfg checks only whether the
     * file exists.
     */
    private void buildCfg() {
        File file = new File(localFile + ".cfg");

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(("loadAPKUrl:" + loadAPKUrl + "\n").getBytes());
            os.write(("file:" + localFile + "\n").getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(os);
        }
    }

    /**
     * Deletes any existing path, not only .cfg files, and ignores the result of delete.
     */
    private void deleteCfgFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Each connectivity broadcast re-reads the network state and wakes a waiting run when the
     * network is up.
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setNetworkState();
        }
    };

    private void registerReceiver() {
        // The platform connectivity broadcast is registered on the application context, so it does
        // not depend on any activity.
        IntentFilter connectFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        LiveVideoApplication.getInstance().registerReceiver(connectReceiver, connectFilter);
    }

    /**
     * An exception, for example when the receiver is not registered, is only logged.
     */
    private void unRegisterReceiver() {
        try {
            LiveVideoApplication.getInstance().unregisterReceiver(connectReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.trace(TAG, "unRegisterReceiver exception");
        }
    }

    /**
     * Called from run's thread and from the receiver; only a change to OK wakes a waiter, while a
     * lost connection only records false for run to see.
     */
    private void setNetworkState() {
        isNetworkOK = NetUtil.isNetworkOk();
        if (isNetworkOK) {
            resume();
        }
    }

    /**
     * isBlock and isNetworkOK are checked under the same monitor resume uses, so no wait starts
     * when the network came back in the meantime; an interrupt is swallowed and run starts another
     * round.
     */
    private void suspend() {
        synchronized (this) {
            try {
                if (!isBlock && !isNetworkOK) {
                    LogUtil.trace(TAG, "httpget sleep");
                    isBlock = true;
                    wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears isBlock before notifying so a later suspend can block again; only run waits, so a
     * single notify wakes it.
     */
    private void resume() {
        synchronized (this) {
            if (isBlock) {
                LogUtil.trace(TAG, "httpget wake up");
                isBlock = false;
                this.notify();
            }
        }
    }

    /**
     * 校验下载完成的升级包（MD5、版本号和包名）
     */
    private void verifyApk() {
        LogUtil.trace(TAG, "verifyApk in");
        try {
            // A Content-Length of zero is treated as a failed request, so the file is neither
            // checked nor stored.
            if (0 == urlContLength) {
                LogUtil.trace(TAG, "verifyApk request failed");
                return;
            }

            String fileLocated = getLocalFile();

            // 校验 MD5
            String md5Value = md5File(fileLocated);
            String md5Val = UpgradeDetectionThread.getInstance().getMd5Value();

            if (StrUtil.isNullOrEmpty(md5Val)) {
                LogUtil.trace(TAG, "verifyApk new apk md5val is null");
                return;
            }

            LogUtil.trace(TAG, "verifyApk md5Value = " + md5Value + " md5Val = " + md5Val);
            // The comparison ignores case, so uppercase and lowercase hex digests of the same
            // bytes match.
            if (md5Value.compareToIgnoreCase(md5Val) != 0) {
                LogUtil.trace(TAG, "verifyApk md5Val is wrong!");
                return;
            }

            // 校验 apk名称和版本号
            if (!verifyApkVersion(fileLocated)) {
                // 修改文件权限后删除校验失败的安装包
                File file = new File(fileLocated);
                if (file.exists()) {
                    file.setReadable(true, false);
                    file.setWritable(true, false);
                    file.setExecutable(true, false);
                    LogUtil.trace(TAG, "delete apk!");
                    file.delete();
                }

                LogUtil.trace(TAG, "verifyApk verifyApkVersion is wrong!");
                return;
            }

            // 将校验成功的升级包信息存储在本地文件中
            UpgradeDetectionThread.getInstance().storeLastestAPKInfo(fileLocated);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.trace(TAG, "verifyApk Exception");
        } finally {
            LogUtil.trace(TAG, "--------download end--------");
        }
    }

    /**
     * 比较升级包的版本号与包名是否与预期一致
     *
     * @param apkPath
     * @return
     */
    private boolean verifyApkVersion(String apkPath) {
        // Returns true only when the archive parses and both its version and its package name
        // match the expected values; an unreadable archive gives false.
        boolean ret = false;
        LogUtil.trace(TAG, "getApkVersion apkPath:" + apkPath);
        PackageManager pm = LiveVideoApplication.getInstance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (null != info) {
            ApplicationInfo appInfo = info.applicationInfo;
            // sourceDir and publicSourceDir point at the archive, as ApplicationInfo needs for an
            // APK that is not installed.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                // A missing versionName becomes "0", so it passes only if the expected version
                // compares equal to "0".
                String newVersion = info.versionName == null ? "0" : info.versionName;
                LogUtil.trace(TAG, "getApkVersion version:" + newVersion);
                // 比较版本号
                UpgradeVersion newApkVersion = new UpgradeVersion(newVersion.trim());

                boolean retVersion = false;
                boolean retName = false;
                // Equality is decided by UpgradeVersion.compareTo against the version
                // UpgradeDetectionThread expects.
                if (0 == UpgradeDetectionThread.getInstance().getNewVersion().compareTo(newApkVersion)) {
                    LogUtil.trace(TAG, "verifyApkVersion version equal!");
                    retVersion = true;
                }

                // 比较包名
                String newPackageName = appInfo.packageName;
                LogUtil.trace(TAG, "getApkVersion newPackageName:" + newPackageName);
                String currentPackageName = AppUtil.getCurrentPackageName();
                // Both names must be non-empty and equal after trimming, so the APK must carry
                // this app's own package name.
                if (!StrUtil.isNullOrEmpty(currentPackageName) && !StrUtil.isNullOrEmpty(newPackageName)
                        && currentPackageName.trim().equals(newPackageName.trim())) {
                    LogUtil.trace(TAG, "verifyApkVersion version equal!");
                    retName = true;
                }

                ret = (retVersion && retName);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                LogUtil.trace(TAG, "getApkVersion printStackTrace");
                ret = false;
            }
        }

        return ret;
    }

    /**
     * 获取Apk包的签名信息
     *
     * @return
     */
    private String getSign() {
        // Scans every installed package for this app's own name and returns the character form of
        // its first signature, or null if it is not found.
        Context ctx = LiveVideoApplication.getInstance();
        List<PackageInfo> apps = ctx.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        while (iter.hasNext()) {
            PackageInfo packageinfo = iter.next();
            String packageName = packageinfo.packageName;

            if (packageName.equals(ctx.getPackageName())) {
                return packageinfo.signatures[0].toCharsString();
            }
        }
        return null;
    }

    /**
     * Reads the signature of an APK file through reflection on PackageParser: construct it with
     * the path, parse the package, collect certificates, then read the mSignatures field; any
     * reflective failure returns null.
     */
    private String showUninstallAPKSignatures(String apkPath) {
        String pathPackageParser = "android.content.pm.PackageParser";
        try {
            /** 创建能够访问PackageParser.java的类的对象 */
            Class<?> pkgParserCls = Class.forName(pathPackageParser);

            /**
             * 调用PackageParser类的构造函数，返回PackageParser的对象<br>
             * * public PackageParser(String archiveSourcePath)
             */
            Class<?>[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            // 拿到PackageParser的构造函数
            Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = apkPath;
            // 调用初始化好的pkgParserCt构造PackageParser的对象实例
            Object pkgParser = pkgParserCt.newInstance(valueArgs);

            // 创建一个DisplayMetrics对象，并将其设置为默认的项目
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();

            /**
             * 调用PackageParser类的parsePackage()方法，返回PackageParser.Package的对象<br>
             * pkgParserPkg是PackageParser.Package对象实例<br>
             * * public Package parsePackage(File sourceFile, String destFile,
             * DisplayMetrics metrics, int flags)
             */
            typeArgs = new Class[4];
            typeArgs[0] = File.class;
            typeArgs[1] = String.class;
            typeArgs[2] = DisplayMetrics.class;
            typeArgs[3] = Integer.TYPE;
            // 获取PackageParser.java的parsePackage方法
            Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
            valueArgs = new Object[4];
            valueArgs[0] = new File(apkPath);// 传入文件
            valueArgs[1] = apkPath;
            valueArgs[2] = metrics;
            valueArgs[3] = 64;
            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
            /**
             * 调用PackageParser类的collectCertificates()方法，从获取的PackageParser.Package对象</br>
             * * private void collectCertificates(Package pkg, int flags)
             */
            typeArgs = new Class[2];
            // The parameter type is taken from the parsed object's runtime class so
            // getDeclaredMethod matches the method's exact signature.
            typeArgs[0] = pkgParserPkg.getClass(); // 此处传入的是获得的是pkgParserPkg的类类型
            typeArgs[1] = Integer.TYPE;
            Method pkgParser_collectCertificatesMtd = pkgParserCls.getDeclaredMethod("collectCertificates", typeArgs);
            valueArgs = new Object[2];
            valueArgs[0] = pkgParserPkg;
            valueArgs[1] = 64;
            pkgParser_collectCertificatesMtd.invoke(pkgParser, valueArgs);

            /**
             * 调用PackageParser类的mSignatures对象
             */
            // 获取PackageParser.Package類的mSignatures属性映射
            Field packageInfoFld = pkgParserPkg.getClass().getDeclaredField("mSignatures");
            // 获取mSignatures属性var对象
            Signature[] info = (Signature[]) packageInfoFld.get(pkgParserPkg);
            // Only the first signature is returned; an empty array throws and the method returns
            // null.
            String str = info[0].toCharsString();
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.trace(TAG, "showUninstallAPKSignatures Exception");
        }
        return null;
    }

    /**
     * 计算文件的MD5值，文件不存在时返回null
     *
     * @param filePath
     * @return
     */
    private String md5File(String filePath) {
        // Feeds the file through UpgradeMD5Verify in 1024-byte chunks, then finalises the digest
        // before reading it.
        UpgradeMD5Verify upgradeMD5Verify = new UpgradeMD5Verify();
        File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            int readNum;
            byte[] buf = new byte[1024];
            while ((readNum = is.read(buf, 0, buf.length)) != -1) {
                upgradeMD5Verify.MD5Update(buf, readNum);
            }
            upgradeMD5Verify.MD5Final();
        } catch (IOException ioe) {
            LogUtil.trace(TAG, "md5File IOException");
            ioe.printStackTrace();
        } catch (Exception e) {
            LogUtil.trace(TAG, "md5File Exception");
            e.printStackTrace();
        } finally {
            closeStream(is);
        }
        return upgradeMD5Verify.getMd5Val();

    }

    /**
     * Null until loadAndSave has built the path from the directory and the URL name.
     */
    public String getLocalFile() {
        return localFile;
    }

}
