/*
 * A shared singleton that gives a cache directory path and hex digests of strings. getDiskCache
 * depends on ExitApplication's application context. The two digest methods share one helper and
 * differ only in the algorithm name.
 */
package com.norrono.library.util;

import android.content.Context;

import com.norrono.library.ExitApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 文件与摘要工具
 */
public class FileUtils {

    private static FileUtils mInstance;

    public static synchronized FileUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FileUtils();
        }
        return mInstance;
    }

    /** A writable cache directory: external cache if mounted, else internal. */
    public String getDiskCache() {
        Context context = ExitApplication.getInstance().getAppContext();
        // getExternalCacheDir returns null when external storage is not available, and then the
        // internal cache directory is used.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getMD5Str(String str) {
        return digest("MD5", str);
    }

    public String getSHA1Str(String str) {
        return digest("SHA-1", str);
    }

    /** Lower-case hex digest of the UTF-8 bytes. */
    private String digest(String algorithm, String str) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm)
                    .digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps each byte to two hex digits, e.g. byte -1 becomes "ff"
                // instead of a sign-extended value. MD5 gives 32 characters and SHA-1 gives 40.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
