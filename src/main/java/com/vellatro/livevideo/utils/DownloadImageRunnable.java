/*
 * Fetches one logo for AsyncImageLoader on a pool thread, trying cheaper sources first. A PNG
 * already in the app cache directory under logos is decoded, stored in AsyncImageLoader.logosCache
 * and sent, and the run ends. Otherwise a provisional picture is sent at once (a bundled logo
 * found through the channel's standard name, or the default logo). Then the image is downloaded,
 * cached in memory under the URL as given, sent again and written back as PNG. Each result goes to
 * the Handler as a Message with what 0, the drawable in obj and the default flag in arg1.
 */
package com.vellatro.livevideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.db.dao.AliasTableDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The asynchronous image download thread
 */
public class DownloadImageRunnable implements Runnable {

    static final String TAG = DownloadImageRunnable.class.getSimpleName();

    // download image url
    String imageUrl;
    /**
     * Used only to look up the standard channel name that selects the provisional logo.
     */
    String channelName;

    /**
     * May be null, in which case results are only cached and nothing is sent.
     */
    Handler handler;
    Context context;

    public DownloadImageRunnable(String channelName, String imageUrl, Handler handler,
                                 Context context) {
        this.channelName = channelName;
        this.imageUrl = imageUrl;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        // On-disk cache directory, created on demand before both reading and writing.
        File file = new File(context.getCacheDir().getAbsoluteFile() + "/logos");

        // Derived from the URL before trimming; the same name is read here and written after a
        // download.
        String imageName = AsyncImageLoader.getImageName(imageUrl);

        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }

            Bitmap cache = null;
            try {
                // A missing file is the usual miss and is only logged; if decodeStream yields
                // null, the run also falls through to the network path.
                FileInputStream fi = new FileInputStream(file.getPath() + "/" + imageName + ".png");
                cache = BitmapFactory.decodeStream(fi);
                fi.close();
            } catch (FileNotFoundException fe) {
                LogUtil.debug(TAG, "DownloadImageRunnable:" + fe.getMessage());
            } catch (IOException e) {
                LogUtil.debug(TAG, "DownloadImageRunnable:" + e.getMessage());
            }

            if (cache != null) {

                Drawable drawable = new BitmapDrawable(context.getResources(), cache);
                LogUtil.trace(TAG, "getFromFile logoUrl = " + imageUrl);
                // Keyed by the URL exactly as passed in, which is the key loadChannelLogo looks
                // up.
                AsyncImageLoader.logosCache.put(imageUrl, drawable);
                if (handler != null) {

                    Message message = handler.obtainMessage(0, drawable);
                    message.arg1 = AsyncImageLoader.NOT_DEFAULT_PIC;
                    handler.sendMessage(message);
                }

                return;
            }
        }
        // Kept as the memory-cache key, because the download below uses the trimmed form.
        String originalUrl = imageUrl;
        //has some nuisance characters,remove it
        imageUrl = StrUtil.trimUrlTail(imageUrl);

        //search channel standard name by alias name
        String standardName = AliasTableDAO.getInstance().
                queryStandardChannelName(channelName);

        // A standard name selects a logo from ChannelUtil.localLogosCache to show while
        // downloading. No name or no entry gives the default logo, marked IS_DEFAULT_PIC.
        if (!StrUtil.isNullOrEmpty(standardName)) {
            //search local logos from memory cache
            SerializableBitmap serializableBitmap =
                    ChannelUtil.localLogosCache.get(standardName);
            if (serializableBitmap != null) {
                // Rebuilt from stored bytes; this provisional drawable is sent but not put into
                // logosCache.
                Bitmap bitmap = SerializableBytesBitmap.getBitmap(serializableBitmap.getBitmapBytes());
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);

                //show local logo firstly
                if (handler != null) {

                    Message message = handler.obtainMessage(0, drawable);
                    message.arg1 = AsyncImageLoader.NOT_DEFAULT_PIC;
                    handler.sendMessage(message);
                }

            } else {
                // local logo is not found
                Drawable defaultDrawable = context.getResources().getDrawable(
                        R.drawable.channellist_default_logo);
                //show default logo firstly
                if (handler != null) {
                    Message message = handler.obtainMessage(0, defaultDrawable);
                    message.arg1 = AsyncImageLoader.IS_DEFAULT_PIC;
                    handler.sendMessage(message);
                }
            }
        } else {
            // channel name not found
            Drawable defaultDrawable = context.getResources().getDrawable(
                    R.drawable.channellist_default_logo);
            // show default image
            if (handler != null) {
                Message message = handler.obtainMessage(0, defaultDrawable);
                message.arg1 = AsyncImageLoader.IS_DEFAULT_PIC;
                handler.sendMessage(message);
            }
        }

        //from net
        Drawable drawable;
        // try to download the image
        drawable = ApacheUtility.GetDrawableByUrl(imageUrl);
        LogUtil.debug(TAG, "after download from net! imageUrl = " + imageUrl);
        // UI show the downloaed image
        if (drawable != null) {
            // save to cache
            AsyncImageLoader.logosCache.put(originalUrl, drawable);
            LogUtil.debug(TAG, "after download from net and save to cache imageUrl= " + imageUrl);

            if (handler != null) {

                Message messagedrawable = handler.obtainMessage(0, drawable);
                messagedrawable.arg1 = AsyncImageLoader.NOT_DEFAULT_PIC;
                handler.sendMessage(messagedrawable);
            }
            if (file != null) {
                try {
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // Saved under the same path that is read at the top, so the next run for this
                    // URL is served from disk.
                    File imagefile = new File(file, imageName + ".png");
                    if (imagefile != null) {
                        imagefile.createNewFile();

                        if (imagefile.exists()) {
                            FileOutputStream fos = new FileOutputStream(imagefile);
                            // The bitmap is re-encoded as PNG whatever its source format; the
                            // quality value of 100 has no effect for lossless PNG.
                            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap(); // drawable
                            // transfer
                            // bitmap
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); // to file
                            fos.flush();
                            fos.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
