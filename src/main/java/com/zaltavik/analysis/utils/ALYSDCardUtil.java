/*
 * Finds a writable external storage directory for the app and keeps it in a static field. From
 * KitKat on, it asks StorageManager through reflection for a removable volume and builds the app's
 * Android/data/<package>/files path on it, creating the directory if needed. Older releases parse
 * the output of the mount command instead. If neither gives a path, the OBB directory and then the
 * external cache directory are used. Only a non-empty result is cached, so a failed lookup is
 * retried on the next call.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.zaltavik.analysis.strings.AppConstants;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;

public class ALYSDCardUtil {
    /**
     * Set once a non-empty path is found, then returned as is; nothing clears it.
     */
    private static String cachedPath;

    public static String getExternalSDPath(Context context) {
        if (cachedPath != null) {
            return cachedPath;
        }
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = resolveStoragePath(context);
            if (!TextUtils.isEmpty(result)) {
                File file = new File(result);
                // mkdirs can fail without throwing, so existence is checked again and a path that
                // still does not exist is dropped.
                if (!file.exists()) {
                    try {
                        file.mkdirs();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (!file.exists()) {
                        result = null;
                    }
                }
            }
        } else {
            result = resolveLegacyStoragePath(context);
        }
        // A null or empty result is not cached; a fallback directory is cached only if it exists,
        // otherwise null or empty is returned and the next call searches again.
        if (!TextUtils.isEmpty(result)) {
            cachedPath = result;
        } else {
            File savedFile = context.getObbDir();
            if (savedFile != null && savedFile.exists()) {
                cachedPath = savedFile.getAbsolutePath();
                return cachedPath;
            }
            savedFile = context.getExternalCacheDir();
            if (savedFile != null && savedFile.exists()) {
                cachedPath = savedFile.getAbsolutePath();
                return cachedPath;
            }
        }
        return result;
    }

    private static String resolveStoragePath(Context context) {
        // Passing true asks for a removable volume, so a device with only built-in storage falls
        // through to the /sdcard/ default.
        String result = findVolumePath(context, true);

        if (TextUtils.isEmpty(result)) {
            result = "/sdcard/";
            if (!new File("/sdcard/").exists()) {
                File temp = context.getObbDir();
                if (temp != null && temp.exists()) {
                    // Walks up from the OBB directory: /storage/emulated/0/Android/obb/com.x
                    // becomes /storage/emulated/0/Android/obb, then, as that ends with /obb,
                    // /storage/emulated/0/Android, giving
                    // /storage/emulated/0/Android/data/com.x/files.
                    temp = temp.getParentFile();
                    if (temp.getAbsolutePath().endsWith("/obb")) {
                        temp = temp.getParentFile();
                    }
                    if (temp != null && temp.exists()) {
                        return new File(temp, "data/" + context.getPackageName() + "/files").getAbsolutePath();
                    }
                }
                File files = context.getExternalFilesDir(null);
                return files == null ? null : files.getAbsolutePath();
            }
        }

        // Called for its side effect of creating the app's external files directory
        context.getExternalFilesDir(null);
        // For a volume at /storage/1234-5678 this yields
        // /storage/1234-5678/Android/data/<package>/files; the caller creates it if it is missing.
        return new File(result, "Android/data/" + context.getPackageName() + "/files").getAbsolutePath();
    }

    private static String resolveLegacyStoragePath(Context context) {
        String result = null;
        HashSet<String> mountPoints = readMountPoints();
        File savedFile = context.getExternalFilesDir(null);
        if (savedFile == null) {
            return result;
        }

        String currentPath = savedFile.getAbsolutePath();
        // Takes a mount point that is not a prefix of the app's files dir; since the set is a
        // HashSet, which one wins when several qualify is not defined.
        for (String point : mountPoints) {
            if (result == null && !currentPath.startsWith(point)) {
                result = point;
            }
        }
        // With no other mount point, the primary external files dir is used.
        if (result == null) {
            result = currentPath;
        }
        return result;
    }

    private static HashSet<String> readMountPoints() {
        HashSet<String> list = new HashSet<>();

        String mountResult = "";

        try {
            ProcessBuilder cmd = new ProcessBuilder();
            cmd.command("mount").redirectErrorStream(true);
            Process process = cmd.start();
            // Output is read to its end before waiting for the exit, so a long output cannot fill
            // the pipe and block the process.
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                mountResult = mountResult + new String(buffer, 0, count);
            }
            in.close();
            process.waitFor();
        } catch (Throwable e) {
            // If the command cannot run, mountResult stays empty, the split gives one empty row
            // that matches nothing, and an empty set comes back.
            e.printStackTrace();
        }

        try {
            String[] mountRows = mountResult.split("\n");
            for (String curRow : mountRows) {
                // Keeps rw rows from vold with a FAT, NTFS or ext file system and skips rows
                // containing asec; "/dev/block/vold/179:65 /mnt/sdcard2 vfat rw" yields
                // /mnt/sdcard2, as the device token contains vold and is dropped.
                if (!curRow.toLowerCase(Locale.US).contains("asec")
                        && curRow.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    String[] tokens = curRow.split(" ");
                    for (String token : tokens) {
                        if (token.startsWith("/")
                                && !token.toLowerCase(Locale.US).contains("vold")) {
                            list.add(token);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A parse failure returns null rather than the partly filled set.
            list = null;
        }

        return list;
    }

    // Looks up a storage volume path through reflection on StorageManager
    private static String findVolumePath(Context context, boolean wantRemovable) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class classVolume = Class.forName(AppConstants.VOLUME_CLASS_NAME);
            Method getVolumes = sm.getClass().getMethod(AppConstants.VOLUME_LIST_METHOD);
            Method getPath = classVolume.getMethod(AppConstants.PATH_METHOD);
            Method isRemovable = classVolume.getMethod(AppConstants.IS_REMOVABLE_METHOD);
            Object result = getVolumes.invoke(sm);
            // Array.getLength and Array.get read the returned volume array without knowing its
            // element type at compile time.
            int length = Array.getLength(result);
            // Returns the first volume whose removable flag equals wantRemovable. Returns null if
            // none match or reflection fails.
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (wantRemovable == removable) {
                    return path;
                }
            }
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
