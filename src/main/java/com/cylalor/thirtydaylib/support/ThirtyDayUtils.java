/*
 * Static helpers for a day-based workout program that store and read progress through
 * SettingsStore and also format text, load assets and start intents. Progress keys come from the
 * stored category and level positions, mapped to ExerciseData names by buildDayKey. recordProgress
 * raises the saved day for the current key, and resetProgress sets it back to -1 and rebuilds the
 * ThirtyDayManager categories. refreshProgress reads the saved day of each level back into those
 * categories to compute finished counts and percentages. Each write of a day value also writes the
 * Clock time under the matching "_last_update" key.
 */
package com.cylalor.thirtydaylib.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.Day;
import com.cylalor.thirtydaylib.model.ExerciseAction;
import com.cylalor.thirtydaylib.model.Level;
import com.cylalor.thirtydaylib.model.LevelData;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds no fields; all methods are static and share state only through SettingsStore and the
 * ThirtyDayManager singleton.
 */
public class ThirtyDayUtils {
    /**
     * Reads a whole asset into memory and decodes it as UTF-8; an IOException, such as for a
     * missing file, is rethrown unchecked so callers need no try block.
     */
    public static String readAssetText(Context c, String fn) {
        try {
            AssetManager assets = c.getAssets();
            InputStream in = assets.open(fn);
            byte[] buf = new byte[in.available()];
            in.read(buf);
            in.close();
            return new String(buf, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null and empty text both clear the view, so an earlier value never stays on screen.
     */
    public static void setTextOrEmpty(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else
            textView.setText(text);

    }

    /**
     * Saves the current day position as the new best for the current category and level only when
     * it is higher than the saved one, so repeating an earlier day never lowers progress.
     */
    public static void recordProgress(Context context) {
        try {
            // Skip when no category, level or day is stored
            if (ThirtyDayUtils.getCategoryPos(context) == -1 || ThirtyDayUtils.getLevelPos(context) == -1 || ThirtyDayUtils.getDayPos(context) == -1) {
                return;
            }
            //做了现在的最高纪录
            int prevDay = getSavedDayProgress(context);
            int currentDay = getDayPos(context);
            // With nothing saved prevDay is -1, so any day of 0 or above is recorded; e.g. saved 4
            // and current 6 writes 6, while current 3 writes nothing.
            if (currentDay > prevDay) {
                String key = currentDayKey(context);
                SettingsStore.putInt(context, key, currentDay);
                // The timestamp key is built by lastUpdateKey from the same day key, matching what
                // resetProgress writes.
                SettingsStore.putLong(context, lastUpdateKey(key), Clock.now());
            }
        } catch (Exception e) {
            // Any exception from the store is printed and swallowed, so the caller never sees a
            // failed write.
            e.printStackTrace();
        }

    }

    /**
     * Marks the current category and level as not started by storing -1, then replaces the
     * manager's category list with a new one and reloads it so cached progress is rebuilt.
     */
    public static void resetProgress(Context context) {
        String key = ThirtyDayUtils.currentDayKey(context);
		SettingsStore.putInt(context, key, -1);
		SettingsStore.putLong(context, ThirtyDayUtils.lastUpdateKey(key),
				Clock.now());
		ThirtyDayManager.getInstance(context.getApplicationContext()).categories = new ArrayList<Level>();
		ThirtyDayManager.getInstance(context.getApplicationContext()).loadCategories();
		ThirtyDayManager.needRefresh = true;
    }

    /**
     * Recomputes finishedCount and progress for each category from the saved day of each of its
     * levels, with keys built from category position i and level position j.
     */
    public static void refreshProgress(Context context) {
        for (int i = 0; i < ThirtyDayManager.getInstance(context.getApplicationContext()).categories.size(); i++) {
            Level category = ThirtyDayManager.getInstance(context.getApplicationContext()).categories.get(i);
            int progress = 0;
            int totalDays = 0;
            int completedDays = 0;
            for (int j = 0; j < ThirtyDayManager.getInstance(context.getApplicationContext()).categories.get(i).levels.size(); j++) {
                Day day = ThirtyDayManager.getInstance(context.getApplicationContext()).categories.get(i).levels.get(j);
				day.lastDay = SettingsStore.getInt(context, buildDayKey(i, j), -1);
                // A stored result of 29 is the last of 30 steps, so only that day counts as
                // completed, and maxFinishedIndex keeps the highest such index.
                if (day.lastDay == 29) {
                    completedDays++;
                    if (j > category.maxFinishedIndex)
                        category.maxFinishedIndex = j;
                }
                totalDays++;
				// A level with nothing saved adds 0 (-1 + 1), and one finished through index 29
				// adds 30.
				progress += day.lastDay + 1;
            }
            int percent;
            if (totalDays == 0)
                percent = 0;
            else {
                // Each level counts as 30 steps and the result rounds up; e.g. saved days 29, -1
                // and 14 give 45 of 90, so 50 percent, while 0, -1 and -1 give 1 of 90, which
                // rounds up to 2.
                percent = (int) Math.ceil((double) (progress * 100) / (totalDays * 30));
            }

            category.finishedCount = completedDays;
            category.progress = percent;
        }
    }

    /**
     * Builds the preference key from the ExerciseData body part and level name at the given
     * positions; a position outside either array returns "" instead of raising an index error.
     */
    public static String buildDayKey(int cpos, int lpos) {
        if (cpos < 0 || cpos >= ExerciseData.bodyParts.length) {
            return "";
        }
        if (lpos < 0 || lpos >= ExerciseData.levelNames.length) {
            return "";
        }
        return ExerciseData.bodyParts[cpos] + "_" + ExerciseData.levelNames[lpos] + "_lastday";
    }

    /**
     * Uses the stored category and level positions, so when either is -1 the result is the empty
     * key from buildDayKey.
     */
    public static String currentDayKey(Context context) {
        return buildDayKey(getCategoryPos(context), getLevelPos(context));
    }

    /**
     * Position keys default to -1 when nothing has been stored, which recordProgress checks before
     * writing.
     */
    public static int getCategoryPos(Context context) {
        return SettingsStore.getInt(context, "tag_category_pos", -1);
    }

    public static int getLevelPos(Context context) {
        return SettingsStore.getInt(context, "tag_level_pos", -1);
    }
    public static int getDayPos(Context context) {
        return SettingsStore.getInt(context, "tag_day_pos", -1);
    }

    public static int getLastCategoryPos(Context context) {
        return SettingsStore.getInt(context, "tag_category_last_pos", -1);
    }

    public static int getLastLevelPos(Context context) {
        return SettingsStore.getInt(context, "tag_level_last_pos", -1);
    }

    /**
     * Returns the best day index saved for the current category and level, or -1 when none is
     * saved.
     */
    public static int getSavedDayProgress(Context context) {
		return SettingsStore.getInt(context, currentDayKey(context), -1);
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; e.g. 5 dp at density
     * 1.5 is 7.5, plus 0.5 gives 8.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dp + 0.5f);
    }

    public static ArrayList<String> getActionNames(Context context) {
        ArrayList<String> actionNames = new ArrayList<String>();

        HashMap<Integer, ActionInfo> actionMap = ThirtyDayManager
                .getInstance(context.getApplicationContext())
                .getActionMap();
        // Looks up keys 0 through size-1 in order, so names follow key order and a key with no
        // entry is skipped.
        for (int i = 0; i < actionMap.size(); i++) {
            ActionInfo workoutInfo = actionMap.get(i);
            if (actionNames != null && workoutInfo != null) {
                actionNames.add(workoutInfo.name);
            }
        }
        return actionNames;
    }

    /**
     * Collects the distinct repetition counts of all actions in all day files of all categories,
     * returned as strings.
     */
    public static ArrayList<String> getActionCounts(Context context) {
        ArrayList<String> counts = new ArrayList<String>();
        HashMap<Integer, Integer> countMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < ThirtyDayManager.getInstance(context.getApplicationContext()).categories.size(); i++) {
            ArrayList<Day> days = ThirtyDayManager.getInstance(context.getApplicationContext()).categories.get(i).levels;
            for (int d = 0; d < days.size(); d++) {
                // actionFiles is indexed first by category and then by day, in step with the
                // categories list and each category's levels.
                String actionModuleId = ThirtyDayManager.getInstance(context.getApplicationContext()).actionFiles[i][d];
                ArrayList<LevelData> levelDatas = ThirtyDayManager.getInstance(context.getApplicationContext()).getLevelData(
                        actionModuleId);
                for (LevelData levelData : levelDatas) {
                    ArrayList<ExerciseAction> action = levelData.actions;
                    for (ExerciseAction exerciseAction : action) {
                        // The map is used as a set, so each count appears only once; the
                        // output order follows the HashMap and is not sorted.
                        countMap.put(exerciseAction.count, exerciseAction.count);
                    }
                }
            }
        }

        for (Integer count : countMap.keySet()) {
            counts.add("" + count);
        }
        return counts;
    }

    /**
     * Lists one asset folder sorted case-insensitively and returns each entry as "folder/name",
     * leaving out icon.png; if listing throws, the exception is printed and the list is returned
     * as it stands.
     */
    public static ArrayList<String> listAssets(Context context, String assetDir) {
        ArrayList<String> list = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(assetDir);
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            for (String name : names) {
                if (TextUtils.equals(name,"icon.png")) {
                    continue;
                }
                list.add(assetDir + "/" + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Uri getIconUri(String assetPath) {
        Uri uri = null;
        try {
            uri = Uri.parse("file:///android_asset/" + assetPath + "/" + "icon.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Lowercases and trims, turns no-break spaces into spaces, then turns each run of spaces into
     * one underscore; e.g. " Push  Ups " gives "push_ups".
     */
    public static String toKey(String str) {
        String key = str.trim().toLowerCase();
        key = key.replace("\u00a0", " ");
        key = key.replaceAll(" +", "_");
        return key;
    }

    /**
     * Sends plain text with a subject through ACTION_SEND and leaves the choice of receiving app
     * to the system.
     */
    public static void shareText(Context context, String subject, String content) {
        Intent share = new Intent();
        share.setAction(android.content.Intent.ACTION_SEND);
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        share.putExtra(android.content.Intent.EXTRA_TEXT, content);
        share.setType("text/plain");
        context.startActivity(share);
    }

    /**
     * Tries the YouTube app first by pinning its package; if starting it throws, for example
     * because that app is absent, it retries without a package so any app that views the URL can
     * open it.
     */
    public static void openVideo(Context context, String videoUrl) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            i.setPackage("com.google.android.youtube");
            Uri uri = Uri.parse(videoUrl);
            i.setData(uri);
            // NEW_TASK lets the intent start from a context that is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            try {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(videoUrl);
                videoIntent.setData(uri);
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(videoIntent);
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Turns the saved day index into a whole percent of 30 days; e.g. index 9 gives 33.33,
     * formatted as "33.3" and truncated to 33, and -1 gives 0.
     */
    public static int getProgressPercent(Context context) {
        double percent = 0;
        try {
            int day = SettingsStore.getInt(context, ThirtyDayUtils.currentDayKey(context), -1);
            double per = (day + 1.0) * 100.0 / 30;
            // Locale.US symbols force a dot as decimal separator, so parseDouble can read the
            // formatted string in any locale.
            DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
            String p = df.format(per);
            percent = Double.parseDouble(p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (int) percent;
    }


    /**
     * Sets a fixed height that fits every row plus a 12 dp gap above, between and below rows; e.g.
     * 7 items in 3 columns give 3 rows, so the height is three measured item heights plus 4 × 12
     * dp.
     */
    public static void setGridViewHeight(Context mContext, GridView gridView, int numColumns) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) {
            // The row count rounds up, so a partly filled last row still counts.
            int rows = listAdapter.getCount() / numColumns;
            if (listAdapter.getCount() % numColumns != 0) {
                rows++;
            }
            int totalHeight = 0;
            for (int i = 0; i < rows; i++) { // listAdapter.getCount()返回数据项的数目
                // For row i, the item at adapter position i is measured and its height stands for
                // the whole row.
                View listItem = listAdapter.getView(i, null, gridView);
                if (listItem != null) {
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight + dpToPx(mContext, 12) * (rows + 1);
            gridView.setLayoutParams(params);
        }
    }


    /**
     * Formats seconds as mm:ss without capping minutes, so 125 gives "02:05", 6000 gives "100:00",
     * and zero or a negative value gives "00:00".
     */
    public static String formatTime(int second) {

        String formatString;
        if(second<=0) {
            formatString = "00:00";

        } else {
            int minute = second / 60;
            int remainSecond = second % 60;
            String minuteStr = twoDigits(minute);
            String secondString = twoDigits(remainSecond);
            return minuteStr + ":" +
                    secondString
                    ;
        }
        return formatString;
    }
    /**
     * Pads only 0 to 9 with a leading zero; negatives and values from 10 up are returned as they
     * are, so -5 gives "-5".
     */
    public static String twoDigits(int num) {
        String numStr;
        if(num>=0&&num<10) {
            numStr = "0"+Integer.toString(num);
        } else {
            numStr = ""+num;
        }
        return numStr;
    }

    /**
     * Returns the localized one-based title for a zero-based day position, or "" for -1 or when
     * any exception occurs.
     */
    public static String getDayTitle(Context context, int dayPosition)  {
        String dayTitle = "";
        if (dayPosition == -1) {
            dayTitle = "";
        } else {
            try {
                Resources res = context.getResources();
                Configuration conf = res.getConfiguration();
                Locale curLoc = conf.locale;
                String lang = curLoc.getLanguage(); // language code
                if (TextUtils.equals(lang, "uk")) {
                    // Ukrainian: the title string depends on the day number
                    int day = dayPosition + 1;
                    // Day 1 and days 10 to 85 use dayx1, days 2 to 9 use dayx2, and any day above
                    // 85 leaves the title empty.
                    if (day == 1 || (day >= 10 && day <= 85)) {
                        dayTitle = context.getString(R.string.dayx1, "" + (dayPosition + 1));

                    } else if (day >= 2 && day <= 9) {
                        dayTitle = context.getString(R.string.dayx2, "" + (dayPosition + 1));
                    }
                } else {
                    dayTitle = context.getString(R.string.dayx, "" + (dayPosition + 1));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return dayTitle;
    }
    /**
     * Builds the companion key that holds the time of the last write to a day key.
     */
    public static String lastUpdateKey(String dayKey) {
        return  dayKey + "_last_update";
    }

    /** 读取assets下面的图片 */
    public static Bitmap loadBitmap(Context context, String name) {
        // Decodes an asset image and treats a recycled result as null.
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            try {
                is = context.getAssets().open(name);
                bitmap = BitmapFactory.decodeStream(is);
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = null;
                }
            } catch (OutOfMemoryError e) {
                if (is != null) {
                    try {
                        is.close();
                        is = null;
                    } catch (Exception ex) {
                        e.printStackTrace();
                        ;
                    }
                }
                try {
                    System.gc();
                    System.gc();
                    is = context.getAssets().open(name);
                    bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null && bitmap.isRecycled()) {
                        bitmap = null;
                    }
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    return null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    bitmap = null;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ;
                        }
                    }
                }
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes whichever stream is still held in is, whether it came from the first decode
            // or the retried one.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }


}
