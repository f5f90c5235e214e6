/*
 * Saves finished-workout records through WorkoutDao and reads them back, both directly and through
 * ThirtyDayManager, on Robolectric's fresh app database. The first test covers list order, which
 * plan counts as the latest and the calories worked out for it. The second checks that a record
 * carrying a stored id and uid updates its row, while one without them inserts a new row.
 */
package com.cylalor.thirtydaylib.db;

import android.app.Application;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.PlanInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkoutDaoTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Finished plans are saved, loaded back newest first, the latest is found, the list gives times and calories. */
    @Test
    public void history() {
        ThirtyDayManager manager = ThirtyDayManager.getInstance(app);
        // Before anything is saved, getCurrentPlan still returns a plan, with id -1.
        assertEquals(-1, manager.getCurrentPlan().getId());

        long end = 1700000000000L;
        // Plan one ends at end and lasts 600000 ms (10 min), with category 1, level 2 and day 3.
        // Plan two ends two days earlier.
        assertTrue(WorkoutDao.saveRecord(app, new PlanInfo(end - DAY, end, 600000L, 1, 2, 3)));
        assertTrue(WorkoutDao.saveRecord(app, new PlanInfo(end - 3 * DAY, end - 2 * DAY, 300000L, 0, 0, 0)));

        List<PlanInfo> plans = manager.getPlanList(false);
        assertEquals(2, plans.size());
        assertEquals(end, plans.get(0).getEndTime());
        // The start read back is end − 600000, not the end − DAY that was passed in, so start time
        // follows from end and duration.
        assertEquals(end - 600000L, plans.get(0).getStartTime());
        assertEquals(end - 2 * DAY, plans.get(1).getEndTime());
        // getPlanList(true) puts the oldest plan first, the reverse of getPlanList(false).
        assertEquals(end - 2 * DAY, manager.getPlanList(true).get(0).getEndTime());

        // The newest plan is the current one. Its calories come to 3.8 × 65 kg (143.3 lb) × 10/60
        // h ≈ 41.2 kcal.
        PlanInfo latest = manager.getCurrentPlan();
        assertEquals(1, latest.getCategory());
        assertEquals(2, latest.getLevel());
        assertEquals(3, latest.getDay());
        // 10 minutes at MET 3.8 and the default 143.3 lb
        assertEquals(41.2, latest.getCalories(app), 0.1);
    }

    /** A loaded plan saved again updates its row; a new one is inserted beside it. */
    @Test
    public void savedPlanUpdatesItsRow() {
        WorkoutDao.saveRecord(app, new PlanInfo(0L, 1000L, 60000L, 0, 0, 0));
        // The loaded record carries its id and uid. Passing them to the longer constructor makes
        // saveRecord update that row, so one row remains with the new 120000 ms duration.
        PlanInfo stored = WorkoutDao.loadLatestRecord(app);
        WorkoutDao.saveRecord(app, new PlanInfo(stored.getId(), stored.getUid(), 0L, 1000L, 120000L, 0, 0, 1));
        List<PlanInfo> plans = WorkoutDao.loadRecords(app, true);
        assertEquals(1, plans.size());
        assertEquals(120000L, plans.get(0).getDurationMillis());

        // The short constructor carries no stored id, so the same times still insert a second row.
        WorkoutDao.saveRecord(app, new PlanInfo(0L, 1000L, 60000L, 0, 0, 0));
        assertEquals(2, WorkoutDao.loadRecords(app, true).size());
    }
}
