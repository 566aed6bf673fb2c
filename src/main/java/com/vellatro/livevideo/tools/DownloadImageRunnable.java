/*
 * Resolves one channel logo by URL and reports it through a Handler. It first tries a PNG under
 * cache/logos named by ChannelLogo.getImageName, then downloads through
 * ApacheUtility.GetDrawableByUrl using the trimmed URL, and falls back to the default logo. Real
 * logos go into AsyncImageLoader.logosCache keyed by the original URL and are sent as message 0
 * with arg1 0; the default is sent with arg1 1. A downloaded logo is written back as PNG so later
 * runs load it from the file.
 */
package com.vellatro.livevideo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadImageRunnable implements Runnable {
    String imageUrl;
    Handler handler;
    Context context;

    public DownloadImageRunnable(String url, Handler handler, Context context) {
        imageUrl = url;
        this.handler = handler;
        this.context = context;
    }

    public void run() {
        Drawable bd;
        File path = new File(context.getCacheDir().getAbsoluteFile() + "/logos");
        // Name taken from the untrimmed URL, so the file read here and the file written after a
        // download use the same name.
        String imageName = ChannelLogo.getImageName(imageUrl);
        Bitmap bitmap = null;
        if (path != null) {
            if (!path.exists()) {
                path.mkdirs();
            }
            try {
                FileInputStream fis = new FileInputStream(path.getPath() + "/" + imageName + ".png");
                try {
                    bitmap = BitmapFactory.decodeStream(fis);
                } finally {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                Common.Logd("iCast", "DownloadImageRunnable:" + e.getMessage());
            } catch (IOException e) {
                Common.Logd("iCast", "DownloadImageRunnable:" + e.getMessage());
            }
            // decodeStream gives null for an unreadable file, which also falls through to
            // downloading.
            if (bitmap != null) {
                BitmapDrawable bd1 = new BitmapDrawable(context.getResources(), bitmap);
                Common.Logv("logoloader", "getFromFile logoUrl = " + imageUrl);
                AsyncImageLoader.logosCache.put(imageUrl, bd1);
                if (handler != null) {
                    Message msg = handler.obtainMessage(0, bd1);
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
                return;
            }
        }
        // imageUrl is overwritten with the trimmed form below, so the original is kept to use as
        // the cache key, matching the key used for file hits.
        String originalUrl = imageUrl;
        imageUrl = StrUtil.trimUrlTail(imageUrl);
        bd = ApacheUtility.GetDrawableByUrl(imageUrl);
        Common.Logd("logoloader", "after download from net! imageUrl = " + imageUrl);
        if (bd == null) {
            // The default logo is not cached, so a later request for this URL tries the network
            // again.
            bd = context.getResources().getDrawable(R.drawable.channellist_default_logo);
            if (handler != null) {
                Message msg = handler.obtainMessage(0, bd);
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        } else {
            AsyncImageLoader.logosCache.put(originalUrl, bd);
            Common.Logd("logoloader", "after download from net and save to cache imageUrl= " + imageUrl);
            if (handler != null) {
                Message msg = handler.obtainMessage(0, bd);
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
            if (path != null) {
                try {
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File cacheFile = new File(path, imageName + ".png");
                    if (cacheFile != null) {
                        // createNewFile returns false when the file already exists; either way the
                        // stream below truncates and rewrites it.
                        cacheFile.createNewFile();
                        if (cacheFile.exists()) {
                            FileOutputStream fos = new FileOutputStream(cacheFile);
                            try {
                                // Assumes the downloaded drawable is a BitmapDrawable; PNG is
                                // lossless, so the quality value 100 has no effect.
                                bitmap = ((BitmapDrawable) bd).getBitmap();
                                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                                bitmap.compress(format, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
