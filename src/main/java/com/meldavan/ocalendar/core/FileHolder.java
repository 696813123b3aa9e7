/*
 * Creates files under the device storage area and writes byte arrays into them, logging each step.
 * getStorageRoot picks the base directory. createFile joins that base with a caller-given subpath
 * and name, deletes any old file and makes missing parent directories. writeBytes then fills a
 * File it is given. Failures are logged and come back as null or false rather than as exceptions.
 */
package com.meldavan.ocalendar.core;

import android.os.Environment;

import com.meldavan.ocalendar.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHolder {

    /**
     * Uses the external storage directory when its state is mounted, otherwise the data directory
     * with "/data/" appended; the mounted case has no trailing separator, so callers put
     * separators inside their path arguments.
     */
    public static String getStorageRoot() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return Environment.getDataDirectory().getAbsolutePath() + "/data/";
        }
    }

    /**
     * Create a file under the storage root, replacing an existing one
     *
     * @param filePath - the file name to create
     * @param path     - additional path to store file   ( cached, sounds and so on)
     * @return - a File  object or null
     */
    public File createFile(String filePath, String path) {
        Log.debug("FilesHolder", "START file = " + filePath + "  , dirName=" + path);
        String errorMsg = "Cannot create file because of date formatting crash";
        Exception exception;
        try {
            // This is plain concatenation with no separators added: root "/storage/emulated/0",
            // path "/cache/" and name "a.mp3" give "/storage/emulated/0/cache/a.mp3".
            String fileName = getStorageRoot() + path + filePath;
            File trackFile = new File(fileName);
            Log.debug("FilesHolder", "filename = " + fileName);

            // Deleting first lets createNewFile below succeed, since createNewFile returns false
            // for a file that already exists.
            if (trackFile.exists()) {
                trackFile.delete();
            }
            File dir = trackFile.getParentFile();
            // The mkdirs result is only logged; if the directories are still missing,
            // createNewFile throws IOException, which is handled below.
            if (!dir.exists()) {
                Log.debug(
                        "FilesHolder", "exists=" + dir.mkdirs() + " dir=" + dir.getAbsolutePath()
                );
            } else {
                Log.debug("FilesHolder", dir.getAbsolutePath() + " exists");
            }
            Log.debug(
                    "FilesHolder", "trackFile=" + trackFile.getAbsolutePath() + ", name=" +
                            trackFile.getName()
            );
            if (trackFile.createNewFile()) {
                Log.warning("FilesHolder", "file WAS created");
                return trackFile;
            } else {
                Log.warning("FilesHolder", "file was NOT created");
                return null;
            }
        } catch (IOException e) {
            exception = e;
            errorMsg = "Cannot create file";
        } catch (SecurityException e) {
            exception = e;
            errorMsg = "Cannot chack file for existance";
        } catch (IllegalArgumentException e) {
            exception = e;
        }
        // Every caught case reaches here with its message; the IllegalArgumentException branch
        // keeps the initial message.
        Log.error("FilesHolder", errorMsg, exception);
        Log.warning("FilesHolder", "file was not created");
        return null;
    }

    /**
     * write to file  -  file path should exists
     *
     * @param data     - to write
     * @param destFile - to wite
     * @return - true successfully
     */
    public boolean writeBytes(final byte[] data, File destFile) {
        String errorMsg = "IOException";
        IOException exception;
        try {
            Log.debug("FilesHolder", "writting to file");
            // FileOutputStream on a File truncates existing content, so the array replaces
            // whatever the file held.
            FileOutputStream fos = new FileOutputStream(destFile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            Log.debug("FilesHolder", "wtten successfully");
            return true;
        } catch (FileNotFoundException e) {
            exception = e;
            errorMsg = "FileNotFoundException";
        } catch (IOException e) {
            exception = e;
        }
        Log.error("FilesHolder", errorMsg, exception);
        return false;
    }
}
