/*
 * Resolves the app's storage folders and turns files into shareable Uris. A root is chosen on each
 * call: "DMS" under external storage when it is mounted, otherwise under the app's internal files
 * folder. Each root is remembered once it is first built. Image, files and temp folders hang off
 * that root, while the cache folder is the app's external or internal cache folder. Callers use
 * the shared instance, calling createDirectories up front and getImageDir when a path is needed,
 * and every resolved folder is created on demand.
 */
package com.zalterix.managesystem2.client.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.zalterix.managesystem2.client.DMSApplication;

import java.io.File;

public final class AppStorageDirs{

    static final class DirType {
        protected DirType() {
        }


        public static final int IMAGE = 1;
        public static final int FILES = 2;
        public static final int CACHE = 3;
        public static final int TEMP = 4;

    }

    protected static String externalRoot = "";
    protected static String internalRoot = "";
    public static String imageDir = "/image/";
    /**
     * From API 24 a content Uri comes from the FileProvider registered under this authority, since
     * plain file Uris can't be handed to other apps there; older releases get a file Uri.
     */
    public static Uri toUri(Context context, File file){
        if (Build.VERSION.SDK_INT >= 24) {
             return FileProvider.getUriForFile(context,"com.zalterix.managesystem2.client.fileprovider",file);
         }else{
             return Uri.fromFile(file);
         }
    }

    protected static AppStorageDirs instance;

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static AppStorageDirs getInstance() {
        if (instance == null)
            instance = new AppStorageDirs();
        return instance;
    }

    protected String filesDir = "/files/";
    protected String cacheDir = "/cache/";
    protected String tempDir = "/temp/";

    /**
     * An unknown type leaves dir as "", which ensureDirectory ignores. On any exception the trace
     * is printed and whatever path was built so far is returned.
     */
    private String resolveDir(int dirType) {
        String dir = "";
        try {
            switch (dirType) {
                case DirType.IMAGE:
                    dir = getRootDir() + imageDir;
                    break;
                case DirType.FILES:
                    dir = getRootDir() + filesDir;
                    break;
                case DirType.CACHE: {
                    String cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? DMSApplication.getInstance().getExternalCacheDir().getPath() : DMSApplication.getInstance().getCacheDir().getPath();
                    dir = cacheDir;
                    break;
                }
                case DirType.TEMP:
                    dir = getRootDir() + tempDir;
                    break;
            }
            ensureDirectory(dir);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dir;
    }

    private static void ensureDirectory(String dir) {
        // mkdirs also creates missing parents, so the root need not exist before a subfolder is
        // requested.
        if (dir != null && !dir.isEmpty() && !new File(dir).exists())
            new File(dir).mkdirs();
    }

    private static String getRootDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (externalRoot == null || externalRoot.isEmpty())
                externalRoot = Environment.getExternalStorageDirectory().getPath() + File.separator + "DMS";
            return externalRoot;
        } else {
            if (internalRoot == null || internalRoot.isEmpty())
                internalRoot = DMSApplication.getInstance().getApplicationContext().getFilesDir() + File.separator + "DMS";
            return internalRoot;
        }
    }

    public final void createDirectories() {
        String root = getRootDir();
        ensureDirectory(root + imageDir);
        ensureDirectory(root + filesDir);
        // The temp folder is not made here; it appears only when resolveDir is asked for TEMP.
        ensureDirectory(resolveDir(DirType.CACHE));
    }

    public final String getImageDir() {
        return resolveDir(DirType.IMAGE);
    }

}
