/*
 * Starts a native dongle update task on a background thread once per process and supplies Java
 * methods that pass update requests on to DownloadApis. UpdateInfoRequest creates the DownloadApis
 * instance and stores it in a field, so UpdateSdlRequest and DownloadFinish depend on it having
 * run first.
 */
package com.vellatro.dvb.upgrade;

import android.content.Context;

import com.vellatro.livevideo.utils.LogUtil;

public class SMDongleUpdateManager
{
    static final String TAG = SMDongleUpdateManager.class.getSimpleName();
    private Context context;

    /**
     * Static, so after the first upgrade call any later call, from any instance, starts no new
     * thread.
     */
    public static boolean bUpdateThreadHasStarted  = false;
    private DownloadApis downloadapis;

    public SMDongleUpdateManager()
    {

    }

    public SMDongleUpdateManager( Context context)
    {
        this.context = context;

    }

    public void upgrade()
    {
        if(!bUpdateThreadHasStarted)
        {
            try
            {
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        LogUtil.debug(TAG,"SMDongleUpdateManager start !!!");
                        // Runs the native initialisation on the new thread; any nonzero result is
                        // only logged.
                        int SMCmd = SMDongleUpdateTaskInit(context);


                        if(SMCmd != 0)
                        {
                            LogUtil.debug(TAG,"SMDongleUpdateTask start error!!!");
                        }
                    }
                }).start();

                // Set after start returns, so an exception thrown while creating or starting the
                // thread leaves it false for a later attempt.
                bUpdateThreadHasStarted = true;
            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        }
    }
    public native int SMDongleCMDProcess(String ip, String name);

    public native int SMDongleUpdateTaskInit(Context context);


    /**
     * Always returns 2, the length of a local two-byte array; neither argument is read or written.
     */
    public int OperatorInfoRequest(byte[] requestBuffer, byte[] OperatorInfo)
    {
        byte buf[] = new byte[2];
        buf[0] = 't';
        buf[1] = 'f';
        return buf.length;
    }

    /**
     * Called back by the native task with the dongle's id: answers the newest firmware version that
     * the assets or the web service offer, and remembers which of them will deliver it.
     */
    public int UpdateInfoRequest(Context ctx, byte[] requestBuffer, byte[] responseBuffer)
    {
        context = ctx;
        // A new DownloadApis replaces the previous one on each call; the other two request methods
        // use whichever one is current.
        downloadapis = new DownloadApis(context);
        return downloadapis.DownloadInfo(requestBuffer, responseBuffer);
    }

    public int UpdateSdlRequest(Context  ctx, byte[] responseBuffer)
    {
        context = ctx;
        int rep = downloadapis.DownloadSDL( responseBuffer);
        return rep;
    }

    public int DownloadFinish()
    {
        int rep = downloadapis.DownloadFinishApi();
        return rep;
    }
    public Context getContext()
    {
        return context;
    }
}
