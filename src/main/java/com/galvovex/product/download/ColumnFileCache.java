/*
 * Stores and reads cached bytes and text as files. getFile turns a folder, a name and a storage
 * type into a File under the root that rootOf picks, and every has, get and save method goes
 * through it, so a file saved with one type is found again only with that same type. saveFile
 * creates missing parent folders before writing, and readFile and readStream turn the bytes back
 * into UTF-8 text. The download and picture folders come from publicDir, which uses the
 * application's shared context instead of a passed one. Each stream a method opens is closed in
 * its finally block, and failures are logged and returned as false or null rather than thrown.
 */
package com.galvovex.product.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File cache for downloaded column and article data: a file is found by a folder path, a file
 * name and a storage type. The internal type keeps files under the app's files folder; the
 * external type under the app's external files folder, or the internal one when no external
 * storage is mounted.
 */
public class ColumnFileCache {
    private static final String TAG = "ColumnFileCache";
    /**
     * Only rootOf compares against these, so any type value other than TYPE_EXTERNAL gets the
     * internal root.
     */
    private static final int TYPE_INTERNAL = 0;
    private static final int TYPE_EXTERNAL = 1;

    /**
     * Storage type of the user's own column lists.
     */
    public static int customStorageType = TYPE_INTERNAL;

    /**
     * Storage type of downloaded data and article templates.
     */
    public static int getDefaultType() {
        // Callers that pass this value always get context.getFilesDir() as the root, whatever
        // storage is mounted.
        return TYPE_INTERNAL;
    }

    /**
     * The file dir/fileName of the given storage type; it may not exist yet.
     */
    public static File getFile(Context context, String dir, String fileName, int type) {
        // dir may name nested folders such as "a/b". Nothing is created here, so a caller that
        // writes must make the parents first, as saveFile does.
        return new File(new File(rootOf(context, type), dir), fileName);
    }

    /**
     * True when the file dir/fileName of the given storage type exists.
     */
    public static boolean hasCacheFile(Context context, String dir, String fileName, int type) {
        return getFile(context, dir, fileName, type).exists();
    }

    /**
     * The existing file dir/fileName of the given storage type, or null when there is none.
     */
    public static File getCacheFile(Context context, String dir, String fileName, int type) {
        File file = getFile(context, dir, fileName, type);
        // Returns null instead of a missing file, so a single call both checks for the file and
        // fetches it.
        return file.exists() ? file : null;
    }

    /**
     * Writes data to dir/fileName of the given storage type, replacing the file; true on success.
     */
    public static boolean saveFile(Context context, String dir, String fileName, byte[] data, int type) {
        File file = getFile(context, dir, fileName, type);
        // mkdirs returns false when the folders already exist, so its result is not checked. If
        // they cannot be made, the FileOutputStream below throws and the method returns false.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            // FileOutputStream without append truncates an existing file, which is how the old
            // content gets replaced.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtil.logWarn(TAG, "saveFile " + file + ": " + e);
            return false;
        } finally {
            // Runs on both the success and the failure path. close ignores null, which covers a
            // stream that was never opened.
            close(out);
        }
    }

    /**
     * Same as saveFile, for callers that do not check the result.
     */
    public static void writeFile(Context context, String dir, String fileName, byte[] data, int type) {
        saveFile(context, dir, fileName, data, type);
    }

    /**
     * All bytes of in, read to its end. The stream is left open.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is read in 4096-byte chunks. For example, a 10,000-byte stream takes three
        // reads of 4096, 4096 and 1808 bytes before read returns -1.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * All of in as UTF-8 text. The stream is left open.
     */
    public static String readStreamAsString(InputStream in) throws IOException {
        // Decodes as UTF-8 whatever the platform default is; an empty stream gives a string of
        // length 0.
        return new String(readStream(in), "UTF-8");
    }

    /**
     * The file's content as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // FileNotFoundException is an IOException, so a missing file also lands in the catch
            // and gives null.
            return readStreamAsString(in);
        } catch (IOException e) {
            LogUtil.logWarn(TAG, "readFile " + file + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Folder for files fetched by the downloader, ending with a separator.
     */
    public static String getDownloadDir() {
        // The path ends with File.separator, so callers can append a file name to it directly.
        File dir = publicDir(Environment.DIRECTORY_DOWNLOADS);
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Makes sure the folder that holds path exists; true when it does.
     */
    public static boolean savePath(String path) {
        // Only the parent folder is made; path itself is never created. A bare name such as
        // "x.txt" has no parent and gives false.
        File parent = new File(path).getParentFile();
        if (parent == null) {
            return false;
        }
        // exists is checked first because mkdirs returns false for a folder that is already there.
        return parent.exists() || parent.mkdirs();
    }

    /**
     * Saves bitmap as a JPEG named fileName in the app's picture folder and returns its path, or
     * null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(publicDir(Environment.DIRECTORY_PICTURES), fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes a JPEG at quality 90 under fileName as given, so the data is JPEG whatever
            // extension the name has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            // Flushes before the path is returned; the close in finally then releases the file.
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.logWarn(TAG, "saveBitmap " + file + ": " + e);
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * Falls back to the internal files folder in two cases: external storage is not mounted, or
     * getExternalFilesDir returns null.
     */
    private static File rootOf(Context context, int type) {
        if (type == TYPE_EXTERNAL && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external;
            }
        }
        return context.getFilesDir();
    }

    // A folder of the given kind under the app's external files, or under its files folder when
    // no external storage is mounted; created when missing.
    private static File publicDir(String kind) {
        // Reads ReaderApplication.appContext, so that field must be set before any caller reaches
        // this method.
        Context context = ReaderApplication.appContext;
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(kind);
        }
        // dir is still null here either when storage is not mounted or when getExternalFilesDir
        // returned null. Both cases fall back to a folder named after kind under getFilesDir.
        if (dir == null) {
            dir = new File(context.getFilesDir(), kind);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Takes any Closeable, so input and output streams share one null check and one swallowed
     * close error.
     */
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
