/*
 * Downloads one file over HTTP or HTTPS on a worker thread, resuming a partial copy on disk with a
 * Range header and notifying an Upgrade object once the file is complete. The constructor installs
 * a process-wide TLS socket factory and hostname verifier from two bundled BKS stores. run then
 * loops over loadAndSave, which opens the connection through urlConnectRequest (following
 * redirects) and streams the body to disk through getConnectSave. A .cfg file beside the download
 * marks a copy that may be resumed, and it is deleted on completion. Between unfinished rounds the
 * thread either sleeps or blocks in suspend until the connectivity receiver sees the network
 * return and calls resume.
 */
package com.vellatro.livevideo.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.NetUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Meant to run on its own thread, since run blocks in sleeps, monitor waits and network I/O.
 */
public class HttpGet implements Runnable {
    private static final String TAG = "HttpGet";

    /**
     * Content length reported by the latest response; for a 206 reply this is the remaining byte
     * count rather than the full file size, and it is -1 when the server sends none.
     */
    private long urlContLength;
    private String loadAPKUrl;
    private String saveAPKDir;
    private String localFile;
    /**
     * Bytes read during the latest getConnectSave call, compared with urlContLength to decide
     * completion.
     */
    private long loadAPKLength;

    /**
     * Size of the partial file on disk before each attempt; a positive value adds a Range header
     * and allows appending.
     */
    private long localFileLength;
    private static final int SLEEP_TIME = 100;
    /**
     * Attempts per loadAndSave pass, counting both connect failures and short reads, with
     * SLEEP_TIME ms between them.
     */
    private static final int MAX_TRY_CNT_NUM = 10;
    /**
     * Pause in milliseconds (5 s) between loadAndSave passes while the network is up.
     */
    private static final int HEARTBEAT_INTERVAL = 5 * 1000;
    /**
     * Outcome of the latest request: START while connecting, OK on 200 or 206, INTERRUPT on an
     * exception, FAILED on any other response code (which ends run), and FINISH once the file is
     * complete.
     */
    private enum Status{
        START,
        OK,
        INTERRUPT,
        FINISH,
        FAILED
    };
    private Status requestStatus;
    /**
     * publicPwd unlocks the client key store and privatePwd the trust store; both stores are
     * loaded as certType.
     */
    private String publicPwd = "KEYSTORE_PASSWORD";
    private String privatePwd = "TRUSTSTORE_PASSWORD";
    private String certType = "BKS";

    /**
     * isNetworkOK is refreshed by setNetworkState; isBlock is true only while run is parked in
     * suspend, so resume knows whether a notify is needed.
     */
    private boolean isNetworkOK = false;
    private boolean isBlock = false;
    /**
     * Cleared to stop the download loop; loadAndSave sets it back to true at the start of each
     * pass.
     */
    protected boolean threadRunning = true;

    private Upgrade upgrade;
    private Context context;

    /**
     * saveAPKDir is joined to the URL's file name without a separator, so it must end with one.
     * httpsInit runs here and changes the default TLS settings for every HttpsURLConnection in the
     * process.
     */
    public HttpGet(Context context, String loadAPKUrl, String saveAPKDir) {
        this.context = context;
        this.loadAPKUrl = loadAPKUrl;
        this.saveAPKDir = saveAPKDir;
        httpsInit();
    }

    @Override
    public void run() {
        threadRunning = true;
        // Takes the current network state first, so the loop's choice between sleeping and
        // blocking is valid before any broadcast arrives.
        setNetworkState(context);
        registerReceiver();

        LogUtil.Logv(TAG, "http get run in");
        while(threadRunning) {
            loadAndSave(saveAPKDir);
            // FAILED means the server answered with a code other than 200, 206 or a redirect;
            // retrying would not change that, so the loop ends.
            if (requestStatus == Status.FAILED) {
                break;
            }
            if (requestStatus != Status.FINISH) {
                try {
                    // With the network up, the pass is retried after HEARTBEAT_INTERVAL; without
                    // it, the thread blocks in suspend until the connectivity receiver calls
                    // resume.
                    if (isNetworkOK) {
                        LogUtil.Logv(TAG, "sleep five minutes");
                        Thread.sleep(HEARTBEAT_INTERVAL);
                    } else {
                        suspend();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.Logv(TAG, "http running exception");
                }
            } else {
                // On FINISH the Upgrade callback fires only if setUpgradeObj was called before
                // this point.
                if (upgrade != null) {
                    LogUtil.Logv(TAG, "start to httpCallback");
                    upgrade.httpCallback();
                }
                break;
            }
        }

        // Reached after each way out of the loop, so the receiver registered above is removed.
        unRegisterReceiver();
        LogUtil.Logv(TAG, "http get run end");
    }

    private void httpsInit() {
        // Both raw resources are read by KeyStore.load inside initHttpsURLConnection, so they can
        // be closed right after it returns.
        InputStream publicInput = context.getResources().openRawResource(R.raw.https_key);
        InputStream privateInput = context.getResources().openRawResource(R.raw.https_trust_key);
        initHttpsURLConnection(publicInput, privateInput);
        closeStream(publicInput);
        closeStream(privateInput);
    }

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
     * Builds a TLS context with the client certificate from the key store, for client
     * authentication, and trust anchors from the trust store. If any step throws, sslContext stays
     * null and the default socket factory is left as it was, but the hostname verifier is still
     * installed. Both settings are static defaults on HttpsURLConnection, so they apply to
     * connections opened anywhere in the process after this call.
     */
    private void initHttpsURLConnection(InputStream publicInput, InputStream privateInput) {
        SSLContext sslContext = null;
        HostnameVerifier hostnameVerifier = new HttpsHostnameVerifier();
        try {
            KeyManagerFactory keyManageFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore clientKeyStore = getKeyStore(publicInput, publicPwd, certType);
            keyManageFactory.init(clientKeyStore, publicPwd.toCharArray());

            TrustManagerFactory trustManage = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore serverTrustStore = getKeyStore(privateInput, privatePwd, certType);
            trustManage.init(serverTrustStore);

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManageFactory.getKeyManagers(), trustManage.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sslContext != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    /**
     * Prepares an HTTPS GET but does not send it; the request goes out when urlConnectRequest
     * reads the response code. With 1000 bytes already on disk the header is "bytes=1000-", which
     * asks only for the rest. On an exception the result may be null or only partly set up, and
     * the caller's getResponseCode then throws into its catch.
     */
    private HttpsURLConnection getHttpsHeader(String myUrl) {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(myUrl);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
            if (localFileLength > 0) {
                conn.setRequestProperty("RANGE", "bytes=" + localFileLength + "-");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Plain HTTP twin of getHttpsHeader, with the same headers and the same Range rule.
     */
    private HttpURLConnection getHttpHeader(String myUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(myUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");   // required
            conn.setRequestProperty("Connection", "keep-alive");    // optional
            conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");  // optional
            if(localFileLength>0) {
                conn.setRequestProperty("RANGE", "bytes=" + (localFileLength) + "-");   // required
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return conn;
    }

    /**
     * Loads a store of the given type from the stream; load failures propagate to the catch in
     * initHttpsURLConnection.
     */
    private static KeyStore getKeyStore(InputStream input, String password, String type) throws Exception {
        KeyStore ks = KeyStore.getInstance(type);
        ks.load(input, password.toCharArray());
        return ks;
    }

    /**
     * localFathor plus the URL's file name gives the target path, e.g. "/sdcard/up/" + "app.apk".
     * getBreakpointCfg runs before the first attempt, so a partial file without its .cfg marker is
     * discarded. Each attempt re-reads the file size, so bytes saved by a short earlier attempt
     * are asked for with Range instead of being fetched again.
     */
    private void loadAndSave(String localFathor) {
        int cnt = 0;

        localFile = localFathor + getUrlName(loadAPKUrl);
        getBreakpointCfg();

        loadAPKLength = 0;
        threadRunning = true;
        do {
            cnt++;
            File fileT = new File(localFile);
            if (fileT.exists()) {
                localFileLength = fileT.length();
            } else {
                localFileLength = 0;
            }

            URLConnection urlConn =  urlConnectRequest(loadAPKUrl);
            if (urlConn != null) {
                urlContLength = urlConn.getContentLength();
            } else {
                // A null connection with FAILED ends the pass. With INTERRUPT it waits SLEEP_TIME
                // and retries, and the continue still counts toward MAX_TRY_CNT_NUM because it
                // jumps to the while condition.
                if (requestStatus == Status.FAILED) {
                    LogUtil.Logv(TAG, "loadAPKUrl error");
                    break;
                }
                LogUtil.Logv(TAG, "connect failed");
                SystemClock.sleep(SLEEP_TIME);
                continue;
            }

            LogUtil.Logv(TAG, "start connect and save");
            loadAPKLength = getConnectSave(urlConn, fileT);
            // Bytes read in this attempt are compared with this response's length, which for a 206
            // reply is only the remaining part; e.g. 400 of 1000 bytes on disk, a response length
            // of 600 and 600 bytes read gives FINISH. An unknown length of -1 also passes, and a
            // stop request counts as finished too, so the .cfg is removed in both cases.
            if (loadAPKLength >= urlContLength || threadRunning == false) {
                LogUtil.Logv(TAG, "start delete");
                deleteCfgFile(localFile + ".cfg");
                requestStatus = Status.FINISH; break;
            } else {
                LogUtil.Logv(TAG, "we lost it:" + cnt);
                SystemClock.sleep(SLEEP_TIME);
            }
        } while (threadRunning && cnt < MAX_TRY_CNT_NUM);
    }

    /**
     * Loops until the reply is 200 or 206, then returns the open connection with status OK; on
     * 301, 302, 303 or 304 urlStr is replaced by the Location header and the loop repeats. Any
     * other code sets FAILED and returns null, and an exception sets INTERRUPT and returns null. A
     * missing Location makes urlStr null, so the next startsWith throws into that catch. The
     * scheme is re-checked on each hop, so a redirect between http and https picks the matching
     * builder and cast.
     */
    private URLConnection urlConnectRequest(String urlStr) {
        URLConnection urlConn = null;
        LogUtil.Logv(TAG, "urlConnectRequest url" + urlStr);
        boolean reset = false;
        requestStatus = Status.START;
        try {
            do {
                if (urlStr.startsWith("https")) {
                    LogUtil.Logv(TAG, "urlConnectRequest https");
                    urlConn = getHttpsHeader(urlStr);
                } else {
                    LogUtil.Logv(TAG, "urlConnectRequest http");
                    urlConn = getHttpHeader(urlStr);
                }
                int resp;
                if (urlStr.startsWith("https")) {
                    resp = ((HttpsURLConnection)urlConn).getResponseCode();
                } else {
                    resp = ((HttpURLConnection)urlConn).getResponseCode();
                }
                reset = false;
                LogUtil.Loge(TAG, "resp:" + resp);

                // follow redirects to the new location
                if (resp == HttpURLConnection.HTTP_OK || resp == HttpURLConnection.HTTP_PARTIAL) {
                    requestStatus = Status.OK;
                } else if (HttpURLConnection.HTTP_MOVED_PERM == resp
                        || HttpURLConnection.HTTP_MOVED_TEMP == resp
                        || HttpURLConnection.HTTP_SEE_OTHER == resp
                        || HttpURLConnection.HTTP_NOT_MODIFIED == resp) {
                    urlStr = urlConn.getHeaderField("Location");
                    reset = true;
                } else {
                    requestStatus = Status.FAILED;
                    return null;
                }
            } while (reset);

            return urlConn;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.Logv(TAG, "urlConnectRequest execption");
            requestStatus = Status.INTERRUPT;
        }
        return null;
    }

    /**
     * Streams the body into fileT and returns the bytes read in this call, including those read
     * before an exception, which sets INTERRUPT. Reading stops at end of stream, on a stop
     * request, or once urlContLength bytes have arrived.
     */
    private long getConnectSave(URLConnection urlConn, File fileT) {
        long totalRead = 0;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            LogUtil.Logv(TAG, "getConnectSave urlContLength" + urlContLength);
            in = urlConn.getInputStream();
            File parentFile = fileT.getParentFile();
            // mkdir creates only the last directory level, so the directories above it must
            // already exist.
            if(null != parentFile && !parentFile.exists()) {
                parentFile.mkdir();
            }
            // Appends only when bytes are on disk and the server honoured the Range with 206; a
            // 200 reply carries the whole file, so the file is truncated and rewritten from the
            // start. The cast also covers HTTPS, because HttpsURLConnection extends
            // HttpURLConnection.
            boolean append = localFileLength > 0
                    && ((HttpURLConnection) urlConn).getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            out = new FileOutputStream(fileT, append);
            byte[] buf = new byte[4096];
            int readCnt = 0;
            while ((readCnt = in.read(buf)) > 0) {
                totalRead += readCnt;
                out.write(buf, 0, readCnt);
                if (threadRunning == false || (urlContLength > 0 && totalRead >= urlContLength)) {
                    break;
                }
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.Logv(TAG, "getConnectSave execption");
            requestStatus = Status.INTERRUPT;
        } finally {
            closeStream(out);
            closeStream(in);
        }

        return totalRead;
    }

    private String getUrlName(String urlStr) {
        String fileName;
        int idx = urlStr.lastIndexOf("/");
        if (-1 != idx) {
            fileName = urlStr.substring(idx + 1);
        } else {
            fileName = urlStr;
        }
        return fileName;
    }

    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }


    /**
     * The .cfg file marks a download that may be resumed. Without it, any existing file at
     * localFile is deleted (deleteCfgFile removes whatever path it is given) and a new marker is
     * written, so the next attempt starts from zero bytes.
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
     * Writes the URL and the target path as two lines into localFile + ".cfg"; write errors are
     * only logged.
     */
    private void buildCfg() {
        File cfgFile = new File(localFile + ".cfg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cfgFile);
            out.write(("loadAPKUrl:" + loadAPKUrl + "\n").getBytes());
            out.write(("file:" + localFile + "\n").getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(out);
        }
    }

    /**
     * Deletes any file at the given path; it is used for both the .cfg marker and the partial
     * download.
     */
    private void deleteCfgFile(String cfgFileName) {
        File file = new File(cfgFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Registered on the application context, so the registration does not depend on the lifetime
     * of the Context passed in.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.getApplicationContext().registerReceiver(connectReceiver, filter);
    }

    private void unRegisterReceiver(){
        if(connectReceiver != null){
            try{
                context.getApplicationContext().unregisterReceiver(connectReceiver);
            }catch(Exception e){
                e.printStackTrace();
                LogUtil.Logv(TAG, "unRegisterReceiver exception");
            }
        }
    }

    /**
     * Each connectivity broadcast re-reads the network state, and when the network is up a thread
     * blocked in suspend is woken.
     */
    BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNetworkState(context);
        }
    };

    private void setNetworkState(Context context) {
        isNetworkOK = NetUtil.isNetworkOk(context);
        if(isNetworkOK) {
            resume();
        }
    }

    /**
     * Accepts a host only when it equals the peer host recorded in the TLS session.
     */
    private class HttpsHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (hostname.equals(session.getPeerHost())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Waits only if not already blocked and the network is still down. The check runs under the
     * same lock that resume takes, so a resume that came first leaves isNetworkOK true and the
     * wait is skipped.
     */
    private void suspend(){
        synchronized (this) {
            try {
                if(isBlock == false && !isNetworkOK) {
                    LogUtil.Logv(TAG, "httpget sleep");
                    isBlock = true;
                    wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Notifies only when suspend has set isBlock, and clears the flag so the next suspend can
     * block again.
     */
    private void resume(){
        synchronized (this) {
            if(isBlock) {
                LogUtil.Logv(TAG, "httpget wake up");
                isBlock = false;
                notify();
            }
        }
    }

    public String getLocalFile() {
        return localFile;
    }

    /**
     * Length from the latest response; after a resumed download it is the remaining part, not the
     * full size.
     */
    public long getExpectLen() {
        return urlContLength;
    }

    /**
     * Must be set before the download finishes, or run skips the callback.
     */
    public void setUpgradeObj(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

}
