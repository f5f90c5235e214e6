/*
 * Resolves where generated .stts sound files live and checks whether a full set exists for the
 * chosen voice language. getSoundDir builds and creates a directory under external storage, or
 * under the app cache when storage is not mounted. getCurrentTtsDir picks the folder for the
 * voice_language preference via LocaleResolver and falls back to its default folder when that one
 * is empty. File names come from utterance keys through encodeName, and the completeness check
 * reverses that to match files against VoiceManager's list.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

class TtsFiles {
    private static String rootDir = "TTSRoot";

    public static void setRootDir(String rootDir) {
        TtsFiles.rootDir = rootDir;
    }

    public static String getSoundDir(Context context, String subdir) {
        File sdDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Example: rootDir TTSRoot and subdir tts/en give the external storage root plus
            // /TTSRoot/tts_sound/tts/en; the cache path below omits rootDir.
            sdDir = new File(Environment.getExternalStorageDirectory() + "/" + rootDir + "/tts_sound/" + subdir + "/");
        } else {
            sdDir = new File(context.getCacheDir().getAbsolutePath() + "/tts_sound/" + subdir + "/");
        }

        if (!sdDir.exists()) {
            sdDir.mkdirs();

            // The path is returned even when creation fails, so callers can receive a directory
            // that does not exist.
            if (!sdDir.isDirectory()) {
                sdDir.mkdirs();
            }
        }

        return sdDir.getAbsolutePath();
    }

    public static String getLangDir(Context context, String lang) {
        return getSoundDir(context, "tts/" + lang);
    }

    public static String getCurrentTtsDir(Context context) {
        String result = getSoundDir(context, "tts/" + LocaleResolver.toFolderName(LocaleResolver.getLocaleCode(context, TtsPrefs.getString(context, "voice_language", ""))));
        File f = new File(result);
        // getSoundDir has just created the language folder if it was absent, so an empty listing,
        // not a missing folder, is the usual reason to fall back.
        boolean useDefaultDir = (f == null || !f.exists() || f.list() == null || f.list().length <= 0);
        if (useDefaultDir) {
            result = getSoundDir(context, "tts/" + LocaleResolver.toFolderName(null));
        }
        return result;
    }

    public static boolean isSoundGenerationComplete(Context context) {
        File[] files = VoiceConfigHolder.getInstance(context).getSoundFiles(context);
        List<String> voices = VoiceManager.getInstance().getVoices();
        if (voices != null && voices.size() > 0 && files != null && files.length >= 1) {
            // Only the first file's folder is checked, on the basis that the whole set lies in one
            // directory.
            String dirName = getFileName(files[0].getParent());
            String targetDirName = LocaleResolver.toFolderName(LocaleResolver.getLocaleCode(context, TtsPrefs.getString(context, "voice_language", "")));
            if (!TextUtils.isEmpty(dirName) && !TextUtils.isEmpty(targetDirName) && dirName.equalsIgnoreCase(targetDirName)) {
                int found = 0;
                for (File f : files) {
                    String fname = TtsFiles.stripExtension(f.getAbsolutePath());
                    // Reverses encodeName: /x/greet_hello.stts strips to greet_hello and becomes
                    // greet/hello, which is the key looked up in the voice list.
                    fname = fname.replace("_", "/");
                    if (voices.contains(fname)) {
                        found++;
                    }
                }

                Log.v("TTSInit", "checkGeneratedTtsSoundsCompletion found=" + found + ",total=" + voices.size());

                if (found == voices.size()) {
                    return true;
                }
            } else {
                String defaultDirName = LocaleResolver.toFolderName(null);
                if (!TextUtils.isEmpty(dirName) && !TextUtils.isEmpty(defaultDirName) && dirName.equalsIgnoreCase(defaultDirName)) {
                    // Default TTS is used. compare with stts file
                    VoiceManager.getInstance().refreshVoices(context, true);
                    List<String> systemVoices = VoiceManager.getInstance().getVoices();

                    // For the default folder, completeness is only a count match against the
                    // system list. On a match the manager keeps the system list loaded; otherwise
                    // the app list is loaded back.
                    if (files.length == systemVoices.size())
                        return true;

                    VoiceManager.getInstance().refreshVoices(context, false);
                }

            }
        }

        return false;
    }

    public static String stripExtension(String str) {
        if (!TextUtils.isEmpty(str)) {
            int start = str.lastIndexOf(File.separator) + 1;
            int end = str.lastIndexOf(".");

            // When the last dot is missing or falls before the last separator, end is below start
            // and the path is returned whole.
            if (start >= 0 && start < end) {
                str = str.substring(start, end);
            }
        }

        return str;
    }

    public static String getFileName(String str){
        if (!TextUtils.isEmpty(str)) {
            int start = str.lastIndexOf(File.separator) + 1;

            if (start >= 0) {
                str = str.substring(start);
            }
        }

        return str;
    }

    public static String encodeName(String str) {
        // Replace directory separator
        if(!TextUtils.isEmpty(str)) {
            str = str.replace("/", "_");
        }

        return str;
    }

    public static String getSttsPath(Context context, String utt) {
        return getCurrentTtsDir(context) + "/" + encodeName(utt) + ".stts";
    }
}
