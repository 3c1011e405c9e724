/*
 * Measures and empties the app's internal cache folder and, only while external storage is
 * mounted, the external cache folder; both walks recurse through the folder tree, and the size is
 * summed in bytes before it is turned into a short label.
 */
package com.velvinex.hrtdoctor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and, when mounted, external).
 */
public class CleanMessageUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        // The internal folder is always counted; the external one is added only while storage is
        // mounted, so the total can shrink after unmounting.
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes what the folder holds; the folder itself stays.
     */
    private static void deleteDir(File dir) {
        // A null folder, or one that listFiles cannot read, stops here, which also ends the
        // recursion at plain files.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete removes a directory only when it is
            // empty.
            deleteDir(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // A plain file yields null from listFiles and adds its own length.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Under one kilobyte counts as "0K"; above, KB, MB, GB or TB with two decimals.
     */
    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 1536 bytes give value 1.5 and "1.50KB"; 512 bytes give 0.5 and "0K"; 3145728
        // bytes divide once more to 3 and give "3.00MB".
        double value = size / 1024;
        if (value < 1) {
            return "0K";
        }
        int unit = 0;
        // The unit index stops at TB, so anything larger is shown as a count of TB above 1024.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal separator whatever the phone language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
