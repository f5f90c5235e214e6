/*
 * Installs a plugin package from one of two sources: a copy bundled in the app's "nearme" assets
 * folder, or a downloaded update file, whichever has a higher version than the one recorded as
 * installed. installPlugin reads the installed and update versions from PluginVersionStore and
 * takes the version of the bundled copy from its file name. It then goes through tryInstallUpdate
 * or copyFromAssets. Both of these finish in activateInstalled, which moves the file to its
 * installed path, records the version and clears the opt directory. On the update path it also
 * extracts native libraries through extractLibs. Integer.MIN_VALUE stands for "no version"
 * throughout.
 */
package com.nearme.plugin.framework;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * All members are static, and the methods that touch installed files are synchronized on the
 * class, so two installs cannot interleave.
 */
public final class PluginLoader {
    private static String getAssetPath(String assetName) {
        // Builds a path relative to the assets root, for example "nearme" + separator + the asset
        // name, as AssetManager.open expects.
        return "nearme" + File.separator + assetName;
    }

    /**
     * Returns false only when the update file is absent or activation fails. If the update's
     * versionCode is not newer than the installed file's, it returns true without activating
     * anything.
     */
    private static boolean tryInstallUpdate(Context context, String pluginName, int curVersion,
                                            int updateVersion) {
        final String updateFile = PluginPaths.getUpdatePath(context, pluginName, updateVersion);
        if (!new File(updateFile).exists()) {
            return false;
        }
        boolean ret = true;

        try {
            // 版本未知或更新包较新时才激活
            if (!isVersionNotNewer(context, PluginPaths.getInstalledPath(context,pluginName, curVersion), updateFile)) {
                final String newName = PluginPaths.getInstalledPath(context, pluginName, updateVersion);
                // withRedirect is true here, so native libraries are extracted from the update
                // package after it is moved.
                ret = activateInstalled(context, newName, updateFile, pluginName, updateVersion, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true when nothing needed installing or the chosen source was installed. It throws
     * when no bundled asset exists and nothing is installed yet.
     */
    public synchronized static boolean installPlugin(Context context, String pluginName, String fileName) {
        long startInstall = System.currentTimeMillis();
        final Pattern p = PluginPaths.getPluginPattern(pluginName);
        String assetFileName = null;
        String assetFileVersion = null;

        String[] assets = null;
        if (!TextUtils.isEmpty(fileName)) {
            try {
                // Opening and closing the stream only checks that the named asset exists. On
                // failure, assets stays null and the whole folder is listed instead.
                context.getAssets().open(getAssetPath(fileName)).close();
                assets = new String[]{fileName};
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (assets == null) {
            try {
                assets = context.getAssets().list("nearme");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (assets != null) {
            // The first name matching the plugin pattern wins. Group 0 is the full file name and
            // group 2 is read as the version digits.
            for (String asset : assets) {
                final Matcher m = p.matcher(asset);
                if (m.matches()) {
                    assetFileName = m.group(0);
                    assetFileVersion = m.group(2);
                    break;
                }
            }
        }

        final int curVersion = PluginVersionStore.getInstance(context).getInstalledVersion(pluginName);
        final int assetVersion;
        // With no bundled copy but an existing install, assetVersion becomes MIN_VALUE, so it can
        // never beat curVersion in the comparison below.
        if (null != assetFileVersion) {
            assetVersion = Integer.parseInt(assetFileVersion);
        } else if (Integer.MIN_VALUE == curVersion) {
            throw new RuntimeException("请检查 apk assets/nearme目录下是否正确放置了acme_game_service_xxx.so包。");
        } else {
            // 已经安装了，并且assets目录下没有内置的插件。
            assetVersion = Integer.MIN_VALUE;
        }

        int updateVersion = PluginVersionStore.getInstance(context).getUpdateVersion(pluginName);
        final String updateFilePath = PluginPaths.getUpdatePath(context, pluginName, updateVersion);
        // A recorded update version whose file is gone is treated as no update. An empty path
        // leaves updateVersion unchanged.
        if (!TextUtils.isEmpty(updateFilePath) && !new File(updateFilePath).exists()) {
            updateVersion = Integer.MIN_VALUE;
        }

        boolean success = true;
        // Example: curVersion 5, assetVersion 6, updateVersion 8 takes the update path. If the
        // update file were missing, updateVersion would be MIN_VALUE and assets version 6 would be
        // installed. If both are at most 5, nothing happens.
        if (updateVersion > curVersion || assetVersion > curVersion) {
            // On a tie, for example both 7, the assets branch is taken, since 7 < 7 is false.
            if (assetVersion < updateVersion) {
                PluginLog.debug("PluginLoader", "installPlugin from update curVersion = " + curVersion
                        + " updateVersion = " + updateVersion);
                success = tryInstallUpdate(context, pluginName, curVersion, updateVersion);
            } else {
                PluginLog.debug("PluginLoader", "installPlugin from assets curVersion = " + curVersion
                        + " assetVersion = " + assetVersion);
                if (!TextUtils.isEmpty(assetFileName)) {
                    success = copyFromAssets(context, assetFileName, pluginName, curVersion, assetVersion);
                } else {
                    throw new RuntimeException("请检查 apk assets/nearme目录下是否正确放置了acme_game_service_xxx.so包。");
                }
            }

            // install ok, delete the plugin file of the old version
            if (Integer.MIN_VALUE != curVersion && success
                    && PluginVersionStore.getInstance(context).getInstalledVersion(pluginName) != curVersion) {
                // The old file is removed only when the stored installed version actually changed.
                // Both helpers can return true without activating, when the candidate's
                // versionCode is not newer.
                try {
                    new File(PluginPaths.getInstalledPath(context, pluginName, curVersion)).delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            PluginLog.debug("PluginLoader", "installPlugin already installed curVersion = " + curVersion);
        }


        long endInstall = System.currentTimeMillis();
        PluginLog.debug("PluginLoader", "installPlugin success = " + success
                + " time cost is = " + (endInstall - startInstall));

        return success;
    }

    /**
     * Returns true when the copy succeeded, whether or not activation ran. Activation passes
     * withRedirect false, so no libraries are extracted on this path.
     */
    private synchronized static boolean copyFromAssets(Context context, String assetName, String pluginName, int curVersion, int assetVersion) {
        InputStream is = null;
        boolean ret = false;
        try {
            String assetPath = getAssetPath(assetName);
            is = context.getAssets().open(assetPath);
            final String fakeUpdateFile = PluginPaths.getTempPath(context, pluginName, assetVersion);
            // Any leftover temp file is removed first so the copy starts from an empty target.
            FileUtils.delete(new File(fakeUpdateFile));
            ret = FileUtils.copyStream(is, fakeUpdateFile);

            if (ret) {
                final String curFileName = PluginPaths.getInstalledPath(context, pluginName, curVersion);
                // With no installed version, the copy is always activated. Otherwise it is
                // activated only when its versionCode is not known to be less than or equal to the
                // installed one.
                if (Integer.MIN_VALUE == curVersion
                        || !isVersionNotNewer(context, curFileName, fakeUpdateFile)) {
                    // 检测到新版本，cp 到确定版本
                    final String newName = PluginPaths.getInstalledPath(context, pluginName, assetVersion);
                    ret = activateInstalled(context, newName, fakeUpdateFile, pluginName, assetVersion, false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    // 主要用于copy后的激活以及从升级后的激活
    private synchronized static boolean activateInstalled(Context context, String newPath, String oldPath, String pluginName,
                                         int version, final boolean withRedirect) {
        // Moves oldPath to newPath, replacing any existing file. It then saves the version as both
        // installed and update version in the store, and in PluginPaths for the running process.
        boolean success = false;
        try {
            File dstFile = new File(newPath);
            // 删除目标文件
            FileUtils.delete(dstFile);
            File srcFile = new File(oldPath);
            if (srcFile.exists()) {
                // renameTo can fail, for example across file systems. The fallback copies the file
                // and deletes the source only if the copy worked.
                success = srcFile.renameTo(dstFile);
                if (!success) {
                    if (success = FileUtils.copyFile(oldPath, newPath)) {
                        srcFile.delete();
                    }
                }
            }
            if (success) {
                // 设置当前使用的版本号
                PluginPaths.setInstalledVersion(pluginName, version);
                // 保存版本号
                PluginVersionStore.getInstance(context).setInstalledVersion(pluginName, version);
                PluginVersionStore.getInstance(context).setUpdateVersion(pluginName, version);

                // Errors in this block are only logged. success keeps the value from extraction,
                // or stays true when extraction is skipped.
                try {
                    if (withRedirect) {
                        // 解压libs
                        success = extractLibs(newPath, PluginPaths.getLibDir(context));
                    }

                    // 删除之前生成的文件
                    String lastOptFolder = PluginPaths.getOptDir(context);
                    // Every entry of the opt directory is deleted so nothing derived from the
                    // previous plugin file is reused.
                    File lastOptFile = new File(lastOptFolder);
                    if (lastOptFile.exists()) {
                        File[] optFileArr = lastOptFile.listFiles();
                        for (File opt : optFileArr) {
                            FileUtils.delete(opt);
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Works in two passes over the zip. The first picks one ABI folder name. The second copies
     * every file under a folder of that name flat into destPath. Returns false on I/O failure. It
     * returns true if no folder fits or no entry lies under it.
     */
    private static boolean extractLibs(String pluginFilePath, String destPath) {
        long start = System.currentTimeMillis();
        if (! destPath.endsWith(File.separator)) {
            destPath += File.separator;
        }

        String fixedLibPath = null;
        final String deviceAbi = android.os.Build.CPU_ABI;
        boolean bDone = false;
        java.util.zip.ZipFile oZip = null;
        try {
            oZip = new java.util.zip.ZipFile(pluginFilePath);
            Enumeration<? extends ZipEntry> entries = oZip.entries();
            while (true == entries.hasMoreElements()) {
                ZipEntry oEntry = entries.nextElement();
                String szName = oEntry.getName();
                if (szName.endsWith(File.separator)) {
                    continue;
                }

                // The walk climbs from the entry's full destination path through every parent,
                // testing each folder name against the ABI names.
                File parent = new File(destPath + szName);
                while (parent != null) {
                    String dirName = parent.getName();
                    // Priority: a folder named CPU_ABI always wins. CPU_ABI2 (read only above API
                    // 7, where the field exists) or, on x86 devices, armeabi and armeabi-v7a are
                    // taken only while nothing is chosen yet. Example: on x86, entries
                    // lib/armeabi/a.so then lib/x86/a.so end with "x86".
                    if (dirName.equals(deviceAbi)) {
                        fixedLibPath = deviceAbi;
                        break;
                    } else if (Build.VERSION.SDK_INT > 7 && dirName.equals(Build.CPU_ABI2) && fixedLibPath == null) {
                        fixedLibPath = Build.CPU_ABI2;
                    } else if (Build.CPU_ABI.equals("x86") && fixedLibPath == null
                            && (dirName.equals("armeabi") || dirName.equals("armeabi-v7a"))) {
                        fixedLibPath = dirName;
                    }
                    parent = parent.getParentFile();
                }
            }
            // bDone stays true after this pass even when no entry matched. In that case the copy
            // pass is skipped and the method returns true.
            bDone = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally{
            if(null != oZip){
                try {
                    oZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (bDone && null != fixedLibPath) {
            byte[] readContent = new byte[4096];
            InputStream oInput = null;
            oZip = null;
            try {
                oZip = new java.util.zip.ZipFile(pluginFilePath);
                Enumeration<? extends ZipEntry> entries = oZip.entries();
                while (true) {
                    if (false == entries.hasMoreElements()) {
                        break;
                    }
                    ZipEntry oEntry = entries.nextElement();
                    String szName = oEntry.getName();
                    if (szName.endsWith(File.separator)) {
                        continue;
                    }

                    File parent = new File(destPath + szName);
                    // Takes the part after the last separator. For example,
                    // "lib/armeabi-v7a/libfoo.so" gives "libfoo.so", written to destPath +
                    // "libfoo.so".
                    String libName = szName.substring(szName.lastIndexOf(File.separator) == -1 ? 0 : (szName.lastIndexOf(File.separator)+1));
                    File destFile = new File(destPath + libName);
                    boolean bIsLib = false;
                    while (parent != null) {
                        String dirName = parent.getName();
                        if (dirName.equals(fixedLibPath)) {
                            bIsLib = true;
                            break;
                        }
                        parent = parent.getParentFile();
                    }
                    if (true == bIsLib) {
                        // Creates destPath itself if needed, since every output file sits directly
                        // inside it.
                        destFile.getParentFile().mkdirs();
                        FileOutputStream oOutput = null;
                        try {
                            oInput = oZip.getInputStream(oEntry);
                            oOutput = new FileOutputStream(destFile);
                            int readBytes = 0;
                            while ((readBytes = oInput.read(readContent)) > 0) {
                                oOutput.write(readContent, 0, readBytes);
                            }
                            bDone = true;
                        } catch (IOException ex) {
                            bDone = false;
                            ex.printStackTrace();
                        } finally {
                            if (oOutput != null) {
                                try {
                                    oOutput.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (oInput != null) {
                                try {
                                    oInput.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                oInput = null;
                            }
                        }
                        // The first failed entry stops the loop. Files already written stay in
                        // place and the method returns false.
                        if (false == bDone) {
                            break;
                        }
                    }
                }
            } catch (IOException ex) {
                bDone = false;
                ex.printStackTrace();
            }finally{
                if(null != oZip){
                    try {
                        oZip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        PluginLog.debug("PluginLoader", "PluginLoader extractLibs time cost is : "
                + (System.currentTimeMillis() - start));
        return bDone;
    }

    private static boolean isVersionNotNewer(Context context, String oldFile, String updateFile) {
        final int oldFileVersion = ApkVersions.getVersionCode(context, oldFile);
        final int updateFileVersion = ApkVersions.getVersionCode(context, updateFile);
        // Returns true only when both versionCodes were read (-1 marks a failed read) and the
        // update is less than or equal to the old one. For example, 10 and 10 gives true, and 10
        // and -1 gives false.
        if (-1 != oldFileVersion && -1 != updateFileVersion && updateFileVersion <= oldFileVersion) {
            return true;
        } else {
            return false;
        }
    }
}
