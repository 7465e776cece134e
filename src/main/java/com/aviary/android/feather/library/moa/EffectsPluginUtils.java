/*
 * Loads native effect plugins that other installed packages supply. addSharedLibrary asks the
 * package's content provider for a library file name and a readable file, copies that file into
 * the app's files directory, and passes the path to native code to load. removeSharedLibrary and
 * the query helpers call native functions directly. Add, remove and registry calls hold this
 * class's mLock, and each native wrapper also takes Moa.mLock, so the locks are always taken in
 * that order. A native load returns a handle, where zero means failure, plus an int code that is
 * mapped onto PluginError by position.
 */
package com.aviary.android.feather.library.moa;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EffectsPluginUtils {

    static final LoggerFactory.Logger logger = LoggerFactory.getLogger( "PluginUtils", LoggerFactory.LoggerType.ConsoleLoggerType );
    /**
     * Held for the whole add or remove, so the installed check and the following load or unload
     * act as one step for callers of this class.
     */
    final static Object mLock = new Object();
    
    /**
     * Native error codes are mapped to these constants by ordinal, so reordering or inserting
     * constants changes what each code means.
     */
    public enum PluginError {
        NoError, 
        MethodNotFoundError, 
        PluginTooOldError, 
        PluginTooNewError, 
        PluginNotLoadedError, 
        PluginLoadError, 
        UnknownError 
    }
    
    /**
     * Maps a native code by position, for example 2 to PluginTooOldError, while 7 or -1 become
     * UnknownError.
     */
    static PluginError errorFromInt(int e) {
        PluginError[] c = PluginError.class.getEnumConstants();
        if (e >= 0 && e < c.length) {
            return c[e];
        } else {
            return PluginError.UnknownError;
        }
    }
    
    /**
     * Returns false when the package has no loaded plugin; otherwise returns the native unload
     * result.
     */
    public static boolean removeSharedLibrary(Context context, String packagename) {
        logger.info( "removeSharedLibrary: " + packagename );
        synchronized (mLock) {
            if (!installed(packagename)) {
                return false;
            }
            return unload(packagename);
        }
    }
    
    /**
     * Outcomes: already installed, no provider type, missing file descriptor or
     * FileNotFoundException all leave UnknownError; no file name row gives PluginTooOldError; a
     * stream failure gives PluginLoadError; otherwise the native load decides.
     */
    public static PluginError addSharedLibrary(Context context, String packagename) {
        logger.info( "addSharedLibrary: " + packagename );
        // The provider authority is the package name plus ".EffectsProvider", and both data URIs
        // sit under it.
        Uri contentUri = Uri.parse("content://" + packagename + ".EffectsProvider");
        Uri filenameUri = Uri.parse("content://" + packagename + ".EffectsProvider/filename/new");
        Uri filepathUri = Uri.parse("content://" + packagename + ".EffectsProvider/filepath/new");
        PluginError res = PluginError.UnknownError;
        
        synchronized (mLock) {
            if (!installed(packagename)) {
                String type = context.getContentResolver().getType(contentUri);
                logger.log("type: " + type);
                
                // without a provider type the result stays UnknownError
                if (type != null) {
                    String filename = null;
                    CursorLoader loader = new CursorLoader(context, filenameUri, null, null, null, null);
                    // loadInBackground runs the query on the calling thread; only the first column
                    // of the first row is read as the file name.
                    Cursor cursor = loader.loadInBackground();
                    
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            filename = cursor.getString(0);
                        }
                        cursor.close();
                    }
                    logger.log("filename: " + filename);
                    
                    if (null == filename) {
                        res = PluginError.PluginTooOldError;
                    } else {
                        InputStream filepath_stream;
                        
                        AssetFileDescriptor filepath_fd;
                        try {
                            filepath_fd = context.getContentResolver().openAssetFileDescriptor(filepathUri, "r");
                            logger.log("fd: " + filepath_fd);
                            
                            if (null != filepath_fd) {
                                try {
                                    filepath_stream = filepath_fd.createInputStream();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    res = PluginError.PluginLoadError;
                                    return res;
                                }
                                // One-element out-parameter that the native load fills with its
                                // error code.
                                int[] outResult = new int[1];
                                long installed = copyAndLoadSharedLibrary(context, packagename, filepath_stream, filename, outResult);
                                logger.log( "installed: " + (installed != 0) + ", error: " + outResult[0] );
    
                                // A zero handle with code 0 becomes PluginLoadError, so a failed
                                // load never reports NoError; a nonzero handle returns the code
                                // unchanged.
                                if (installed == 0) {
                                    if (0 != outResult[0]) {
                                        res = errorFromInt(outResult[0]);
                                    } else {
                                        res = PluginError.PluginLoadError;
                                    }
                                } else {
                                    res = errorFromInt(outResult[0]);
                                }
                            }
                        } catch (FileNotFoundException e1) {
                            // The error is logged and res keeps UnknownError.
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        return res;
    }
    
    /**
     * Returns 0 when the name resolves outside getFilesDir(), when the file is already loaded, or
     * when the copy or load throws. addSharedLibrary turns a 0 result with code 0 into
     * PluginLoadError. The input stream is closed on every path.
     */
    static long copyAndLoadSharedLibrary(Context context, String pkgname, InputStream stream, String filename, int[] outResult) {
        File cache_dir = context.getFilesDir();
        File destfile = new File(cache_dir, filename);
        logger.log("destfile: " + destfile + ", " + destfile.exists());
        long installed = 0;
        // The file name comes from another package's provider, so a name such as "../x" that
        // resolves outside the files directory is refused before anything is written.
        if (!isInsideDirectory(cache_dir, destfile)) {
            logger.error("invalid filename: " + filename);
            IOUtils.closeSilently(stream);
            return installed;
        }
        if (!fileIsLoaded(destfile.getAbsolutePath())) {
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(destfile);
                IOUtils.copyFile(stream, fos);
                fos.flush();
                // Both streams are closed before load so the library file is fully written when
                // native code opens it.
                IOUtils.closeSilently(stream);
                IOUtils.closeSilently(fos);
                installed = load(pkgname, destfile.getAbsolutePath(), outResult);
            } catch (Exception e) {
                logger.error(e.getMessage());
            } finally {
                IOUtils.closeSilently(fos);
            }
        }
        IOUtils.closeSilently(stream);
        return installed;
    }
    
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling folder from matching by prefix. For example,
            // with base "/data/x/files", the path "/data/x/files2/a" fails against
            // "/data/x/files/". The directory itself also fails.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be made canonical is treated as outside.
            return false;
        }
    }
    
    /**
     * Each native wrapper holds Moa.mLock so native plugin state is not touched at the same time
     * as Moa's own native calls.
     */
    public static boolean installed (String packagename) {
        synchronized (Moa.mLock) {
            return n_installed(packagename);
        }
    }
    
    public static boolean fileIsLoaded(String filename) {
        synchronized (Moa.mLock) {
            return n_fileIsLoaded(filename);
        }
    }
    
    static long load(String packagename, String filename, int[] outResult) {
        synchronized (Moa.mLock) {
            return n_load(packagename, filename, outResult);
        }
    }
    
    static boolean unload (String packagename) {
        synchronized (Moa.mLock) {
            return n_unload(packagename);
        }
    }
    
    /**
     * This method takes this class's mLock, not Moa.mLock, so it waits only on add and remove.
     */
    public static long getRegistry() {
        synchronized( mLock ) {
            return n_getRegistry();
        }
    }
    
    /**
     * These are JNI entry points. Callers here use the locked wrappers above instead of calling
     * them directly.
     */
    static native boolean n_installed (String packagename);
    static native boolean n_fileIsLoaded(String filename);
    static native long n_load(String packagename, String filename, int[] outResult);
    static native boolean n_unload (String packagename);
    static native long n_getRegistry();
}
