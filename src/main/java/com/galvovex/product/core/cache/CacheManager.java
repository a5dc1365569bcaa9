/*
 * Keeps one CacheManager per process, created lazily and pointed at a CacheManager folder under
 * the app's cache directory. Strings are stored as raw UTF-8 bytes and objects through Java
 * serialization, so each value must be read back with the getter that matches its put. Each write
 * goes to a temporary file that is then renamed over the entry. Any I/O failure is logged and
 * becomes null or a silent no-op instead of being thrown.
 */
package com.galvovex.product.core.cache;

import android.content.Context;

import com.galvovex.product.util.EncryptUtils;
import com.galvovex.product.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Disk cache of strings and serializable objects, one plain file per key in the app's cache
 * folder. Entries never expire; a later put under the same key replaces the value.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    private static final String DIR_NAME = "CacheManager";
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile CacheManager instance;

    private File cacheDir;

    private CacheManager(Context context) {
        openIn(context);
    }

    private void openIn(Context context) {
        cacheDir = new File(context.getCacheDir(), DIR_NAME);
        if (!cacheDir.exists()) {
            // A failed mkdirs is not checked here; write tries again before every store.
            cacheDir.mkdirs();
        }
    }

    /**
     * Opens the shared cache in the folder of the application that starts; the application calls
     * it once at its start.
     */
    public static void init(Context context) {
        // When the instance already exists, this re-points it at the folder of context's
        // application.
        getInstance(context).openIn(context.getApplicationContext());
    }

    /**
     * The shared cache, created on first use with the application context.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    // Only the cache folder is kept; the context itself is not stored.
                    instance = new CacheManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The text stored under key, or null when there is none.
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole file into memory in 4 KB chunks before decoding, so a multi-byte
            // character split across two chunks still decodes.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            LogUtil.logWarn(TAG, "getAsString " + key + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Stores value as UTF-8 text under key.
     */
    public void put(String key, String value) {
        try {
            // A String argument picks this overload over the Serializable one, as the more
            // specific type, so strings are stored as readable text.
            write(key, value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtil.logWarn(TAG, "put " + key + ": " + e);
        }
    }

    /**
     * Stores a serialized object under key (an int arrives boxed as an Integer).
     */
    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.flush();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            LogUtil.logWarn(TAG, "put " + key + ": " + e);
        } finally {
            close(out);
        }
    }

    /**
     * The object stored under key with put(String, Serializable), or null when there is none or
     * it cannot be read back.
     */
    public Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // A string stored with put(String, String) has no serialization header, so reading it
            // here fails and returns null. A class that can no longer be found gives null the same
            // way.
            return in.readObject();
        } catch (Exception e) {
            LogUtil.logWarn(TAG, "getAsObject " + key + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Deletes the entry under key; true when there was one.
     */
    public boolean remove(String key) {
        // Returns false both when no entry exists and when the delete fails.
        return fileOf(key).delete();
    }

    // Keys hold URLs and other characters a file name cannot, so the file is named by the key's md5.
    private File fileOf(String key) {
        return new File(cacheDir, EncryptUtils.md5(key));
    }

    // Writes to a temporary file first, so a reader on another thread never sees half a value.
    private void write(String key, byte[] data) throws IOException {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = fileOf(key);
        // The thread id in the temp name keeps two threads writing the same key from sharing one
        // temp file; the last rename wins.
        File temp = new File(cacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // On Android, renameTo uses the POSIX rename, which replaces an existing file in one step;
        // that is what keeps readers from seeing a partial value.
        if (!temp.renameTo(file)) {
            temp.delete();
            // The throw reaches the calling put, which only logs it, and the old value stays.
            throw new IOException("cannot replace " + file);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
