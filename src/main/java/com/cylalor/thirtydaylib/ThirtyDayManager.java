/*
 * Keeps one shared instance that holds the workout library's setup values and the exercise data
 * read from app resources and assets. The first getInstance call creates it and runs init, which
 * saves the config, pushes the ad and tracking ids into the ad and TTS libraries, and builds the
 * body-part category list. Action details are read from an asset JSON file on first use and cached
 * until the caches are emptied. Plan files are parsed again on each call. The audio and sharing
 * methods read or write settings through TtsManager, SettingsStore and ThirtyDayUtils, using the
 * stored context.
 */
package com.cylalor.thirtydaylib;

import android.content.Context;

import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.common.VoiceTextManager;
import com.cylalor.thirtydaylib.db.WorkoutDao;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.Day;
import com.cylalor.thirtydaylib.model.ExerciseAction;
import com.cylalor.thirtydaylib.model.InitConfig;
import com.cylalor.thirtydaylib.model.Level;
import com.cylalor.thirtydaylib.model.LevelData;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.cylalor.thirtydaylib.support.ads.AdmobConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirtyDayManager {

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the creating call
     * builds an InitConfig from its context and runs init with the application context; later
     * calls ignore their context argument.
     */
    public static synchronized ThirtyDayManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirtyDayManager();

            InitConfig initConfig = new InitConfig(context);
            if (initConfig != null) {
                instance.init(context.getApplicationContext(), initConfig.appId, initConfig.targetClass,
                        initConfig.actionClass, initConfig.isEnabled, initConfig.bannerAdUnitId,
                        initConfig.bigAdUnitId, initConfig.fanBannerIds, initConfig.fanNativeIds);
            }
        }

        return instance;
    }

    /**
     * 保存配置并加载分类数据
     */
    public void init(Context context, String appId, Class target, Class action, boolean isEnabled,
                     String bannerAdUnitId, String bigAdUnitId, String[] fanBannerIds, String[] fanNativeIds) {
        // Every later resource, asset and settings lookup goes through this context, so init must
        // run before any other instance method.
        appContext = context;

        // appId and the ad id fields are static, so these assignments set values shared by every
        // reader of ThirtyDayManager.appId and the like.
        this.appId = appId;
        targetClass = target;
        actionClass = action;
        this.isEnabled = isEnabled;

        this.bannerAdUnitId = bannerAdUnitId;
        this.bigAdUnitId = bigAdUnitId;
        this.fanBannerIds = fanBannerIds;
        this.fanNativeIds = fanNativeIds;

        InitConfig initConfig = new InitConfig();
        initConfig.appId = appId;
        initConfig.targetClass = target;
        initConfig.actionClass = action;
        initConfig.isEnabled = isEnabled;
        initConfig.bannerAdUnitId = bannerAdUnitId;
        initConfig.bigAdUnitId = bigAdUnitId;
        initConfig.fanBannerIds = fanBannerIds;
        initConfig.fanNativeIds = fanNativeIds;
        initConfig.save(context);

        ErrorLogger.appId = appId;
        // setupHook reads the fields assigned above, so it must run after them; loadCategories
        // needs appContext to be set.
        setupHook();
        this.loadCategories();
    }

    /**
     * 加载所有按部位区分的计划
     */
    public void loadCategories() {
        try {
            //init category
            String[] catNames = appContext.getResources()
                    .getStringArray(R.array.td_category_name);
            String[] levelNames = appContext.getResources().getStringArray(R.array.td_level_name);
            String[] lvShort = appContext.getResources()
                    .getStringArray(R.array.td_short_level_name);
            String[] lvShortPlan = appContext.getResources()
                    .getStringArray(R.array.td_short_level_name_plan);
            // Categories are built only once. clearCache, or an empty list, makes the next call
            // rebuild them.
            if (categories == null || categories.size() == 0) {
                categories = new ArrayList<>();
                // Position i ties together catNames[i], levelNames[i] and
                // ExerciseData.bodyIcons[i], so the other two arrays must be at least as long as
                // td_category_name; a shorter one throws and ends the build.
                for (int i = 0; i < catNames.length; i++) {
                    String name = catNames[i];
                    Level category = new Level();
                    category.name = name;
                    category.iconRes = ExerciseData.bodyIcons[i];
                    ArrayList<Day> days = new ArrayList<>();
                    // A level entry holds day names joined by underscores, e.g. "a_b_c_d_e_f"
                    // gives six days.
                    String[] lvNames = levelNames[i].split("_");
                    for (int j = 0; j < lvNames.length; j++) {
                        Day day = new Day(lvNames[j], false);
                        // Positions pair up into three tiers: 0-1 take the first short names, 2-3
                        // the second and 4-5 the third, the same pairing as the beginner,
                        // intermediate and advanced files in each actionFiles row. A seventh or
                        // later name gets no short name.
                        switch (j) {
                            case 0:
                            case 1:
                                day.shortName = lvShort[0];
                                day.planShortName = lvShortPlan[0];
                                break;
                            case 2:
                            case 3:
                                day.shortName = lvShort[1];
                                day.planShortName = lvShortPlan[1];
                                break;
                            case 4:
                            case 5:
                                day.shortName = lvShort[2];
                                day.planShortName = lvShortPlan[2];
                                break;
                        }
                        days.add(day);
                    }
                    category.levels = days;
                    categories.add(category);
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed. Categories added before it stay, and because
            // the list is then non-empty, later calls do not rebuild it.
            ErrorLogger.logError(appContext, "App-initData", e, false);
            e.printStackTrace();
        }
    }

    /**
     * Starts empty so that the first loadCategories call fills it; callers read it directly.
     */
    public ArrayList<Level> categories = new ArrayList<>();

    /**
     * 所有动作的数据
     */
    public HashMap<Integer, ActionInfo> getActionMap() {
        // Action data is loaded lazily and cached; an empty map, after clearCache or a failed load,
        // triggers a reload.
        if (actionMap == null || actionMap.size() == 0) {
            actionMap = new HashMap<>();
            try {
                //get action
                String[] actionNames = appContext.getResources()
                        .getStringArray(R.array.td_action_name);
                // Each entry in the asset array needs id, unit and imagePath. The id also indexes
                // td_action_name, so an id at or past that array's length throws.
                JSONArray arr = new JSONArray(ThirtyDayUtils.readAssetText(appContext, "td_allactions.json"));
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    ActionInfo actionInfo = new ActionInfo();
                    actionInfo.id = object.getInt("id");
                    actionInfo.name = actionNames[actionInfo.id];
                    actionInfo.unit = object.getString("unit");
                    actionInfo.imageDir = object.getString("imagePath");
                    // A later entry with the same id replaces the earlier one.
                    actionMap.put(actionInfo.id, actionInfo);
                }
            } catch (Exception e) {
                // On failure the map keeps the entries added so far; only if none were added does
                // the next call try again.
                ErrorLogger.logError(appContext, "App-getActionMap", e, false);
                e.printStackTrace();
            }
        }
        return actionMap;
    }

    public HashMap<Integer, ActionInfo> actionMap = new HashMap<>();

    /**
     * 清空缓存的动作和分类数据
     */
    public void clearCache() {
        // Both caches are cleared in place, not replaced, so a list or map handed out earlier
        // becomes empty too; the next getActionMap or loadCategories rebuilds it.
        actionMap.clear();
        categories.clear();
    }

    public String[] getCategoryArray() {
        return appContext.getResources().getStringArray(R.array.td_category_name);
    }

    /**
     * 获取计划数据
     */
    public ArrayList<LevelData> getLevelData(String file) {
        // Nothing is cached here. Each array element needs a name and an exercise array whose
        // items carry actionId and time; time is stored as the action's count.
        ArrayList<LevelData> datas = new ArrayList<>();
        String str = ThirtyDayUtils.readAssetText(appContext, file);
        try {
            JSONArray arr = new JSONArray(str);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject levelObject = arr.getJSONObject(i);
                LevelData levelData = new LevelData();
                levelData.name = levelObject.getString("name");
                JSONArray actions = levelObject.getJSONArray("exercise");
                ArrayList<ExerciseAction> actionList = new ArrayList<>();
                for (int j = 0; j < actions.length(); j++) {
                    ExerciseAction action = new ExerciseAction();
                    JSONObject actionObj = actions.getJSONObject(j);
                    action.actionId = actionObj.getInt("actionId");
                    action.count = actionObj.getInt("time");
                    actionList.add(action);
                }
                levelData.actions = actionList;
                datas.add(levelData);
            }
        } catch (Exception e) {
            // A parse error ends the loop: levels finished before it are returned, and the one in
            // progress is dropped.
            ErrorLogger.logError(appContext, "App-getLevelData", e, false);
            e.printStackTrace();
        }
        return datas;
    }

    public HashMap<Integer, Integer> getActionIds(String file) {
        // Ids are collected by scanning the raw text with a regex rather than parsing JSON. Each
        // id is both key and value, so duplicates collapse into one entry.
        HashMap<Integer, Integer> datas = new HashMap<>();
        String str = ThirtyDayUtils.readAssetText(appContext, file);
        try {
            // The lazy group takes everything between "actionId": and the next comma on the same
            // line. For example, "actionId": 12, gives " 12", which becomes 12 once spaces are
            // removed. A key written with a space before the colon, or a value with no comma after
            // it on its line, is not matched.
            Pattern p = Pattern.compile("\"actionId\":(.*?),");
            Matcher m = p.matcher(str);
            while (m.find()) {
                String id = m.group(1);
                if (id != null) {
                    int no = Integer.parseInt(id.replace(" ", ""));
                    datas.put(no, no);
                }
            }
        } catch (Exception e) {
            // Non-numeric text before the comma makes parseInt throw, which stops the scan; ids
            // found before that are still returned.
            ErrorLogger.logError(appContext, "App-getLevelData", e, false);
            e.printStackTrace();
        }
        return datas;
    }

    public int countdownDirection = 0;
    public boolean isPlanMode = false;
    public boolean isEnabled = true;
    /**
     * Four rows of six asset paths, each row ordered beginner, intermediate, advanced with two
     * files per tier.
     */
    public String[][] actionFiles = new String[][]{
            new String[]{"td_body/beginner1.json",
                    "td_body/beginner2.json",
                    "td_body/intermediate1.json",
                    "td_body/intermediate2.json",
                    "td_body/advanced1.json",
                    "td_body/advanced2.json"},
            new String[]{"td_abs/beginner1.json",
                    "td_abs/beginner2.json",
                    "td_abs/intermediate1.json",
                    "td_abs/intermediate2.json",
                    "td_abs/advanced1.json",
                    "td_abs/advanced2.json"},
            new String[]{"td_butt/beginner1.json",
                    "td_butt/beginner2.json",
                    "td_butt/intermediate1.json",
                    "td_butt/intermediate2.json",
                    "td_butt/advanced1.json",
                    "td_butt/advanced2.json"},
            new String[]{"td_arm/beginner1.json",
                    "td_arm/beginner2.json",
                    "td_arm/intermediate1.json",
                    "td_arm/intermediate2.json",
                    "td_arm/advanced1.json",
                    "td_arm/advanced2.json"}};

    public static String appId;
    public static String bannerAdUnitId, bigAdUnitId;
    public static String[] fanBannerIds, fanNativeIds;

    /**
     * 把init传入的id交给广告和TTS库，并注册语音文本
     */
    private void setupHook() {
        // Copies the ids into AdmobConfig and TtsManager. setupHook runs only from init, so values
        // changed later on this class are not pushed again.
        AdmobConfig.bannerAdUnitId = bannerAdUnitId;
        AdmobConfig.bigAdUnitId = bigAdUnitId;
        TtsManager.setTrackingId(appId);
        TtsManager.setVoiceSource(VoiceTextManager.getInstance());
    }

    public boolean isTtsMissing() {
        return SettingsStore.isTtsMissing(appContext);
    }

    public Class targetClass, actionClass;
    private static ThirtyDayManager instance;

    /**
     * toggleMute toggles, so it is called only when the current mute state differs from the
     * requested one.
     */
    public void setCountdownAudioEnabled(boolean isOpen) {
        // 仅在当前状态与目标状态不一致时切换
        if (isOpen) {
            if (TtsManager.getInstance(appContext).isMuted(appContext)) {
                TtsManager.getInstance(appContext).toggleMute(appContext, true);
            }
        } else {
            if (!TtsManager.getInstance(appContext).isMuted(appContext)) {
                TtsManager.getInstance(appContext).toggleMute(appContext, true);
            }
        }
    }

    public boolean isCountdownAudioEnabled() {
        // Countdown audio is the inverse of the TTS mute state; exercise audio is a separate flag
        // kept in SettingsStore.
        return !TtsManager.getInstance(appContext).isMuted(appContext);
    }

    public boolean isExerciseAudioEnabled() {
        return SettingsStore.isSoundEnabled(appContext);
    }

    public void setExerciseAudioEnabled(boolean isOpen) {
        SettingsStore.setSoundEnabled(appContext, isOpen);
    }

    private Context appContext;
    public static boolean needRefresh = false;
    public static boolean isPurchased = false;
    public static boolean isDebugMode = false;

    /**
     * Static, so it can be called before getInstance. It only sets the three flags and refreshes
     * nothing itself.
     */
    public static void unlockAll() {
        ThirtyDayManager.isPurchased = true;
        ThirtyDayManager.needRefresh = true;
        ThirtyDayManager.isDebugMode = true;
    }

    public ArrayList<String> getVoiceTexts(boolean isTest) {
        return VoiceTextManager.getInstance().loadVoices(appContext, isTest,
                appContext.getResources());
    }

    /**
     * 获取当前在进行什么计划
     */
    public PlanInfo getCurrentPlan() {
        return WorkoutDao.loadLatestRecord(appContext);
    }

    /**
     * 获取所有进行的计划
     */
    public List<PlanInfo> getPlanList(boolean removeDuplicate) {
        // removeDuplicate is passed straight to WorkoutDao, which decides what counts as a
        // duplicate.
        return WorkoutDao.loadRecords(appContext, removeDuplicate);
    }

    public void shareProgress(Context context, String actionName) {
        // 分享内容格式
        String content = context.getResources().getStringArray(R.array.td_share_content)[ThirtyDayUtils.getCategoryPos(
                context)];

        // The first placeholder gets the saved day progress plus one, so a saved 0 shows as 1, and
        // the second gets actionName. The passed context is used here, not the stored one.
        content = String.format(content, (ThirtyDayUtils.getSavedDayProgress(context) + 1) + "",
                actionName);

        ThirtyDayUtils.shareText(context, context.getString(R.string.td_share_title), content);
    }
}
