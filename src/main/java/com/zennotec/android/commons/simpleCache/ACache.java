/*
 * Stores strings in files of one folder, named ACache, inside the app's cache folder, with each
 * file named by the MD5 hex of its key. get hands out one shared instance per folder path. Writes
 * replace a file's contents, and reads return the whole file as UTF-8. I/O errors are only logged:
 * put then loses the value and getAsString returns null. Nothing here removes or expires entries.
 */
package com.zennotec.android.commons.simpleCache;

import android.content.Context;

import com.zennotec.android.commons.log.LogUtils;
import com.zennotec.android.commons.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache kept in a folder; one instance per folder.
 */
public class ACache {
    private static final String TAG = ACache.class.getSimpleName();
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // mkdirs runs once per instance; if the folder is deleted later, put fails opening its
        // file and only logs.
        cacheDir.mkdirs();
    }

    /** The cache in the context's cache folder. */
    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // Locking the map makes concurrent first calls share one instance instead of each creating
        // its own.
        synchronized (INSTANCES) {
            ACache cache = INSTANCES.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /** Keeps the value in a file of the cache folder, named by the MD5 of the key. */
    public void put(String key, String value) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so a second put with the same key
            // replaces the value.
            out = new FileOutputStream(file(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.e(TAG, "缓存写入出错", e);
        } finally {
            close(out);
        }
    }

    /** The value kept for the key; null when there is none. */
    public String getAsString(String key) {
        File file = file(key);
        // A missing file means nothing was stored for the key, and nothing is logged in that case.
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                data.write(buffer, 0, len);
            }
            // Decoding waits until all bytes are read, so a UTF-8 character split across two
            // 1024-byte reads stays whole.
            return data.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, "缓存读取出错", e);
            return null;
        } finally {
            close(in);
        }
    }

    private File file(String key) {
        // Hashing turns any key into a valid file name, even one containing "/"; two keys share a
        // file only on an MD5 collision.
        return new File(cacheDir, MD5.toMD5(key));
    }

    /**
     * Accepts null, so finally blocks can call it even when opening the stream failed.
     */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "缓存文件关闭出错", e);
            }
        }
    }
}
