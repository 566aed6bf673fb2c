/*
 * Serves firmware updates from the app's bundled assets. UpdateInfoRequest matches a device ID
 * against the rows of the json_sdlinfo.txt asset, copies the matching row's sn value into the
 * response, and leaves that row's index in linenum. UpdateSdlRequest then copies that row's file
 * asset to a local path with writeLocalSDLFile and returns the path, unless the CA type is 1 or
 * the file already exists; DownloadFinish deletes that path. init, read and write keep one integer
 * as text in te.txt under the local directory, and getAssetsInfo looks up entries of the
 * sdlinfo.txt asset by row and column.
 */
package com.vellatro.dvb.upgrade;

import android.content.Context;

import com.vellatro.livevideo.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class LocalUpdate implements UpdateInterface
{

    static final String TAG = LocalUpdate.class.getSimpleName();
    private Context context;
    private Common common;
    private File file;
    /**
     * Starts as the local directory; init and read append te.txt to it, and write then opens it as
     * the counter file, so write needs one of them to run first.
     */
    private String Dir;
    private File myfile;

    /**
     * Selector codes for getAssetsInfo, picking column 0, 1 or 2 of a three-entry row in
     * sdlinfo.txt.
     */
    private int snType = 0;
    private int snnum = 1;
    private int sdlType = 2;
    /**
     * Set by UpdateSdlRequest and returned by getLocalFile, so DownloadFinish relies on
     * UpdateSdlRequest having run first.
     */
    private String localpath = null;
    /**
     * Row index into json_sdlinfo.txt, written by UpdateInfoRequest and read by writeLocalSDLFile.
     */
    private int linenum = 0;



    /**
     * Leaves context and common unset, while every other method uses common or context; only the
     * Context constructor sets them.
     */
    public LocalUpdate()
    {

    }


    public LocalUpdate(Context ct)
    {


        context = ct;
        common = new Common(context);
    }

    /**
     * Creates the local directory and te.txt when missing, and seeds a new te.txt with 0. It
     * returns 0 even when creation fails, because the exception is only printed.
     */
    public int init()
    {

        Dir = common.getLocalFilePath();

        //创建文件夹file
        file = new File(Dir);

        //如果不存在则创建 file文件夹
        if (!file.exists())
            file.mkdirs();

        //在file文件夹下创建 文件te.txt
        Dir += "te.txt";

        myfile = new File(Dir);


        if (!myfile.exists())
        {
            //如果文件不存在则创建文件te.txt
            try
            {
                myfile.createNewFile();
                write(0);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Copies the asset named in the "file" entry of row linenum to localpath in 1024-byte chunks,
     * returning 0 on success and -1 on any IO failure.
     */
    public int writeLocalSDLFile(String localpath)
    {
        int ret ;
        InputStream inputStream = null;
        String strfile;
        byte[] buf = new byte[1024];
        try
        {
            List<HashMap<String,String>> list = common.getJSONinfo(context.getAssets().open("json_sdlinfo.txt"),"");
            // Takes the row left in linenum by the last UpdateInfoRequest, so that call must come
            // first.
            strfile = list.get(linenum).get("file");



        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -1;
        }
        FileOutputStream fo = null;
        try
        {

            fo = new FileOutputStream(localpath);

            inputStream = context.getAssets().open(strfile);

            int len = 0;
            while ((len = inputStream.read(buf)) != -1) {
                fo.write(buf, 0, len);
            }
            // The streams are closed here on success, and again in finally so that the failure
            // path also releases them.
            fo.close();
            inputStream.close();
            ret = 0;
        } catch (IOException e) {
            LogUtil.error(TAG, e.getMessage());
            ret = -1;
        } finally {
            try {
                if (fo != null)
                    fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns 1 for CA type 1, -1 for an empty ID, no match or an empty sn, and otherwise the
     * number of sn bytes written to responseBuffer.
     */
    public  int UpdateInfoRequest(byte[] requestBuffer, byte[] responseBuffer)
    {
        String DeviceID;
        try
        {
            // The whole array is decoded, so its length sets the ID length used in the comparisons
            // below.
            DeviceID = new String(requestBuffer, "UTF-8");
        } catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
            return -1;
        }
        if(common.CheckCAType(DeviceID)==1)
        {
            LogUtil.debug(TAG,"LocalUpdateInfoRequest CAType=1");
            return 1;
        }else if("" == DeviceID || null == DeviceID || 0 == DeviceID.length())
        {
            LogUtil.debug(TAG,"LocalUpdateInfoRequest DeviceID return -1");
            return -1;
        }else
        {

            try
            {
                int retvalue = -1;
                List<HashMap<String,String>> list = common.getJSONinfo(context.getAssets().open("json_sdlinfo.txt"),"");
                InputStream inputStream = null;
                // Every call scans from the first row. On a match linenum is left on the matched
                // row for writeLocalSDLFile.
                linenum = 0;
                while(linenum < list.size())
                {
                    String localID = list.get(linenum).get("id");
                    String localSN = list.get(linenum).get("sn");
                    String localfile = list.get(linenum).get("file");
                    try
                    {

                        // Opens and closes the asset only to test that it exists; a row whose file
                        // is absent is skipped, even when its ID would match.
                        inputStream = context.getAssets().open(localfile);

                        inputStream.close();
                    } catch (IOException e )
                    {
                        LogUtil.debug(TAG,"LocalUpdateInfoRequest localfile is not exist:"+localfile);
                        linenum++;
                        continue;
                    }
                    // Exact match, ignoring case: DeviceID "ab12" matches id "AB12".
                    if (localID.length() == DeviceID.length() && 0 != DeviceID.length())
                    {
                        if (0 == DeviceID.compareToIgnoreCase(localID))
                        {
                            // Encoded with the platform default charset and copied from index 0,
                            // so responseBuffer must hold at least this many bytes or arraycopy
                            // throws.
                            byte[] buf = localSN.getBytes();

                            if(buf.length<=0)
                                return -1;
                            LogUtil.debug(TAG,"LocalUpdateInfoRequest localSN="+localSN);
                            System.arraycopy(buf, 0, responseBuffer, 0, buf.length);
                            return buf.length;
                        }
                    }
                    else if (localID.length() < DeviceID.length() && 0 != DeviceID.length())
                    {
                        // An id shorter than DeviceID never matches; it is only logged.
                        LogUtil.debug(TAG, "UpdateInfoRequest()------->localID.length()<DeviceID.length() ");
                    }
                    else if (localID.length() > DeviceID.length() && 0 != DeviceID.length())
                    {
                        // Prefix match: DeviceID "AB12" matches id "ab12XY" because the first four
                        // characters compare equal ignoring case.
                        String head = localID.substring(0, DeviceID.length());
                        if (0 == DeviceID.compareToIgnoreCase(head))
                        {
                            byte[] buf = localSN.getBytes();

                            if(buf.length<=0)
                                return -1;
                            LogUtil.debug(TAG,"LocalUpdateInfoRequest localID.length() > DeviceID.length() localSN="+localSN);
                            System.arraycopy(buf, 0, responseBuffer, 0, buf.length);
                            return buf.length;
                        }
                    }
                    linenum++;
                }
                return retvalue;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }

        }
    }


    /**
     * Fills responseBuffer with the local firmware path and also stores it in localpath for
     * DownloadFinish.
     */
    @Override
    public int UpdateSdlRequest(byte[] responseBuffer)
    {

        LogUtil.debug(TAG,"LocalUpdateSdlRequest entry!!!");
        int retvalue  = -1;
        localpath = common.getLocalFilePath();
        localpath += Common.SDLname;
        // With CA type 1 or an existing file, the path is returned as it is and no asset is
        // copied.
        if(1 == common.GetCAType() || 1 == common.FileExist(localpath))
        {
            LogUtil.debug(TAG,"LocalUpdateSdlRequest 1 == common.GetCAType() || 1 == common.FileExist(localpath)");
            byte[] buf = localpath.getBytes();
            System.arraycopy(buf, 0, responseBuffer, 0, buf.length);
            // Returns the path's character count, which equals its byte count only for single-byte
            // characters.
            retvalue =localpath.length();
        }
        else if(-1 == writeLocalSDLFile(localpath))
        {
            return retvalue;
        }
        else
        {
            // Records the path only after the asset copy succeeds; a failed copy returns -1 before
            // this point.
            common.SaveSoftwarePath(localpath);
            byte[] buf = localpath.getBytes();
            System.arraycopy(buf, 0, responseBuffer, 0, buf.length);
            retvalue  = buf.length;
        }
        return retvalue;

    }


    @Override
    public int DownloadFinish()
    {

        // Deletes the file that UpdateSdlRequest pointed to; the result of FileDelete only decides
        // whether a message is logged, and the method returns 0 either way.
        String localFile = getLocalFile();

        if( 0 == common.FileDelete(localFile))
        {
            LogUtil.debug(TAG,"DownloadFinishApi()-->File("+localFile+") delete ok");
        }
        return 0;
    }
    public String getLocalFile()
    {
        return localpath;
    }
    /**
     * 从缓存文件夹读数据
     */
    public int read() {

        // Rebuilds the te.txt path itself, so read works without init and leaves Dir ready for
        // write.
        Dir = common.getLocalFilePath();

        int iRet = 0;
        myfile = new File(Dir + "te.txt");

        Dir += "te.txt";

        if (!myfile.exists()) {
            //如果文件不存在则创建文件te.txt
            try {
                myfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileInputStream fin = null;
        try {
            // The buffer is sized to the whole file, so a single read normally fills it; the loop
            // keeps whatever the last read returned.
            int length = (int) myfile.length();
            byte[] tempByte = new byte[length];
            String str = "-1";
            fin = new FileInputStream(Dir);
            // 如果没读到数据返回-1
            while (fin.read(tempByte) > 0) {
                str = new String(tempByte);
            }
            // A stored "7" yields 7; a file that yields no bytes keeps the default "-1".
            iRet = Integer.parseInt(str);
        } catch (IOException e) {
            LogUtil.error(TAG, e.getMessage());
            // An IO failure while opening or reading gives 0.
            iRet = 0;
        } finally {
            try {
                if (fin != null)
                    fin.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing overrides the result with -1.
                iRet = -1;
            }
        }
        return iRet;
    }

    /**
     * 往缓存写数据
     */
    public void write(int value) {
        // Opens te.txt without append, which truncates it, then writes the value as decimal text;
        // for example, 42 becomes the two bytes "42".
        FileOutputStream fout = null;
        try {
            String info = "";
            fout = new FileOutputStream(Dir);
            fout.write(info.getBytes());
            fout.write((value + "").getBytes());
            fout.flush();

        } catch (IOException e) {
            LogUtil.error(TAG, e.getMessage());
        } finally {
            try {
                if (fout != null)
                    fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads index num*3 plus the column offset of infoType; for example, infoType 1 with num 2
     * reads index 7. An unknown infoType returns null, and an IO failure returns an empty string.
     */
    public String getAssetsInfo(int infoType, int num){
        String info = null;
        try {
            InputStream in = context.getAssets().open("sdlinfo.txt");
            if(infoType == snType)
                info = common.getTXTinfo(in, num*3);
            else if(infoType == snnum)
                info = common.getTXTinfo(in, num*3+1);
            else if(infoType == sdlType)
                info = common.getTXTinfo(in, num*3+2);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return info;
    }




}
