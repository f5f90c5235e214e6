/*
 * File helpers: a recursive delete, plus stream and file copies that return success as a boolean
 * and log IOExceptions instead of throwing. copyFile opens the source and delegates to copyStream,
 * and each method closes only the stream it opened.
 */
package com.nearme.plugin.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    // 删除文件或目录
    public static void delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // Children are deleted first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result of delete is ignored, so a failed delete goes unreported.
        file.delete();
    }

    public static boolean copyStream(InputStream is, String path) {
        OutputStream os = null;
        try {
            File file = new File(path);
            // Creates any missing parent directories so the output file can be opened.
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            // The input stream belongs to the caller and is left open here.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        InputStream is = null;
        try {
            is = new FileInputStream(srcPath);
            return copyStream(is, dstPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
