/*
 * Computes the MD5 of a file's bytes as a lowercase hex string, reading the file in 8 KB chunks so
 * that a large file is never held in memory at once.
 */
package com.vellatro.livevideo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5
 */
public class MD5Util {

    /**
     * 小写十六进制的文件MD5
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is reported as an IOException, so callers handle only one
            // checked exception type.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff turns the signed byte into 0..255, so byte -1 gives "ff" and not a negative
            // number; %02x pads 5 to "05", giving 32 characters for the 16-byte digest.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
