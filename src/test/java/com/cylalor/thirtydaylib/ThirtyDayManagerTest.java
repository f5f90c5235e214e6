/*
 * Checks the ThirtyDayManager singleton after app startup has initialised it in Robolectric.
 * catalogue reads the categories, the action map and one level's thirty days, and it requires some
 * but not all days to be rest days and each first action to be in the map.
 * savedConfigReinitsLibraryAndAdIds reads the ad ids set at startup. It then clears the instance
 * and the static ids as in a new process and shows that getInstance alone restores them from the
 * saved config.
 */
package com.cylalor.thirtydaylib;

import android.app.Application;

import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.Level;
import com.cylalor.thirtydaylib.model.LevelData;
import com.cylalor.thirtydaylib.support.ads.AdHelper;
import com.cylalor.thirtydaylib.support.ads.AdmobConfig;
import com.dralavia.thirtydayfitnesschallenge.activity.ExerciseResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThirtyDayManagerTest {

    /** App.onCreate ran init: four categories of six levels, the 70 actions, a level's 30 days. */
    @Test
    public void catalogue() {
        Application app = RuntimeEnvironment.getApplication();
        ThirtyDayManager manager = ThirtyDayManager.getInstance(app);

        assertEquals(4, manager.categories.size());
        // Index 1 is the Abs category, and the loop below requires six levels in every category.
        Level abs = manager.categories.get(1);
        assertEquals("Abs", abs.name);
        assertEquals(6, abs.levels.size());
        for (Level category : manager.categories) {
            assertEquals(6, category.levels.size());
        }
        assertEquals("Beginner", abs.levels.get(1).shortName);
        assertEquals("Advanced plan", abs.levels.get(5).planShortName);

        HashMap<Integer, ActionInfo> actions = manager.getActionMap();
        // The map holds 70 actions keyed by id, with ids 0 and 69 present.
        assertEquals(70, actions.size());
        assertEquals("Exercise 70", actions.get(69).name);
        assertEquals("s", actions.get(0).unit);

        ArrayList<LevelData> days = manager.getLevelData(manager.actionFiles[1][0]);
        // One level file yields exactly 30 days.
        assertEquals(30, days.size());
        int restDays = 0;
        for (LevelData day : days) {
            // A day with no actions counts as a rest day, and any other day must start with a
            // positive count and an action id found in the map.
            if (day.actions.isEmpty()) {
                restDays++;
            } else {
                assertTrue(day.actions.get(0).count > 0);
                assertNotNull(actions.get(day.actions.get(0).actionId));
            }
        }
        assertTrue(restDays > 0 && restDays < 30);
    }

    /**
     * The ids App hands to init reach the ad settings, and a new process (no init call yet) gets
     * them back from the saved InitConfig.
     */
    @Test
    public void savedConfigReinitsLibraryAndAdIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("ca-app-pub-0000000000000000/0000000001", AdmobConfig.bannerAdUnitId);
        assertEquals("ca-app-pub-0000000000000000/0000000002", AdmobConfig.bigAdUnitId);
        assertEquals("FAN_PLACEMENT_ID_1", AdHelper.getBannerPlacementId());
        assertTrue(AdHelper.isFanEnabled(app));
        // Two calls to the native id provider return different ids that share the same prefix.
        String first = AdHelper.getNativeIdProvider().getPlacementId();
        String second = AdHelper.getNativeIdProvider().getPlacementId();
        assertTrue(first.startsWith("FAN_PLACEMENT_ID_") && !first.equals(second));

        // a fresh process: no instance, nothing handed over yet
        Field instance = ThirtyDayManager.class.getDeclaredField("instance");
        // Resetting the instance through reflection and nulling the static ids recreates a process
        // where init has not run; bannerAdUnitId is cleared so that the check below proves it was
        // set again.
        instance.setAccessible(true);
        instance.set(null, null);
        ThirtyDayManager.appId = null;
        ThirtyDayManager.fanBannerIds = null;
        AdmobConfig.bannerAdUnitId = null;

        // getInstance alone must rebuild the manager and restore appId, actionClass and the ad ids
        // from the saved config.
        ThirtyDayManager manager = ThirtyDayManager.getInstance(app);
        assertEquals("UA-00000000-0", ThirtyDayManager.appId);
        assertSame(ExerciseResultActivity.class, manager.actionClass);
        assertEquals("ca-app-pub-0000000000000000/0000000001", AdmobConfig.bannerAdUnitId);
        assertEquals("FAN_PLACEMENT_ID_1", AdHelper.getBannerPlacementId());
        assertEquals(4, manager.categories.size());
    }
}
